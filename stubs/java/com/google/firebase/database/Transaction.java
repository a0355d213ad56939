// Replacement for firebase-database's Transaction (see FirebaseDatabase.java).
package com.google.firebase.database;

/**
 * Unlike firebase-database's Transaction, which also has abort(), this stub offers only success.
 */
public class Transaction {

    public static Result success(MutableData data) {
        return new Result(data);
    }

    public static class Result {
        final MutableData data;

        Result(MutableData data) {
            this.data = data;
        }
    }

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }
}
