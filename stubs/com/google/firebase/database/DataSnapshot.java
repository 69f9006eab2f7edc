// Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database), which
// no package registry reachable here serves. Written from this project's callers.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The data at one location as it was when it was read. It does not change afterwards.
 */
public class DataSnapshot {

    private final DatabaseReference ref;
    /**
     * A leaf, a TreeMap of children, or null when nothing is stored.
     */
    private final Object node;
    /**
     * Order of the children for a query answer; null means key order.
     */
    private final List<String> order;

    DataSnapshot(DatabaseReference ref, Object node, List<String> order) {
        this.ref = ref;
        this.node = node;
        this.order = order;
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public String getKey() {
        return ref.getKey();
    }

    public boolean exists() {
        return node != null;
    }

    /**
     * String, Long, Double or Boolean for a leaf; for an object a HashMap, or an ArrayList when
     * its keys are indexes (see FirebaseDatabase.toValue); null when nothing is stored.
     */
    public Object getValue() {
        return FirebaseDatabase.toValue(node);
    }

    public long getChildrenCount() {
        return node instanceof TreeMap ? ((TreeMap) node).size() : 0;
    }

    /**
     * The snapshot of the child at path (keys separated by "/"); it exists() only if data is there.
     */
    public DataSnapshot child(String path) {
        Object child = node;
        for (String key : FirebaseDatabase.split(path)) {
            child = child instanceof TreeMap ? ((TreeMap) child).get(key) : null;
        }
        return new DataSnapshot(ref.child(path), child, null);
    }

    /**
     * The children in key order, or in the query's order for a query answer.
     */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof TreeMap) {
            List<String> keys = order != null ? order : new ArrayList<String>(((TreeMap<String, Object>) node).keySet());
            for (String key : keys) {
                children.add(child(key));
            }
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
