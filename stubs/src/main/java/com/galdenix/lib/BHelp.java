// Stand-in for the maker's general helper (com.galdenix.lib.BHelp).
package com.galdenix.lib;

import com.borland.dx.dataset.DataRow;
import com.borland.dx.dataset.DataSet;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;

/** Small shared helpers: quoting, null/zero checks, current date and time. */
public class BHelp {

    /** The text in single quotes with inner quotes doubled; null gives NULL. */
    public static String QuoteSingle(String text) {
        return text == null ? "NULL" : "'" + text.replace("'", "''") + "'";
    }

    /** True when both are null or hold the same value. */
    public static boolean compare(Long a, Long b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isNullOrZero(Long value) {
        return value == null || value == 0L;
    }

    public static boolean isNullOrZeroLong(DataSet ds, String column) {
        return ds.isNull(column) || ds.getLong(column) == 0L;
    }

    /** Sets the column, or assigns null when value is null. */
    public static void setLong(DataSet ds, String column, Long value) {
        if (value == null) {
            ds.setAssignedNull(column);
        } else {
            ds.setLong(column, value.longValue());
        }
    }

    /** Same as setLong, for a DataRow. */
    public static void setLong2(DataRow row, String column, Long value) {
        if (value == null) {
            row.setAssignedNull(column);
        } else {
            row.setLong(column, value.longValue());
        }
    }

    public static Timestamp getCurrentDateTime() {
        return new Timestamp(System.currentTimeMillis());
    }

    public static Date getCurrentDate_SQL() {
        return Date.valueOf(LocalDate.now());
    }

    /** The throwable's full stack trace as text. */
    public static String getExceptionDetail(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * Amount of a discount expression on amount: terms joined by '+', each a percentage ("10%")
     * of what remains after the earlier terms, or a plain amount ("5000").
     */
    public static BigDecimal EvalDiscExp(BigDecimal amount, String expression) {
        BigDecimal rest = amount == null ? BigDecimal.ZERO : amount;
        BigDecimal total = BigDecimal.ZERO;
        if (expression == null || expression.isBlank()) {
            return total;
        }
        for (String term : expression.replace(" ", "").split("\\+")) {
            if (term.isEmpty()) {
                continue;
            }
            boolean percent = term.endsWith("%");
            String number = percent ? term.substring(0, term.length() - 1) : term;
            if (number.contains(",") && !number.contains(".")) {
                number = number.replace(',', '.');
            }
            BigDecimal value = new BigDecimal(number.replace(",", ""));
            BigDecimal part = percent ? rest.multiply(value).divide(BigDecimal.valueOf(100)) : value;
            total = total.add(part);
            rest = rest.subtract(part);
        }
        return total;
    }
}
