// Stand-in for the host POS program's chained error message converter (com.galdenix.bee.bl.exception.converter.ErrorMessageConverterClient).
package com.galdenix.bee.bl.exception.converter;

import java.util.ArrayList;
import java.util.List;

/**
 * A converter made of other converters. setChain registers them through setErrorMessageConverter;
 * convert runs them in that order and keeps the result of the first that converts the detail
 * (the last one's result when none does).
 */
public abstract class ErrorMessageConverterClient extends ErrorMessageConverter {

    private final List<ErrorMessageConverter> chain = new ArrayList<>();

    public abstract void setChain();

    public void setErrorMessageConverter(ErrorMessageConverter converter) {
        chain.add(converter);
    }

    @Override
    public void convert(String exdetail, Class clazz) {
        super.convert(exdetail, clazz);
        if (chain.isEmpty()) {
            setChain();
        }
        for (ErrorMessageConverter converter : chain) {
            converter.convert(exdetail, clazz);
            getMap().clear();
            getMap().putAll(converter.getMap());
            if (converter.isConvert()) {
                break;
            }
        }
    }
}
