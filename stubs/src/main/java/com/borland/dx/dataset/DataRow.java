// Stand-in for DataExpress's detached row (com.borland.dx.dataset.DataRow).
package com.borland.dx.dataset;

/** One row of values over some or all columns of a data set, used for locate and lookup. */
public class DataRow extends ReadWriteRow {

    private final Object[] values;

    public DataRow(DataSet dataSet) {
        this(dataSet, columnNames(dataSet));
    }

    public DataRow(DataSet dataSet, String column) {
        this(dataSet, new String[]{column});
    }

    public DataRow(DataSet dataSet, String[] columns) {
        for (String name : columns) {
            addColumnDef(dataSet.getColumn(dataSet.index(name)));
        }
        values = new Object[columns.length];
    }

    private static String[] columnNames(DataSet dataSet) {
        String[] names = new String[dataSet.getColumnCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = dataSet.getColumn(i).getColumnName();
        }
        return names;
    }

    @Override
    protected Object value(int i) {
        return values[i];
    }

    @Override
    protected void store(int i, Object value) {
        values[i] = value;
    }

    /** Copies the values of the columns both rows have into dest. */
    public void copyTo(DataRow dest) {
        for (int i = 0; i < values.length; i++) {
            int j = dest.findColumn(getColumn(i).getColumnName());
            if (j >= 0) {
                dest.setObject(j, values[i]);
            }
        }
    }
}
