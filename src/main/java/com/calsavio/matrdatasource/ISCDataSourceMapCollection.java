package com.calsavio.matrdatasource;

import java.util.List;

/**
 * Interfaz con los métodos de tipo map y que potencialmente va acompañar al ISCDataSource con el mismo nombre
 */
public interface ISCDataSourceMapCollection {


    /**
     * Devuelve el número de objetos de este ISCObjectCollection si es un mapa, o 0 en otro caso
     *
     * @return número de objetos de la colección
     */
    int numberOfObjects();

    /**
     * Asigna el objeto collection a la clave key
     *
     * @param key
     * @param collection
     */
    void setObjectForKey(String key, ISCDataSourceObject collection);

    /**
     * Devuelve la lista de claves como Strings
     *
     * @return Lista de claves
     */
    List<String> allKeys();

    /**
     * Devuelve la lista de todos los valores como Objects
     *
     * @return Lista de valores
     */
    List<Object> allValues();

    /**
     * @param strKey
     * @return Devuelve el objeto con clave strKey o null si no existe este en el mapa o si esta propiedad no es una colección o map
     */
    ISCDataSourceObject getObjectWithKey(String strKey);

    /**
     * Borra el elemento relacionado con la clave strKey
     *
     * @param strKey
     */
    void removeObjectForKey(String strKey);

}
