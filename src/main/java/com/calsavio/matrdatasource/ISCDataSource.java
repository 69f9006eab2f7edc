package com.calsavio.matrdatasource;

/**
 * Contract for a named data source. Attributes are addressed by name or path, and values come back
 * wrapped with their format. Implementations are deep-cloned from templates. After a clone,
 * addListenerObservers must be callable again, because observers are not carried over by the copy.
 */
public interface ISCDataSource{

    /**
     * Devuelve el nombre identificador del datasource
     * @return
     */
    String getDataSourceName();

    /**
     * Obtiene el valor del atributo
     *
     * @param attributeName
     * @return el valor y el formato de datos por si fuera necesario
     * Los datos básicos serian del tipo de datod del JSON, boolean, date, string, number etc...
     */

    ISCDataSourceObject getValueForAttribute(String attributeName);

    /**
     * @param attributePath
     * @return true si existe la ruta del atributo, es útil para cuando el tipo de colección es un map o un mapcollection
     * donde el atributo en si es un map con tipo de objeto
     */
    boolean hasAttributeInPath(String attributePath);

    /**
     * Devuelve true si exite valor para el atributo
     *
     * @param attributeName
     * @return
     */
    boolean hasValueForAttribute(String attributeName);

    /**
     * Modifica el valor del atributo del objeto
     *
     * @param attributeName
     * @param objCollection
     */
    void setValueForAttribute(String attributeName, Object objCollection);

    /**
     * Obtiene el tipo de colección para el atributo
     * @param attributeName
     */
    String getTypeForAttribute(String attributeName);


    /**
     * Registra listeners. observadores.
     */
    void addListenerObservers();



}
