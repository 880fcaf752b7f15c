// Stand-in for the host POS program's settings store (com.galdenix.bee.conf.SystemProperties).
package com.galdenix.bee.conf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Named host settings kept as JVM system properties. Settings written through
 * putSystemProperty are saved by persistProperties to "bee.properties" in the data folder and
 * loaded again on the next start; a value given on the command line (-D) wins over the file.
 */
public class SystemProperties {

    private static SystemProperties instance;

    private final File file;
    private final Properties stored = new Properties();

    private SystemProperties() {
        file = new File(PathMgr.getPathFile() + "bee.properties");
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                stored.load(in);
            } catch (IOException ex) {
                System.err.println("Gagal membaca " + file + ": " + ex.getMessage());
            }
            for (String name : stored.stringPropertyNames()) {
                if (System.getProperty(name) == null) {
                    System.setProperty(name, stored.getProperty(name));
                }
            }
        }
    }

    public static synchronized SystemProperties getDefault() {
        if (instance == null) {
            instance = new SystemProperties();
        }
        return instance;
    }

    public String getSystemProperty(String name) {
        return System.getProperty(name);
    }

    /**
     * Sets the setting for this run; a null value removes it.
     */
    public synchronized void putSystemProperty(String name, String value) {
        if (value == null) {
            System.clearProperty(name);
            stored.remove(name);
        } else {
            System.setProperty(name, value);
            stored.setProperty(name, value);
        }
    }

    /**
     * Writes the settings changed through putSystemProperty (and those read from the file) back
     * to the file. A failed write is reported on stderr.
     */
    public synchronized void persistProperties() {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            stored.store(out, "host settings");
        } catch (IOException ex) {
            System.err.println("Gagal menyimpan " + file + ": " + ex.getMessage());
        }
    }
}
