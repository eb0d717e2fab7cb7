// Stand-in for the Firebase Realtime Database client class FirebaseDatabase: holds one in-memory
// JSON-like tree per default FirebaseApp (Map nodes; String/Long/Double/Boolean leaves), hands out
// references into it, applies writes and re-delivers registered listeners' views on the main
// thread. A new instance is filled from the JSON file named by the system property
// "firebase.database.file", as a server would already hold the data.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    /** System property naming a JSON file that a new instance loads as its initial tree. */
    public static final String FILE_PROPERTY = "firebase.database.file";

    /** Firebase key order: integer-like keys numerically first, then the others lexicographically. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = intKey(a), ib = intKey(b);
        if (ia != null && ib != null) return ia.compareTo(ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    };

    private static FirebaseDatabase instance;

    private final FirebaseApp app;
    private Object root; // null (empty tree), a leaf, or a TreeMap<String, Object> ordered by KEY_ORDER
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase(FirebaseApp app) {
        this.app = app;
        this.root = load();
    }

    /** The instance for the current default FirebaseApp; throws like Firebase when there is none. */
    public static synchronized FirebaseDatabase getInstance() {
        FirebaseApp current = FirebaseApp.getInstance();
        if (instance == null || instance.app != current) {
            if (instance != null) instance.dropListeners();
            instance = new FirebaseDatabase(current);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new String[0]);
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, parsePath(path));
    }

    // ---- tree access (used by Query / DatabaseReference) ----

    /** The live node at path, or null. Callers copy it before it leaves the lock. */
    synchronized Object read(String[] path) {
        Object node = root;
        for (String segment : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(segment);
        }
        return node;
    }

    synchronized void write(String[] path, Object value) {
        root = put(root, path, 0, normalize(value));
        for (Registration r : registrations) {
            if (related(r.query.path, path)) deliver(r);
        }
    }

    synchronized ValueEventListener addListener(Query query, ValueEventListener listener) {
        Registration r = new Registration(query, listener);
        registrations.add(r);
        deliver(r);
        return listener;
    }

    /** Takes the view now and hands it to the listener on the main thread, as Firebase does. */
    private void deliver(final Registration r) {
        final DataSnapshot snapshot = r.query.snapshot();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (r.active) r.listener.onDataChange(snapshot);
        });
    }

    private synchronized void dropListeners() {
        for (Registration r : registrations) r.active = false;
        registrations.clear();
    }

    // ---- helpers ----

    /** Sets node at path[i..] inside current; empty maps vanish, as Firebase keeps no empty nodes. */
    @SuppressWarnings("unchecked")
    private static Object put(Object current, String[] path, int i, Object node) {
        if (i == path.length) return node;
        Map<String, Object> map = current instanceof Map
                ? (Map<String, Object>) current : new TreeMap<String, Object>(KEY_ORDER);
        Object child = put(map.get(path[i]), path, i + 1, node);
        if (child == null) map.remove(path[i]);
        else map.put(path[i], child);
        return map.isEmpty() ? null : map;
    }

    /** Whether one path is an ancestor of, equal to, or a descendant of the other. */
    private static boolean related(String[] a, String[] b) {
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            if (!a[i].equals(b[i])) return false;
        }
        return true;
    }

    static String[] parsePath(String path) {
        List<String> segments = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) segments.add(s);
        }
        return segments.toArray(new String[0]);
    }

    private static Integer intKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long value = Long.parseLong(key);
        return value == (int) value ? (int) value : null;
    }

    /**
     * Turns a value written by a caller or read from JSON into tree form: Map/JSONObject become
     * key-ordered maps, lists/JSONArray maps keyed "0","1",.., whole numbers Long, other numbers
     * Double. null (and JSON null, empty maps) means "no node".
     */
    static Object normalize(Object value) {
        if (value == null || value == JSONObject.NULL) return null;
        if (value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Integer || value instanceof Long
                || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            boolean whole = d == Math.rint(d) && Math.abs(d) < 9.2e18;
            return whole ? (Object) (long) d : (Object) d;
        }
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                putChild(map, String.valueOf(e.getKey()), e.getValue());
            }
        } else if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                putChild(map, key, json.opt(key));
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) putChild(map, String.valueOf(i), list.get(i));
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) putChild(map, String.valueOf(i), array.opt(i));
        } else {
            throw new DatabaseException("Unsupported value type: " + value.getClass().getName());
        }
        return map.isEmpty() ? null : map;
    }

    private static void putChild(Map<String, Object> map, String key, Object value) {
        Object child = normalize(value);
        if (child != null) map.put(key, child);
    }

    /** A detached copy of a node: maps become LinkedHashMaps keeping the current order. */
    static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            copy.put((String) e.getKey(), copy(e.getValue()));
        }
        return copy;
    }

    private static Object load() {
        String name = System.getProperty(FILE_PROPERTY);
        if (name == null || name.isEmpty()) return null;
        File file = new File(name);
        String text;
        try {
            text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.err.println("FirebaseDatabase stand-in: cannot read " + name + " (" + e
                    + "), starting with an empty tree");
            return null;
        }
        try {
            return normalize(new JSONTokener(text).nextValue());
        } catch (JSONException e) {
            throw new DatabaseException("Invalid JSON in " + name, e);
        }
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        volatile boolean active = true;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
