// Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database), which
// no package registry reachable here serves. Written from this project's callers.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

/**
 * A read of the children of one location: ordered by key, or by the value of one child
 * (orderByChild), cut by startAt / endAt / equalTo on that order and then by limitToFirst or
 * limitToLast. Each call returns a new query; the location itself is not changed.
 */
public class Query {

    final FirebaseDatabase database;
    final List<String> path;

    /**
     * Path of the child whose value orders the children; null orders them by key.
     */
    private String orderByChild;
    private boolean hasStart;
    private boolean hasEnd;
    private Object start;
    private Object end;
    /**
     * 0 when the query has no limit.
     */
    private int limit;
    private boolean limitToLast;

    Query(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(database, path);
        query.orderByChild = orderByChild;
        query.hasStart = hasStart;
        query.hasEnd = hasEnd;
        query.start = start;
        query.end = end;
        query.limit = limit;
        query.limitToLast = limitToLast;
        return query;
    }

    public Query orderByChild(String path) {
        Query query = copy();
        query.orderByChild = path;
        return query;
    }

    public Query startAt(String value) {
        return bound(value, true, false);
    }

    public Query startAt(double value) {
        return bound(value, true, false);
    }

    public Query startAt(boolean value) {
        return bound(value, true, false);
    }

    public Query endAt(String value) {
        return bound(value, false, true);
    }

    public Query endAt(double value) {
        return bound(value, false, true);
    }

    public Query endAt(boolean value) {
        return bound(value, false, true);
    }

    /**
     * Keeps the children whose ordering value is value; equalTo((String) null) keeps the children
     * that lack the ordering child.
     */
    public Query equalTo(String value) {
        return bound(value, true, true);
    }

    public Query equalTo(double value) {
        return bound(value, true, true);
    }

    public Query equalTo(boolean value) {
        return bound(value, true, true);
    }

    /**
     * Firebase throws when a start or end is set twice, as with startAt after equalTo; this stub
     * just overwrites the earlier bound.
     */
    private Query bound(Object value, boolean isStart, boolean isEnd) {
        Query query = copy();
        if (isStart) {
            query.hasStart = true;
            query.start = value;
        }
        if (isEnd) {
            query.hasEnd = true;
            query.end = value;
        }
        return query;
    }

    /**
     * Any int is accepted, and 0 or less means no limit. Firebase throws IllegalArgumentException
     * for a limit that is not positive or is set twice.
     */
    public Query limitToFirst(int limit) {
        Query query = copy();
        query.limit = limit;
        query.limitToLast = false;
        return query;
    }

    public Query limitToLast(int limit) {
        Query query = copy();
        query.limit = limit;
        query.limitToLast = true;
        return query;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    /**
     * Answers once with the current data, on the calling thread, before returning.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        // Firebase answers later on the main thread and calls onCancelled when the read is
        // refused; this stub never calls onCancelled.
        listener.onDataChange(snapshot());
    }

    DataSnapshot snapshot() {
        Object node = database.read(path);
        boolean constrained = orderByChild != null || hasStart || hasEnd || limit > 0;
        if (!constrained) {
            return new DataSnapshot(getRef(), node, null);
        }
        if (!(node instanceof TreeMap)) {
            return new DataSnapshot(getRef(), null, null);
        }
        final TreeMap<String, Object> children = (TreeMap<String, Object>) node;
        List<String> keys = new ArrayList<>();
        for (String key : children.keySet()) {
            Object value = orderValue(key, children.get(key));
            if ((!hasStart || compare(value, start) >= 0) && (!hasEnd || compare(value, end) <= 0)) {
                keys.add(key);
            }
        }
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                int result = Query.this.compare(orderValue(a, children.get(a)), orderValue(b, children.get(b)));
                return result != 0 ? result : FirebaseDatabase.KEY_ORDER.compare(a, b);
            }
        });
        if (limit > 0 && keys.size() > limit) {
            keys = limitToLast ? new ArrayList<>(keys.subList(keys.size() - limit, keys.size())) : new ArrayList<>(keys.subList(0, limit));
        }
        TreeMap<String, Object> result = new TreeMap<>(FirebaseDatabase.KEY_ORDER);
        for (String key : keys) {
            result.put(key, children.get(key));
        }
        return new DataSnapshot(getRef(), result.isEmpty() ? null : result, keys);
    }

    /**
     * The value a child is ordered by: its key, or the node at orderByChild below it (null when
     * missing).
     */
    private Object orderValue(String key, Object child) {
        if (orderByChild == null) {
            return key;
        }
        Object node = child;
        for (String part : FirebaseDatabase.split(orderByChild)) {
            node = node instanceof TreeMap ? ((TreeMap) node).get(part) : null;
        }
        return node;
    }

    /**
     * Key order when ordering by key. By child: null, then false, true, then numbers, then
     * strings, then objects.
     */
    private int compare(Object a, Object b) {
        if (orderByChild == null) {
            return FirebaseDatabase.KEY_ORDER.compare(String.valueOf(a), String.valueOf(b));
        }
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return Integer.compare(rankA, rankB);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        if (value instanceof String) {
            return 4;
        }
        return 5;
    }
}
