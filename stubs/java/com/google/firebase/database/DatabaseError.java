// Replacement for firebase-database's DatabaseError (see FirebaseDatabase.java): this in-memory
// database never cancels a listener, so no error is ever made.
package com.google.firebase.database;

/**
 * Has no code or message, unlike Firebase's DatabaseError.
 */
public class DatabaseError {
    private DatabaseError() {
    }
}
