// Stand-in for the host POS program's locate interface (com.galdenix.bee.bl.abstraction.Locatable).
package com.galdenix.bee.bl.abstraction;

/**
 * A table whose cursor can be moved to the row where a long column has a given value.
 */
public interface Locatable {

    boolean locateByLongColumn(String column, Long value);

    boolean locateByLongColumn(String column, long value);
}
