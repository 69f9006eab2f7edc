package com.calsavio.matrrulerunner;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCBoolean;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCCloudPersistence;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCDate;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCDouble;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCFilter;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCFilterValueType;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCInteger;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModelLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNumeric;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString;
import com.calsavio.matrrulerunner.model.custom.Attribute;
import com.calsavio.matrrulerunner.model.custom.Model;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrApp;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import static com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCCloudPersistence.NULL_INDICATOR;
import static com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCCloudPersistence.PATH_SEPARATOR;
import static com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCCloudPersistence.SEPARADOR;

/**
 * Gateway between the cloud persistence literals and the Firebase Realtime Database.
 *
 * All data of the app sits under its application id, in two trees: the public one,
 * <appId>/public, shared by every device, and the private one, <appId>/private/<sessionId>, seen
 * only by this device (the session id is the device's ANDROID_ID, as for the MQTT client id).
 * Inside each tree the layout is the one SCCloudPersistence writes: <Model>/<cloudId>/<attribute>.
 * Every boolean named isPrivate picks the tree.
 *
 * Reads and writes block the calling rule thread until the database has answered.
 */
public class SCFireBaseHelper {

    private static final String TAG = "SCFireBaseHelper";
    private static final String PUBLIC_NODE = "public";
    private static final String PRIVATE_NODE = "private";

    private static SCFireBaseHelper instance;

    /**
     * True once a Firebase app with a usable database is set up.
     */
    private static volatile boolean initialized = false;

    /**
     * Made on first use by getPersistence.
     */
    private SCCloudPersistence persistence;

    private SCFireBaseHelper() {

    }

    public static SCFireBaseHelper getInstance() {
        if (instance == null) {
            instance = new SCFireBaseHelper();
        }
        return instance;
    }

    /**
     * Sets up Firebase from the app's resources (google_app_id, firebase_database_url, ...) unless
     * a Firebase app is already set up. Without credentials, or with wrong ones, cloud persistence
     * stays unavailable and checkFirebaseInitialized reports it.
     */
    public static void initialize(Context context) {
        try {
            initializeFirebase(context);
        } catch (RuntimeException e) {
            // initialized was already set false, so every later checkFirebaseInitialized fails
            // with the missing credentials error.
            Log.e(TAG, "Firebase could not be initialized", e);
        }
    }

    /**
     * Same as initialize, but wrong credentials are reported to the caller, which shows the
     * credentials error of the standalone app.
     */
    public static void initializeAsStandaloneMode(Context context) throws MatrException {
        try {
            initializeFirebase(context);
        } catch (RuntimeException e) {
            // Every RuntimeException from setup, whatever its cause, becomes this one credentials
            // error.
            throw new MatrException.MatrWrongFirebaseCredentialsError(MatrException.EX_WRONG_FIREBASE_CREDENTIALS);
        }
    }

    /**
     * Leaves initialized false when the resources hold no credentials; throws when the database
     * can't be had with the credentials given.
     */
    private static void initializeFirebase(Context context) {
        // Reset first, so a failed second setup leaves cloud persistence unavailable instead of
        // keeping the earlier state.
        initialized = false;
        // An app already set up is reused. initializeApp returns null when the resources hold no
        // Firebase options.
        if (FirebaseApp.getApps(context).isEmpty() && FirebaseApp.initializeApp(context) == null) {
            return;
        }
        // Fetching the database here makes a bad database URL fail during setup rather than on the
        // first read or write.
        FirebaseDatabase.getInstance();
        initialized = true;
    }

    /**
     * Every cloud persistence call starts here; it fails while Firebase is not set up.
     */
    public static void checkFirebaseInitialized() throws MatrException {
        if (!initialized) {
            throw new MatrException.MatrWrongFirebaseCredentialsError(MatrException.EX_FIREBASE_WITHOUT_CREDENTIALS);
        }
    }

    /**
     * Writes all values in one multi-path update: keys are paths inside the tree, and a null value
     * deletes its path. With checkSession, the write is refused when this device has no session id.
     */
    public void updateChildren(Map<String, Object> values, boolean isPrivate, boolean checkSession) throws MatrException {
        // getReference already refuses the private tree without a session id. This check also
        // refuses writes to the public tree.
        if (checkSession && getSessionId() == null) {
            throw new MatrException.MatrCloudServiceException(MatrException.EX_CLOUD_SERVICE_ERROR, "updateChildren");
        }
        write(getReference(isPrivate, "updateChildren"), values, "updateChildren");
    }

    /**
     * A new cloud id for a model. Ids made later sort after earlier ones.
     */
    public String getUniqueIdforModel(String modelName) {
        // Nothing is written: push() makes the key on the device, so this path needs neither the
        // app tree nor a session id.
        return FirebaseDatabase.getInstance().getReference().child(modelName).push().getKey();
    }

    /**
     * The node of one model (cloudId given) or of all models of that name (cloudId null).
     */
    public DataSnapshot getObjectFromFirebase(String modelName, String cloudId, boolean isPrivate) throws MatrException {
        DatabaseReference reference = getReference(isPrivate, "getObjectFromFirebase").child(modelName);
        if (cloudId != null) {
            reference = reference.child(cloudId);
        }
        return read(reference, "getObjectFromFirebase");
    }

    /**
     * Orders the models by the filter's attribute and keeps those equal to its value (equalTo),
     * from the value on (greaterThan, greaterThanOrEqual) or up to it (lessThan, lessThanOrEqual).
     * The strict comparisons include the value itself here; the caller drops it afterwards.
     * Starts from query when given, else from the model's node.
     */
    public Query getQuery(Query query, SCFilterValueType filter, String modelName, boolean isPrivate) throws MatrException {
        Query result = query != null ? query : getReference(isPrivate, "getQuery").child(modelName);
        result = result.orderByChild(filter.getAttributeName());
        Object value = getQueryValue(filter.getAttributeValue());

        // filter must be an SCFilter, or the cast throws.
        switch (((SCFilter) filter).type) {
            case equalTo:
                // getQueryValue yields a Double, a Boolean, a String or null. Anything that is
                // neither Double nor Boolean, null included, goes to the String overload.
                if (value instanceof Double) {
                    return result.equalTo((Double) value);
                } else if (value instanceof Boolean) {
                    return result.equalTo((Boolean) value);
                }
                return result.equalTo((String) value);
            case greaterThan:
            case greaterThanOrEqual:
                if (value instanceof Double) {
                    return result.startAt((Double) value);
                } else if (value instanceof Boolean) {
                    return result.startAt((Boolean) value);
                }
                return result.startAt((String) value);
            // lessThan, lessThanOrEqual and any other filter type become an upper bound.
            default:
                if (value instanceof Double) {
                    return result.endAt((Double) value);
                } else if (value instanceof Boolean) {
                    return result.endAt((Boolean) value);
                }
                return result.endAt((String) value);
        }
    }

    /**
     * Keeps the first limit models of query, or of the model's node when query is null.
     */
    public Query getLimitQuery(Query query, int limit, String modelName, boolean isPrivate) throws MatrException {
        Query result = query != null ? query : getReference(isPrivate, "getLimitQuery").child(modelName);
        // The first limit in the query's order. On the plain model node that order is by key.
        return result.limitToFirst(limit);
    }

    /**
     * All models of that name.
     */
    public Query getBasicQuery(String modelName, boolean isPrivate) throws MatrException {
        return getReference(isPrivate, "getBasicQuery").child(modelName);
    }

    public DataSnapshot getModelWithQuery(Query query) throws MatrException {
        return read(query, "getModelWithQuery");
    }

    /**
     * Deletes every node of the app, public and private. Does nothing when Firebase is not set up.
     */
    public void removeAllFromApp() {
        if (!initialized) {
            return;
        }
        // Not awaited: this returns before the deletion is confirmed, and a failure is not
        // reported.
        FirebaseDatabase.getInstance().getReference().child(MatrApp.ApplicationInfo.getApplicationId()).removeValue();
    }

    /**
     * Stores value under the next free index of the model's array attribute.
     */
    public void appendToArray(SCModelLiteral model, String attributeName, SCSimpleLiteral value, boolean isPrivate) throws MatrException {
        DatabaseReference tree = getReference(isPrivate, "appendToArray");
        String attributePath = getAttributePath(model, attributeName);
        DataSnapshot current = read(tree.child(attributePath), "appendToArray");

        // Next index is the highest stored index plus one, not the count, so holes left by
        // removeFromArray are never reused. Keys 0, 1 and 3 give 4. An array stored as true has no
        // children and starts at 0. A non-numeric key makes parseInt throw.
        int next = 0;
        for (DataSnapshot element : current.getChildren()) {
            next = Math.max(next, Integer.parseInt(element.getKey()) + 1);
        }
        // Paths are relative to the tree, so the element and its back-reference go in one update.
        write(tree, getElementValues(value, attributePath + PATH_SEPARATOR + next), "appendToArray");
    }

    /**
     * Deletes every element of the array attribute equal to value, leaving its index empty, as
     * removing a referenced model does. An array left empty is stored as true. Only simple values
     * and models (by cloud id) are compared.
     */
    public void removeFromArray(SCModelLiteral model, String attributeName, SCSimpleLiteral value, boolean isPrivate) throws MatrException {
        DatabaseReference tree = getReference(isPrivate, "removeFromArray");
        String attributePath = getAttributePath(model, attributeName);
        DataSnapshot current = read(tree.child(attributePath), "removeFromArray");
        Object storedValue = getStoredValue(value);

        List<String> removedPaths = new ArrayList<>();
        Map<String, Object> values = new HashMap<>();
        for (DataSnapshot element : current.getChildren()) {
            // Numbers compare by value, so a stored 3 matches an expected 3.0.
            if (isSameValue(element.getValue(), storedValue)) {
                String elementPath = attributePath + PATH_SEPARATOR + element.getKey();
                removedPaths.add(elementPath);
                if (value instanceof SCModelLiteral) {
                    values.put(getBackReferencePath(((SCModelLiteral) value).getValue(), elementPath), null);
                }
            }
        }
        // Nothing matched, so nothing is written.
        if (removedPaths.isEmpty()) {
            return;
        }
        // The true marker replaces the array node and its children, so element paths are not added
        // as well. One update must not name both a path and a path below it.
        if (removedPaths.size() == current.getChildrenCount()) {
            values.put(attributePath, true);
        } else {
            for (String path : removedPaths) {
                values.put(path, null);
            }
        }
        write(tree, values, "removeFromArray");
    }

    /**
     * Adds value to the numeric attribute (a missing value counts as 0). The result of an Integer
     * attribute drops its decimals.
     */
    public void increment(SCModelLiteral model, String attributeName, String attributeType, SCNumeric value, boolean isPrivate) throws MatrException {
        DatabaseReference tree = getReference(isPrivate, "increment");
        String attributePath = getAttributePath(model, attributeName);
        Object current = read(tree.child(attributePath), "increment").getValue();

        // A missing or non-numeric value counts as 0.
        double currentNumber = current instanceof Number ? ((Number) current).doubleValue() : 0;
        // value must be an SCInteger or an SCDouble, or the cast throws.
        double step = value instanceof SCInteger ? ((SCInteger) value).getNumber() : ((SCDouble) value).getNumber();

        Map<String, Object> values = new HashMap<>();
        if (attributeType.equals(Enums.LiteralType.Integer.toString())) {
            // The long cast truncates toward zero: 2 plus 1.7 stores 3, and -2 plus -0.5 stores
            // -2.
            values.put(attributePath, (long) (currentNumber + step));
        } else {
            values.put(attributePath, currentNumber + step);
        }
        write(tree, values, "increment");
    }

    /**
     * Stores value under key in the map attribute, replacing what was there.
     */
    public void appendToMap(SCModelLiteral model, String attributeName, String key, SCSimpleLiteral value, boolean isPrivate) throws MatrException {
        DatabaseReference tree = getReference(isPrivate, "appendToMap");
        String entryPath = getAttributePath(model, attributeName) + PATH_SEPARATOR + key;

        Map<String, Object> values = new HashMap<>();
        // A model entry that is replaced loses its back-reference first; the new value may put
        // the same one back.
        String referencedModel = getReferencedModelName(model, attributeName);
        if (referencedModel != null) {
            Object previous = read(tree.child(entryPath), "appendToMap").getValue();
            // A missing entry or a stored NULL_INDICATOR has no back-reference to drop.
            if (previous instanceof String && !previous.equals(NULL_INDICATOR)) {
                values.put(getBackReferencePath(referencedModel, (String) previous, entryPath), null);
            }
        }
        // Put last, so a back-reference to the same model overwrites the null put above with true.
        values.putAll(getElementValues(value, entryPath));
        write(tree, values, "appendToMap");
    }

    /**
     * Deletes key from the map attribute; a map left empty is stored as true. A missing key
     * changes nothing.
     */
    public void removeFromMap(SCModelLiteral model, String attributeName, String key, boolean isPrivate) throws MatrException {
        DatabaseReference tree = getReference(isPrivate, "removeFromMap");
        String attributePath = getAttributePath(model, attributeName);
        // The whole map is read so its entries can be counted.
        DataSnapshot current = read(tree.child(attributePath), "removeFromMap");
        DataSnapshot entry = current.child(key);
        if (!entry.exists()) {
            return;
        }

        Map<String, Object> values = new HashMap<>();
        String entryPath = attributePath + PATH_SEPARATOR + key;
        String referencedModel = getReferencedModelName(model, attributeName);
        if (referencedModel != null && entry.getValue() instanceof String && !entry.getValue().equals(NULL_INDICATOR)) {
            values.put(getBackReferencePath(referencedModel, (String) entry.getValue(), entryPath), null);
        }
        // Removing the last entry turns the map into the true marker, as in removeFromArray.
        if (current.getChildrenCount() == 1) {
            values.put(attributePath, true);
        } else {
            values.put(entryPath, null);
        }
        write(tree, values, "removeFromMap");
    }

    /**
     * Reports the screen shown to analytics. Firebase Analytics is not part of this build, so the
     * screen name only goes to the log.
     */
    public void logCurrentActivityName(Activity activity, String screenName) {
        Log.i(TAG, "Current screen: " + screenName);
    }

    /**
     * The root of the public tree, or of this device's private tree. The private tree needs a
     * session id.
     */
    private DatabaseReference getReference(boolean isPrivate, String method) throws MatrException {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child(MatrApp.ApplicationInfo.getApplicationId());
        if (!isPrivate) {
            return reference.child(PUBLIC_NODE);
        }
        String sessionId = getSessionId();
        if (sessionId == null) {
            throw new MatrException.MatrCloudServiceException(MatrException.EX_CLOUD_SERVICE_ERROR, method);
        }
        return reference.child(PRIVATE_NODE).child(sessionId);
    }

    /**
     * The ANDROID_ID of this device, or null when there is none.
     */
    private static String getSessionId() {
        String sessionId = Settings.Secure.getString(MatrApp.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null or empty; both count as no session.
        return StringUtil.isNullOrEmpty(sessionId) ? null : sessionId;
    }

    /**
     * Waits for the single answer of query. A cancelled read becomes a cloud service exception.
     */
    private DataSnapshot read(Query query, String method) throws MatrException {
        final CountDownLatch latch = new CountDownLatch(1);
        // One-element arrays let the listener hand results back. The latch makes the writes before
        // countDown visible after await returns.
        final DataSnapshot[] snapshot = new DataSnapshot[1];
        final DatabaseError[] error = new DatabaseError[1];

        // Firebase delivers this callback on the main thread. read must therefore not run on the
        // main thread, or the latch never opens.
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                snapshot[0] = dataSnapshot;
                latch.countDown();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                error[0] = databaseError;
                latch.countDown();
            }
        });
        await(latch, method);
        if (error[0] != null) {
            Log.e(TAG, method + ": " + error[0].getMessage());
            throw new MatrException.MatrCloudServiceException(MatrException.EX_CLOUD_SERVICE_ERROR, method);
        }
        return snapshot[0];
    }

    /**
     * Applies values below reference in one update and waits until the database confirms it.
     */
    private void write(DatabaseReference reference, Map<String, Object> values, String method) throws MatrException {
        final CountDownLatch latch = new CountDownLatch(1);
        final DatabaseError[] error = new DatabaseError[1];

        // Keys of values are paths relative to reference. A null value deletes its path.
        reference.updateChildren(values, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                error[0] = databaseError;
                latch.countDown();
            }
        });
        await(latch, method);
        if (error[0] != null) {
            Log.e(TAG, method + ": " + error[0].getMessage());
            throw new MatrException.MatrCloudServiceException(MatrException.EX_CLOUD_SERVICE_ERROR, method);
        }
    }

    private void await(CountDownLatch latch, String method) throws MatrException {
        try {
            // No timeout: the thread waits as long as the database takes to answer.
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up still sees the interruption.
            Thread.currentThread().interrupt();
            throw new MatrException.MatrCloudServiceException(MatrException.EX_CLOUD_SERVICE_ERROR, method);
        }
    }

    /**
     * SCCloudPersistence owns the data layout; its flattening and type test are reused here.
     */
    private SCCloudPersistence getPersistence() {
        if (persistence == null) {
            persistence = new SCCloudPersistence();
        }
        return persistence;
    }

    private String getAttributePath(SCModelLiteral model, String attributeName) {
        Model owner = model.getValue();
        // The model needs its cloudId set, or the path holds "null".
        return owner.getName() + PATH_SEPARATOR + owner.cloudId + PATH_SEPARATOR + attributeName;
    }

    /**
     * The paths and values that store one element at path, in the layout of SCCloudPersistence: a
     * null as NULL_INDICATOR, a model as its cloud id plus the back-reference on that model, and
     * anything else as SCCloudPersistence flattens it.
     */
    private Map<String, Object> getElementValues(SCSimpleLiteral value, String path) {
        Map<String, Object> values = new HashMap<>();
        if (value == null || value.isNull()) {
            values.put(path, NULL_INDICATOR);
        } else if (value instanceof SCModelLiteral) {
            Model element = ((SCModelLiteral) value).getValue();
            values.put(path, element.cloudId);
            // The back-reference path is also relative to the tree, so it lands in the same update
            // as the element.
            values.put(getBackReferencePath(element, path), true);
            // The element's metadata lists the paths that reference it. The new path is added in
            // memory here, before any write.
            if (element.getMetadata() == null) {
                element.setMetadata(new ArrayList<>());
            }
            element.getMetadata().add(path);
        } else {
            values.putAll(getPersistence().firebaseDictionaryFromLiteral(value, path, new HashMap<String, Object>()));
        }
        return values;
    }

    private String getBackReferencePath(Model referenced, String referencingPath) {
        return getBackReferencePath(referenced.getName(), referenced.cloudId, referencingPath);
    }

    /**
     * For "Order/o1/items/2" referencing Item i1: "Item/i1/--Order/o1--items--2".
     */
    private String getBackReferencePath(String modelName, String cloudId, String referencingPath) {
        // Only the first component stays a separate key. The rest is joined with SEPARADOR, so
        // each back-reference sits two levels below the referenced model.
        String[] pathComponents = referencingPath.split(PATH_SEPARATOR);
        return modelName + PATH_SEPARATOR + cloudId + PATH_SEPARATOR +
                SEPARADOR + pathComponents[0] + PATH_SEPARATOR +
                TextUtils.join(SEPARADOR, Arrays.copyOfRange(pathComponents, 1, pathComponents.length));
    }

    /**
     * The model type of the collection attribute's elements, or null when they are not models.
     */
    private String getReferencedModelName(SCModelLiteral model, String attributeName) {
        Attribute attribute = model.getValue().getAttributes().get(attributeName);
        // getOf is the element type of the collection attribute.
        if (attribute != null && attribute.getOf() != null && getPersistence().isModel(attribute.getOf().getType())) {
            return attribute.getOf().getType();
        }
        return null;
    }

    /**
     * The value a filter compares with: a model by its cloud id, a date as epoch milliseconds,
     * numbers as Double; null for a null literal.
     */
    private Object getQueryValue(Object value) {
        if (value instanceof SCModelLiteral) {
            return ((SCModelLiteral) value).getValue().cloudId;
        } else if (value instanceof SCString) {
            return ((SCString) value).getString();
        } else if (value instanceof SCInteger) {
            // Integers become Double so they take the Double overloads of the query.
            return ((SCInteger) value).getNumber().doubleValue();
        } else if (value instanceof SCDouble) {
            return ((SCDouble) value).getNumber();
        } else if (value instanceof SCBoolean) {
            return ((SCBoolean) value).isBool();
        } else if (value instanceof SCDate) {
            // A date becomes a Double for the same reason.
            return (double) ((SCDate) value).getDate().getTime();
        }
        return null;
    }

    /**
     * The value an element is stored as, for comparison; null for collections, which never match.
     */
    private Object getStoredValue(SCSimpleLiteral value) {
        if (value == null || value.isNull()) {
            // A null element is stored as NULL_INDICATOR, so a null value matches those.
            return NULL_INDICATOR;
        } else if (value instanceof SCModelLiteral) {
            return ((SCModelLiteral) value).getValue().cloudId;
        } else if (value instanceof SCDate) {
            // A long here. isSameValue compares numbers as doubles, so the Long read back from the
            // database still matches.
            return ((SCDate) value).getDate().getTime();
        } else if (value instanceof SCString || value instanceof SCInteger || value instanceof SCDouble || value instanceof SCBoolean) {
            return getQueryValue(value);
        }
        return null;
    }

    private boolean isSameValue(Object stored, Object expected) {
        if (stored instanceof Number && expected instanceof Number) {
            return ((Number) stored).doubleValue() == ((Number) expected).doubleValue();
        }
        // A null expected value never matches, so collections are never removed.
        return expected != null && expected.equals(stored);
    }
}
