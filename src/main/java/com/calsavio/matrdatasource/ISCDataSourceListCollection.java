package com.calsavio.matrdatasource;

import java.util.List;

/**
 * Interfaz con los métodos de lista y que potencialmente va acompañar al ISCDataSource con el mismo nombre
 */
public interface ISCDataSourceListCollection {


    /**
     * Añade un ISCDataSource a la colección
     *
     * @param dataSource nuevo elemento a añadir
     */
    void addObject(ISCDataSourceObject dataSource);

    /**
     * Devuelve el número de objetos de este DataSource si es una colección, o 0 en otro caso
     *
     * @return número de objetos de la colección
     */
    int numberOfObject();

    /**
     * @param index
     * @return Devuelve el objeto en la posición dada o null si esta propiedad no es una colección
     * Si no es una colección devuelve el mismo objeto
     */
    ISCDataSourceObject getObjectAtIndex(int index);


    /**
     * Cambia el objeto en la posición index por obj
     *
     * @param index    posición del objeto a cambiar
     * @param objCollection nuevo objeto
     */
    void setObjectAtIndex(int index, ISCDataSourceObject objCollection);


    /**
     * Borra el objeto
     *
     * @param objCollection
     */
    void removeObject(ISCDataSourceObject objCollection);

    /**
     * Devuelve el tipo de colección de objetos
     * @return
     */
    String getType();


    /**
     * Replaces the set of selected positions in the list with the given indexes.
     */
    public void setSelectedIndexes(List<Integer> indexes);
}
