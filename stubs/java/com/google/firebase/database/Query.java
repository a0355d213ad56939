// Replacement for firebase-database's Query (see FirebaseDatabase.java): the children of a path in
// key order, or ordered by a child's value, from a starting value on, up to an end value, the last few of them.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase db;
    final List<String> path;
    private final String orderBy; // null: by key
    private final String start;
    private String end;
    private int last = Integer.MAX_VALUE;

    Query(FirebaseDatabase db, List<String> path, String orderBy, String start) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
    }

    private Query with(String end, int last) {
        Query q = new Query(db, path, orderBy, start);
        q.end = end;
        q.last = last;
        return q;
    }

    public Query endAt(String value) {
        return with(value, last);
    }

    public Query limitToLast(int limit) {
        return with(end, limit);
    }

    /** Calls the listener once, with the current value. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        listener.onDataChange(snapshot());
    }

    public Query orderByChild(String child) {
        return new Query(db, path, child, start).with(end, last);
    }

    public Query orderByKey() {
        return new Query(db, path, null, start).with(end, last);
    }

    /**
     * Only text bounds are accepted here. Firebase also takes numbers and booleans.
     */
    public Query startAt(String value) {
        return new Query(db, path, orderBy, value).with(end, last);
    }

    /** Calls the listener now with the current value, then on every change at or under this path. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener);
        return listener;
    }

    /** Calls the listener for each child now, then for each child added, changed or removed. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.listen(this, listener);
        return listener;
    }

    /** Stops calling a listener added at this path. */
    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unlisten(path, listener);
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** The value at this path, its children ordered and filtered by this query. */
    @SuppressWarnings("unchecked")
    DataSnapshot snapshot() {
        Object value = db.read(path);
        if (!(value instanceof Map)) return DataSnapshot.of(key(), value);
        List<DataSnapshot> children = new ArrayList<>();
        for (DataSnapshot child : DataSnapshot.of(key(), value).getChildren())
            if ((start == null || compare(child, start) >= 0) && (end == null || compare(child, end) <= 0)) children.add(child);
        children.sort(this::compare);
        children.subList(0, Math.max(0, children.size() - last)).clear();
        return new DataSnapshot(key(), value, children);
    }

    private Object orderValue(DataSnapshot child) {
        if (orderBy == null) return child.getKey();
        Object v = child.value();
        // Only a direct child is read. A nested path such as a/b finds nothing here, while
        // Firebase follows it.
        return v instanceof Map ? ((Map<String, Object>) v).get(orderBy) : null;
    }

    private int compare(DataSnapshot a, DataSnapshot b) {
        int c = orderBy == null ? compareKeys(a.getKey(), b.getKey()) : compareValues(orderValue(a), orderValue(b));
        return c != 0 ? c : compareKeys(a.getKey(), b.getKey());
    }

    private int compare(DataSnapshot child, String value) {
        return orderBy == null ? compareKeys(child.getKey(), value) : compareValues(orderValue(child), value);
    }

    /** Keys that are whole numbers come first, by number; then the others, as text. */
    static int compareKeys(String a, String b) {
        Long x = asNumber(a), y = asNumber(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    }

    private static Long asNumber(String key) {
        // Keys of up to 18 digits sort as numbers here. Firebase does so only for keys that fit a
        // 32-bit integer.
        return key.matches("-?\\d{1,18}") ? Long.valueOf(key) : null;
    }

    /** Values in Firebase's order: none, false, true, numbers, text, objects. */
    private static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }
}
