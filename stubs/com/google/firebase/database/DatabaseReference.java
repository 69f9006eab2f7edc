// Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database), which
// no package registry reachable here serves. Written from this project's callers.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A location in the database. Writes are applied at once, before the call returns, and the
 * returned task or completion listener reports them as done.
 */
public class DatabaseReference extends Query {

    /**
     * Called when a write has been applied; error is null on success.
     */
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path);
    }

    /**
     * The location at pathString below this one; pathString may hold several keys separated by
     * "/".
     */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(FirebaseDatabase.split(pathString));
        return new DatabaseReference(database, childPath);
    }

    /**
     * A child with a new key that sorts after every key pushed before it. Nothing is written.
     */
    public DatabaseReference push() {
        return child(database.nextPushId());
    }

    /**
     * The last key of the location, or null for the root.
     */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * Replaces the node here with value (a String, Boolean, Number, Map or List); null deletes it.
     */
    public Task<Void> setValue(Object value) {
        Map<String, Object> update = new HashMap<>();
        update.put("", value);
        database.update(path, update);
        // Completes at once; the real task completes only when the server confirms the write.
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /**
     * Writes each value at this location + its key (a relative path such as "a/b/c") in one step.
     * A null value deletes that path; other paths are left as they are.
     */
    public Task<Void> updateChildren(Map<String, Object> update) {
        database.update(path, update);
        return Tasks.forResult(null);
    }

    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        database.update(path, update);
        if (listener != null) {
            // Called before returning, on the caller's thread, unlike the real client.
            listener.onComplete(null, this);
        }
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(database.toString());
        for (String key : path) {
            result.append('/').append(key);
        }
        return result.toString();
    }
}
