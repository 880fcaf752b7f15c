/*
 * Writes one cloud price response into the local prc table with a single multi-row REPLACE
 * statement and records the newest updated_at among the rows. Each price object is flattened into
 * sixteen string values in the statement's column order, with one group of sixteen placeholders
 * per object. All groups are then bound by position on one JDBC statement. The timestamp is static
 * and reset at the start of each deserialize, so getTimestamp reports only the last response.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.cloud.syncengine.client.model.PriceResult;
import com.galdenix.cloud.syncengine.client.util.BHelp;
import com.galdenix.lib.data.BDM;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringJoiner;

import org.openide.util.Exceptions;

public class PriceDeserializer extends JsonDeserializer<PriceResult> {

    /**
     * Parses pricedate, which arrives without a time part.
     */
    private final DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    
    /**
     * Parses updated_at for setTimestamp; being static, it is shared by every instance.
     */
    private static final SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static Date parsedTimeStamp;
    private static Timestamp timestamp;
    
    public PriceDeserializer() {
        super(); 
    }

    @Override
    public PriceResult deserialize(final JsonParser parser, final DeserializationContext ctxt) throws IOException, JsonProcessingException {
        final JsonNode node = parser.getCodec().readTree(parser);
        final PriceResult result = new PriceResult();
        result.status = ((BooleanNode) node.get("status")).booleanValue();
        
        JsonNode priceList = node.get("data");
        
        List<String> listItem = new ArrayList<>();
        List<String> pairItemPriceList = new ArrayList<>();
        List<String> params = new ArrayList<>();
        
        timestamp = null;
        
         // The order of these adds must match the column list of the REPLACE statement, because
         // parameters are bound by position.
         for (JsonNode price : priceList) {
             listItem.add(price.get("itemid").textValue());
             listItem.add(price.get("prclvlid").textValue());
             listItem.add(price.get("crcid").textValue());
             listItem.add(String.valueOf(price.get("item_id").longValue()));
             listItem.add(String.valueOf(price.get("pricelvl_id").longValue()));
             listItem.add(String.valueOf(price.get("crc_id").longValue()));
             listItem.add(price.get("usr_id").textValue());
             listItem.add(price.get("disc1exp").textValue());
             listItem.add(price.get("price1").textValue());
             listItem.add(price.get("disc2exp").textValue());
             listItem.add(price.get("price2").textValue());
             listItem.add(price.get("disc3exp").textValue());
             listItem.add(price.get("price3").textValue());

             // A JSON null pricedate is bound as an empty string; a date is rewritten through
             // java.sql.Date, whose toString gives yyyy-mm-dd.
             if(!price.get("pricedate").isNull()) {
                 try {
                     listItem.add(String.valueOf(new java.sql.Date(formatter.parse(price.get("pricedate").textValue()).getTime())));
                 } catch (ParseException ex) {
                     Exceptions.printStackTrace(ex);
                 }
             }
             else
                 listItem.add("");
             
             listItem.add(price.get("lastpurcprice").textValue());
             listItem.add(price.get("lastavgcost").textValue());
             
             setTimestamp(price.get("updated_at").textValue());
             
             // For example, one price gives a group of sixteen question marks in parentheses, and
             // two prices give two such groups joined by a comma.
             StringJoiner itemJoiner = new StringJoiner(", ", "(", ")");
             listItem.stream().forEach((itemid) -> {
                 itemJoiner.add("?");
             });

             pairItemPriceList.add(itemJoiner.toString());
             params.addAll(listItem);

             // listItem is reused for the next object, so it is emptied once its values have moved
             // to params.
             listItem.clear(); 
         }
         
        // An empty data array issues no statement.
        if(!pairItemPriceList.isEmpty()) {
            StringJoiner keyJoiner = new StringJoiner(", ");
            pairItemPriceList.forEach((pair) -> {
                keyJoiner.add(pair);
            });
            
            try {
                Connection dbConnection = BDM.getDefault().getDatabase().getJdbcConnection();
                // REPLACE INTO replaces a row that clashes on a unique key instead of failing, so
                // resent prices overwrite the local ones.
                PreparedStatement statement = dbConnection.prepareStatement(String.format("REPLACE INTO prc (itemid, prclvlid, crcid, item_id, pricelvl_id, crc_id, usrid, disc1exp, price1, disc2exp, price2, disc3exp, price3, pricedate, lastpurcprice, lastavgcost) VALUES (%s)", keyJoiner.toString()));
                for (int i = 0; i < params.size(); i++) {
                    // Every value is bound as a string, numeric ids included, with index i + 1
                    // because JDBC parameters start at 1.
                    statement.setString(i + 1, params.get(i));
                }
                statement.executeUpdate();

            } catch (SQLException ex) {
                // SQL failures surface as IllegalArgumentException.
                throw new IllegalArgumentException(ex);
            }
        }
        
        return result;
    }
    
    /**
     * Keeps the later of the stored timestamp and tmpstmp, updating the stored Timestamp in place.
     * Null or empty input clears it to null, and an unparseable value is logged and ignored.
     */
    public static void setTimestamp(String tmpstmp) {
        if(tmpstmp != null && tmpstmp.length() > 0) {
            try {
                parsedTimeStamp = FORMATTER.parse(tmpstmp);

                if (timestamp == null) { 
                    timestamp = new Timestamp(parsedTimeStamp.getTime());
                } else {
                    if (timestamp.before(parsedTimeStamp)) {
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
