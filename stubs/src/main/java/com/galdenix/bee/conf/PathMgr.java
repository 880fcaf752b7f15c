// Stand-in for the host POS program's data folder manager (com.galdenix.bee.conf.PathMgr).
package com.galdenix.bee.conf;

import java.io.File;

/**
 * The program's data folder: the system property "bee.path" if set, else ".beepos" under the
 * user's home folder. The result always ends with a file separator.
 */
public class PathMgr {

    public static String getPathFile() {
        String path = System.getProperty("bee.path");
        if (path == null || path.isEmpty()) {
            path = System.getProperty("user.home") + File.separator + ".beepos";
        }
        if (!path.endsWith(File.separator)) {
            path = path + File.separator;
        }
        return path;
    }
}
