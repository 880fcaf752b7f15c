// Stand-in for the host POS program's error message converter base (com.galdenix.bee.bl.exception.converter.ErrorMessageConverter).
package com.galdenix.bee.bl.exception.converter;

import com.galdenix.lib.i18n.LocaleInstance;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns an exception's detail text into a message for the user. Subclasses override convert,
 * call super.convert first and then fill getMap() with the ErrorMessageConverterConstant keys.
 */
public class ErrorMessageConverter {

    private final Map<String, Object> map = new HashMap<>();

    public Map<String, Object> getMap() {
        return map;
    }

    /**
     * Starts a new conversion: the detail itself, not converted and cryptic.
     */
    public void convert(String exdetail, Class clazz) {
        map.clear();
        map.put(ErrorMessageConverterConstant.RESULTMESSAGE, exdetail);
        map.put(ErrorMessageConverterConstant.CRYPTIC, true);
        map.put(ErrorMessageConverterConstant.CONVERT, false);
    }

    public boolean isConvert() {
        return Boolean.TRUE.equals(map.get(ErrorMessageConverterConstant.CONVERT));
    }

    public String getResultMessage() {
        Object message = map.get(ErrorMessageConverterConstant.RESULTMESSAGE);
        return message == null ? null : message.toString();
    }

    /**
     * The business-layer text for key from the resources of clazz, else from those of this
     * converter's class; the key itself when neither has it.
     */
    public String getResourcesBL(Class clazz, String key) {
        LocaleInstance locale = LocaleInstance.getInstance();
        String text = clazz != null ? locale.getMessageBL(clazz, key) : key;
        return key.equals(text) ? locale.getMessageBL(getClass(), key) : text;
    }
}
