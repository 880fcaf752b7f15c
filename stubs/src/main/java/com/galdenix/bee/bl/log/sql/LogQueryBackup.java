// Stand-in for the host POS program's change log backup (com.galdenix.bee.bl.log.sql.LogQueryBackup).
package com.galdenix.bee.bl.log.sql;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.openide.util.Exceptions;

/**
 * Keeps a copy of the change log file before the program starts on a new database.
 */
public class LogQueryBackup {

    /**
     * If the log file holds entries, copies it to blogs_yyMMddHHmmss.bak beside it. With
     * keepCurrent false the log file is then emptied, so the new database starts a fresh log.
     */
    public static void cekBackupLog(boolean keepCurrent) {
        File log = LogQuery.getLogFile();
        if (!log.isFile() || log.length() == 0) {
            return;
        }
        String stamp = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
        File backup = new File(log.getParentFile(), "blogs_" + stamp + ".bak");
        try {
            if (keepCurrent) {
                Files.copy(log.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                Files.move(log.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            System.out.println("Log disalin ke " + backup);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
}
