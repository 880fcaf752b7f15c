// Stand-in for the maker's resource text interface (com.galdenix.lib.i18n.ResourceGetter).
package com.galdenix.lib.i18n;

/** Texts of a class for its user interface, business layer and library messages. */
public interface ResourceGetter {

    String getResourcesUI(String key);

    String getResourcesBL(String key);

    String getResourcesLib(String key);
}
