/*
 * Turns connection-failure error text into one localized internet-connection message and records
 * the outcome in the map the base converter supplies. Detail text that matches none of the markers
 * passes through unchanged with convert false.
 */
package com.galdenix.cloud.syncengine.client.exception.converter;

import com.galdenix.bee.bl.exception.converter.ErrorMessageConverter;
import com.galdenix.bee.bl.exception.converter.ErrorMessageConverterConstant;

import java.util.Map;

public class ConnectionExceptionMessageConverter extends ErrorMessageConverter {

    @Override
    public void convert(String exdetail, Class clazz) {
        super.convert(exdetail, clazz);
        String resultMessage = exdetail;
        String errorCode = null;
        boolean cryptic = true;
        String link = null;
        String guide = null;
        boolean convert = false;
        // These are plain case-sensitive substring checks, and any one marker, including the two
        // host names, selects the message. The last marker, "timeout", already covers any text
        // containing it, such as "connect timeout".
        if (exdetail.contains("read time out")
            || exdetail.contains("sync-host-one.example")
            || exdetail.contains("socket time out")
            || exdetail.contains("SocketTimeoutException")
            || exdetail.contains("UnknownHostException")
            || exdetail.contains("Network is unreachable")
            || exdetail.contains("sync-host-two.example")
            || exdetail.contains("No route to host: connect")
            || exdetail.contains("connect timed out")
            || exdetail.contains("timeout")) {
            String key = "ex.conn.inet";
            resultMessage = String.format(getResourcesBL(null, key));
            convert = true;
            // Among the converters shown, only this one clears cryptic.
            cryptic = false;
        }

        // The same six keys are written whether or not a match was found. A non-matching pass
        // records the raw text, no error code, link or guide, and convert false.
        Map<String, Object> map = getMap();
        map.put(ErrorMessageConverterConstant.ERRORCODE, errorCode);
        map.put(ErrorMessageConverterConstant.RESULTMESSAGE, resultMessage);
        map.put(ErrorMessageConverterConstant.CRYPTIC, cryptic);
        map.put(ErrorMessageConverterConstant.LINK, link);
        map.put(ErrorMessageConverterConstant.GUIDE, guide);
        map.put(ErrorMessageConverterConstant.CONVERT, convert);
    }

}
