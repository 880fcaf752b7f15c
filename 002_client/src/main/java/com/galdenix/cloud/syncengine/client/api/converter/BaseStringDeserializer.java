/*
 * Builds a BaseStringResult from a JSON object that holds a boolean status and a data value read
 * as text.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.cloud.syncengine.client.model.BaseStringResult;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;

import java.io.IOException;

public class BaseStringDeserializer extends JsonDeserializer<BaseStringResult> {

    @Override
    public BaseStringResult deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {
        JsonNode node = jp.getCodec().readTree(jp);
        BaseStringResult result = new BaseStringResult();
        // This fails with ClassCastException unless status is a JSON boolean.
        result.status = ((BooleanNode) node.get("status")).booleanValue();
        // asText also renders numbers and booleans as text, so a data value of 5 becomes "5",
        // while a missing data key throws NullPointerException.
        result.data = node.get("data").asText();
        return result;
    }
    
}
