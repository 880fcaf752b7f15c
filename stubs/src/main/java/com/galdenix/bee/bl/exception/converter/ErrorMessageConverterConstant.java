// Stand-in for the host POS program's converter result keys (com.galdenix.bee.bl.exception.converter.ErrorMessageConverterConstant).
package com.galdenix.bee.bl.exception.converter;

/**
 * Keys of the result map an ErrorMessageConverter fills.
 */
public final class ErrorMessageConverterConstant {

    /** Boolean: the detail was recognised and RESULTMESSAGE replaced. */
    public static final String CONVERT = "convert";
    /** Boolean: the message is technical text the user may not understand. */
    public static final String CRYPTIC = "cryptic";
    public static final String ERRORCODE = "errorcode";
    public static final String GUIDE = "guide";
    public static final String LINK = "link";
    /** String: the message to show. */
    public static final String RESULTMESSAGE = "resultmessage";

    private ErrorMessageConverterConstant() {
    }
}
