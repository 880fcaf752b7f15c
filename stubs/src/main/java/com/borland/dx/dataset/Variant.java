// Stand-in for DataExpress's data type constants (com.borland.dx.dataset.Variant).
package com.borland.dx.dataset;

/**
 * Data type codes of a column. The callers' own codes (5 for ids, 15 for timestamps, 16 for
 * strings) fix the values.
 */
public class Variant {
    public static final int SHORT = 3;
    public static final int INT = 4;
    public static final int LONG = 5;
    public static final int DOUBLE = 7;
    public static final int BIGDECIMAL = 10;
    public static final int BOOLEAN = 11;
    public static final int DATE = 13;
    public static final int TIME = 14;
    public static final int TIMESTAMP = 15;
    public static final int STRING = 16;
    public static final int OBJECT = 17;
}
