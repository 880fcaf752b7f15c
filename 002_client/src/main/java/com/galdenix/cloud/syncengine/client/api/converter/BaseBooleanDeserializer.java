/*
 * Builds a BaseBooleanResult from a JSON object that holds a boolean status and a data value.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.cloud.syncengine.client.model.BaseBooleanResult;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;

import java.io.IOException;

public class BaseBooleanDeserializer extends JsonDeserializer<BaseBooleanResult> {

    @Override
    public BaseBooleanResult deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {
        JsonNode node = jp.getCodec().readTree(jp);
        BaseBooleanResult result = new BaseBooleanResult();
        // The cast requires status to be a JSON boolean, so any other node type throws
        // ClassCastException.
        result.status = ((BooleanNode) node.get("status")).booleanValue();
        // asBoolean is lenient: the text "true" or a nonzero number also gives true, and anything
        // else gives false.
        result.data = node.get("data").asBoolean();
        return result;
    }
    
}
