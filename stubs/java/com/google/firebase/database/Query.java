// Replacement for firebase-database's Query (see FirebaseDatabase.java).
package com.google.firebase.database;

import java.util.List;

public class Query {
    final FirebaseDatabase db;
    final List<String> path;

    Query(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = path;
    }

    /** Calls the listener now with the current value, then on every change at or under this path. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listeners.add(new Object[]{path, listener});
        db.fire(path, listener);
        return listener;
    }
}
