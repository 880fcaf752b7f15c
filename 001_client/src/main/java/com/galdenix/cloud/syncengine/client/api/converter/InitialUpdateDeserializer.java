/*
 * Reads the boolean status of the response into an InitialUpdateResult and clears the static
 * timestamp for each response. The data node is not written anywhere. Callers then feed
 * "yyyy-MM-dd HH:mm:ss" strings to setTimestamp, which keeps the latest one, and read the result
 * through getTimestamp.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.cloud.syncengine.client.model.InitialUpdateResult;
import com.borland.dx.dataset.DataSet;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.openide.util.Exceptions;

public class InitialUpdateDeserializer extends JsonDeserializer<InitialUpdateResult> {
    
    private final DateFormat formatter = new SimpleDateFormat("yyyy-mm-dd");

	private static final SimpleDateFormat FORMATTER = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private static Date parsedTimeStamp;

	private static Timestamp timestamp;

	@Override
	public InitialUpdateResult deserialize(JsonParser parser,
			DeserializationContext ctxt) throws IOException,
			JsonProcessingException {

		JsonNode node = parser.getCodec().readTree(parser);
        InitialUpdateResult result = new InitialUpdateResult();
        result.status = ((BooleanNode) node.get("status")).booleanValue();
        
        JsonNode data = node.get("data");
        
		
		ArrayList<DataSet> dsList = new ArrayList<DataSet>();

		timestamp = null;
        
		return result;
	}

	/**
	 * A null or empty string clears the timestamp. A string that fails to parse is printed through
	 * Exceptions and leaves the value unchanged. Otherwise the first value sets the timestamp, and
	 * later values replace it only if they are later.
	 */
	public static void setTimestamp(String tmpstmp) {
		if (tmpstmp != null && tmpstmp.length() > 0) {
			try {
				parsedTimeStamp = FORMATTER.parse(tmpstmp);
				if (timestamp == null) {
					timestamp = new Timestamp(parsedTimeStamp.getTime());
				} else {
					if (timestamp.before(parsedTimeStamp)) {
						// The existing Timestamp object is moved forward in place, so a reference
						// obtained earlier from getTimestamp also shows the new time.
						timestamp.setTime(parsedTimeStamp.getTime());
					}
				}
			} catch (ParseException ex) {
				Exceptions.printStackTrace(ex);
			}
		} else {
			timestamp = null;
		}
	}

	public static Timestamp getTimestamp() {
		return timestamp;
	}

}
