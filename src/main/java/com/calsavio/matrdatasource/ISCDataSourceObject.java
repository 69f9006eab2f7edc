package com.calsavio.matrdatasource;

/**
 * Encapsula un objeto del datasource pero contiene la información completa necesaria como el valor del objeto
 * y variables que contengan formatos tanto si el objeto tiene valor como collection.
 *
 */
public interface ISCDataSourceObject {

    /**
     * The data source this object belongs to.
     */
    public ISCDataSource getDataSource();

    /**
     * The raw value, which may be a single value, a list or a map.
     */
    public Object getValue();

    /**
     * Devuelve el objeto con el formato aplicado dado strFormat. Si el objeto es lista o Map devuelve el formato para cada objeto
     * @param strFormat
     * @return
     */
    public String getValueWithFormat(String strFormat);
}
