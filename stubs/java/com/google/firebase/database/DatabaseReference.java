// Replacement for firebase-database's DatabaseReference (see FirebaseDatabase.java).
package com.google.firebase.database;

import java.util.List;
import java.util.Objects;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, null, null);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, FirebaseDatabase.split(path, pathString));
    }

    /** A new child whose key sorts after every key pushed before it. */
    public DatabaseReference push() {
        return child(db.pushKey());
    }

    public void setValue(Object value) {
        db.write(path, FirebaseDatabase.toTree(value));
    }

    /** The whole database is in memory: there is nothing more to keep. */
    public void keepSynced(boolean keepSynced) {
    }

    /** Runs the handler on the current value and writes what it returns; a result equal to what it read writes nothing. */
    public void runTransaction(Transaction.Handler handler) {
        Object before;
        Transaction.Result result;
        synchronized (db) {
            before = db.read(path);
            result = handler.doTransaction(new MutableData(before));
            if (!Objects.equals(before, result.data.getValue())) db.write(path, result.data.getValue());
        }
        handler.onComplete(null, true, DataSnapshot.of(key(), db.read(path)));
    }

    /** Writes kept for the moment this client disconnects. */
    public OnDisconnect onDisconnect() {
        return new OnDisconnect(db, path);
    }
}
