package com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple;

import android.content.Context;
import android.util.Log;

import com.calsavio.matrrulerunner.model.ISCBrokerServiceLiteral;
import com.calsavio.matrutil.Configuration;
import com.calsavio.matrutil.CryptoHelper;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrApp;
import com.calsavio.matrutil.MatrException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;

/**
 * Creates a local keychain literal, this literal can store key/value data
 * and keeping the information private for the application data.
 */
public class SCLocalKeychain extends SCSimpleCallableLiteral implements ISCBrokerServiceLiteral {

    private String filename;
    private boolean didChange;

    /**
     * The constructor creates the backing file if it is absent, so getStore can assume it exists;
     * any I/O failure here aborts construction.
     */
    public SCLocalKeychain() throws Exception {
        super();

        filename = "localKeyChain";
        didChange = false;
        registerMethods();
        // initStore runs after registerMethods, so methods are registered even though the store
        // file may still be missing when registration happens.
        initStore();
    }

    public void registerMethods() {
        String save = Enums.LocalKeychain.save.toString();
        String get = Enums.LocalKeychain.get.toString();
        String hasKey = Enums.LocalKeychain.hasKey.toString();
        String remove = Enums.LocalKeychain.remove.toString();
        String removeAll = Enums.LocalKeychain.removeAll.toString();

        Class[] onlyKeyParameterTypes = new Class[]{SCString.class};
        Class[] keyValueParameterTypes = new Class[]{SCString.class, SCString.class};
        Class[] emptyParameters = new Class[]{};

        registerMethodToSignatureName(new Object[]{save, keyValueParameterTypes, new boolean[]{false, false }}, save);
        registerMethodToSignatureName(new Object[]{get, onlyKeyParameterTypes, new boolean[]{false }}, get);
        registerMethodToSignatureName(new Object[]{hasKey, onlyKeyParameterTypes, new boolean[]{false }}, hasKey);
        registerMethodToSignatureName(new Object[]{remove, onlyKeyParameterTypes, new boolean[]{false }}, remove);
        registerMethodToSignatureName(new Object[]{removeAll, emptyParameters}, removeAll);
    }

    @Override
    public String getNameSpace() {
        return Enums.NamespaceService.localKeychain.toString();
    }

    /**
     * Saves a value to the store, if key already exists will be override it.
     * @param key The key to save value.
     * @param value The value to store.
     * @throws MatrException It throws a local keychain exception if something failed while saving.
     */
    public void save(SCString key, SCString value) throws MatrException {
        try {
            LinkedHashMap<String, LinkedHashMap<String, String>> map = getStoreForApplication();
            // Each key maps to its own small map with a single "data" entry holding the encrypted
            // value, the same shape the persistence store uses.
            LinkedHashMap<String, String> data = new LinkedHashMap<>();
            data.put("data", encryptString(value.getString()) );

            map.put(key.getString(), data);
            saveToStore(map);
        } catch (Exception ex) {
            // The original exception is not kept, so the logged message from encryptString is the
            // only trace of the cause.
            throw new MatrException.MatrLocalKeychainException("Has been an exception in local keychain service, in method '%s' for key '%s'.",
                    Enums.CallMethod.save.toString(), key.getString());
        }
    }

    /**
     * Gets a value to the key, if key does not exists will be throw an exception.
     * @param key The key to get value.
     * @return Returns the value asociated to the key.
     * @throws Exception It throws the exception generated in code if key not found or throw the exception if something has happened.
     */
    public SCString get(SCString key) throws Exception {
        try {
            LinkedHashMap<String, LinkedHashMap<String, String>> map = getStoreForApplication();
            if (!map.containsKey(key.getString())) {
                throw new MatrException.MatrLocalKeychainException("Local keychain service has not found a value for key '%s'.",
                        key.getString());
            }
            // Only the "data" entry of the per-key map is used; a key saved without it reaches
            // decryptString with null and fails there.
            String itemData = decryptString(map.get(key.getString()).get("data"));
            // The null check leaves get returning null when decryption yields null, which hasKey
            // then treats as an absent key.
            return itemData != null ? new SCString(itemData) : null;
        } catch (Exception ex) {
            // A not-found MatrException passes through unchanged; every other failure, including
            // decryption errors, is replaced by a generic keychain exception that drops the cause.
            if (ex instanceof MatrException){
                throw ex;
            }
            throw new MatrException.MatrLocalKeychainException("Has been an exception in local keychain service, in method '%s' for key '%s'.",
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
            // The key test comes before get so that get's not-found exception is not raised; get
            // still throws if decryption fails, and that exception propagates instead of yielding
            // false.
            if (getStoreForApplication().containsKey(key.getString()) && get(key) != null) {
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
            // Removing a missing key does not rewrite the file.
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
            // Writing an empty map replaces only this application's entry; other application ids
            // in the same file are kept.
            LinkedHashMap<String, LinkedHashMap<String, String>> data = new LinkedHashMap<>();
            saveToStore(data);
        } catch (Exception ex) {
            throw ex;
        }
    }

    // region private methods

    /**
     * Encrypts a string using specific methods based on application context.
     * @param value String to encrypt.
     * @return Returns the string encrypted.
     * @throws Exception It throws the exception generated if something failed in encryption code.
     */
    private String encryptString(String value) throws Exception {
        try {
            // Encryption uses the platform default charset for the bytes, so decryptString must
            // read them back with the same charset.
            return CryptoHelper.encrypt(MatrApp.getContext(), value.getBytes());
        } catch (Exception ex) {
            // Logging is skipped in standalone mode, where the Android logger may not be usable;
            // the rethrown exception carries no cause either way.
            if (!Configuration.isStandaLoneMode()){
                Log.e(getClass().getName(), ex.getMessage(), ex);
            }

            throw new Exception("Error enctypting data");
        }
    }

    /**
     * Decrypts a string using specific methods based on application context.
     * @param valueData String to decrypt.
     * @return Returns the string decrypted.
     * @throws Exception It throws the exception generated if something failed in decryption code.
     */
    private String decryptString(String valueData) throws Exception {
        try {
            return CryptoHelper.decrypt(MatrApp.getContext(), valueData.getBytes());
        } catch (Exception ex) {
            if (!Configuration.isStandaLoneMode()){
                Log.e(getClass().getName(), ex.getMessage(), ex);
            }

            throw new Exception("Error decrypting data");
        }
    }

    /**
     * Saves a dictionary to the store for a given application id.
     * @param map Dictionary to save.
     * @throws Exception It throws the exception that could generate internal code if something failed.
     */
    private void saveToStore(LinkedHashMap<String, LinkedHashMap<String, String>> map) throws Exception {
        try {
            // The whole file is re-read and rewritten on every save, so entries for other
            // application ids survive, but two concurrent writers can lose each other's changes.
            LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> dataStore = getStore();
            dataStore.put(MatrApp.ApplicationInfo.getInfoApplicationId(), map);

            FileOutputStream fos = MatrApp.getContext().openFileOutput(filename, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(dataStore);
            // The stream is closed only on success; an exception during writeObject leaves it
            // open.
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
            // Unknown application ids get a fresh empty map that is not stored until a later
            // saveToStore call.
            if (dataStore.containsKey(MatrApp.ApplicationInfo.getInfoApplicationId())) {
                return dataStore.get(MatrApp.ApplicationInfo.getInfoApplicationId());
            }
            return new LinkedHashMap<>();
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * The cast is unchecked: a file holding another object type fails only later, when the maps
     * are used.
     */
    @SuppressWarnings("unchecked")
    private LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> getStore() throws Exception {
        try {
            FileInputStream fis = MatrApp.getContext().openFileInput(filename);
            ObjectInputStream ois = new ObjectInputStream(fis);
            Object readObject = ois.readObject();
            ois.close();
            return (LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>>) readObject;
        } catch (Exception ex) {
            throw ex;
        }
    }

    private void initStore() throws Exception {
        try {
            File fileData = MatrApp.getContext().getFileStreamPath(filename);
            // An existing file is never overwritten here, so stored data survives each new
            // instance.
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

    // endregion

    public boolean isDidChange() {
        return didChange;
    }

    public void setDidChange(boolean didChange) {
        this.didChange = didChange;
    }

    /* Does not support any operator between literals */

    @Override
    public int compare(SCSimpleLiteral right) throws MatrException.MatrOperationException {
        // Every comparison operator throws, so a keychain literal can never appear in a comparison
        // inside a rule.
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
