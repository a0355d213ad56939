// Replacement for firebase-database's MutableData (see FirebaseDatabase.java): the value that a
// transaction reads and may change.
package com.google.firebase.database;

public class MutableData {
    private Object value;

    MutableData(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> type) {
        return DataSnapshot.of(null, value).getValue(type);
    }

    public void setValue(Object value) {
        this.value = FirebaseDatabase.toTree(value);
    }
}
