// Replacement for firebase-database's OnDisconnect (see FirebaseDatabase.java): the write is
// kept, converted as it is now, for the moment this client disconnects.
package com.google.firebase.database;

import java.util.List;

public class OnDisconnect {
    private final FirebaseDatabase db;
    private final List<String> path;

    OnDisconnect(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = path;
    }

    public void setValue(Object value) {
        db.onDisconnect.put(path, FirebaseDatabase.toTree(value));
    }
}
