/*
 * Replaces detail text saying the database may already be in use with the localized
 * "ex.dbalreadyopen" message, then records the outcome in the base converter's map. Any other text
 * passes through unchanged with convert false.
 */
package com.galdenix.cloud.syncengine.client.exception.converter;

import com.galdenix.bee.bl.exception.converter.ErrorMessageConverter;
import com.galdenix.bee.bl.exception.converter.ErrorMessageConverterConstant;

import java.util.Map;

public class MigrateDBExceptionMessageConverter extends ErrorMessageConverter {

    @Override
    public void convert(String exdetail, Class clazz) {
        super.convert(exdetail, clazz);
        String key = null;
        String resultMessage = exdetail;
        String errorCode = null;
        boolean cryptic = true;
        String link = null;
        String guide = null;
        boolean covert = false;
        if (exdetail.indexOf("Database may be already in use") >= 0) {
            key = "ex.dbalreadyopen";
            // The resource text is passed through String.format with no arguments. cryptic stays
            // true even when the message is converted.
            resultMessage = String.format(getResourcesBL(null, key));
            covert = true;
        }

        Map<String, Object> map = getMap();
        map.put(ErrorMessageConverterConstant.ERRORCODE, errorCode);
        map.put(ErrorMessageConverterConstant.RESULTMESSAGE, resultMessage);
        map.put(ErrorMessageConverterConstant.CRYPTIC, cryptic);
        map.put(ErrorMessageConverterConstant.LINK, link);
        map.put(ErrorMessageConverterConstant.GUIDE, guide);
        map.put(ErrorMessageConverterConstant.CONVERT, covert);
    }

}
