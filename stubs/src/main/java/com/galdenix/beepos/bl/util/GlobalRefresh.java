// Stand-in for the host POS program's table reloader (com.galdenix.beepos.bl.util.GlobalRefresh).
package com.galdenix.beepos.bl.util;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.openide.util.Exceptions;

/**
 * Reloads the host's shared table instances after the sync code changed their tables. Table
 * names are the upper-case database names the sync code uses ("BP", "SREP", "ITEMGRP1"...); each
 * is resolved to its host table class (com.galdenix.beepos.bl, else com.galdenix.bee.bl), whose
 * getInstance() is then loaded again.
 */
public class GlobalRefresh {

    /** Table names whose class name is not the name with only its first letter in capitals. */
    private static final Map<String, String> CLASS_NAMES = new HashMap<>();

    static {
        CLASS_NAMES.put("BP", "BP");
        CLASS_NAMES.put("BPACCOUNT", "BPAcc");
        CLASS_NAMES.put("BPADDR", "BPAddress");
        CLASS_NAMES.put("BPGRP1", "BPGrp");
        CLASS_NAMES.put("CASHIER", "Pos");
        CLASS_NAMES.put("EMAILMETA", "EmailMeta");
        CLASS_NAMES.put("ITEMBARCODE", "ItemBarcode");
        CLASS_NAMES.put("ITEMGRP1", "ItGrp");
        CLASS_NAMES.put("ITEMSALETAX", "ItemSaleTax");
        CLASS_NAMES.put("ITEM_BRANCH", "ItemBranch");
        CLASS_NAMES.put("PMTDBRH", "PmtdBrh");
        CLASS_NAMES.put("PRICELVL", "PrcLvl");
        CLASS_NAMES.put("PROJECT", "Prj");
        CLASS_NAMES.put("QTYPRICE", "QtyPrice");
        CLASS_NAMES.put("REG_DISTRICTS", "Reg_Districts");
        CLASS_NAMES.put("REG_REGENCIES", "Reg_Regencies");
        CLASS_NAMES.put("REG_PROVINCES", "Reg_Provinces");
        CLASS_NAMES.put("SREP", "SRep");
    }

    /**
     * Adds the table name to the list of tables to reload, once.
     */
    public static void generateListLoadBL(List<String> listLoadBL, String tableName) {
        String name = tableName.toUpperCase();
        if (!listLoadBL.contains(name)) {
            listLoadBL.add(name);
        }
    }

    /**
     * Reloads the table instance of every name in the list.
     */
    public static void doRefreshBLAll(List<String> listLoadBL) {
        for (String name : listLoadBL) {
            Class<?> table = findClass(className(name));
            if (table == null) {
                System.err.println("GlobalRefresh: tabel " + name + " tidak dikenal");
            } else {
                load(table);
            }
        }
    }

    /**
     * Reloads the list instance (the table's class name + "List") of every name in the list, for
     * the tables that have one.
     */
    public static void doRefreshBLList(List<String> listLoadBLList) {
        for (String name : listLoadBLList) {
            Class<?> list = findClass(className(name) + "List");
            if (list != null) {
                load(list);
            }
        }
    }

    private static String className(String tableName) {
        String name = tableName.toUpperCase();
        String mapped = CLASS_NAMES.get(name);
        return mapped != null ? mapped : name.charAt(0) + name.substring(1).toLowerCase();
    }

    private static Class<?> findClass(String simpleName) {
        for (String pkg : new String[]{"com.galdenix.beepos.bl.", "com.galdenix.bee.bl."}) {
            try {
                return Class.forName(pkg + simpleName);
            } catch (ClassNotFoundException ex) {
                // try the next package
            }
        }
        return null;
    }

    private static void load(Class<?> table) {
        try {
            Object instance = table.getMethod("getInstance").invoke(null);
            instance.getClass().getMethod("Load").invoke(instance);
        } catch (InvocationTargetException ex) {
            Exceptions.printStackTrace(ex.getCause());
        } catch (ReflectiveOperationException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
}
