// Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database), which
// no package registry reachable here serves. Written from this project's callers: it keeps the
// whole database in memory, in this process, and answers every call on the caller's thread.
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * One in-memory database per database URL of the default FirebaseApp. The tree is made of
 * TreeMaps ordered by key (KEY_ORDER) whose values are leaves (String, Long, Double, Boolean) or
 * further TreeMaps. Every read returns a copy, and every write replaces whole nodes, so
 * snapshots never change after they are taken.
 */
public class FirebaseDatabase {

    private static final Map<String, FirebaseDatabase> instances = new HashMap<>();

    /**
     * Characters of push ids, in ascending ASCII order so that ids sort by creation time.
     */
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    /**
     * Keys that are 32-bit integers come first in numeric order, then every other key as a string.
     */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer na = asIndex(a);
            Integer nb = asIndex(b);
            if (na != null && nb != null) {
                return na.compareTo(nb);
            }
            if (na != null) {
                return -1;
            }
            if (nb != null) {
                return 1;
            }
            return a.compareTo(b);
        }
    };

    private final String url;
    private TreeMap<String, Object> root = new TreeMap<>(KEY_ORDER);
    private long lastPushTime = 0;
    private final Random random = new Random();

    private FirebaseDatabase(String url) {
        this.url = url;
    }

    /**
     * The database of the default FirebaseApp. Throws IllegalStateException when no default app
     * is initialized and DatabaseException when its options hold no http(s) database URL.
     */
    public static synchronized FirebaseDatabase getInstance() {
        String url = FirebaseApp.getInstance().getOptions().getDatabaseUrl();
        if (url == null || !(url.startsWith("https://") || url.startsWith("http://"))) {
            throw new DatabaseException("Failed to get FirebaseDatabase instance: no valid database URL in the FirebaseApp options.");
        }
        FirebaseDatabase database = instances.get(url);
        if (database == null) {
            database = new FirebaseDatabase(url);
            instances.put(url, database);
        }
        return database;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    /**
     * No check of the path here; the real client throws DatabaseException for a key holding '.',
     * '#', '$', '[' or ']'.
     */
    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /**
     * A new key, made of 8 characters of time and 12 random ones. The time part never goes back,
     * so keys created later sort after earlier ones.
     */
    synchronized String nextPushId() {
        // Within one millisecond the real client keeps the time and increments the random part.
        // Here the time part moves on one millisecond instead, so it can run ahead of the clock.
        long time = Math.max(System.currentTimeMillis(), lastPushTime + 1);
        lastPushTime = time;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--) {
            id[i] = PUSH_CHARS.charAt((int) (time % 64));
            time = time / 64;
        }
        for (int i = 8; i < 20; i++) {
            id[i] = PUSH_CHARS.charAt(random.nextInt(64));
        }
        return new String(id);
    }

    /**
     * A copy of the node at path, or null when nothing is stored there.
     */
    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof TreeMap)) {
                return null;
            }
            node = ((TreeMap) node).get(key);
        }
        // Only the root can be an empty map; it stands for no data.
        if (node instanceof TreeMap && ((TreeMap) node).isEmpty()) {
            return null;
        }
        return copy(node);
    }

    /**
     * Writes every value of update at base + its key, all under one lock. Shorter paths are written
     * first, so a deeper path in the same update lands inside the node set above it.
     */
    synchronized void update(List<String> base, Map<String, Object> update) {
        // The real client throws DatabaseException when one path of an update lies under another.
        // Here both are written, the deeper one last.
        List<String> keys = new ArrayList<>(update.keySet());
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Integer.compare(split(a).size(), split(b).size());
            }
        });
        for (String key : keys) {
            List<String> path = new ArrayList<>(base);
            path.addAll(split(key));
            set(path, toNode(update.get(key)));
        }
    }

    /**
     * Puts node at path, turning leaves on the way into objects. A null node deletes the path, and
     * every parent left empty is deleted with it.
     */
    private void set(List<String> path, Object node) {
        if (path.isEmpty()) {
            root = node instanceof TreeMap ? (TreeMap<String, Object>) node : new TreeMap<String, Object>(KEY_ORDER);
            return;
        }
        List<TreeMap<String, Object>> parents = new ArrayList<>();
        TreeMap<String, Object> parent = root;
        for (int i = 0; i < path.size() - 1; i++) {
            parents.add(parent);
            Object child = parent.get(path.get(i));
            if (!(child instanceof TreeMap)) {
                if (node == null) {
                    return;
                }
                child = new TreeMap<String, Object>(KEY_ORDER);
                parent.put(path.get(i), child);
            }
            parent = (TreeMap<String, Object>) child;
        }
        if (node == null) {
            parent.remove(path.get(path.size() - 1));
            for (int i = parents.size() - 1; i >= 0 && parent.isEmpty(); i--) {
                parents.get(i).remove(path.get(i));
                parent = parents.get(i);
            }
        } else {
            parent.put(path.get(path.size() - 1), node);
        }
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }

    /**
     * Turns a value given by a caller into a node: maps and lists become TreeMaps (a list by
     * index), whole numbers become Long and other numbers Double. Empty maps and lists are null,
     * as the database stores no empty node.
     */
    static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 9.2e18) {
                return (long) d;
            }
            return d;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Map || value instanceof List) {
            TreeMap<String, Object> node = new TreeMap<>(KEY_ORDER);
            if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    Object child = toNode(entry.getValue());
                    if (child != null) {
                        node.put(String.valueOf(entry.getKey()), child);
                    }
                }
            } else {
                List<?> list = (List<?>) value;
                for (int i = 0; i < list.size(); i++) {
                    Object child = toNode(list.get(i));
                    if (child != null) {
                        node.put(String.valueOf(i), child);
                    }
                }
            }
            return node.isEmpty() ? null : node;
        }
        // The real client also maps other objects by their public fields and getters; here any
        // other class fails.
        throw new DatabaseException("Failed to parse node with class " + value.getClass());
    }

    /**
     * Turns a node into the plain value a snapshot gives back: a HashMap for an object, or an
     * ArrayList (with null in the gaps) when every key is an index and the highest index is less
     * than twice the number of keys.
     */
    static Object toValue(Object node) {
        if (!(node instanceof TreeMap)) {
            return node;
        }
        TreeMap<String, Object> map = (TreeMap<String, Object>) node;
        int max = -1;
        boolean indexes = true;
        for (String key : map.keySet()) {
            Integer index = asIndex(key);
            if (index == null || index < 0) {
                indexes = false;
                break;
            }
            max = Math.max(max, index);
        }
        if (indexes && max < 2 * map.size()) {
            ArrayList<Object> list = new ArrayList<>(Arrays.asList(new Object[max + 1]));
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                list.set(Integer.parseInt(entry.getKey()), toValue(entry.getValue()));
            }
            return list;
        }
        HashMap<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            result.put(entry.getKey(), toValue(entry.getValue()));
        }
        return result;
    }

    static Object copy(Object node) {
        if (!(node instanceof TreeMap)) {
            return node;
        }
        TreeMap<String, Object> result = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> entry : ((TreeMap<String, Object>) node).entrySet()) {
            result.put(entry.getKey(), copy(entry.getValue()));
        }
        return result;
    }

    /**
     * The key as an int when it is written as one (digits, an optional '-', no leading zero),
     * otherwise null.
     */
    static Integer asIndex(String key) {
        if (key.length() > 11 || !key.matches("-?(0|[1-9][0-9]*)")) {
            return null;
        }
        try {
            return Integer.parseInt(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "FirebaseDatabase(" + url + ")";
    }
}
