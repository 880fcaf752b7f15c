/*
 * Reads a business-partner response into a BpGetResult, taking only the boolean status. The data
 * node is fetched, but nothing from it reaches the result.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.cloud.syncengine.client.model.BpGetResult;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class BpDeserializer extends JsonDeserializer<BpGetResult> {
    private final DateFormat formatter = new SimpleDateFormat("yyyy-mm-dd");

    @Override
    public BpGetResult deserialize(JsonParser parser, DeserializationContext dc) throws IOException, JsonProcessingException {
        JsonNode node = parser.getCodec().readTree(parser);
        BpGetResult result = new BpGetResult();

        // If status is not a JSON boolean the cast throws; if it is absent, booleanValue is called
        // on null.
        result.status = ((BooleanNode) node.get("status")).booleanValue();
        node.get("data");

        new ArrayList<>();

        return result;
    }
}
