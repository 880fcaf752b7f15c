// Stand-in for the maker's message lookup (com.galdenix.lib.i18n.LocaleInstance).
package com.galdenix.lib.i18n;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** Looks a key up in the Bundle resource of the class's package; without one the key is returned. */
public class LocaleInstance {

    private static LocaleInstance instance;

    public static synchronized LocaleInstance getInstance() {
        if (instance == null) {
            instance = new LocaleInstance();
        }
        return instance;
    }

    public String getMessageUI(Class<?> owner, String key) {
        return lookup(owner, key);
    }

    public String getMessageBL(Class<?> owner, String key) {
        return lookup(owner, key);
    }

    public String getMessageLib(Class<?> owner, String key) {
        return lookup(owner, key);
    }

    private String lookup(Class<?> owner, String key) {
        try {
            return ResourceBundle.getBundle(owner.getPackageName() + ".Bundle").getString(key);
        } catch (MissingResourceException | NullPointerException ex) {
            return key;
        }
    }
}
