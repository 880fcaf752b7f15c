// Stand-in for the maker's table factory (com.galdenix.lib.data.provider.BTableProvider).
package com.galdenix.lib.data.provider;

import com.galdenix.lib.data.BTable;

/** Builds a table class through its no-argument constructor. */
public class BTableProvider {

    public static <T extends BTable> T createTable(Class<T> tableClass) {
        try {
            return tableClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("Tabel " + tableClass.getSimpleName() + " tidak dapat dibuat", ex);
        }
    }
}
