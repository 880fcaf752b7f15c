// Stand-in for DataExpress's column description (com.borland.dx.dataset.Column).
package com.borland.dx.dataset;

import java.sql.Types;

/** Name, Variant data type and JDBC type of one column of a row or data set. */
public class Column {
    private final String columnName;
    private final int dataType;
    private final int sqlType;

    /**
     * Fixed once built, unlike DataExpress's Column, which is changed through setters.
     */
    public Column(String columnName, int dataType, int sqlType) {
        this.columnName = columnName;
        this.dataType = dataType;
        this.sqlType = sqlType;
    }

    public Column(String columnName, int dataType) {
        this(columnName, dataType, toSqlType(dataType));
    }

    public String getColumnName() {
        return columnName;
    }

    public int getDataType() {
        return dataType;
    }

    public int getSqlType() {
        return sqlType;
    }

    private static int toSqlType(int dataType) {
        switch (dataType) {
            case Variant.SHORT: return Types.SMALLINT;
            case Variant.INT: return Types.INTEGER;
            case Variant.LONG: return Types.BIGINT;
            case Variant.DOUBLE: return Types.DOUBLE;
            case Variant.BIGDECIMAL: return Types.NUMERIC;
            case Variant.BOOLEAN: return Types.BOOLEAN;
            case Variant.DATE: return Types.DATE;
            case Variant.TIME: return Types.TIME;
            case Variant.TIMESTAMP: return Types.TIMESTAMP;
            case Variant.STRING: return Types.VARCHAR;
            default: return Types.OTHER;
        }
    }
}
