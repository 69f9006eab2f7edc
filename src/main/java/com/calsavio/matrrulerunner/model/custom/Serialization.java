/*
 * Converts between SCLiteral trees and plain JSON-style values (lists, maps, strings, numbers),
 * and reads or writes nested map/list structures by dotted and indexed keypaths. Going out,
 * valueAsRaw walks lists, maps and models depth-first, records each container's path in
 * registeredLiterals, and emits that path string instead of a second copy when the same container
 * shows up again. Coming back, valueAsLiteral builds typed literals from a type string, and
 * parsePath resolves those "__root…" strings so the rebuilt literals share the container again.
 * serializeModel switches the shared static state into strict mode, where such back-references
 * throw, and maps model attributes through equivMap into keypaths. All state lives in static
 * fields, so only one conversion may run at a time.
 */
package com.calsavio.matrrulerunner.model.custom;

import com.google.gson.internal.LinkedTreeMap;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCBoolean;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCDate;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCDateFormatter;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCDouble;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCInteger;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCList;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCMap;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModelLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNull;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class Serialization {
    /**
     * When false, putWithComplexKey and setWithComplexKey reject a "__root" back-reference string
     * instead of writing it. serializeModel sets this to false, and getValueAsRaw sets it to true.
     */
    private static boolean allowCircularReferences = true;
    private static final String KEY_CLOUD_ID = "cloudId";
    /**
     * Keypath table used while serializing models. It is set only for the length of serializeModel
     * and is null afterwards.
     */
    private static LinkedHashMap equivMap;
    /**
     * Maps a container's hash to the path where it was first seen, such as "__root.<0>.{a}". Each
     * top-level call replaces this map and clears it at the end.
     */
    private static LinkedHashMap<Integer,String> registeredLiterals;


    //Methods to transform an SCLiteral into a base type conforming to JSON
    public static Object getValueAsRaw(SCLiteral root){
        // A fresh registry per call, so back-references never point into an earlier conversion.
        registeredLiterals = new LinkedHashMap<>();
        Object raw = null;
        // Back-references are allowed here, so shared or cyclic containers come out as path
        // strings rather than errors.
        allowCircularReferences = true;

        try {
            raw = valueAsRaw(root, "__root");
        } catch (MatrException e) {
            // A conversion failure is printed, not thrown, so the caller gets null.
            e.printStackTrace();
        }
        registeredLiterals.clear();
        return raw;
    }


    /**
     *
     * @param literal SCLiteral
     * @param nodePath String representing path of the SCLiteral being processed
     * @return Object containing raw value of the SCLiteral, or the path of an already processed node
     * @throws MatrException
     */
    private static Object valueAsRaw(SCLiteral literal, String nodePath) throws MatrException {
        if(literal instanceof SCList) {
            SCList lit = (SCList)literal;
            if (lit.getList() != null) {
                // Shared lists are detected by identity, so a second visit to the same list
                // returns the first path string instead of a copy.
                if (registeredLiterals.containsKey(System.identityHashCode(lit.getList()))) {
                    return registeredLiterals.get(System.identityHashCode(lit.getList()));
                }
                // Registered before the children are visited, so a list that contains itself
                // resolves to its own path instead of recursing forever.
                registeredLiterals.put(System.identityHashCode(lit.getList()), nodePath);
                List<Object> res = new ArrayList<>();
                List<Object> value = lit.getList();
                int index = 0;
                for (SCLiteral l : (List<SCLiteral>) (List) value) {
                    // Element paths add ".<index>", e.g. the third element of the root list is
                    // "__root.<2>"; parseNode reads this form back.
                    res.add(valueAsRaw(l, nodePath + ".<" + index + ">"));
                    index++;
                }
                return res;
            } else
                return null;
        }
        else if( literal instanceof SCMap){
            SCMap lit = (SCMap) literal;
            if (lit.getMap() != null){
                if (registeredLiterals.containsKey(System.identityHashCode(lit.getMap()))) {
                    return registeredLiterals.get(System.identityHashCode(lit.getMap()));
                }
                registeredLiterals.put(System.identityHashCode(lit.getMap()), nodePath);
                // The map is copied into an insertion-ordered LinkedTreeMap and walked in that
                // order; each child path adds ".{key}".
                LinkedTreeMap<Object,Object> res = new LinkedTreeMap<>();
                LinkedTreeMap<String,SCLiteral> value = new LinkedTreeMap<>();
                value.putAll((Map<String, SCLiteral>) (Map) lit.getMap());
                for (Map.Entry<String,SCLiteral> entry: value.entrySet()){
                    res.put(entry.getKey(), valueAsRaw(entry.getValue(), nodePath + ".{" + entry.getKey() + "}"));
                }
                return res;
            } else
                return null;
        }
        else if(literal instanceof SCModelLiteral){
            SCModelLiteral lit = (SCModelLiteral)literal;
            if (lit.getValue() != null) {
                // Models are keyed by the model's hashCode rather than identity, so any two models
                // with equal hash codes share one registry entry and the second becomes a
                // back-reference.
                if (registeredLiterals.containsKey(lit.getValue().hashCode())) {
                    return registeredLiterals.get(lit.getValue().hashCode());
                }
                registeredLiterals.put(lit.getValue().hashCode(), nodePath);
                LinkedHashMap<Object, Object> res = new LinkedHashMap<>();
                Collection<Attribute> attributes = lit.getValue().getAttributes().values();

                Model model = lit.getValue();
                // cloudId is written before any attribute, so it comes first in the output map.
                if (model != null && model.cloudId != null) {
                    res.put(KEY_CLOUD_ID, model.cloudId);
                }
                // Attributes are sorted by name, so the output order is fixed whatever order
                // getAttributes returns.
                List<Attribute> sortedAttrs = new ArrayList<>(attributes);
                Collections.sort(sortedAttrs, new Comparator<Attribute>() {
                    @Override
                    public int compare(Attribute o1, Attribute o2) {
                        return o1.getName().compareTo(o2.getName());
                    }
                });
                for (Attribute at : sortedAttrs){
                    // The output key comes from EquivMapResolver for the model and attribute
                    // names, and putWithComplexKey expands a dotted or indexed key into nested
                    // maps and lists. The back-reference path uses the attribute name itself,
                    // which is what parseNode's last branch looks up.
                    putWithComplexKey(res, new EquivMapResolver(equivMap).getKeyWithModelNameAndAttributeName(model.getName(), at.getName()), at, nodePath + "." + at.getName());
                }
                return res;
            } else
                return null;
        }
        else
            return Value.getValue(literal);
    }


    /**
     * Transforms raw object to SCLiteral using a type String and an optional String describing the type of its children
     * @param rawValue Object containing raw value of the SCLiteral to transform
     * @param typeString String representing the type of the target SCLiteral
     * @param path String describing the (nested) type of the children, may be null
     * @return SCLiteral with value converted from the raw object
     * @throws MatrException
     */
    public static SCLiteral getValueAsLiteral(Object rawValue, String typeString, String path) throws MatrException {
        // The path string is expanded into a chain of empty literals describing the child types,
        // e.g. "List<Integer>".
        SCLiteral ofLiteral = path == null ? null : buildOf(path);
        // This empty typed literal is both the target being filled and the root that "__root"
        // back-references resolve against.
        SCLiteral parseLiteral = Value.parseNullValue(typeString, ofLiteral);
        return valueAsLiteral(rawValue, parseLiteral, typeString, ofLiteral, parseLiteral);
    }

    /**
     * Parses SCLiteral from an object to an SCLiteral according to a given target
     * @param rawValue Object to be parsed as SCLiteral
     * @param target Target SCLiteral type
     * @param typeString Target type String according to Enums.LiteralType
     * @param ofLiteral SCLiteral identifying type of SCList or SCMap children
     * @param root Root SCLiteral
     * @return Parsed SCLiteral with specified value
     * @throws MatrException
     */
    private static SCLiteral valueAsLiteral(Object rawValue, SCLiteral target, String typeString, SCLiteral ofLiteral, SCLiteral root) throws MatrException {
        // Each element gets a fresh empty literal typed by ofLiteral's root type, and
        // ofLiteral.getOf() is passed down as the type of the next level of nesting.
        if(rawValue instanceof ArrayList && target instanceof SCList){
            ArrayList<Object> value = new ArrayList<>();
            ((SCList)target).setList(value);
            ArrayList<Object> raw = (ArrayList)rawValue;
            for (Object obj : raw){
                SCLiteral li = Value.parseNullValue(ofLiteral.getTypeRoot(), ofLiteral.getOf());
                value.add(valueAsLiteral(obj, li, ofLiteral.getTypeRoot(), ofLiteral.getOf(), root));
            }
            return target;
        }
        else if(rawValue instanceof Map && target instanceof SCMap){
            Map value = new LinkedHashMap<>();
            ((SCMap)target).setMap(value);
            Map raw = (Map) rawValue;
            for (Object entryKey : raw.keySet()){
                SCLiteral li = Value.parseNullValue(ofLiteral.getTypeRoot(), ofLiteral.getOf());
                value.put(entryKey, valueAsLiteral(raw.get(entryKey), li, ofLiteral.getTypeRoot(), ofLiteral.getOf(), root));
            }
            return target;

        }
        else if(rawValue instanceof LinkedHashMap && target instanceof SCModelLiteral){
            LinkedHashMap raw = (LinkedHashMap) rawValue;
            for (Object key : raw.entrySet()){
                Map.Entry<String, Object> entryAttr = (Map.Entry<String, Object>)key;
                SCModelLiteral lit = (SCModelLiteral)target;
                if (lit.getValue().getAttributes().containsKey(entryAttr.getKey())) {
                    Attribute attribute = (Attribute) lit.getValue().getAttributes().get(entryAttr.getKey());
                    SCLiteral li = Value.parseNullValue(attribute.getType(), attribute.getOf());
                    attribute.setValue(valueAsLiteral(raw.get(entryAttr.getKey()), li, attribute.getType(), attribute.getOf(), root));
                }
                else {
                    if (entryAttr.getKey().equals(KEY_CLOUD_ID)) {
                        lit.getValue().cloudId = (String) entryAttr.getValue();
                    }
                    else if (entryAttr.getKey().equals("deviceId")) {
                        lit.getValue().deviceId = (String) entryAttr.getValue();
                    }
                }
            }
            return target;
        }
        else if(rawValue instanceof String && ((String)rawValue).contains("__root")){
            parsePath(rawValue, target, root);
            return target;
        }
        else if(target instanceof SCInteger || target instanceof SCDouble || target instanceof SCString || target instanceof SCBoolean || target instanceof SCNull || target instanceof SCDate){
            // A null raw value keeps the empty typed literal. A value that fits none of these
            // branches, such as a list for a model target, returns the target unchanged.
            return rawValue == null ? target : Value.parseValue(rawValue, target.getType(), target.getOf());
        }
        else
            return target;
    }

    /**
     * Parses path and the update the target with the corresponding SCLiteral
     * @param path String containing path representing a node
     * @param target SCLiteral to be updated with the value of the SCLiteral contained in the node in which the path is referring
     * @param root Root SCLiteral
     * @throws MatrException
     */
    private static void parsePath(Object path, SCLiteral target, SCLiteral root) throws MatrException {
        // Example: "__root.<0>.{a}" becomes "<0>.{a}". The bare "__root" stays one segment and
        // resolves to root itself.
        String pathString = path.toString().replace("__root.", "");
        String[] nodes = pathString.split("\\.");
        if(nodes.length >= 2){
            // Only the leading "first segment." is removed.
            String replaced = pathString.substring(nodes[0].length() + 1);
            // Each step moves root one level down the already-built tree, and only the last
            // segment updates the target.
            root = parseNode(nodes[0], target, root, false);
            parsePath(replaced, target, root);
        }
        else{
            parseNode(nodes[0], target, root, true);
        }
    }


    /**
     * Returns the literal in a part of the path and updates the target with such literal if requested
     * @param node Node to be processed
     * @param target SCLiteral to be updated with the value of the proccessed node
     * @param lastNode SCLiteral in the node previous to the current one
     * @param updateTarget Flag to specify if the target SCLiteral must be updated with the node value
     * @return SCLiteral in the proccessed node
     * @throws MatrException
     */
    private static SCLiteral parseNode(String node, SCLiteral target, SCLiteral lastNode, boolean updateTarget) throws MatrException {
        // Reached only for the bare "__root" path. The target then takes over the root's own
        // container.
        if(node.equals("__root")){
            updateLiteral(target, lastNode);
            return lastNode;
        }
        else if(node.contains("<")){
            // "<2>" becomes list index 2. The list must already be built up to that index, so a
            // back-reference can only point at nodes filled earlier in the walk.
            String index = node.replace("<", "").replace(">", "");
            SCLiteral lit = (SCLiteral) ((SCList) lastNode).getList().get(Integer.parseInt(index));
            if(updateTarget)
                updateLiteral(target, lit);
            return lit;
        }
        else if(node.contains("{")){
            String key = node.replace("{", "").replace("}", "");
            SCLiteral lit = (SCLiteral) ((SCMap) lastNode).getMap().get(key);
            if(updateTarget)
                updateLiteral(target, lit);
            return lit;
        }
        else{
            // A segment without brackets names a model attribute.
            Attribute at = (Attribute) ((SCModelLiteral)lastNode).getValue().getAttributes().get(node);
            if(updateTarget)
                updateLiteral(target, at.getLiteral());
            return at.getLiteral();
        }
    }


    /**
     * Updates the target SCLiteral with a given source SCLiteral according to their type
     * @param target SCLiteral to be updated
     * @param source SCLiteral from which to take the value used to update the target
     * @throws MatrException
     */
    private static void updateLiteral(SCLiteral target, SCLiteral source) throws MatrException {
        // The target takes the source's underlying model, list or map object, not a copy, so both
        // literals share it. Mismatched types leave the target unchanged.
        if(target instanceof SCModelLiteral && source instanceof SCModelLiteral){
            ((SCModelLiteral)target).setValue(((SCModelLiteral)source).getValue());
        }
        else if(target instanceof SCList && source instanceof SCList){
            ((SCList)target).setList(((SCList)source).getList());
        }
        else if(target instanceof SCMap && source instanceof SCMap){
            ((SCMap)target).setMap(((SCMap)source).getMap());
        }
    }


    // Builds a nested null literal from a type string such as "A<B<C>>", innermost type first
    public static SCLiteral buildOf(String path) throws MatrException {
        SCLiteral result = new SCLiteral();
        // "List<Map<Integer>>" splits into List, Map, Integer, since the empty pieces at the end
        // of the split are dropped.
        String[] splitSpaces = path.split("\\<|\\>");
        List<String> listSplit = Arrays.asList(splitSpaces);
        // Reversed, the innermost type is built first and wraps outward: Integer, then Map of
        // Integer, then List of that. The outermost literal is returned.
        Collections.reverse(listSplit);
        boolean first = true;
        for (String s : listSplit){
            if(first){
                result = Value.parseNullValue( s, null);
                first = false;
            }
            else
                result = Value.parseNullValue( s, result);
        }
        return result;
    }


    //Serialization

    public static boolean containsComplexKey(Map map, String key) throws MatrException.MatrSerializationException {
        // A key that is present but holds null counts as absent. An invalid keypath throws instead
        // of returning false.
        return getWithComplexKey(map, key) != null;
    }


    public static Object getWithComplexKey(Map map, String key) throws MatrException.MatrSerializationException {
        if (!isValidKey(key))
            throw new MatrException.MatrSerializationException("Wrong format in keypath: '%s'.", key);
        // An exact key match wins over keypath parsing, so a map with the literal key "a.b"
        // returns that value directly.
        if (map.containsKey(key))
            return map.get(key);
        if (isArrayKey(key)) {
            // For "items[1].name", subKey is "items" and otherKey is "[1].name", keeping the
            // bracket for getWithComplexKeyFromArray.
            String subKey = getLeftSubKey(key, "[");
            String otherKey = getRightSubKey(key, "[", true);
            Object subValue = map.get(subKey);
            if (subValue != null && subValue instanceof ArrayList) {
                return getWithComplexKeyFromArray((ArrayList) subValue, otherKey);
            }
            else if(subValue != null && !(subValue instanceof ArrayList)){
                throw new MatrException.MatrSerializationException("Trying to read field of type: '%s' as '%s'.", MatrUtils.getObjectType(subValue), Enums.JsonTypes.Array.toString());
            }
        } else if (key.contains(".")) {
            String subKey = getLeftSubKey(key, ".");
            String otherKey = getRightSubKey(key, ".", false);
            Object subValue = map.get(subKey);
            if (subValue instanceof Map) {
                return getWithComplexKey((Map) subValue, otherKey);
            }
            else if(subValue != null){
                throw new MatrException.MatrSerializationException("Trying to read field of type: '%s' as '%s'.", MatrUtils.getObjectType(subValue), Enums.JsonTypes.Dictionary.toString());
            }
        }
        else if(key.startsWith("[")){
            throw new MatrException.MatrSerializationException("Trying to read field of type: '%s' as '%s'.", MatrUtils.getObjectType(map), Enums.JsonTypes.Array.toString());
        }
        return null;
    }


    public static Object getWithComplexKeyFromArray(ArrayList array, String key) throws MatrException.MatrSerializationException {
        if (array instanceof ArrayList && key.startsWith("[")) {
            // For "[1][0].x", rightKey is "[0].x" and index is 1. A trailing ".name" loses its
            // leading dot, so the rest reads as a map key.
            String rightKey = getRightSubKey(key, "]", false);
            int index = getFirstIndexFromKey(key);
            // An index past the end, or a remaining key under a scalar, gives null rather than an
            // exception.
            if (index < array.size()) {
                if (rightKey.isEmpty()) {
                    return  array.get(index);
                }
                else {
                    Object obj = array.get(index);
                    if (obj instanceof ArrayList) {
                        return getWithComplexKeyFromArray((ArrayList) obj, rightKey);
                    } else if (obj instanceof Map) {
                        return getWithComplexKey((Map) obj, rightKey);
                    } else {
                        return null;
                    }
                }
            }
        }
        return null;
    }


    public static boolean isArrayKey(String keyPath) {
        // True only when the first name is directly followed by an index, e.g. "items[0].x".
        // "a.b[0]" is false and is split at the dot first.
        if (Pattern.matches("^[a-zA-Z0-9_]+(\\[[0-9]+]).*", keyPath)) {
            return true;
        }
        return false;
    }


    public static boolean isValidKey(String keyPath) {
        // A keypath is names of letters, digits and underscores, each optionally followed by [n]
        // groups, joined by a separator character.
        if (Pattern.matches("^[a-zA-Z0-9_]+(\\[[0-9]+])*(.[a-zA-Z0-9_]+(\\[[0-9]+])*)*", keyPath)) {
            return true;
        }
        return false;
    }


    public static int getFirstIndexFromKey(String key) {
        // Reads the digits between the first "[" and the first "]", e.g. 12 from "[12][3]". Digits
        // beyond int range throw NumberFormatException.
        return Integer.valueOf(key.substring(key.indexOf("[") + 1, key.indexOf("]")));
    }


    public static String getLeftSubKey(String key, String subStr) {
        return key.substring(0, key.indexOf(subStr));
    }


    public static String getRightSubKey(String key, String subStr, boolean include) {
        // With include the separator stays at the start of the result: ("a[1].b", "[", true) gives
        // "[1].b". Without it the separator is dropped: ("a.b.c", ".", false) gives "b.c".
        int index = include ? key.indexOf(subStr) : key.indexOf(subStr) + 1;
        String result = key.substring(index);
        // Removes the dot left after a closing bracket, so "[1].b" split at "]" yields "b".
        if (result.startsWith(".")) result = result.replaceFirst(".", "");
        return result;
    }


    /**
     * Writes one attribute's serialized value into map at the keypath, creating intermediate maps
     * and lists as needed. paramRawPath is the back-reference path recorded for any containers
     * inside the value.
     */
    public static void putWithComplexKey(Map map, String key, Attribute at, String paramRawPath) throws MatrException {
        if (!isValidKey(key))
            throw new MatrException.MatrSerializationException("Wrong format in keypath: '%s'.", key);
        if (isArrayKey(key)) {
            String subKey = getLeftSubKey(key, "[");
            String otherKey = getRightSubKey(key, "[", true);
            Object value = map.get(subKey);
            // If subKey already holds something other than a list, nothing is written for this
            // attribute.
            if (value == null || value instanceof ArrayList) {
                if (value == null) {
                    value = new ArrayList<>();
                    map.put(subKey, value);
                }
                setWithComplexKey((ArrayList) value, otherKey, at, paramRawPath);
            }
        }
        else if (key.contains(".")) {
            String subKey = getLeftSubKey(key, ".");
            String otherKey = getRightSubKey(key, ".", false);
            LinkedHashMap value = (LinkedHashMap)map.get(subKey);
            if (value == null) {
                value = new LinkedHashMap<>();
                map.put(subKey, value);
            }
            putWithComplexKey(value, otherKey, at, paramRawPath);
        }
        else {
            // Serializing the leaf here records its containers in registeredLiterals. A string
            // containing "__root" is therefore taken as a back-reference, which strict mode
            // rejects.
            Object value = valueAsRaw(at.getLiteral(), paramRawPath);
            if(!allowCircularReferences && value instanceof String && ((String)value).contains("__root")){
                throw new MatrException.MatrSerializationException("Trying to serialize '%s' with a circular reference in keypath: '%s'.", at.getOfType(), paramRawPath.replace("__root.", ""));
            }
            // Dates are written as the string from SCDateFormatter instead of the raw value.
            if(value != null && at.getType().equals(Enums.LiteralType.Date.toString())){
                value = new SCDateFormatter().stringFromDate((SCDate) at.getLiteral()).getString();
            }
            Object newVal = map.get(key);
            // When two attributes map to the same key and both values are maps, they are merged;
            // on duplicate inner keys the later attribute wins.
            if (newVal != null && newVal instanceof Map && value instanceof Map) {
                Map newMap = (Map)newVal;
                newMap.putAll((Map)value);
                map.put(key, newMap);
            }
            else
                map.put(key, value);
        }
    }


    public static void setWithComplexKey(ArrayList array, String key, Attribute at, String paramRawPath) throws MatrException {
        if (array instanceof ArrayList && key.startsWith("[")) {
            String rightKey = getRightSubKey(key, "]", false);
            int index = getFirstIndexFromKey(key);
            // An index past the end reads as null, so the padding below applies both to new slots
            // and to existing null slots.
            Object obj = index < array.size() ? array.get(index) : null;
            if (obj == null) {
                // Pads with nulls until the index exists, e.g. size 1 and index 3 adds three
                // nulls.
                while (array.size() <= index) {
                    array.add(null);
                }
            }
            // An empty rightKey means the index is the last step, so the value replaces that slot.
            // Otherwise the keypath continues into a nested list or map.
            if (rightKey.isEmpty()) {
                Object value = valueAsRaw(at.getLiteral(), paramRawPath);
                if(!allowCircularReferences && value instanceof String && ((String)value).contains("__root")){
                    throw new MatrException.MatrSerializationException("Trying to serialize '%s' with a circular reference in keypath: '%s'.", at.getOfType(), paramRawPath.replace("__root.", ""));
                }
                if(value != null && at.getType().equals(Enums.LiteralType.Date.toString())){
                    value = new SCDateFormatter().stringFromDate((SCDate) at.getLiteral()).getString();
                }
                array.set(index, value);
            } else {
                // A following "[" means a nested list, and anything else a map. Either is created
                // in the slot when it is null.
                if (rightKey.startsWith("[")) {
                    if (obj == null) {
                        obj = new ArrayList<>();
                        array.set(index, obj);
                    }
                    setWithComplexKey((ArrayList) obj, rightKey, at, paramRawPath);
                } else {
                    if (obj == null) {
                        obj = new LinkedHashMap<>();
                        array.set(index, obj);
                    }
                    putWithComplexKey((Map) obj, rightKey, at, paramRawPath);
                }
            }
        }
    }



    /**
     * Serializes one model in strict mode using the given keypath table. Any repeated or cyclic
     * container raises MatrSerializationException instead of producing a path string.
     */
    public static LinkedHashMap serializeModel(SCModelLiteral input, LinkedHashMap paramsEquivMap) throws MatrException {
        equivMap = paramsEquivMap;
        allowCircularReferences = false;
        registeredLiterals = new LinkedHashMap<>();
        LinkedHashMap result = (LinkedHashMap) valueAsRaw(input, "__root");
        // The shared fields are reset so later getValueAsRaw calls start with a null equivMap and
        // back-references allowed.
        equivMap = null;
        allowCircularReferences = true;
        registeredLiterals.clear();
        return result;
    }
}
