// Replacement for firebase-database's ServerValue (see FirebaseDatabase.java): the placeholder
// that a write turns into the time of the write, in milliseconds.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
