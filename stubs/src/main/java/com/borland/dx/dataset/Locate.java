// Stand-in for DataExpress's locate options (com.borland.dx.dataset.Locate).
package com.borland.dx.dataset;

/** The options the callers pass to locate/lookup: 32 searches from the first row, 2 after the current one. */
public class Locate {
    /**
     * find reads only NEXT; DataExpress also has options such as PRIOR and LAST.
     */
    public static final int NEXT = 2;
    public static final int FIRST = 32;
}
