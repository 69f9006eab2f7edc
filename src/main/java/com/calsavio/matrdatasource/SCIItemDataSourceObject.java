/*
 * Contract for an item that reports its basic value kind as a DSBasicTypes.
 */
package com.calsavio.matrdatasource;

public interface SCIItemDataSourceObject {

    public SCDataSourceTypes.DSBasicTypes getDSBasicTypes();

}
