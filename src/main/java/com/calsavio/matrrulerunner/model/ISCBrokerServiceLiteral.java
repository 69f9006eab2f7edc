/*
 * Lets an implementing type report its namespace as a string.
 */
package com.calsavio.matrrulerunner.model;

public interface ISCBrokerServiceLiteral {

    String getNameSpace();

}
