// Replacement for firebase-database's DatabaseReference (see FirebaseDatabase.java).
package com.google.firebase.database;

import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, FirebaseDatabase.split(path, pathString));
    }

    public void setValue(Object value) {
        db.write(path, FirebaseDatabase.toTree(value));
    }

    /** Writes kept for the moment this client disconnects. */
    public OnDisconnect onDisconnect() {
        return new OnDisconnect(db, path);
    }
}
