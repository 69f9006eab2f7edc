package com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.calsavio.matrrulerunner.model.ISCBrokerServiceLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.media.SCMediaCameraConfigure;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.media.SCMediaFile;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.media.SCMediaGalleryConfigure;
import com.calsavio.matrrulerunner.model.custom.Serialization;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrApp;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;

/**
 * Stores any supported literal per key as JSON plus its type names, in a private file that keeps a
 * separate map for each application id.
 */
public class SCLocalPersistence extends SCSimpleCallableLiteral implements ISCBrokerServiceLiteral {

    private String filename;
    private boolean didChange;

    public SCLocalPersistence() throws Exception {
        super();
        filename = "localPersistence";
        didChange = false;
        registerMethods();
        initStore();
    }

    public void registerMethods() {
        String save = Enums.LocalPersistence.save.toString();
        String get = Enums.LocalPersistence.get.toString();
        String hasKey = Enums.LocalPersistence.hasKey.toString();
        String remove = Enums.LocalPersistence.remove.toString();
        String removeAll = Enums.LocalPersistence.removeAll.toString();

        Class[] onlyKeyParameterTypes = new Class[]{SCString.class};
        Class[] keyAndDefaultParameterTypes = new Class[]{SCString.class, Object.class};
        Class[] emptyParameters = new Class[]{};

        // The second parameter is Object with the flag true, so any literal type is accepted at
        // registration and checkSupportedTypes does the filtering.
        registerMethodToSignatureName(new Object[]{save, keyAndDefaultParameterTypes, new boolean[]{false, true}}, save);
        registerMethodToSignatureName(new Object[]{get, onlyKeyParameterTypes, new boolean[]{false}}, get);
        // get is registered twice, with and without a default, and the argument count selects the
        // overload.
        registerMethodToSignatureName(new Object[]{get, keyAndDefaultParameterTypes, new boolean[]{false, true}}, get);
        registerMethodToSignatureName(new Object[]{hasKey, onlyKeyParameterTypes, new boolean[]{false }}, hasKey);
        registerMethodToSignatureName(new Object[]{remove, onlyKeyParameterTypes, new boolean[]{false }}, remove);
        registerMethodToSignatureName(new Object[]{removeAll, emptyParameters}, removeAll);
    }

    @Override
    public String getNameSpace() {
        return Enums.NamespaceService.localPersistence.toString();
    }

    /**
     * Saves a value to the store, if key already exists will be override it.
     * @param key   The key to save value.
     * @param value The value to store.
     * @throws Exception It throws a local persistence exception if the type is unsupported or something failed while saving.
     */
    public void save(SCString key, Object value) throws Exception {
        try {
            // The cast to SCLiteral throws ClassCastException for non-literals, which the catch
            // then turns into a generic persistence exception.
            if (!checkSupportedTypes((SCLiteral) value)) {
                throw new MatrException.MatrLocalPersistenceException("Error when trying to persist an unsupported type '%s'.",
                        ((SCLiteral) value).getType());
            }

            LinkedHashMap<String, LinkedHashMap<String, String>> map = getStoreForApplication();
            LinkedHashMap<String, String> data = new LinkedHashMap<>();

            Object simpleValue = Serialization.getValueAsRaw( (SCLiteral)value );

            // Values are stored as JSON of their raw form; "type" and "ofType" are needed to
            // rebuild the literal, since JSON alone loses it.
            data.put("data", new ObjectMapper().writeValueAsString(simpleValue));
            data.put("type", ((SCLiteral) value).getTypeRoot());
            if (value instanceof SCCollection) {
                // Only the first level of element type is recorded; nested collection element
                // types rely on getOf().getType().
                data.put("ofType", ((SCCollection)value).getOf().getType());
            } else {
                // Non-collections store a null "ofType", which getValueAsLiteral receives
                // unchanged on read.
                data.put("ofType", null);
            }

            map.put(key.getString(), data);
            saveToStore(map);
        } catch (Exception ex) {
            // Unsupported-type errors keep their message; other failures become a generic save
            // error without the cause.
            if (ex instanceof MatrException){
                throw ex;
            }

            throw new MatrException.MatrLocalPersistenceException("Has been an exception in local persistence service, in method '%s' for key '%s'.",
                    Enums.CallMethod.save.toString(), key.getString());
        }
    }

    /**
     * Gets a value for the given key, if key is not found then an exception
     * MatrLocalPersistenceException is thrown.
     * @param key The key to get its value.
     * @return Returns the literal stored for the key.
     * @throws Exception It throws the exception generated in code if key not found or the exception that has happened in internal code.
     */
    public SCLiteral get(SCString key) throws Exception {
        try {
            LinkedHashMap<String, LinkedHashMap<String, String>> map = getStoreForApplication();

            if (!map.containsKey(key.getString())) {
                throw new MatrException.MatrLocalPersistenceException("Local persistence service has not found a value for key '%s'.",
                        key.getString());
            }

            LinkedHashMap<String, String> item = map.get(key.getString());
            String data = item.get("data");
            String type = item.get("type");
            String ofType = item.get("ofType");
            Object value = new ObjectMapper().readValue(data, Object.class);
            return Serialization.getValueAsLiteral( value, type, ofType );
        } catch (Exception ex) {
            // Unlike the overload with a default, this method rethrows JSON and conversion errors
            // unwrapped.
            throw ex;
        }
    }

    /**
     * Gets a value for the given key, if key is not found then will be
     * returned the default provided object.
     * @param key The key to get its value.
     * @param defaultValue The literal type object that will be returned in case key is not found.
     * @return Returns value if key if found or default provided object.
     * @throws Exception It throws a local persistence exception if the type is unsupported or something failed while reading.
     */
    public SCLiteral get(SCString key, Object defaultValue) throws Exception {
        try {

            // The default value is type-checked even when the key exists, so an unsupported
            // default fails every call.
            if (!checkSupportedTypes((SCLiteral) defaultValue)) {
                throw new MatrException.MatrLocalPersistenceException("Error when trying to get an unsupported type '%s'.",
                        ((SCLiteral) defaultValue).getType());
            }

            LinkedHashMap<String, LinkedHashMap<String, String>> map = getStoreForApplication();
            if (map.containsKey(key.getString())) {
                LinkedHashMap<String, String> item = map.get(key.getString());
                String data = item.get("data");
                String type = item.get("type");
                String ofType = item.get("ofType");
                Object value = new ObjectMapper().readValue(data, Object.class);
                return Serialization.getValueAsLiteral( value, type, ofType );
            }
            // The default is returned as given, not copied or saved to the store.
            return (SCLiteral)defaultValue;
        } catch (Exception ex) {
            if (ex instanceof MatrException){
                throw ex;
            }

            throw new MatrException.MatrLocalPersistenceException("Has been an exception in local persistence service, in method '%s' for key '%s'.",
                    Enums.CallMethod.get.toString(), key.getString());
        }
    }

    /**
     * Returns true if key was previously saved, otherwise false.
     * @param key The key to check if it was saved.
     * @return Returns true if key exists, otherwise false.
     * @throws Exception It throws the exception that has happened in internal code.
     */
    public SCBoolean hasKey(SCString key) throws Exception {
        try {
            // Unlike the keychain, this only checks that the key exists and never reads or parses
            // the value.
            if (getStoreForApplication().containsKey(key.getString())) {
                return new SCBoolean(true);
            }
            return new SCBoolean(false);
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Removes key in application store.
     * @param key The key to be removed.
     * @throws Exception It throws the exception that has happened in internal code.
     */
    public void remove(SCString key) throws Exception{
        try {
            LinkedHashMap<String, LinkedHashMap<String, String>> map = getStoreForApplication();
            if (map.containsKey(key.getString())) {
                map.remove(key.getString());
                saveToStore(map);
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Removes all keys for application.
     * @throws Exception It throws the exception that has happened in internal code.
     */
    public void removeAll() throws Exception {
        try {
            LinkedHashMap<String, LinkedHashMap<String, String>> data = new LinkedHashMap<>();
            saveToStore(data);
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Saves a dictionary to the store for a given application id.
     * @param data Dictionary to save.
     * @throws Exception It throws the exception that could generate internal code if something failed.
     */
    private void saveToStore(LinkedHashMap<String, LinkedHashMap<String, String>> data) throws Exception {
        try {
            // The file is read, updated for the current application id only, and fully rewritten.
            LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> dataStore = getStore();
            dataStore.put(MatrApp.ApplicationInfo.getInfoApplicationId(), data);

            FileOutputStream fos = MatrApp.getContext().openFileOutput(filename, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(dataStore);
            oos.close();
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Returns the dicctionary from internal store for a specific application id.
     * If application id does not exists will return a new dicctionary.
     * @return Returns a dictionary for the application that uses the service, or creates a new empty dictionary for it.
     * @throws Exception It throws the exception that has happened while reading the store.
     */
    private LinkedHashMap<String, LinkedHashMap<String, String>> getStoreForApplication() throws Exception {
        try {
            LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> dataStore = getStore();
            if (dataStore.containsKey(MatrApp.ApplicationInfo.getInfoApplicationId())) {
                return dataStore.get(MatrApp.ApplicationInfo.getInfoApplicationId());
            }

            return new LinkedHashMap<>();
        } catch (Exception ex) {
            throw ex;
        }
    }

    @SuppressWarnings("unchecked")
    private LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> getStore() throws Exception {
        try {
            FileInputStream fis = MatrApp.getContext().openFileInput(filename);
            ObjectInputStream ois = new ObjectInputStream(fis);
            Object readObject = ois.readObject();
            ois.close();
            return (LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>>)readObject;
        } catch (Exception ex) {
            throw ex;
        }
    }

    private void initStore() throws Exception {
        try {
            File fileData = MatrApp.getContext().getFileStreamPath(filename);
             // The file is created only when missing, so existing data is kept across new
             // instances.
             if ( fileData == null || !fileData.exists()) {

                FileOutputStream fos = MatrApp.getContext().openFileOutput(filename, Context.MODE_PRIVATE);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> dataStore = new LinkedHashMap<>();

                oos.writeObject(dataStore);
                 oos.close();
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    public boolean isDidChange() {
        return didChange;
    }

    public void setDidChange(boolean didChange) {
        this.didChange = didChange;
    }

    public boolean checkSupportedTypesSimpleLiteral(SCLiteral literal) {
        if (literal instanceof SCNull) {
            SCNull dataNull = (SCNull)literal;

            // A null literal with no declared type is accepted.
            if (StringUtil.isNullOrEmpty( dataNull.getLiteralType() )) {
                return true;
            }
            // A null literal declared as one of these runtime-only types is refused, matching the
            // instance checks below.
            if (dataNull.getLiteralType().equals(Enums.LiteralType.MediaGalleryConfigure.toString()) ||
                    dataNull.getLiteralType().equals(Enums.LiteralType.MediaCameraConfigure.toString()) ||
                    dataNull.getLiteralType().equals(Enums.LiteralType.MediaFile.toString()) ||
                    dataNull.getLiteralType().equals(Enums.LiteralType.ShareConfigure.toString()) ||
                    dataNull.getLiteralType().equals(Enums.LiteralType.DateFormatter.toString()) ||
                    dataNull.getLiteralType().equals(Enums.LiteralType.Filter.toString()) ||
                    dataNull.getLiteralType().equals(Enums.LiteralType.PageFetcher.toString()) ||
                    dataNull.getLiteralType().equals(Enums.LiteralType.Model.toString()) ||
                    dataNull.getLiteralType().equals(Enums.LiteralType.Exception.toString()) ||
                    dataNull.getLiteralType().equals(Enums.LiteralType.Timer.toString())){
                return false;
            }
        } else
        if (literal instanceof SCMediaGalleryConfigure ||
                literal instanceof SCMediaCameraConfigure ||
                literal instanceof SCMediaFile ||
                literal instanceof SCShareConfigure ||
                literal instanceof SCDateFormatter ||
                literal instanceof SCFilterLiteral ||
                literal instanceof SCPageFetcherLiteral ||
                literal instanceof SCModelLiteral ||
                literal instanceof SCException ||
                literal instanceof SCTimerLiteral) {
            return false;
        }
        return true;
    }

    public boolean checkSupportedTypesCollection(SCLiteral literal) {
        // Nested collections are followed to the innermost element type, and only that type is
        // checked; e.g. a list of lists of Timer is refused.
        if (literal.getOf() != null && literal.getOf() instanceof SCCollection) {
            return checkSupportedTypesCollection(literal.getOf());
        } else if (literal.getOf() != null) {
            return checkSupportedTypesSimpleLiteral(literal.getOf());
        }
        // A collection with no element type is accepted.
        return true;
    }

    public boolean checkSupportedTypes(SCLiteral literal) {
        if (literal instanceof SCCollection) {
            return checkSupportedTypesCollection(literal);
        } else {
            return checkSupportedTypesSimpleLiteral(literal);
        }
    }

    /* Does not support any operator between literals */

    @Override
    public int compare(SCSimpleLiteral right) throws MatrException.MatrOperationException {
        // Every comparison operator throws, so persistence literals cannot be compared inside
        // rules.
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.",
                "==", getType(), right.getType());
    }

    @Override
    public boolean compareGreaterThan(SCSimpleLiteral right) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.",
                ">", getType(), right.getType());
    }

    @Override
    public boolean compareLessThan(SCSimpleLiteral right) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.",
                "<", getType(), right.getType());
    }

    @Override
    public boolean compareGreaterThanOrEqual(SCSimpleLiteral right) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.",
                ">=", getType(), right.getType());
    }

    @Override
    public boolean compareLessThanOrEqual(SCSimpleLiteral right) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.",
                "<=", getType(), right.getType());
    }
}
