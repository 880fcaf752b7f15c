// Stand-in for the host POS program's exception factory (com.galdenix.bee.bl.exception.BeeposExceptionHandler).
package com.galdenix.bee.bl.exception;

import com.galdenix.bee.bl.exception.converter.ErrorMessageConverter;

/**
 * Builds the exceptions the program shows to the user.
 */
public class BeeposExceptionHandler {

    public static Exception getException(String message) {
        return new Exception(message);
    }

    public static Exception getException(String message, Throwable cause) {
        return new Exception(message, cause);
    }

    /**
     * Runs a new instance of converterClass on the detail of ex (its message, else its
     * toString), with callerClass as the class whose resources the converter may use, and returns
     * an exception carrying the converted message, with ex as its cause.
     */
    public static Exception getException(Throwable ex, Class<? extends ErrorMessageConverter> converterClass,
            Class<?> callerClass) {
        String detail = ex.getMessage() != null ? ex.getMessage() : ex.toString();
        ErrorMessageConverter converter;
        try {
            converter = converterClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Converter " + converterClass.getName() + " tidak dapat dibuat", e);
        }
        converter.convert(detail, callerClass);
        String message = converter.getResultMessage();
        return new Exception(message != null ? message : detail, ex);
    }
}
