// Stand-in for DataExpress's row access base (com.borland.dx.dataset.ReadWriteRow).
package com.borland.dx.dataset;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Typed get/set by column name (case-insensitive) or index over one row of values. Values are kept
 * in the column's Variant type; a null value reads as 0/false for primitive getters and as an empty
 * string through getString.
 */
public abstract class ReadWriteRow {

    private final List<Column> columns = new ArrayList<>();
    private final Map<String, Integer> columnIndex = new HashMap<>();

    /** Value of column i in the row this object points at (null when there is no row). */
    protected abstract Object value(int i);

    /** Stores an already converted value in column i of the current row. */
    protected abstract void store(int i, Object value);

    /** Hook run before the columns are read (data sets open themselves here). */
    protected void prepare() {
    }

    protected void setColumns(List<Column> newColumns) {
        columns.clear();
        columnIndex.clear();
        for (Column c : newColumns) {
            addColumnDef(c);
        }
    }

    protected void addColumnDef(Column c) {
        columns.add(c);
        columnIndex.putIfAbsent(c.getColumnName().toLowerCase(), columns.size() - 1);
    }

    public int getColumnCount() {
        prepare();
        return columns.size();
    }

    public Column getColumn(int i) {
        prepare();
        return columns.get(i);
    }

    /** The column with that name, or null when there is none. */
    public Column getColumn(String name) {
        int i = findColumn(name);
        return i < 0 ? null : columns.get(i);
    }

    protected int findColumn(String name) {
        prepare();
        Integer i = name == null ? null : columnIndex.get(name.toLowerCase());
        return i == null ? -1 : i;
    }

    /**
     * An unknown name throws IllegalArgumentException in this stub; DataExpress reports it as a
     * DataSetException.
     */
    protected int index(String name) {
        int i = findColumn(name);
        if (i < 0) {
            throw new IllegalArgumentException("Kolom tidak ditemukan: " + name);
        }
        return i;
    }

    public Object getObject(String name) {
        return value(index(name));
    }

    public void setObject(String name, Object v) {
        setObject(index(name), v);
    }

    protected void setObject(int i, Object v) {
        store(i, convert(v, columns.get(i).getDataType()));
    }

    public boolean isNull(String name) {
        return value(index(name)) == null;
    }

    public boolean isNull(int i) {
        return value(i) == null;
    }

    public void setAssignedNull(String name) {
        store(index(name), null);
    }

    public String getString(String name) {
        return getString(index(name));
    }

    public String getString(int i) {
        Object v = convert(value(i), Variant.STRING);
        return v == null ? "" : (String) v;
    }

    public long getLong(String name) {
        return getLong(index(name));
    }

    public long getLong(int i) {
        Object v = convert(value(i), Variant.LONG);
        return v == null ? 0L : (Long) v;
    }

    public int getInt(String name) {
        Object v = convert(value(index(name)), Variant.INT);
        return v == null ? 0 : (Integer) v;
    }

    public short getShort(String name) {
        return getShort(index(name));
    }

    public short getShort(int i) {
        Object v = convert(value(i), Variant.SHORT);
        return v == null ? 0 : (Short) v;
    }

    public boolean getBoolean(String name) {
        return getBoolean(index(name));
    }

    public boolean getBoolean(int i) {
        Object v = convert(value(i), Variant.BOOLEAN);
        return v != null && (Boolean) v;
    }

    public BigDecimal getBigDecimal(String name) {
        return getBigDecimal(index(name));
    }

    public BigDecimal getBigDecimal(int i) {
        Object v = value(i); // a null numeric reads as zero, as in DataExpress
        return v == null ? BigDecimal.ZERO : (BigDecimal) convert(v, Variant.BIGDECIMAL);
    }

    public Date getDate(String name) {
        return (Date) convert(value(index(name)), Variant.DATE);
    }

    public Timestamp getTimestamp(String name) {
        return getTimestamp(index(name));
    }

    public Timestamp getTimestamp(int i) {
        return (Timestamp) convert(value(i), Variant.TIMESTAMP);
    }

    public void setString(String name, String v) {
        setObject(name, v);
    }

    public void setLong(String name, long v) {
        setObject(name, v);
    }

    public void setLong(String name, Long v) {
        setObject(name, v);
    }

    public void setInt(String name, int v) {
        setObject(name, v);
    }

    public void setShort(String name, short v) {
        setObject(name, v);
    }

    public void setShort(String name, Short v) {
        setObject(name, v);
    }

    public void setBoolean(String name, boolean v) {
        setObject(name, v);
    }

    public void setBigDecimal(String name, BigDecimal v) {
        setObject(name, v);
    }

    public void setDate(String name, Date v) {
        setObject(name, v);
    }

    public void setTime(String name, Time v) {
        setObject(name, v);
    }

    public void setTimestamp(String name, Timestamp v) {
        setObject(name, v);
    }

    public void setTimestamp(String name, long millis) {
        setObject(name, new Timestamp(millis));
    }

    /** Converts a value to the Java class of a Variant type (null stays null). */
    protected static Object convert(Object v, int type) {
        if (v == null) {
            return null;
        }
        switch (type) {
            case Variant.STRING:
                return v.toString();
            case Variant.LONG:
                return v instanceof Long ? v : number(v).longValue();
            case Variant.INT:
                return v instanceof Integer ? v : number(v).intValue();
            case Variant.SHORT:
                return v instanceof Short ? v : number(v).shortValue();
            case Variant.DOUBLE:
                return v instanceof Double ? v : number(v).doubleValue();
            case Variant.BIGDECIMAL:
                return number(v);
            case Variant.BOOLEAN:
                if (v instanceof Boolean) {
                    return v;
                }
                if (v instanceof Number) {
                    return ((Number) v).intValue() != 0;
                }
                String s = v.toString().trim().toLowerCase();
                return s.equals("true") || s.equals("t") || s.equals("1") || s.equals("y");
            case Variant.DATE:
                if (v instanceof Date) {
                    return v;
                }
                return v instanceof java.util.Date ? new Date(((java.util.Date) v).getTime()) : Date.valueOf(v.toString().trim());
            case Variant.TIME:
                if (v instanceof Time) {
                    return v;
                }
                return v instanceof java.util.Date ? new Time(((java.util.Date) v).getTime()) : Time.valueOf(v.toString().trim());
            case Variant.TIMESTAMP:
                if (v instanceof Timestamp) {
                    return v;
                }
                if (v instanceof java.util.Date) {
                    return new Timestamp(((java.util.Date) v).getTime());
                }
                if (v instanceof java.time.OffsetDateTime) {
                    return Timestamp.from(((java.time.OffsetDateTime) v).toInstant());
                }
                return v instanceof Number ? new Timestamp(((Number) v).longValue()) : Timestamp.valueOf(v.toString().trim());
            default:
                return v;
        }
    }

    /** The value as a BigDecimal (numbers, booleans as 1/0, numeric text). */
    private static BigDecimal number(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) {
            return BigDecimal.valueOf(((Number) v).longValue());
        }
        return new BigDecimal(v.toString().trim());
    }

    /** Equality used by locate: numbers by value, other values after conversion to the column's type. */
    protected static boolean sameValue(Object a, Object b, int type) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            return number(a).compareTo(number(b)) == 0;
        }
        return convert(a, type).equals(convert(b, type));
    }
}
