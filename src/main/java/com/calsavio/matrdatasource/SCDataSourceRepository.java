package com.calsavio.matrdatasource;

import java.util.LinkedHashMap;

/**
 * Single access point to one SCDataSourceMemoryDB. Every method delegates to it, and its
 * null-on-missing rules apply unchanged.
 */
public class SCDataSourceRepository {

    private static SCDataSourceRepository instance;
    /**
     * Every caller of getInstance shares this one store for as long as the process runs.
     */
    private SCDataSourceMemoryDB dataSource = new SCDataSourceMemoryDB();

    /**
     * Created lazily on the first call. The check and the assignment are not synchronized.
     */
    public static SCDataSourceRepository getInstance() {
        if (null == instance) {
            instance = new SCDataSourceRepository();
        }
        return instance;
    }

    /**
     * Obtenemos el datasource por el nombre.
     * @param strKey
     * @return
     */
    public ISCDataSource getDataSource(String strKey) {
        return this.dataSource.getDataSource(strKey);
    }

    /**
     * Añadimos el datasource por el nombre.
     * @param key
     * @param data
     */
    public void addDataSource(String key, ISCDataSource data) {
        this.dataSource.addDataSource(key, data);
    }

    /**
     * Se obtiene el datasource para el diseñador. Modelo.
     * @param strKey
     * @return
     */
    public ISCDataSource getDataSourceTemplate(String strKey) {
        return this.dataSource.getDataSourceTemplate(strKey);
    }

    /**
     * Se obtiene una copia del datasource para el diseñador. Modelo.
     * @param strKey
     * @return
     */
    public ISCDataSource getDataSourceTemplateCopy(String strKey) {
        return this.dataSource.getDataSourceTemplateCopy(strKey);
    }

    /**
     * FAscade method, Se agrega el datasource para el diseñador.
     * @param key
     * @param dataSource
     */
    public void addDataSourceTemplate(String key, ISCDataSource dataSource) {
        this.dataSource.addDataSourceTemplate(key, dataSource);
    }


    public boolean existDataSourceTemplate(String strKey) {
        // True only if a template was added under exactly this name. Live data sources added with
        // addDataSource are not counted.
        return this.dataSource.existDataSourceTemplate(strKey);
    }

    /**
     * Devolvemos el datasource para el layout. El llamador al no saber el tipo de datasource como tal, necesita conocerlo
     * previamente para saber que tipo de datasource es recibido.
     * @param layoutId Identificador del layout.
     * @return
     */
    public LinkedHashMap<String, ISCDataSource> getDataSourceForLayout(String layoutId){
       // Null if nothing was ever added for the layout. The returned map is the stored one, so
       // changes to it affect the repository.
       return this.dataSource.getDataSourceForLayout(layoutId);
    }

    /**
     * Devolvemos el datasource para el layout y el tipo de datasource, si previamente existe en la base
     * del repositorio, si no se devuelve null.
     * @param layoutId Identificador del layout
     * @param typeId Identificador del tipo de datasource, y por ende de la clase Java que implementa ISCDataSource.
     * @return
     */
    public ISCDataSource getDataSourceForLayoutAndType(String layoutId, String typeId){
        return this.dataSource.getDataSourceForLayoutAndType(layoutId, typeId);
    }


    /**
     * Agregamos el datasource al layout, si previamente existe un datasource con los mismos datos, se sobreescribe
     * @param layoutId Identificador del layout
     * @param typeId Identificador del tipo de datasource, y por ende de la clase Java que implementa ISCDataSource.
     * @param dataSource que se quiere agregar.
     */
    public void addDataSourceForLayout(String layoutId, String typeId, ISCDataSource dataSource){
        this.dataSource.addDataSourceForLayout(layoutId, typeId, dataSource);
    }


    public void removeDataSourceForLayout(String layoutId){
        // Does nothing if the layout is unknown.
        this.dataSource.removeDataSourceForLayout(layoutId);
    }


    public void cleanDataSourceRepository(){
        // Empties live data sources, templates and layout maps together. Callers must add
        // templates again before asking for copies.
        this.dataSource.cleanDataSourceRepository();
    }
}
