// Replacement for firebase-database's DataSnapshot (see FirebaseDatabase.java): a value at a key,
// its children in the order of the query that read it.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;
    private final List<DataSnapshot> children;

    DataSnapshot(String key, Object value, List<DataSnapshot> children) {
        this.key = key;
        this.value = value;
        this.children = children;
    }

    /** A snapshot whose children are in key order. */
    @SuppressWarnings("unchecked")
    static DataSnapshot of(String key, Object value) {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet())
                children.add(of(e.getKey(), e.getValue()));
            children.sort((a, b) -> Query.compareKeys(a.key, b.key));
        }
        return new DataSnapshot(key, value, children);
    }

    Object value() {
        return value;
    }

    public String getKey() {
        return key;
    }

    public Iterable<DataSnapshot> getChildren() {
        return children;
    }

    public long getChildrenCount() {
        return children.size();
    }

    public <T> T getValue(Class<T> type) {
        return value == null ? null : FirebaseDatabase.GSON.fromJson(FirebaseDatabase.GSON.toJsonTree(value), type);
    }
}
