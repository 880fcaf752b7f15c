// Stand-in for the host POS program's logging helper (com.galdenix.bee.bl.log.LogHelper).
package com.galdenix.bee.bl.log;

import org.slf4j.Logger;

/**
 * Writes a message to the given logger, prefixed with the simple name of the class it concerns.
 */
public class LogHelper {

    private static String text(Class<?> clazz, String message) {
        return "[" + (clazz == null ? "?" : clazz.getSimpleName()) + "] " + message;
    }

    public static void setLogDebugAuto(Logger logger, Class<?> clazz, String message) {
        logger.debug(text(clazz, message));
    }

    public static void setLogInfoAuto(Logger logger, Class<?> clazz, String message) {
        logger.info(text(clazz, message));
    }

    public static void setLogWarnAuto(Logger logger, Class<?> clazz, String message, Throwable t) {
        logger.warn(text(clazz, message), t);
    }

    public static void setLogErrorAuto(Logger logger, Class<?> clazz, String message, Throwable t) {
        logger.error(text(clazz, message), t);
    }
}
