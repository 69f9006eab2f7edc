/*
 * Holds the core URL string constant shared across this module.
 */
package com.calsavio.matrcore;

public class CoreConstant {
    public static final String URL_MATR_CORE = "";
}
