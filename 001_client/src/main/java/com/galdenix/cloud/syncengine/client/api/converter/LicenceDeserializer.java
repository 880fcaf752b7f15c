/*
 * Turns a licence response into a Licence model that holds only the response's status flag;
 * nothing from the data object is copied into it.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.cloud.syncengine.client.model.Licence;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;

import java.io.IOException;

public class LicenceDeserializer extends JsonDeserializer<Licence> {

    @Override
    public Licence deserialize(com.fasterxml.jackson.core.JsonParser jp, DeserializationContext ctxt) throws IOException, com.fasterxml.jackson.core.JsonProcessingException {

        JsonNode node = jp.getCodec().readTree(jp);

        Licence model = new Licence();
        // A status that is not a JSON boolean makes this cast throw ClassCastException.
        model.status = ((BooleanNode) node.get("status")).booleanValue();
        JsonNode data = node.get("data");

        return model;
    }
}
