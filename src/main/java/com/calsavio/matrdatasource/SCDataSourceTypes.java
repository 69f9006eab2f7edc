/*
 * Holds the DSBasicTypes enum, the value kinds a data source can report.
 */
package com.calsavio.matrdatasource;

public class SCDataSourceTypes {

    public static enum DSBasicTypes {
        DS_TYPE_BOOLEAN, DS_TYPE_STRING, DS_TYPE_INTEGER, DS_TYPE_DOUBLE, DS_TYPE_DATE, DS_TYPE_NONBASIC
    }
}
