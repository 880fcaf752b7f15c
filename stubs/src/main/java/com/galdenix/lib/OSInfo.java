// Stand-in for the maker's operating system helper (com.galdenix.lib.OSInfo).
package com.galdenix.lib;

/** Tells the running operating system from the os.name property. */
public class OSInfo {

    public static boolean isWindows() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    }

    public static boolean isLinux() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("linux");
    }
}
