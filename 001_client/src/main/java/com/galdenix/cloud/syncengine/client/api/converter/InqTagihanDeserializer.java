/*
 * Turns a bill inquiry response into an InqTagihanResult that carries only the boolean status. The
 * data node is read but not copied into the result. The map field is not touched by deserialize.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.cloud.syncengine.client.model.InqTagihanResult;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class InqTagihanDeserializer extends JsonDeserializer<InqTagihanResult>{
	
	Map<String, String> map = new HashMap<String, String>();

	@Override
	public InqTagihanResult deserialize(JsonParser parser,
			DeserializationContext dc) throws IOException,
			JsonProcessingException {
        JsonNode node = parser.getCodec().readTree(parser);
        InqTagihanResult result = new InqTagihanResult();

        // The cast requires status to be a JSON boolean node; a number or string there throws a
        // ClassCastException instead of being converted.
        result.status = ((BooleanNode) node.get("status")).booleanValue();
        
        JsonNode data = node.get("data");
        
		
		return result;
	}

}
