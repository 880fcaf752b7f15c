/*
 * Reads only the boolean status of the response into an InitialResult. The data node is read, but
 * nothing is written to any dataset. The cast at the status line throws a ClassCastException if
 * status is not a JSON boolean.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.cloud.syncengine.client.model.InitialResult;
import com.borland.dx.dataset.DataSet;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;

import java.io.IOException;
import java.util.ArrayList;

public class InitialDeserializer extends JsonDeserializer<InitialResult> {

	@Override
	public InitialResult deserialize(JsonParser parser,
			DeserializationContext ctxt) throws IOException,
			JsonProcessingException {

		JsonNode node = parser.getCodec().readTree(parser);
        InitialResult result = new InitialResult();
        result.status = ((BooleanNode) node.get("status")).booleanValue();
        
        JsonNode data = node.get("data");
        
		
		ArrayList<DataSet> dsList = new ArrayList<DataSet>();

		return result;
	}
	
}
