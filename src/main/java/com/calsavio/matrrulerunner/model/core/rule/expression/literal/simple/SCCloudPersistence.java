/*
 * Implements the cloudPersistence service for the rule runner: it registers callable signatures
 * and runs them against a Firebase Realtime Database through SCFireBaseHelper. Saving flattens a
 * model literal into one map of slash-separated paths, with each model under
 * <modelName>/<cloudId>, references stored as cloud ids plus back-reference nodes, and sends it in
 * one updateChildren call. Loading rebuilds literals from a DataSnapshot as deep clones of the
 * model templates, sharing instances through a table keyed by cloud id and queuing unloaded
 * references in a pending map. Filters become database queries where possible and in-memory checks
 * otherwise.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple;

import android.text.TextUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Query;
import com.calsavio.matrdatasource.SCDataSourceRepository;
import com.calsavio.matrrulerunner.SCFireBaseHelper;
import com.calsavio.matrrulerunner.model.ISCBrokerServiceLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.custom.Attribute;
import com.calsavio.matrrulerunner.model.custom.Model;
import com.calsavio.matrrulerunner.model.custom.Value;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrLoadingIndicator;
import com.calsavio.matrutil.MatrUtils;
import com.rits.cloning.Cloner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SCCloudPersistence extends SCSimpleCallableLiteral implements ISCBrokerServiceLiteral {

    /**
     * Joins the trailing components of a reference path into one key inside back-reference nodes,
     * and prefixes those nodes; while loading, any child key containing it is read as reference
     * metadata instead of as an attribute.
     */
    static public final String SEPARADOR = "--";
    /**
     * Child key written under every saved model node with the model's own cloud id as value;
     * reloadModelRecentlyModified filters on this key to fetch exactly one model back.
     */
    static public final String CLOUD_IDENTIFIER = "+id";
    /**
     * Separates the components of the flattened paths handed to updateChildren, for example
     * "Order/o1/items/0".
     */
    static public final String PATH_SEPARATOR = "/";
    /**
     * Written in place of a null list element or map value, because a null in an update removes
     * the node instead of storing anything; on load an element equal to this string becomes an
     * SCNull.
     */
    static public final String NULL_INDICATOR = "\u00f1\u00e7KTHFaW86TQVDAMNBM1o0\u00e7\u00f1";

    private boolean didChange = false;

    public boolean isDidChange() {
        return didChange;
    }

    public void setDidChange(boolean didChange) {
        this.didChange = didChange;
    }

    /**
     * Signatures are registered at construction, so every instance can resolve calls by name
     * straight away.
     */
    public SCCloudPersistence() {
        this.registerMethods();
    }

    /**
     * Each registration pairs a method name with its parameter literal types and a boolean flag
     * array read by registerMethodToSignatureName. Registering one name more than once with
     * different type arrays creates overloads: save, get and getWithFilter each accept an optional
     * trailing SCBoolean.
     */
    public void registerMethods() {

        Class<?>[] stringParameterTypes = new Class[1];
        stringParameterTypes[0] = SCString.class;

        Class<?>[] modelParameterTypes = new Class[1];
        modelParameterTypes[0] = SCModelLiteral.class;

        Class<?>[] modelValueParameterTypes = new Class[2];
        modelValueParameterTypes[0] = SCModelLiteral.class;
        modelValueParameterTypes[1] = SCBoolean.class;

        Class<?>[] collectionParameterTypes = new Class[1];
        collectionParameterTypes[0] = SCList.class;

        Class<?>[] pageFetchParameterTypes = new Class[1];
        pageFetchParameterTypes[0] = SCPageFetcherLiteral.class;

        Class<?>[] getWithFilterParameterTypes = new Class[1];
        getWithFilterParameterTypes[0] = SCFilterLiteral.class;

        Class<?>[] appendParameterTypes = new Class[3];
        appendParameterTypes[0] = SCModelLiteral.class;
        appendParameterTypes[1] = SCString.class;
        // The Object slot lets appendToArray and removeFromArray accept any literal;
        // validateExceptions then checks its type against the attribute's element type.
        appendParameterTypes[2] = Object.class;

        Class<?>[] incrementParameterTypes = new Class[3];
        incrementParameterTypes[0] = SCModelLiteral.class;
        incrementParameterTypes[1] = SCString.class;
        incrementParameterTypes[2] = SCNumeric.class;

        Class<?>[] appendMapParameterTypes = new Class[4];
        appendMapParameterTypes[0] = SCModelLiteral.class;
        appendMapParameterTypes[1] = SCString.class;
        appendMapParameterTypes[2] = SCString.class;
        appendMapParameterTypes[3] = Object.class;

        Class<?>[] removeMapParameterTypes = new Class[3];
        removeMapParameterTypes[0] = SCModelLiteral.class;
        removeMapParameterTypes[1] = SCString.class;
        removeMapParameterTypes[2] = SCString.class;


        // First save overload takes only the model; the one below adds an SCBoolean after it.
        this.registerMethodToSignatureName(new Object[]{Enums.CloudPersistence.save.toString(), modelParameterTypes, new boolean[]{false}}, Enums.CloudPersistence.save.toString());
        this.registerMethodToSignatureName(new Object[]{Enums.CloudPersistence.save.toString(), modelValueParameterTypes, new boolean[]{false, false}}, Enums.CloudPersistence.save.toString());
        this.registerMethodToSignatureName(new Object[]{Enums.CloudPersistence.saveCollection.toString(), collectionParameterTypes, new boolean[]{false, false}}, Enums.CloudPersistence.saveCollection.toString());
        this.registerMethodToSignatureName(new Object[]{Enums.CloudPersistence.get.toString(), stringParameterTypes, new boolean[]{false}}, Enums.CloudPersistence.get.toString());
        this.registerMethodToSignatureName(new Object[]{Enums.CloudPersistence.remove.toString(), modelParameterTypes, new boolean[]{false}}, Enums.CloudPersistence.remove.toString());
        this.registerMethodToSignatureName(new Object[]{Enums.CloudPersistence.getWithFilter.toString(), getWithFilterParameterTypes, new boolean[]{false}}, Enums.CloudPersistence.getWithFilter.toString());
        this.registerMethodToSignatureName(new Object[]{Enums.CloudPersistence.getNextPage.toString(), pageFetchParameterTypes, new boolean[]{false}}, Enums.CloudPersistence.getNextPage.toString());
        this.registerMethodToSignatureName(new Object[]{Enums.CloudPersistence.getPreviousPage.toString(), pageFetchParameterTypes, new boolean[]{false}}, Enums.CloudPersistence.getPreviousPage.toString());
        this.registerMethodToSignatureName(new Object[]{Enums.CloudPersistence.resetPages.toString(), pageFetchParameterTypes, new boolean[]{false}}, Enums.CloudPersistence.resetPages.toString());

        // Only the Object-typed value parameter carries a true flag, in this signature and in
        // appendToMap below.
        this.registerMethodToSignatureName(new Object[]{Enums.CloudPersistence.appendToArray.toString(), appendParameterTypes, new boolean[]{false, false, true}}, Enums.CloudPersistence.appendToArray.toString());
        this.registerMethodToSignatureName(new Object[]{Enums.CloudPersistence.removeFromArray.toString(), appendParameterTypes, new boolean[]{false, false, true}}, Enums.CloudPersistence.removeFromArray.toString());
        this.registerMethodToSignatureName(new Object[]{Enums.CloudPersistence.increment.toString(), incrementParameterTypes, new boolean[]{false, false, false}}, Enums.CloudPersistence.increment.toString());
        this.registerMethodToSignatureName(new Object[]{Enums.CloudPersistence.appendToMap.toString(), appendMapParameterTypes, new boolean[]{false, false, false, true}}, Enums.CloudPersistence.appendToMap.toString());
        this.registerMethodToSignatureName(new Object[]{Enums.CloudPersistence.removeFromMap.toString(), removeMapParameterTypes, new boolean[]{false, false, false}}, Enums.CloudPersistence.removeFromMap.toString());

        Class<?>[] stringOptionalParameters = new Class[2];
        stringOptionalParameters[0] = SCString.class;
        stringOptionalParameters[1] = SCBoolean.class;
        // Second get overload, taking an SCBoolean after the model name.
        this.registerMethodToSignatureName(new Object[]{Enums.CloudPersistence.get.toString(), stringOptionalParameters, new boolean[]{false, false}}, Enums.CloudPersistence.get.toString());
        this.registerMethodToSignatureName(new Object[]{Enums.CloudPersistence.isLoaded.toString(), modelParameterTypes, new boolean[]{false}}, Enums.CloudPersistence.isLoaded.toString());

        this.registerMethodToSignatureName(new Object[]{Enums.CloudPersistence.load.toString(), modelParameterTypes, new boolean[]{false}}, Enums.CloudPersistence.load.toString());

        Class<?>[] getWithModelValueFilterParameterTypes = new Class[2];
        getWithModelValueFilterParameterTypes[0] = SCFilterLiteral.class;
        getWithModelValueFilterParameterTypes[1] = SCBoolean.class;

        // Second getWithFilter overload, taking an SCBoolean after the filter.
        this.registerMethodToSignatureName(new Object[]{Enums.CloudPersistence.getWithFilter.toString(), getWithModelValueFilterParameterTypes, new boolean[]{false, false}}, Enums.CloudPersistence.getWithFilter.toString());

    }

    /**
     * Both conditions are needed: a model rebuilt from a reference gets a cloud id before its data
     * is read, and its flag stays false until populated. A model given a new id by
     * firebaseDictionaryFromLiteral is also flagged, so a freshly saved model reports true.
     */
    public SCBoolean isLoaded(SCModelLiteral modelLiteral) {
        if (modelLiteral.getValue().cloudId != null && modelLiteral.getValue().hasBeenLoadedFromFirebase) {
            return new SCBoolean(true);
        } else {
            return new SCBoolean(false);
        }

    }

    /**
     * The sync and useCache flags go to updateChildren unchanged. A new alreadyAdded map per call
     * means the cycle guard in firebaseDictionaryFromLiteral covers one save only.
     */
    public void saveModel(SCModelLiteral model, boolean sync, boolean useCache) throws MatrException {
        SCFireBaseHelper.checkFirebaseInitialized();


        Map<String, Object> allModels = new HashMap<>();
        if (model instanceof SCModelLiteral) {
            MatrLoadingIndicator.getInstance().show();
            // A null path selects the branch that writes the model's own node and every attribute,
            // rather than writing it as a reference.
            Map<String, Object> allValues = firebaseDictionaryFromLiteral(model, null, new HashMap<>());
            SCFireBaseHelper.getInstance().updateChildren(allValues, sync, useCache);
            MatrLoadingIndicator.getInstance().hide();
        }
    }

    /**
     * An empty list returns before the element type check and before the loading indicator is
     * shown. The type is checked once through list.getOf(), not per element.
     */
    public void saveModelCollection(SCList list, boolean sync) throws MatrException {
        SCFireBaseHelper.checkFirebaseInitialized();
        if (list.getList().size() == 0) {
            return;
        }
        if (!(list.getOf() instanceof SCModelLiteral)) {
            throw new MatrException.MatrWrongTypeOfArgumentsException("Wrong '%s' argument type. Found '%s', required: '%s' in call of method '%s'.", MatrUtils.ordinal(1), list.getType(), String.format("%s<%s>", list.getTypeRoot(), Enums.LiteralType.Model.toString()), Enums.CloudPersistence.saveCollection.toString());
        }

        MatrLoadingIndicator.getInstance().show();
        Map<String, Object> allValues = new HashMap();

        for (SCModelLiteral model : (List<SCModelLiteral>) (List) list.getList()) {

            // Each model gets its own alreadyAdded map, so the duplicate guard does not span
            // models; keys produced by more than one model are merged by putAll, the later value
            // replacing the earlier.
            allValues.putAll(firebaseDictionaryFromLiteral(model, null, new HashMap<>()));
        }

        // All models go in one update, with useCache fixed to false here.
        SCFireBaseHelper.getInstance().updateChildren(allValues, sync, false);
        MatrLoadingIndicator.getInstance().hide();
    }


    /**
     * Recursively turns a literal into path-to-value entries. currentPath is the path the literal
     * occupies inside its owner, or null for a model written as its own node. alreadyAdded holds
     * reference paths already written and stops cycles: saving A whose attribute b points to B,
     * whose attribute a points back to A, writes "A/idA/b", then "B/idB/a", and when A is reached
     * again at "A/idA/b" that path is already present, so only the id is returned.
     */
    public Map<String, Object> firebaseDictionaryFromLiteral(SCSimpleLiteral literal, String currentPath, Map<String, Object> alreadyAdded) {

        Map<String, Object> result = new HashMap<>();
        Attribute attribute;

        if (literal instanceof SCModelLiteral) {
            SCModelLiteral modelLiteral = (SCModelLiteral) literal;

            // Reads the fields from the data source, while the flag set on the new id below goes
            // through the same object.
            Model model = (Model) modelLiteral.getDataSource();
            // A model that has a cloud id but was never loaded only has its reference written, so
            // a partly known record can't overwrite its server data with template defaults.
            if (model.cloudId != null && !model.hasBeenLoadedFromFirebase) {
                if (currentPath != null) {
                    result.put(currentPath, model.cloudId);
                }
                return result;
            }

            // An unsaved model gets a fresh id from the helper and is marked loaded, so this and
            // later saves write its whole contents and isLoaded reports true.
            if (model.cloudId == null) {
                model.cloudId = SCFireBaseHelper.getInstance().getUniqueIdforModel(model.getName());
                ((Model) modelLiteral.getDataSource()).hasBeenLoadedFromFirebase = true;

            }

            // Reference case: the owning attribute stores only the cloud id, and the model's own
            // node is written once per path.
            if (currentPath != null) {
                result.put(currentPath, model.cloudId);
                // A path already seen ends the recursion here, which is what breaks reference
                // cycles.
                if (alreadyAdded.get(currentPath) != null) {
                    return result;
                } else {
                    alreadyAdded.put(currentPath, model.cloudId);
                }
                // Null path writes the referenced model's full node, sharing alreadyAdded with the
                // caller.
                result.putAll(firebaseDictionaryFromLiteral(modelLiteral, null, alreadyAdded));

                // Worked example: currentPath "Order/o1/items/2" gives infoNode "Order" and
                // cloudId "o1--items--2", so a referenced Item with id i9 gets the entry
                // "Item/i9/--Order/o1--items--2" = true.
                String[] pathComponents = currentPath.split(PATH_SEPARATOR);
                String infoNode = pathComponents[0];
                String cloudId = TextUtils.join(SEPARADOR, Arrays.copyOfRange(pathComponents, 1, pathComponents.length));

                // back-reference node: <model>/<id>/--<infoNode>/<rest joined by -->
                String nextPosition = model.getName() + PATH_SEPARATOR +
                        model.cloudId + PATH_SEPARATOR +
                        SEPARADOR + infoNode + PATH_SEPARATOR + cloudId;

                result.put(nextPosition, true);
                // Recording currentPath in the referenced model's metadata lets removeFirebaseNode
                // find and clear this reference when that model is deleted.
                if (model.getMetadata() == null) {
                    model.setMetadata(new ArrayList<>());
                }
                model.getMetadata().add(currentPath);

            } else {
                // Top-level case: each attribute is flattened under <name>/<cloudId>/<attribute>,
                // and model-typed attributes come back through the reference branch above.
                for (Object attributeKey : ((Model) modelLiteral.getDataSource()).getAttributes().values()) {
                    attribute = (Attribute) attributeKey;
                    String nextNode = model.getName() + PATH_SEPARATOR +
                            model.cloudId + PATH_SEPARATOR +
                            attribute.getName();
                    result.putAll(firebaseDictionaryFromLiteral((SCSimpleLiteral) attribute.getLiteral(), nextNode, alreadyAdded));
                }
                // Writing the id under CLOUD_IDENTIFIER gives queries a child to match when
                // fetching one model by id.
                result.put(model.getName() + PATH_SEPARATOR +
                        model.cloudId + PATH_SEPARATOR +
                        CLOUD_IDENTIFIER, model.cloudId);
            }
        } else if (literal instanceof SCList) {
            SCList list = (SCList) literal;
            ArrayList array = (ArrayList) list.getList();
            // An empty list is stored as true; populateSimpleLiteral reads a Boolean value back as
            // an empty list.
            if (array.size() == 0) {
                Map<String, Object> newValue = new HashMap<>();
                newValue.put(currentPath, true);
                result.putAll(newValue);
                return result;
            }
            // The elements are written as one value at the list's own node, so the update replaces
            // it whole and elements removed since loading are removed on the server too.
            Map<String, Object> elements = new HashMap<>();
            for (int i = 0; i < array.size(); i++) {
                SCSimpleLiteral currentValue = (SCSimpleLiteral) array.get(i);

                // Elements are addressed by position, e.g. "Order/o1/items/0" for the first one.
                String newPath = currentPath + PATH_SEPARATOR + i;
                Map<String, Object> literalValue = new HashMap<>();
                if (currentValue.isNull()) {
                    literalValue.put(newPath, NULL_INDICATOR);
                } else {
                    // For a model element the recursion returns its cloud id under newPath along
                    // with the element model's own nodes and back reference.
                    literalValue = firebaseDictionaryFromLiteral(currentValue, newPath, alreadyAdded);
                }
                // Removing newPath pulls this element's own value into the nested map, while every
                // other entry the recursion produced (a referenced model's nodes) stays a separate
                // top-level path. Example: for [Item i9] the entry "Order/o1/items/0" = "i9"
                // becomes "0" = "i9" in elements.
                elements.put(String.valueOf(i), literalValue.remove(newPath));
                result.putAll(literalValue);
            }
            result.put(currentPath, elements);
        } else if (literal instanceof SCMap) {
            SCMap map = (SCMap) literal;
            Map<String, Object> datasource = map.getMap();
            Object[] keys = map.getMap().keySet().toArray();
            // Same empty placeholder as for a list; the loader turns a Boolean back into an empty
            // map.
            if (keys.length == 0) {
                Map<String, Object> newValue = new HashMap<>();
                newValue.put(currentPath, true);
                result.putAll(newValue);
                return result;
            }
            // Written whole for the same reason as a list, so deleted keys go too.
            Map<String, Object> entries = new HashMap<>();
            for (Object key : keys) {
                SCSimpleLiteral currentLiteral = (SCSimpleLiteral) datasource.get(key);

                // Map entries are addressed by their key, e.g. "Order/o1/tags/red".
                String newPath = currentPath + PATH_SEPARATOR + key;
                Map<String, Object> literalValue = new HashMap<>();
                if (currentLiteral.isNull()) {
                    literalValue.put(newPath, NULL_INDICATOR);
                } else {
                    literalValue = firebaseDictionaryFromLiteral(currentLiteral, newPath, alreadyAdded);
                }
                // Nests the entry's value under its key as in the list case; the key is written
                // through toString.
                entries.put(key.toString(), literalValue.remove(newPath));
                result.putAll(literalValue);
            }
            result.put(currentPath, entries);

        } else {
            // Scalars are stored as plain values; a date becomes epoch milliseconds from getTime,
            // and an SCNull or unhandled literal leaves value null, which in an update deletes
            // that node.
            Object value = null;
            if (literal instanceof SCString) {
                value = ((SCString) literal).getString();
            } else if (literal instanceof SCDouble) {
                value = ((SCDouble) literal).getNumber();
            } else if (literal instanceof SCInteger) {
                value = ((SCInteger) literal).getNumber();
            } else if (literal instanceof SCBoolean) {
                value = ((SCBoolean) literal).isBool();
            } else if (literal instanceof SCDate) {
                value = ((SCDate) literal).getDate().getTime();
            } else if (literal instanceof SCNull) {

            }
            result.put(currentPath, value);
        }
        return result;
    }

    /**
     * A type counts as a model when it is none of the scalar names and contains neither "Array"
     * nor "Map": "Item" gives true, "Array<Item>" and "Map<String>" give false. The match is by
     * substring, so any name containing those words is treated as a collection.
     */
    public boolean isModel(String type) {

        return !type.equals("String") &&
                !type.equals("Double") &&
                !type.equals("Bool") &&
                !type.equals("Date") &&
                !type.equals("Integer") &&
                !type.contains("Array") &&
                !type.contains("Map");

    }


    /**
     * Builds a list of models from the children of a snapshot. If snapshot is null, the whole model
     * node is fetched. Models are shared through table, which is keyed by cloud id, so each id
     * maps to one instance.
     */
    public SCLiteral getFirebaseModel(SCString modelName, boolean sync, boolean useCache, DataSnapshot snapshot) throws MatrException {
        SCFireBaseHelper.checkFirebaseInitialized();
        String name = modelName.getString();
        // The template is looked up before the indicator is shown, so an unknown model name throws
        // without showing it.
        Model modelTemplate = (Model) SCDataSourceRepository.getInstance().getDataSourceTemplate(name);

        if (modelTemplate == null) {
            throw new MatrException.MatrModelNotFoundException("Model '%s' not found.", name);
        }
        MatrLoadingIndicator.getInstance().show();

        // table maps cloud ids to the single literal for that id; pending holds models created
        // from references whose data has not yet been read.
        HashMap<String, SCSimpleLiteral> table = new HashMap<>();
        HashMap<String, SCSimpleLiteral> pending = new HashMap<>();
        SCList list = new SCList(new ArrayList<>());
        SCModelLiteral baseModel = new SCModelLiteral(modelTemplate);
        // Setting the element type on the list keeps it typed even when the snapshot has no
        // children.
        list.setOf(baseModel);

        DataSnapshot dataSnapShotToUse = snapshot;
        // With no snapshot given, the whole node named after the model is fetched.
        if (snapshot == null) {
            dataSnapShotToUse = SCFireBaseHelper.getInstance().getObjectFromFirebase(name, null, useCache);
        }

        // Each child key of the model node is one record's cloud id.
        for (DataSnapshot innerSnapShot : dataSnapShotToUse.getChildren()) {

            SCModelLiteral model;
            String cloudId = innerSnapShot.getKey();
            // An earlier record may already have created this model from a reference, so it is
            // reused to keep a single instance per id.
            if (table.get(cloudId) == null) {
                Model templateModel = (Model) SCDataSourceRepository.getInstance().getDataSourceTemplate(name);
                // A deep clone gives each record its own attributes and leaves the shared template
                // untouched.
                Model newModel = new Cloner().deepClone(templateModel);
                newModel.cloudId = cloudId;
                model = new SCModelLiteral(newModel);
                table.put(cloudId, model);
            } else {
                model = (SCModelLiteral) table.get(cloudId);
            }
            // This record is loaded right here, so it no longer needs the pending pass.
            if (pending.get(cloudId) != null) {
                pending.remove(cloudId);
            }


            // dataSnapShotToUse.child(cloudId) is the same node as innerSnapShot.
            populateSimpleLiteral(model, dataSnapShotToUse.child(cloudId), table, pending);
            model.getValue().hasBeenLoadedFromFirebase = true;
            list.addObject(model);
        }

        // With sync true this pass is skipped, and models reached only through references stay as
        // id-only clones that isLoaded reports false and saves write only as references.
        if (!sync) {
            // load referenced models found while populating until none are left
            while (pending.size() > 0) {
                ArrayList<String> loadedkeys = new ArrayList<>();
                // Iterates over a copy because populateSimpleLiteral adds newly found references
                // to pending during the loop; those are handled in the next round. Models already
                // in table are never queued again, so reference cycles still end.
                for (String key : new HashMap<>(pending).keySet()) {
                    SCSimpleLiteral model = pending.get(key);

                    // The literal's type is the model name, which is also the top-level node it is
                    // stored under.
                    DataSnapshot snapShot = SCFireBaseHelper.getInstance().getObjectFromFirebase(model.getType(), key, useCache);
                    loadedkeys.add(key);
                    table.put(key, model);


                    populateSimpleLiteral(model, snapShot, table, pending);
                    ((SCModelLiteral) model).getValue().hasBeenLoadedFromFirebase = true;
                }
                for (String currentKeyToRemove : loadedkeys) {
                    pending.remove(currentKeyToRemove);
                }
            }
        }
        MatrLoadingIndicator.getInstance().hide();

        return list;
    }

    /**
     * Fills an existing literal in place from a snapshot; a null value returns at once and keeps
     * whatever the literal held. Model references found along the way are resolved through table,
     * or created and added to both table and pending.
     */
    private void populateSimpleLiteral(SCSimpleLiteral literal, DataSnapshot snapShot, Map<String, SCSimpleLiteral> table, Map<String, SCSimpleLiteral> pending) throws MatrException {

        Object snapshotValue = snapShot.getValue();
        if (snapshotValue == null) {
            return;
        }
        if (literal instanceof SCModelLiteral) {
            Model model = (Model) literal.getDataSource();

            // Each child is an attribute, a back-reference node, or the CLOUD_IDENTIFIER entry,
            // which matches no attribute and is skipped.
            for (DataSnapshot snap : snapShot.getChildren()) {
                Attribute attributeToSET = (Attribute) model.getAttributes().get(snap.getKey());
                // The whole model value, used below to read each attribute's raw stored value by
                // name.
                HashMap map = (HashMap) snapShot.getValue();

                // Back-reference node: its node key and each child key are passed to
                // getMetadataFullPath, and the resulting paths are added through addMetadata.
                if (snap.getKey().contains(SEPARADOR)) {
                    ArrayList<String> allMetadataKeys = new ArrayList<>();
                    Object[] keys = ((Map) snap.getValue()).keySet().toArray();
                    for (int i = 0; i < keys.length; i++) {
                        String metadata = snap.getKey();
                        String currentKey = (String) keys[i];
                        String currentFullPath = model.getMetadataFullPath(metadata, currentKey);
                        allMetadataKeys.add(currentFullPath);

                    }
                    model.addMetadata(allMetadataKeys);

                } else if (attributeToSET != null && attributeToSET.getName() != null && map.get(attributeToSET.getName()) != null) {
                    // A model-typed attribute stores the referenced model's cloud id as a string.
                    if (attributeToSET.getNotNullableLiteral() instanceof SCModelLiteral) {
                        String key = (String) map.get(attributeToSET.getName());
                        // An already known id reuses that instance, so two references to one id
                        // share one object.
                        if (table.get(key) != null) {
                            attributeToSET.setValueModelLiteral((SCModelLiteral) table.get(key));
                            continue;
                        } else {
                            // Otherwise a template clone carrying only the id is attached and
                            // queued in pending, to be filled later by getFirebaseModel.
                            Model templateModel = (Model) SCDataSourceRepository.getInstance().getDataSourceTemplate(attributeToSET.getType());
                            Model newModel = new Cloner().deepClone(templateModel);
                            attributeToSET.setValue(newModel);
                            if (attributeToSET.getNotNullableLiteral() instanceof SCModelLiteral) {
                                ((Model) ((SCModelLiteral) attributeToSET.getNotNullableLiteral()).getDataSource()).cloudId = key;
                            }
                            table.put(key, (SCSimpleLiteral) attributeToSET.getNotNullableLiteral());
                            pending.put(key, (SCSimpleLiteral) attributeToSET.getNotNullableLiteral());
                        }
                    } else {

                        // Non-model attributes are populated recursively from their own child
                        // node.
                        populateSimpleLiteral((SCSimpleLiteral) attributeToSET.getNotNullableLiteral(), snapShot.child(attributeToSET.getName()), table, pending);
                    }

                }
            }
        } else if (literal instanceof SCCollection) {
            if (literal instanceof SCList) {

                // A Boolean here is the empty-collection placeholder written by
                // firebaseDictionaryFromLiteral.
                if (snapshotValue instanceof Boolean) {
                    ((SCList) literal).setList(new ArrayList<>());
                    return;
                }
                ArrayList snapShotList = new ArrayList<>();
                // The database returns a node with sequential integer keys as a list and other
                // keys as a map, so both shapes are accepted.
                if (snapshotValue instanceof ArrayList) {
                    snapShotList = (ArrayList) snapShot.getValue();
                } else if (snapshotValue instanceof Map) {
                    snapShotList = new ArrayList(((Map) snapshotValue).values());
                }

                SCList list = (SCList) literal;
                // Element type name, used to build each new element.
                String valuesExternalType = list.getOf().getType();
                // The list is replaced, not merged, so elements absent on the server are dropped.
                list.setList(new ArrayList<>());

                if (snapShotList.size() > 0) {
                    for (Object value: snapShotList) {
                        // The null sentinel becomes an SCNull element.
                        if (value instanceof String && value.equals(NULL_INDICATOR)) {
                            SCNull nullLiteral = new SCNull();
                            list.getList().add(nullLiteral);
                        } else if (value != null) {
                            String ofOuterType = null;
                            // For a list of lists, the inner element type is passed along, which
                            // sends getInnerObjectFromSnapShot down its non-model branch.
                            if (list.getOf() instanceof SCList) {
                                ofOuterType = ((SCList) list.getOf()).getOf().getType();
                            }
                            // A string value may be a referenced model's cloud id.
                            String idForInnerMetaObject = value instanceof String ? (String) value : null;
                            // The child node is looked up by the position that indexOf finds for
                            // this value in the list.
                            SCSimpleLiteral newOne = getInnerObjectFromSnapShot(snapShot,String.valueOf(snapShotList.indexOf(value)),ofOuterType, valuesExternalType, table, pending, idForInnerMetaObject);
                            list.getList().add(newOne);

                        }
                    }
                }
            } else if (literal instanceof SCMap) {
                if (snapshotValue instanceof Boolean) {
                    ((SCMap) literal).setMap(new HashMap<>());
                    return;
                }
                Map snapShotMap = (Map) snapShot.getValue();
                SCMap map = (SCMap) literal;
                String valuesExternalType = map.getOf().getType();
                // As with lists, the map is rebuilt from scratch.
                map.setMap(new HashMap<>());

                if (snapShotMap.size() > 0) {
                    for (Object keyObject : snapShotMap.keySet()) {
                        String key = (String) keyObject;
                        // Each entry is read from the child snapshot at its key.
                        DataSnapshot childSnapShot = snapShot.child(key);
                        Object value = childSnapShot.getValue();
                        String ofOuterType = null;
                        if (map.getOf() instanceof SCMap) {
                            ofOuterType = ((SCMap) map.getOf()).getOf().getType();
                        }
                        String idForInnerMetaObject = value instanceof String ? (String) value : null;
                        // The null sentinel becomes an SCNull value.
                        if (snapShotMap.get(keyObject) instanceof String && snapShotMap.get(keyObject).equals(NULL_INDICATOR)) {
                            SCNull nullLiteral = new SCNull();
                            map.setObjectForKey(key, nullLiteral);
                        } else {
                            SCSimpleLiteral newOne = getInnerObjectFromSnapShot(snapShot, key, ofOuterType, valuesExternalType, table, pending, idForInnerMetaObject);
                            map.setObjectForKey(key, newOne);
                        }
                    }
                }
            }
        } else if (literal instanceof SCString) {
            ((SCString) literal).setString((String) snapshotValue);
        } else if (literal instanceof SCDouble) {
            // Read as Number because the database returns whole numbers as Long and others as
            // Double.
            double n = ((Number) snapshotValue).doubleValue();
            ((SCDouble) literal).setNumber(n);
        } else if (literal instanceof SCInteger) {
            ((SCInteger) literal).setNumber(((Long) snapshotValue).intValue());
        } else if (literal instanceof SCBoolean) {
            ((SCBoolean) literal).setBool((Boolean) snapshotValue);
        } else if (literal instanceof SCDate) {
            // Dates were stored as epoch milliseconds, so the Long converts straight back.
            Date date = new Date((Long) snapshotValue);
            ((SCDate) literal).setDate(date);
        }
    }

    /**
     * Builds one collection element. Scalars and nested collections are created from the type
     * string through Value.parseOf and populated recursively from the child node at key. Model
     * elements are resolved by cloud id through table, or created as id-only clones and queued in
     * pending, so their data is read later and not here.
     */
    private SCSimpleLiteral getInnerObjectFromSnapShot (DataSnapshot snapshot, String key, String ofOuterType, String valuesExternalType, Map<String, SCSimpleLiteral> table, Map<String, SCSimpleLiteral> pending,String idForInnerMetaObject) throws MatrException {

        SCSimpleLiteral newOne;

        if (ofOuterType != null || !isModel(valuesExternalType)) {
            newOne = (SCSimpleLiteral) Value.parseOf(Value.convertStringToLinkedHashMap(valuesExternalType));
            populateSimpleLiteral(newOne, snapshot.child(key), table, pending);

        } else {
            if (table.get(idForInnerMetaObject) != null) {
                newOne = (SCSimpleLiteral) table.get(idForInnerMetaObject);
            } else {
                Model templateModel = (Model) SCDataSourceRepository.getInstance().getDataSourceTemplate(valuesExternalType);
                Model newModel = new Cloner().deepClone(templateModel);
                newModel.cloudId = idForInnerMetaObject;
                newOne = new SCModelLiteral(newModel);
                table.put(idForInnerMetaObject, newOne);
                pending.put(idForInnerMetaObject, newOne);
            }
        }
        return newOne;
    }


    /**
     * Deletes a model by writing null at <name>/<cloudId>, and in the same update clears every
     * reference recorded in its metadata. Each referencing model is re-read, and a reference is
     * cleared only if it still holds this model's id.
     */
    public void removeFirebaseNode(SCModelLiteral model, boolean sync) throws MatrException {
        SCFireBaseHelper.checkFirebaseInitialized();
        if (model instanceof SCModelLiteral && model.getValue().cloudId == null) {
            throw new MatrException.MatrCloudOperationError("Error when trying to '%s' a not cloud model value.", Enums.CloudPersistence.remove.toString());
        }
        if (model instanceof SCModelLiteral) {
            MatrLoadingIndicator.getInstance().show();
            HashMap<String, Object> updateValues = new HashMap<>();
            Model currentObject = (Model) model.getDataSource();
            if (currentObject != null) {
                updateValues.put(currentObject.getName() + PATH_SEPARATOR + currentObject.cloudId, null);
                if (currentObject.getMetadata() != null && currentObject.getMetadata().size() > 0) {
                    // clear references to this model kept by other models
                    for (Object path : currentObject.getMetadata()) {
                        // Example: the path "Order/o1/customer" gives modelToEdit "Order", cloudId
                        // "o1" and attributeToEdit "customer".
                        String[] pathComponents = (((String) path).split(PATH_SEPARATOR));
                        String modelToEdit = pathComponents[0];
                        String cloudId = pathComponents[1];
                        String attributeToEdit = pathComponents[2];

                        DataSnapshot snapShot = SCFireBaseHelper.getInstance().getObjectFromFirebase(modelToEdit, cloudId, sync);
                        if (snapShot.getChildrenCount() > 0) {
                            HashMap value = (HashMap) snapShot.getValue();
                            Object currentValueOfAttribute = value.get(attributeToEdit);

                            // A single reference is simply deleted.
                            if (currentValueOfAttribute instanceof String) {
                                if (currentObject.cloudId.equals(currentValueOfAttribute)) {
                                    updateValues.put((String) path, null);
                                }
                            } else if (currentValueOfAttribute instanceof ArrayList) {
                                ArrayList currentArray = (ArrayList) currentValueOfAttribute;
                                if (currentArray.contains(currentObject.cloudId)) {
                                    // Removing the last element would leave nothing stored, so the
                                    // attribute gets the true empty-list placeholder; otherwise
                                    // only that element's path is deleted and the loader skips the
                                    // resulting null entry.
                                    if (currentArray.size() == 1) {
                                        updateValues.put(modelToEdit + PATH_SEPARATOR + cloudId + PATH_SEPARATOR + attributeToEdit, true);
                                    } else {
                                        updateValues.put((String) path, null);
                                    }
                                }
                            } else if (currentValueOfAttribute instanceof Map) {
                                // For a map the fourth path component is the entry key holding the
                                // reference.
                                String mapKey = pathComponents[3];
                                Map currentMap = (Map) currentValueOfAttribute;
                                if (currentObject.cloudId.equals(currentMap.get(mapKey))) {
                                    if (currentMap.size() == 1) {
                                        updateValues.put(modelToEdit + PATH_SEPARATOR + cloudId + PATH_SEPARATOR + attributeToEdit, true);
                                    } else {
                                        updateValues.put((String) path, null);
                                    }
                                }
                            }

                        }

                    }
                    // The node deletion and every reference clearing go out in one update.
                    SCFireBaseHelper.getInstance().updateChildren(updateValues, sync, false);
                } else {
                    SCFireBaseHelper.getInstance().updateChildren(updateValues, sync, false);
                }
            }
            MatrLoadingIndicator.getInstance().hide();

        }
    }

    /**
     * Static and not registered as a signature; it only wraps the helper call with the loading
     * indicator.
     */
    public static void removeAllFromApp() {
        MatrLoadingIndicator.getInstance().show();
        SCFireBaseHelper.getInstance().removeAllFromApp();
        MatrLoadingIndicator.getInstance().hide();


    }

    /**
     * Processes filters in order. anotherFilterRequired marks that the query has already been
     * given a value filter or limit; firstFilterRequired marks that results are already loaded
     * into filteredValues, so later filters run in memory. Example [equalTo a, equalTo b, limit
     * 5]: a goes into the query, b runs that query, loads it and filters in memory, and the limit
     * truncates to 5 in memory. A limit before any value filter is put into the query, so a later
     * value filter only sees the limited rows.
     */
    public SCLiteral getWithFilter(SCFilterLiteral filterLiteral, boolean sync, boolean useCache) throws MatrException {
        SCFireBaseHelper.checkFirebaseInitialized();
        MatrLoadingIndicator.getInstance().show();
        String name = filterLiteral.modelName;
        boolean firstFilterRequired = false;
        boolean anotherFilterRequired = false;
        ArrayList<Object> filteredValues = new ArrayList<>();
        Query operationQuery = null;
        SCFilterOrderType orderType = null;

        for (SCFilter filter : filterLiteral.getFilters()) {
            if (filter instanceof SCFilterValueType) {
                if (!anotherFilterRequired) {
                    anotherFilterRequired = true;
                    // greaterThan and lessThan run as their own query and are then checked again
                    // in memory, and every later filter applies to that loaded list.
                    if (filter.type.equals(SCFilter.FilterType.greaterThan) || filter.type.equals(SCFilter.FilterType.lessThan)) {
                        firstFilterRequired = true;
                        Query specialQuery = SCFireBaseHelper.getInstance().getQuery(null, (SCFilterValueType) filter, filterLiteral.modelName, useCache);

                        DataSnapshot snapshot = SCFireBaseHelper.getInstance().getModelWithQuery(specialQuery);
                        filteredValues = applyFilter(((SCList) getFirebaseModel(new SCString(filterLiteral.modelName), sync, useCache, snapshot)).getList(), (SCFilterValueType) filter);

                    } else {
                        operationQuery = SCFireBaseHelper.getInstance().getQuery(operationQuery, (SCFilterValueType) filter, filterLiteral.modelName, useCache);
                    }
                } else if (firstFilterRequired) {
                    filteredValues = applyFilter(filteredValues, (SCFilterValueType) filter);
                } else {
                    firstFilterRequired = true;
                    DataSnapshot snapshot = SCFireBaseHelper.getInstance().getModelWithQuery(operationQuery);

                    filteredValues = applyFilter(((SCList) getFirebaseModel(new SCString(filterLiteral.modelName), sync, useCache, snapshot)).getList(), (SCFilterValueType) filter);
                }
            } else if (filter.type.equals(SCFilter.FilterType.limit)) {
                SCFilterLimit limit = (SCFilterLimit) filter;
                if (firstFilterRequired) {
                    // Truncates to the limit, or keeps the whole list when it is shorter.
                    int n = limit.limit <= filteredValues.size() ? limit.limit : filteredValues.size();
                    filteredValues = new ArrayList<>(filteredValues.subList(0, n));
                } else {
                    operationQuery = SCFireBaseHelper.getInstance().getLimitQuery(operationQuery, limit.limit, filterLiteral.modelName, useCache);
                    anotherFilterRequired = true;
                }


            } else if (filter instanceof SCFilterOrderType) {
                // Only the last ordering filter is kept; sorting happens after all filtering.
                orderType = (SCFilterOrderType) filter;
            }
        }



        SCLiteral result;
        // When no filter touched the query, the basic query for the whole model is used.
        if (!anotherFilterRequired) {
            operationQuery = SCFireBaseHelper.getInstance().getBasicQuery(filterLiteral.modelName, useCache);
        }
        if (firstFilterRequired || operationQuery == null) {
            // Already-filtered results are wrapped with the template as element type.
            SCList list = new SCList(filteredValues);
            Model model = (Model) SCDataSourceRepository.getInstance().getDataSourceTemplate(name);
            list.setOf( new SCModelLiteral(model));
            result = list;

        } else {
            // Otherwise the built query runs once and its snapshot becomes model literals.
            DataSnapshot snapshot = SCFireBaseHelper.getInstance().getModelWithQuery(operationQuery);
            result = getFirebaseModel(new SCString(filterLiteral.modelName), sync, useCache, snapshot);
        }
        if (orderType != null) {
            orderType.sort((SCList) result);
        }
        MatrLoadingIndicator.getInstance().hide();
        return result;
    }

    /**
     * Keeps model literals that match the filter; any element that is not an SCModelLiteral is
     * dropped.
     */
    private ArrayList applyFilter(List filterList, SCFilterValueType filter) {
        ArrayList filteredResult = new ArrayList<>();
        for (Object element : filterList) {
            if (element instanceof SCModelLiteral) {
                if (filter.fitToAttributeInModel((SCModelLiteral) element)) {
                    filteredResult.add(element);
                }
            }
        }
        return filteredResult;
    }

    /**
     * The first call, while modelList is null, loads the full filtered list once and caches it in
     * pageFetcher; later calls only slice that cache. The check after getNextPage throws when
     * pages() is non-negative and below currentPage: with pages() 3, currentPage 4 throws and 3
     * passes.
     */
    public SCLiteral getNextPage(SCPageFetcherLiteral pageFetcher, boolean sync) throws MatrException {
        SCFireBaseHelper.checkFirebaseInitialized();
        if (pageFetcher.modelList == null) {

            SCList serverList = (SCList) getWithFilter(pageFetcher.getFilterLiteral(), false, sync);

            pageFetcher.modelList = serverList.getList();
            pageFetcher.currentPage = 0;
        }
        List pageList = pageFetcher.getNextPage();

        if (!(pageFetcher.pages().getNumber().intValue() < 0 || pageFetcher.pages().getNumber().intValue() >= pageFetcher.currentPage)) {
            throw new MatrException.MatrOutOfBoundPagesError("Error when trying to request a page in out of bound index. Index value: '%s', pages: '%s'.", new Integer(pageFetcher.currentPage).toString(), pageFetcher.pages().tostring().getString());
        }
        SCList result = new SCList(pageList);
        Model model = (Model) SCDataSourceRepository.getInstance().getDataSourceTemplate(pageFetcher.getFilterLiteral().modelName);
        result.setOf(new SCModelLiteral(model));
        return result;
    }

    public SCLiteral getPreviousPage(SCPageFetcherLiteral pageFetcher, boolean sync) throws MatrException {
        SCFireBaseHelper.checkFirebaseInitialized();
        List pageList = pageFetcher.getPreviousPage();

        // Reaching page 0 here throws, reporting index currentPage - 1.
        if (pageFetcher.currentPage == 0) {
            throw new MatrException.MatrOutOfBoundPagesError("Error when trying to request a page in out of bound index. Index value: '%s', pages: '%s'.", new Integer(pageFetcher.currentPage - 1).toString(), pageFetcher.pages().tostring().getString());
        }
        SCList result = new SCList(pageList);
        Model model = (Model) SCDataSourceRepository.getInstance().getDataSourceTemplate(pageFetcher.getFilterLiteral().modelName);
        result.setOf(new SCModelLiteral(model));
        return result;
    }

    /**
     * Clearing the cache makes the next call run the filter again, and the first page of the fresh
     * result is returned.
     */
    public SCLiteral resetPages(SCPageFetcherLiteral pageFetcher, boolean sync) throws MatrException {
        SCFireBaseHelper.checkFirebaseInitialized();
        pageFetcher.modelList = null;
        pageFetcher.currentPage = 0;
        return this.getNextPage(pageFetcher, sync);
    }

    /**
     * Fetches the model again by equality on its CLOUD_IDENTIFIER child and returns the first
     * match; an empty result makes get(0) throw IndexOutOfBoundsException.
     */
    public SCLiteral reloadModelRecentlyModified(SCModelLiteral model, boolean sync) throws MatrException {
        SCFilterLiteral filter = new SCFilterLiteral(model.getType());
        filter.setEqualTo(CLOUD_IDENTIFIER, new SCString(model.getValue().cloudId));
        SCList result = (SCList) getWithFilter(filter, false, sync);
        return (SCModelLiteral) result.getList().get(0);
    }


    /**
     * An unsaved model element is saved first so it has a cloud id to store. The helper appends on
     * the server, and the result is a freshly loaded copy of the owning model rather than the
     * argument updated in place.
     */
    public SCLiteral appendToArray(SCModelLiteral validationModel, SCString attributeName, Object object, boolean sync) throws MatrException {
        SCFireBaseHelper.checkFirebaseInitialized();
        validateExceptions(validationModel, attributeName, object, Enums.CloudPersistence.appendToArray.toString());
        if (object instanceof SCModelLiteral && ((SCModelLiteral) object).getValue().cloudId == null) {
            saveModel((SCModelLiteral) object, sync, false);
        }
        MatrLoadingIndicator.getInstance().show();
        SCFireBaseHelper.getInstance().appendToArray(validationModel, attributeName.getString(), (SCSimpleLiteral) object, sync);
        SCLiteral result = reloadModelRecentlyModified(validationModel, sync);
        MatrLoadingIndicator.getInstance().hide();
        return result;
    }

    /**
     * A model without a cloud id cannot be stored in a server array, so it is rejected instead of
     * saved.
     */
    public SCLiteral removeFromArray(SCModelLiteral validationModel, SCString attributeName, Object object, boolean sync) throws MatrException {
        SCFireBaseHelper.checkFirebaseInitialized();
        validateExceptions(validationModel, attributeName, object, Enums.CloudPersistence.removeFromArray.toString());
        if (object instanceof SCModelLiteral && ((SCModelLiteral) object).getValue().cloudId == null) {
            throw new MatrException.MatrCloudOperationError("Error when trying to '%s' a not cloud model value.", Enums.CloudPersistence.removeFromArray.toString());
        }
        MatrLoadingIndicator.getInstance().show();
        SCFireBaseHelper.getInstance().removeFromArray(validationModel, attributeName.getString(), (SCSimpleLiteral) object, sync);
        SCLiteral result = reloadModelRecentlyModified(validationModel, sync);
        MatrLoadingIndicator.getInstance().hide();
        return result;
    }

    /**
     * validateExceptions has already ensured the attribute exists, and for increment it allows
     * attributes that are not collections.
     */
    public SCLiteral increment(SCModelLiteral validationModel, SCString attributeName, SCNumeric object, boolean sync) throws MatrException {
        SCFireBaseHelper.checkFirebaseInitialized();
        validateExceptions(validationModel, attributeName, object, Enums.CloudPersistence.increment.toString());
        Model model = (Model) validationModel.getDataSource();
        Attribute attribute = (Attribute) model.getAttributes().get(attributeName.getString());

        // Only Double and Integer attributes can be incremented.
        if (!attribute.getType().equals(Enums.LiteralType.Double.toString()) && !attribute.getType().equals(Enums.LiteralType.Integer.toString())) {
            throw new MatrException.MatrWrongTypeOfArgumentsException("Error trying to '%s' a value of type '%s', the value is incompatible with attribute '%s' of type '%s'.", Enums.CloudPersistence.increment.toString(), attribute.getType(), attributeName.getString(), Enums.LiteralType.Numeric.toString());
        }

        MatrLoadingIndicator.getInstance().show();
        SCFireBaseHelper.getInstance().increment(validationModel, attributeName.getString(), attribute.getType(), object, sync);
        SCLiteral result = reloadModelRecentlyModified(validationModel, sync);
        MatrLoadingIndicator.getInstance().hide();
        return result;
    }

    /**
     * Throws on the first failed rule and otherwise returns false, which is its only return value.
     * Order: the attribute must exist; an attribute without an element type is accepted only for
     * increment; for appendToArray, appendToMap and removeFromArray a non-null value must match
     * the element type; and the owning model must have a cloud id.
     */
    private boolean validateExceptions(Object model, Object key, Object valueToAppend, String operationType) throws MatrException {
        SCModelLiteral validationModel = (SCModelLiteral) model;
        LinkedHashMap<String, Attribute> attributes = ((Model) validationModel.getDataSource()).getAttributes();
        SCString attributeName = (SCString) key;
        Attribute attribute = attributes.get(attributeName.getString());
        if (attribute == null) {
            throw new MatrException.MatrAttributeNotFoundException("Attribute '%s' not found in model '%s'.", attributeName.getString(), validationModel.getType());
        }
        if (attribute.getOf() == null && !operationType.equals(Enums.CloudPersistence.increment.toString())) {
            throw new MatrException.MatrWrongTypeOfArgumentsException("Error trying to '%s' a value of type '%s', the value is incompatible with attribute '%s' of type '%s'.", Enums.CloudPersistence.increment.toString(), attribute.getType(), attributeName.getString(), Enums.LiteralType.Numeric.toString());
        }

        // A null value, as passed by removeFromMap, or a non-null SCNull literal skips the element
        // type check.
        if (valueToAppend != null && attribute.getOf() != null) {
            SCSimpleLiteral literalToAppend = (SCSimpleLiteral) valueToAppend;
            if (!literalToAppend.isNull() && !attribute.getOf().getType().equals(literalToAppend.getType())) {
                if (operationType.equals(Enums.CloudPersistence.appendToArray.toString()) || operationType.equals(Enums.CloudPersistence.appendToMap.toString()) || operationType.equals(Enums.CloudPersistence.removeFromArray.toString())) {
                    throw new MatrException.MatrWrongTypeOfArgumentsException("Error trying to '%s' a value of type '%s', the value is incompatible with attribute '%s' of type '%s'.", operationType, literalToAppend.getType(), attribute.getName(), attribute.getOfType());
                }
            }
        }

        if (validationModel instanceof SCModelLiteral && validationModel.getValue().cloudId == null) {
            throw new MatrException.MatrCloudOperationError("Error when trying to '%s' a not cloud model value.", operationType);
        }
        return false;
    }

    /**
     * Same flow as appendToArray, with the entry stored under key.
     */
    public SCLiteral appendToMap(SCModelLiteral validationModel, SCString attributeName, SCString key, Object object, boolean sync) throws MatrException {
        SCFireBaseHelper.checkFirebaseInitialized();
        validateExceptions(validationModel, attributeName, object, Enums.CloudPersistence.appendToMap.toString());

        if (object instanceof SCModelLiteral && ((SCModelLiteral) object).getValue().cloudId == null) {
            saveModel((SCModelLiteral) object, sync, false);
        }
        MatrLoadingIndicator.getInstance().show();
        SCFireBaseHelper.getInstance().appendToMap(validationModel, attributeName.getString(), key.getString(), (SCSimpleLiteral) object, sync);
        SCLiteral result = reloadModelRecentlyModified(validationModel, sync);
        MatrLoadingIndicator.getInstance().hide();
        return result;
    }

    public SCLiteral removeFromMap(SCModelLiteral validationModel, SCString attributeName, SCString key, boolean sync) throws MatrException {
        SCFireBaseHelper.checkFirebaseInitialized();
        // Passing null as the value skips the element type check, since only a key is removed.
        validateExceptions(validationModel, attributeName, null, Enums.CloudPersistence.removeFromMap.toString());

        MatrLoadingIndicator.getInstance().show();
        SCFireBaseHelper.getInstance().removeFromMap(validationModel, attributeName.getString(), key.getString(), sync);
        SCLiteral result = reloadModelRecentlyModified(validationModel, sync);
        MatrLoadingIndicator.getInstance().hide();
        return result;
    }

    /**
     * The type and the namespace are both the cloudPersistence service name.
     */
    @Override
    public String getType() {
        return Enums.NamespaceService.cloudPersistence.toString();

    }

    @Override
    public String getNameSpace() {
        return Enums.NamespaceService.cloudPersistence.toString();
    }

    /**
     * Fills the given literal in place from its own node and returns the same instance. table and
     * pending are local and pending is never drained, so models it references stay id-only clones.
     */
    public SCLiteral loadModel(SCModelLiteral modelToLoad, boolean sync) throws MatrException {
        DataSnapshot snapShot = SCFireBaseHelper.getInstance().getObjectFromFirebase(modelToLoad.getType(), modelToLoad.getValue().cloudId, sync);
        HashMap<String, SCSimpleLiteral> table = new HashMap<>();
        HashMap<String, SCSimpleLiteral> pending = new HashMap<>();
        populateSimpleLiteral(modelToLoad, snapShot, table, pending);
        modelToLoad.getValue().hasBeenLoadedFromFirebase = true;
        return modelToLoad;
    }

}
