// Replacement for Firebase Realtime Database (com.google.firebase:firebase-database is not served here):
// one tree of values in this process's memory. Values are stored the way Firebase stores them
// (maps, Long/Double, Boolean, String), converted with Gson; listeners fire on each change, in the
// writer's thread.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    static final Gson GSON = new Gson();
    final Map<String, Object> root = new LinkedHashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    final Map<List<String>, Object> onDisconnect = new LinkedHashMap<>();
    private long lastPush;
    private int pushesThisMilli;

    /** A listener on a query, with what it was last told. */
    private static class Listener {
        final Query query;
        final Object listener; // ValueEventListener or ChildEventListener
        DataSnapshot last;

        Listener(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(new ArrayList<>(), path));
    }

    /**
     * Keys are taken as given, whereas Firebase rejects any key containing '.', '#', '$', '[' or
     * ']'.
     */
    static List<String> split(List<String> parent, String path) {
        List<String> out = new ArrayList<>(parent);
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out;
    }

    /** A copy of the value at the path, which later writes leave as it is. */
    @SuppressWarnings("unchecked")
    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(key);
        }
        return node instanceof Map ? fromJson(GSON.toJsonTree(node)) : node;
    }

    @SuppressWarnings("unchecked")
    void write(List<String> path, Object value) {
        synchronized (this) {
            Map<String, Object> node = root;
            for (int i = 0; i < path.size() - 1; i++) {
                Object next = node.get(path.get(i));
                if (!(next instanceof Map)) {
                    if (value == null) return;
                    next = new LinkedHashMap<String, Object>();
                    node.put(path.get(i), next);
                }
                node = (Map<String, Object>) next;
            }
            String last = path.get(path.size() - 1);
            if (value == null) node.remove(last); else node.put(last, value);
        }
        for (Listener l : new ArrayList<>(listeners)) {
            if (startsWith(l.query.path, path) || startsWith(path, l.query.path)) tell(l);
        }
    }

    void listen(Query query, Object listener) {
        Listener l = new Listener(query, listener);
        listeners.add(l);
        // The first report runs on the caller's thread before listen returns, whereas Firebase
        // delivers it later on the main thread.
        tell(l);
    }

    void unlisten(List<String> path, Object listener) {
        listeners.removeIf(l -> l.listener == listener && l.query.path.equals(path));
    }

    /** Tells a listener what changed since it was last told. */
    private void tell(Listener l) {
        DataSnapshot before = l.last, now = l.query.snapshot();
        l.last = now;
        if (l.listener instanceof ValueEventListener) {
            if (before == null || !Objects.equals(before.value(), now.value()))
                ((ValueEventListener) l.listener).onDataChange(now);
            return;
        }
        ChildEventListener listener = (ChildEventListener) l.listener;
        Map<String, Object> old = new LinkedHashMap<>();
        if (before != null) for (DataSnapshot c : before.getChildren()) old.put(c.getKey(), c.value());
        String previous = null;
        for (DataSnapshot c : now.getChildren()) {
            if (!old.containsKey(c.getKey())) listener.onChildAdded(c, previous);
            else if (!Objects.equals(old.remove(c.getKey()), c.value())) listener.onChildChanged(c, previous);
            previous = c.getKey();
        }
        for (Map.Entry<String, Object> gone : old.entrySet()) listener.onChildRemoved(DataSnapshot.of(gone.getKey(), gone.getValue()));
    }

    /** A key of 12 characters that sorts after every key pushed before it: the time, then a count within its millisecond. */
    synchronized String pushKey() {
        // Firebase's own push keys have 20 characters and end in 12 random ones rather than a
        // counter.
        long now = Math.max(System.currentTimeMillis(), lastPush);
        pushesThisMilli = now == lastPush ? pushesThisMilli + 1 : 0;
        lastPush = now;
        String digits = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz"; // in character order
        char[] key = new char[12];
        long time = now;
        for (int i = 7; i >= 0; i--, time >>= 6) key[i] = digits.charAt((int) (time & 63));
        for (int i = 11, n = pushesThisMilli; i >= 8; i--, n >>= 6) key[i] = digits.charAt(n & 63);
        return new String(key);
    }

    private static boolean startsWith(List<String> path, List<String> prefix) {
        return path.size() >= prefix.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    /** An object as Firebase keeps it: nested maps of Long, Double, Boolean and String. */
    static Object toTree(Object value) {
        if (value == null) return null;
        return fromJson(GSON.toJsonTree(value));
    }

    private static Object fromJson(JsonElement e) {
        if (e.isJsonNull()) return null;
        // The TIMESTAMP placeholder takes this device's clock when it is converted, whereas
        // Firebase fills in the server's time.
        if (e.equals(GSON.toJsonTree(ServerValue.TIMESTAMP))) return System.currentTimeMillis();
        if (e.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) e).entrySet()) {
                Object v = fromJson(entry.getValue());
                if (v != null) map.put(entry.getKey(), v);
            }
            return map.isEmpty() ? null : map;
        }
        if (e.isJsonArray()) {
            Map<String, Object> map = new LinkedHashMap<>();
            int i = 0;
            for (JsonElement item : e.getAsJsonArray()) map.put(String.valueOf(i++), fromJson(item));
            return map;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isString()) return p.getAsString();
        double d = p.getAsDouble();
        return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) p.getAsLong() : (Object) d;
    }
}
