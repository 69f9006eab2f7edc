/*
 * Represents a map value in the rule language: string keys mapped to literal values, with an
 * optional element type held in of and a null map standing for a null literal. registerMethods
 * lists the callable signatures by name, matching the public methods of the same names. set,
 * remove and removeAll record in didChange whether the map was altered and call notifyReferences
 * when it was. The data-source methods, numberOfObjects through allValues, read and write the same
 * map directly, with no change tracking or notification. Equality is checked entry by entry, while
 * ordering comparisons are rejected.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple;

import com.calsavio.matrdatasource.ISCDataSourceMapCollection;
import com.calsavio.matrdatasource.ISCDataSourceObject;
import com.calsavio.matrdatasource.SCDataSourceTypes;
import com.calsavio.matrdatasource.SCIItemDataSourceObject;
import com.calsavio.matrrulerunner.ModelHelper;
import com.calsavio.matrrulerunner.model.ISCAssignable;
import com.calsavio.matrrulerunner.model.ISCCallable;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.custom.Value;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;
import com.rits.cloning.Cloner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SCMap extends SCCollection implements ISCDataSourceMapCollection, ISCCallable, ISCAssignable, SCIItemDataSourceObject {
    /**
     * Element type literal. Its getType() fills in the Map<...> type name, and it is passed on to
     * values lists and to the stamping of values read back.
     */
    private SCLiteral of;
    /**
     * Null means the map literal itself is null, as isNull reports. set creates a table on the
     * first write, while get, hasKey, keys and remove treat null as empty or return null.
     */
    private Map<String, Object> map = null;
    /**
     * Holds the outcome of the most recent set, remove or removeAll only. set and remove reset it
     * to false first, so it never accumulates across calls.
     */
    private boolean didChange;

    public SCMap()
    {
        registerMethods();
    }

    /**
     * Keeps the given map itself rather than a copy, so later changes made through either
     * reference are seen by both.
     */
    public SCMap(Map<String, Object> map)
    {
        this.map = map;
        registerMethods();
    }

    @Override
    public SCLiteral getOf() {
        return of;
    }

    @Override
    public void setOf(SCLiteral of) {
        this.of = of;

        // A null element type is stored but leaves the generic list and the registered signatures
        // untouched.
        if (of != null) {
            super.getOfGeneric().add(of.getType());
            super.addOfGeneric(of);
            // Re-registration is needed because the isEqualTo entry embeds getType(), which
            // changes from Map<Any> to Map<T> once of is set.
            this.registerMethods();
        }
    }

    /**
     * Returns a new SCMap rather than this, carrying the same element type, so evaluating a map
     * literal yields a separate entry table.
     */
    @Override
    public SCLiteral evaluate() throws MatrException {
        SCMap mapResult = new SCMap();
        // Copies entries into a new LinkedHashMap so later set/remove on the result leave this map
        // untouched; the values themselves are shared, not copied. A null map stays null.
        mapResult.setMap(this.getMap() == null ? null : new LinkedHashMap<>(this.getMap()));

        if(this.getOf() != null){
            mapResult.setOf(this.getOf());
        }

        return mapResult;
    }

    /**
     * Each entry pairs a method name with its parameter classes, plus per-parameter flags where
     * there are parameters, and registers it under that name. get is registered twice, with and
     * without a default argument, matching the two get overloads. Called from each constructor and
     * again from setOf.
     */
    public void registerMethods(){
        super.registerMethodToSignatureName(new Object[]{Enums.CallMethod.size.toString(), new Class[]{}}, Enums.CallMethod.size.toString());
        super.registerMethodToSignatureName(new Object[]{Enums.CallMethod.set.toString(), new Class[]{SCString.class, Object.class}, new boolean[]{false, true}}, Enums.CallMethod.set.toString());
        super.registerMethodToSignatureName(new Object[]{Enums.CallMethod.remove.toString(), new Class[]{SCString.class}, new boolean[]{false}}, Enums.CallMethod.remove.toString());
        super.registerMethodToSignatureName(new Object[]{Enums.CallMethod.get.toString(), new Class[]{SCString.class, Object.class}, new boolean[]{false, true}}, Enums.CallMethod.get.toString());
        super.registerMethodToSignatureName(new Object[]{Enums.CallMethod.get.toString(), new Class[]{SCString.class}, new boolean[]{false}}, Enums.CallMethod.get.toString());

        super.registerMethodToSignatureName(new Object[]{Enums.CallMethod.keys.toString(), new Class[]{}}, Enums.CallMethod.keys.toString());
        super.registerMethodToSignatureName(new Object[]{Enums.CallMethod.values.toString(), new Class[]{}}, Enums.CallMethod.values.toString());

        super.registerMethodToSignatureName(new Object[]{Enums.CallMethod.hasKey.toString(), new Class[]{SCString.class}, new boolean[]{false}}, Enums.CallMethod.hasKey.toString());

        super.registerMethodToSignatureName(new Object[]{Enums.CallMethod.removeAll.toString(), new Class[]{}}, Enums.CallMethod.removeAll.toString());
        super.registerMethodToSignatureName(new Object[]{Enums.CallMethod.clone.toString(), new Class[]{}}, Enums.CallMethod.clone.toString());
        super.registerMethodToSignatureName(new Object[]{Enums.CallMethod.isEqualTo.toString(), new Class[]{Object.class}, new boolean[]{true}, new String[] {this.getType()}}, Enums.CallMethod.isEqualTo.toString());
    }

    public Map<String, Object> getMap() {
        return map;
    }

    public void setMap(Map<String, Object> map) {
        this.map = map;
    }

    public SCInteger size(){
        return new SCInteger(map.size());
    }

    /**
     * Stores value under key unless an equal value is already there, and notifies references only
     * when the stored entry really changes. Example: with key a holding a literal, set(a, v)
     * leaves didChange false if the old literal's compareTo(v) returns true; otherwise it replaces
     * the entry and notifies.
     */
    public void set(SCString key, Object value) throws MatrException {
         SCNull nullObject;
        didChange = false;

        // A null value is replaced by a fresh SCNull stamped with the map's element type, so the
        // stored null carries the map's type rather than the caller's.
        if(value instanceof SCNull){
            nullObject = new SCNull();
            value = nullObject;
            nullObject.setLiteralType(this.getOf().getType());
        }
        // A model literal with no model inside is stored as an SCNull typed with that model's
        // type, so missing models and plain nulls are stored alike.
        if(value instanceof SCModelLiteral){
            SCModelLiteral model = (SCModelLiteral) value;
            if(model.getValue() == null){
                nullObject = new SCNull();
                value = nullObject;
                nullObject.setLiteralType(model.getType());
            }
        }

        // The first write to a null map creates an insertion-ordered table, so keys() and values()
        // then follow insertion order.
        if(this.isNull()){
            this.map = new LinkedHashMap<>();
            didChange = true;
            this.map.put(key.getString(), value);
        } else {
            SCSimpleLiteral oldValue =null;

            if(this.map.containsKey(key.getString())){
                // Reads through get(key) so the old value gets the same element-type stamping as
                // any read. Stored values must be SCSimpleLiteral, or the cast throws
                // ClassCastException.
                oldValue = (SCSimpleLiteral)this.get(key);
            }

            if(oldValue != null){
                if(!oldValue.compareTo((SCSimpleLiteral) value)){
                    didChange = true;
                    this.map.put(key.getString(), value);
                }
            } else {
                didChange = true;
                this.map.put(key.getString(), value);
            }
        }

        // Runs only after the map is updated, so anything notified sees the new entry.
        if(didChange){
            this.notifyReferences();
        }
    }

    /**
     * A missing key or a null map is a silent no-op that leaves didChange false.
     */
    public void remove(SCString key) throws MatrException {
        didChange = false;
        if(!this.isNull()){
            if (this.map.containsKey(key.getString())) {
                didChange = true;
                this.map.remove(key.getString());
                this.notifyReferences();
            }
        }
    }


    /**
     * Returns defaultReturn only for a missing key on a non-null map; a null map yields null
     * whatever the default. A stored SCNull is restamped in place with the element type before it
     * is returned.
     */
    public Object get(SCString key, Object defaultReturn){
        if(!this.isNull()){
            if(!map.containsKey(key.getString())) return defaultReturn;

            Object result = this.map.get(key.getString());

            Value.setOfEmptyValue(this.getOf(), (SCLiteral) result);

            if(result instanceof SCNull){
                ((SCNull) result).setLiteralType(this.getOf().getType());
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * Strict lookup: a missing key throws MatrCallableMethodException instead of returning a
     * default.
     */
    public Object get(SCString key) throws MatrException {
        try {
            if (!this.isNull()) {
                if (!map.containsKey(key.getString()))
                    throw new MatrException.MatrCallableMethodException("Has not found a value for key '%s'.", key.getString());

                Object result = this.map.get(key.getString());

                Value.setOfEmptyValue(this.getOf(), (SCLiteral) result);

                if (result instanceof SCNull) {
                    ((SCNull) result).setLiteralType(this.getOf().getType());
                }
                return result;
            } else {
                return null;
            }

        }catch (Exception e){
            // Normalizes failures to MatrException. A MatrException cause is rethrown unwrapped,
            // and other causes or exceptions, such as a ClassCastException from a non-literal
            // value, are wrapped with their message, or with 'Call method' when that message is
            // null. A MatrException with no cause is rethrown as is.
            if(e.getCause() != null){
                if(e.getCause() instanceof MatrException == false) {
                    if(e.getCause().getMessage() != null)
                        throw new MatrException("Unexpected internal exception in '%s'. Details: '%s'.", Enums.CallMethod.get.toString(),  e.getCause().getMessage());
                    else
                        throw new MatrException("Unexpected internal exception in '%s'. Details: '%s'.", Enums.CallMethod.get.toString(), "Call method");
                } else {
                    throw (MatrException) e.getCause();
                }
            } else {
                if(e instanceof MatrException == false) {
                    if(e.getMessage() != null)
                        throw new MatrException("Unexpected internal exception in '%s'. Details: '%s'.", Enums.CallMethod.get.toString(), e.getMessage());
                    else
                        throw new MatrException("Unexpected internal exception in '%s'. Details: '%s'.", Enums.CallMethod.get.toString(), "Call method");
                } else {
                    throw (MatrException) e;
                }
            }
        }

    }

    /**
     * Returns the keys as SCString items in the map's iteration order; a null or empty map gives
     * an empty list. The list's element type is left unset.
     */
    public SCList keys(){
        ArrayList<Object> array = new ArrayList<>();

        if(!this.isNull()){
            if(map.size() > 0){
                for (String key:map.keySet()) {
                    array.add(new SCString(key));
                }
            }

        }

        return new SCList(array);
    }

    /**
     * The list holds the same value objects as the map, not copies, and takes the map's element
     * type.
     */
    public SCList values(){
        SCList result = new SCList(new ArrayList<>(map.values()));
        result.setOf(this.of);
        return result;
    }

    public SCBoolean hasKey(SCString key){
        if(!this.isNull()){
            if(map.containsKey(key.getString())){
                return new SCBoolean(true);
            } else {
                return new SCBoolean(false);
            }
        } else {
            return new SCBoolean(false);
        }
    }

    /**
     * Marks a change and notifies even when the map is already empty.
     */
    public void removeAll() throws MatrException {
        didChange = true;
        this.map.clear();
        this.notifyReferences();
    }


    @Override
    public SCLiteral clone(){
        // Deep-copies the entries; the result keeps the same element type as this map.
        Map<String, Object> clonedData = new Cloner().deepClone(this.map);
        SCMap cloned = new SCMap(clonedData);
        cloned.setOf(this.getOf());

        ModelHelper.removeCloudId(cloned);

        return cloned;
    }

    public boolean isDidChange() {
        return didChange;
    }

    public void setDidChange(boolean didChange) {
        this.didChange = didChange;
    }

    /////////////////////////////////////////////////////////////////////////
    ///ISCDataSourceMapCollection implementation
    /////////////////////////////////////////////////////////////////////////
    @Override
    public int numberOfObjects() {
            return this.map.size();
    }

    @Override
    public ISCDataSourceObject getObjectWithKey(String key) {
        // A missing key returns null, and a stored value not implementing ISCDataSourceObject
        // throws ClassCastException.
        return (ISCDataSourceObject)this.map.get(key);
    }

    @Override
    public void setObjectForKey(String key, ISCDataSourceObject object) {
        // Writes straight into the map, unlike set: no null stamping, no didChange update and no
        // notifyReferences.
        this.map.put(key, object);
    }

    @Override
    public String getType() {
        // Example: an element type whose getType() returns T gives Map<T>; with no element type
        // the result is Map<Any>.
        if(of != null)
            return "Map<" + of.getType() + ">";
        else
            return "Map<Any>";
    }

    @Override
    public String getTypeGeneric(SCLiteral value) {
        // Recurses through nested collections by their of, wrapping each level in Map<...>; the
        // first non-collection, null included, ends the chain with Any. Example: a collection
        // whose of is a collection whose of is not a collection gives Map<Map<Any>>.
        if(value instanceof SCCollection){
            return "Map<" + this.getTypeGeneric(((SCCollection)value).getOf()) + ">";
        } else {
            return "Any";
        }
    }

    @Override
    public void removeObjectForKey(String key) {


        if(this.map.containsKey(key)){
            this.map.remove(key);
        }
    }

    @Override
    public List<String> allKeys() {
        return new ArrayList<String>(this.map.keySet());
    }

    @Override
    public List<Object> allValues() {
        return new ArrayList<Object>(this.map.values());
    }

    /////////////////////////////////////////////////////////////////////////
    ///ISCAssignable implementation
    /////////////////////////////////////////////////////////////////////////
    @Override
    public SCLiteral assignLiteral(SCLiteral left) throws MatrException {
        // Takes the other map's entry table by reference, so the two literals then share one
        // table. The element type and didChange stay as they were, and no notification is sent.
        if(left instanceof SCMap){
            this.setMap(((SCMap)left).getMap());
        } else {
            throw new MatrException.MatrAssignAttributeException("Type mismatch in variable '%s' of type '%s', when assigning value of type '%s'.", Enums.LiteralType.Map.toString(), this.getType(), left.getType());
        }

        return this;
    }

    @Override
    public SCBoolean isEqualTo(Object value) throws MatrException {
        if(value instanceof SCMap){
            SCMap right = ((SCMap)value);

            // Equal sizes plus every left key being found on the right means the key sets match,
            // so the loop only needs to walk this map's keys.
            if(this.size().getNumber().intValue() != right.size().getNumber().intValue()){
                return new SCBoolean(false);
            }

            for (String key:this.map.keySet()) {
                // The null default makes a key missing on the right fail the test below.
                // A non-simple value throws ClassCastException.
                SCSimpleLiteral left = (SCSimpleLiteral) this.get(new SCString(key), null);
                SCSimpleLiteral rightValue = (SCSimpleLiteral) right.get(new SCString(key), null);

                if(left == null || rightValue == null || left.isEqualTo(rightValue).asBoolean() == false){
                    return new SCBoolean(false);
                }
            }

           return new SCBoolean(true);
        } else {
            return new SCBoolean(false);
        }
    }

    @Override
    public boolean isNull() {
        return map == null;
    }

    @Override
    public boolean asBoolean() {
        if(this.isNull())
            return false;
        else {
            return (this.map.isEmpty() ? true : this.map.size() > 0 ? true : false);
        }
    }

    @Override
    public boolean compareTo(SCSimpleLiteral literal) {

        // Matches only another SCMap with the same hashCode. This is the test set uses to decide
        // whether a stored map value changed.
        return (literal instanceof SCMap && (this.hashCode() == literal.hashCode()));
    }

    @Override
    public boolean compareGreaterThan(SCSimpleLiteral literal) throws MatrException.MatrOperationException {
        // Maps have no ordering: each of the four ordering comparisons throws
        // MatrOperationException naming the operator and both types.
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", ">", this.getType(), literal.getType());
    }

    @Override
    public boolean compareLessThan(SCSimpleLiteral right) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", "<", this.getType(), right.getType());
    }

    @Override
    public boolean compareGreaterThanOrEqual(SCSimpleLiteral right) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", ">=", this.getType(), right.getType());
    }

    @Override
    public boolean compareLessThanOrEqual(SCSimpleLiteral right) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", "<=", this.getType(), right.getType());
    }

    @Override
    public String getTypeRoot() {
        return "Map";
    }

    @Override
    public SCDataSourceTypes.DSBasicTypes getDSBasicTypes() {
        return SCDataSourceTypes.DSBasicTypes.DS_TYPE_NONBASIC;
    }
}
