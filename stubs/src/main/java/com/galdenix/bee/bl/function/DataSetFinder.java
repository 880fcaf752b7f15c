// Stand-in for the host POS program's dataset lookup function (com.galdenix.bee.bl.function.DataSetFinder).
package com.galdenix.bee.bl.function;

import com.borland.dx.dataset.Variant;

/**
 * Finds the row whose column equals searchValue and returns that row's equivColumnName value.
 */
@FunctionalInterface
public interface DataSetFinder {

    String find(String column, Variant searchValue, String equivColumnName);
}
