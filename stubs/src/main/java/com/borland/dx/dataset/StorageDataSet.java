// Stand-in for DataExpress's in-memory data set (com.borland.dx.dataset.StorageDataSet).
package com.borland.dx.dataset;

/** A data set whose columns are added by the caller. */
public class StorageDataSet extends DataSet {

    /** Adds a column of a Variant type; existing rows get a null value for it. */
    public void addColumn(String name, int dataType) {
        addColumnDef(new Column(name, dataType));
        for (Row r : rows) {
            r.values = java.util.Arrays.copyOf(r.values, r.values.length + 1);
            if (r.original != null) {
                r.original = java.util.Arrays.copyOf(r.original, r.original.length + 1);
            }
        }
    }
}
