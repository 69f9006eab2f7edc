/*
 * In-memory ISCDataSourceDB built on three insertion-ordered maps: named data sources, templates,
 * and per-layout maps keyed by type id. Lookups return null for a missing key, and puts replace
 * any existing entry with the same key. getDataSourceTemplateCopy deep-clones a template with the
 * Cloner library and then registers observers on the clone, so edits to the copy do not reach the
 * stored template.
 */
package com.calsavio.matrdatasource;

import com.rits.cloning.Cloner;

import java.util.LinkedHashMap;

public class SCDataSourceMemoryDB implements ISCDataSourceDB {

    //Datasources registrados por nombre
    private LinkedHashMap<String, ISCDataSource> models = new LinkedHashMap<>();

    //Estos son los datasource a copiar, "modelos"
    private LinkedHashMap<String, ISCDataSource> modelsTemplate = new LinkedHashMap<>();

    /**
     * The outer key is the layout id and the inner key is the type id. addDataSourceForLayout
     * updates each inner map in place.
     */
    private LinkedHashMap<String, LinkedHashMap<String, ISCDataSource>> modelsLayout = new LinkedHashMap<>();

    @Override
    public ISCDataSource getDataSource(String strKey) {
        // A key stored with a null value also yields null, so null means either absent or stored
        // as null.
        if (models.containsKey(strKey)) {
            return models.get(strKey);
        }
        return null;
    }

    @Override
    public void addDataSource(String key, ISCDataSource data) {
        models.put(key, data);
    }


    @Override
    public ISCDataSource getDataSourceTemplate(String strKey) {
        if (modelsTemplate.containsKey(strKey)) {
            return modelsTemplate.get(strKey);
        }
        return null;
    }

    @Override
    public ISCDataSource getDataSourceTemplateCopy(String strKey) {
        if (modelsTemplate.containsKey(strKey)) {
            ISCDataSource dataSource = modelsTemplate.get(strKey);
            Cloner cloner = new Cloner();
            ISCDataSource dataSource_copy = cloner.deepClone(dataSource);
            dataSource_copy.addListenerObservers();//No se crean de "0", asi que se añaden los Observers
            return dataSource_copy;
        }
        return null;
    }

    @Override
    public void addDataSourceTemplate(String key, ISCDataSource data) {
        modelsTemplate.put(key, data);
    }

    @Override
    public boolean existDataSourceTemplate(String strKey) {
        if (modelsTemplate.containsKey(strKey)) {
            return true;
        }
        return false;
    }

    @Override
    public LinkedHashMap<String, ISCDataSource> getDataSourceForLayout(String layoutId) {
        if (modelsLayout.containsKey(layoutId)) {
            // Returns the stored inner map itself, so changes the caller makes to it show up in
            // later lookups.
            return modelsLayout.get(layoutId);
        }
        return null;
    }

    @Override
    public ISCDataSource getDataSourceForLayoutAndType(String layoutId, String typeId) {
        if (modelsLayout.containsKey(layoutId)) {
            LinkedHashMap<String, ISCDataSource> mapData = modelsLayout.get(layoutId);
            if (mapData.containsKey(typeId)) {
                return mapData.get(typeId);
            }
        }
        return null;
    }

    @Override
    public void addDataSourceForLayout(String layoutId, String typeId, ISCDataSource dataSource) {
        LinkedHashMap<String, ISCDataSource> mapData = new LinkedHashMap<>(); //Para cada layout se crea el mapa de datos.
        if (modelsLayout.containsKey(layoutId)) {
            // Reusing the existing map keeps the other type ids already stored for this layout.
            // For example, adding type B to layout L that already holds A leaves L with A, then B.
            mapData = modelsLayout.get(layoutId);
        }
        mapData.put(typeId, dataSource);//Para cada layout se crea el mapa de datos que se identifica por el identificador del typo de datasource.
        modelsLayout.put(layoutId, mapData);//Se asocia al layout.
    }


    @Override
    public void removeDataSourceForLayout(String layoutId) {
        if (modelsLayout.containsKey(layoutId)) {
            // Removes every type entry for the layout at once. An unknown layout id changes
            // nothing.
            modelsLayout.remove(layoutId);
        }
    }

    @Override
    public void cleanDataSourceRepository() {
        // Replaces the maps instead of clearing them. Inner maps already returned by
        // getDataSourceForLayout keep their contents.
        models = new LinkedHashMap<>();
        modelsTemplate = new LinkedHashMap<>();
        modelsLayout = new LinkedHashMap<>();
    }
}
