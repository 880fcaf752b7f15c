/*
 * Reads one page of a JSON stock response and replaces the matching rows of the local stock table
 * with the received rows. For each element of "data" it builds two things: a value tuple for the
 * insert, and an (item_id, wh_id, pid) key tuple for the delete. pid, location and qtydesc are
 * sent as bound parameters, and every other value is inlined through BHelp.QuoteSingle. The keyed
 * rows are then deleted and the new rows inserted in one transaction on the BDM connection,
 * committed only when both statements succeed. The page count and the newest lastupdate are kept
 * in static fields for getPageCount and getTimestamp.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.cloud.syncengine.client.model.StockResult_V2;
import com.galdenix.cloud.syncengine.client.util.BHelp;
import com.galdenix.lib.data.BDM;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import org.openide.util.Exceptions;

public class StockDeserializer_V2 extends JsonDeserializer<StockResult_V2> {
    /**
     * setTimestamp parses with this pattern; a string that does not fit logs a ParseException and
     * leaves timestamp as it was.
     */
    private final static SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Holds the value most recently parsed by setTimestamp.
     */
    private static java.util.Date parsedTimeStamp;
    /**
     * Latest lastupdate from the current call; it is reset to null at the start of deserialize, so
     * it stays null when "data" is empty.
     */
    private static java.sql.Timestamp timestamp;
    /**
     * total_page from the latest response, overwritten on each call.
     */
    private static int pagecount;

    public static int getPageCount() {
        return pagecount;
    }

    @Override
    public StockResult_V2 deserialize(JsonParser parser, DeserializationContext dc)
            throws IOException, JsonProcessingException {
        JsonNode node = parser.getCodec().readTree(parser);
        StockResult_V2 result = new StockResult_V2();
        // "status" must be a JSON boolean, or the cast throws ClassCastException.
        result.status = ((BooleanNode) node.get("status")).booleanValue();
        JsonNode stockList = node.get("data");
        pagecount = (int) node.get("total_page").longValue();
        
        timestamp = null;
        // Computed once per call, so every row of this page gets the same lastupdate value.
        String lastupdate = BHelp.getCurrentDateTime().toString();

        // Per-row scratch lists, joined into a tuple and then cleared at the end of each
        // iteration.
        List<String> listItem = new ArrayList<>();
        List<String> listPk = new ArrayList<>();
        
        List<String> pairItemStockList = new ArrayList<>();
        List<String> pairItemStockListPk = new ArrayList<>();
        
        // Values bound to the "?" marks, kept across all rows in the order the marks are appended.
        // With two rows, deleteParams is [pid1, pid2], and insertParams holds 2 or 3 values per
        // row, depending on location.
        List<String> insertParams = new ArrayList<>();
        List<String> deleteParams = new ArrayList<>();

        for (JsonNode stock : stockList) {
                            
            // Append order must match the INSERT column list: item_id, wh_id, pid, opname_emp_id
            // and so on, 27 values per row.
            listItem.add(BHelp.QuoteSingle(String.valueOf(stock.get("item_id").longValue())));
            listItem.add(BHelp.QuoteSingle(String.valueOf(stock.get("wh_id").longValue())));
            listItem.add("?");
            insertParams.add(stock.get("pid").textValue());
            
            listPk.add(BHelp.QuoteSingle(String.valueOf(stock.get("item_id").longValue())));
            listPk.add(BHelp.QuoteSingle(String.valueOf(stock.get("wh_id").longValue())));
            listPk.add("?");
            deleteParams.add(stock.get("pid").textValue());     
            
            // A JSON null becomes a quoted empty string, not SQL NULL. This field must be present,
            // since only opname_date, expdate and updated_at are checked for absence.
            if(!stock.get("opname_emp_id").isNull()){
                listItem.add(BHelp.QuoteSingle(String.valueOf(stock.get("opname_emp_id").longValue())));
            }else{
                listItem.add(BHelp.QuoteSingle(""));            
            }
            
            if(!stock.get("opname_usrid").isNull()){
                listItem.add(BHelp.QuoteSingle(String.valueOf(stock.get("opname_usrid").longValue())));
            }else{
                listItem.add(BHelp.QuoteSingle(""));            
            }

            String opname_date = "";
            if((stock.get("opname_date") != null) && (!stock.get("opname_date").isNull()) ){
                // An absent field, a null field or a null result from BHelp.getDateWithoutTimeZone
                // all leave the empty string.
                java.sql.Date date = BHelp.getDateWithoutTimeZone(stock.get("opname_date").textValue());
                if(date!=null){
                    opname_date = String.valueOf(date);
                }
            }
            listItem.add(BHelp.QuoteSingle(opname_date));

            String expdate = "";
            if((stock.get("expdate") != null) && (!stock.get("expdate").isNull()) ){
                java.sql.Date date = BHelp.getDateWithoutTimeZone(stock.get("expdate").textValue());
                if(date!=null){
                    expdate = String.valueOf(date);
                }
            }
            listItem.add(BHelp.QuoteSingle(expdate));

            // decimalValue keeps the JSON number as a BigDecimal, so its digits are written as
            // received.
            listItem.add(BHelp.QuoteSingle(String.valueOf(stock.get("qty").decimalValue())));
            listItem.add(BHelp.QuoteSingle(String.valueOf(stock.get("qtyx").decimalValue())));
            listItem.add(BHelp.QuoteSingle(String.valueOf(stock.get("qtypo").decimalValue())));
            
            if(!stock.get("qtyxpo").isNull()){
                listItem.add(BHelp.QuoteSingle(String.valueOf(stock.get("qtyxpo").decimalValue())));
            }else{
                listItem.add(BHelp.QuoteSingle(""));            
            }
            
            listItem.add(BHelp.QuoteSingle(String.valueOf(stock.get("qtyso").decimalValue())));
            listItem.add(BHelp.QuoteSingle(String.valueOf(stock.get("qtyxso").decimalValue())));
            listItem.add(BHelp.QuoteSingle(String.valueOf(stock.get("qtydefect").decimalValue())));
            listItem.add(BHelp.QuoteSingle(String.valueOf(stock.get("qtyxdefect").decimalValue())));
            
            // location is bound only when non-null, so that row contributes one fewer insert
            // parameter.
            if(!stock.get("location").isNull()){
                listItem.add("?");
                insertParams.add(stock.get("location").textValue());
            }else{
                listItem.add(BHelp.QuoteSingle(""));            
            }
                
            listItem.add(BHelp.QuoteSingle(String.valueOf(stock.get("qtymin").decimalValue())));
            listItem.add(BHelp.QuoteSingle(String.valueOf(stock.get("qtymax").decimalValue())));
            listItem.add(BHelp.QuoteSingle(String.valueOf(stock.get("qtyreorder").decimalValue())));
            listItem.add(BHelp.QuoteSingle(String.valueOf(stock.get("avgcost").decimalValue())));
            listItem.add(BHelp.QuoteSingle(String.valueOf(stock.get("totcost").decimalValue())));
            
            if(!stock.get("active").isNull()){
                listItem.add(BHelp.QuoteSingle(String.valueOf(stock.get("active").booleanValue())));
            }else{
                listItem.add(BHelp.QuoteSingle("")); 
            }           
            
            listItem.add(BHelp.QuoteSingle(String.valueOf(stock.get("subtotal").decimalValue())));
            listItem.add(BHelp.QuoteSingle(String.valueOf(stock.get("_xt").booleanValue())));
            listItem.add("?");
            insertParams.add(stock.get("qtydesc").textValue());

            String updated_at = "";
            if((stock.get("updated_at") != null) && (!stock.get("updated_at").isNull()) ){
                // The value is converted by BHelp.getTimestampLocalTimeZone; Timestamp.toString
                // gives the form yyyy-mm-dd hh:mm:ss.fffffffff.
                java.sql.Timestamp ts = BHelp.getTimestampLocalTimeZone(stock.get("updated_at").textValue());
                if(ts!=null){
                    updated_at = new Timestamp(ts.getTime()).toString();
                }
            }

            listItem.add(BHelp.QuoteSingle(updated_at));
            listItem.add(BHelp.QuoteSingle(lastupdate));
     
            // Called once per row with the same value; only the first call of this deserialize
            // creates timestamp.
            setTimestamp(lastupdate);

            // Produces "(v1, v2, ..., v27)", one tuple of the VALUES clause.
            StringJoiner itemJoiner  = new StringJoiner(", ", "(", ")");
            listItem.stream().forEach((itemid)->{
                itemJoiner.add(itemid); 
            });

            pairItemStockList.add(itemJoiner.toString());
            listItem.clear();
            
            // buat pk string
            
            StringJoiner itemJoinerPk  = new StringJoiner(", ", "(", ")");
            listPk.stream().forEach((itemid)->{
                itemJoinerPk.add(itemid); 
            });
            
            pairItemStockListPk.add(itemJoinerPk.toString());
            listPk.clear();
        }

        // An empty "data" never touches the database; the result still carries status.
        if(!pairItemStockList.isEmpty()){
        	
            // Key tuples are joined as "(a, b, ?), (c, d, ?)", and deleteParams fills the marks in
            // the same row order.
            StringJoiner keyJoiner  = new StringJoiner(", ");
            pairItemStockListPk.forEach((pair)->{
                keyJoiner.add(pair); 
            });  
                       
            java.sql.Connection txConnection = null;
            // Remembers the connection's original auto-commit setting so the finally block can
            // restore it.
            boolean txAutoCommit = true;
            boolean committed = false;
            try {
                try {
                    java.sql.Connection dbConnection = BDM.getDefault().getDatabase().getJdbcConnection();
                    txAutoCommit = dbConnection.getAutoCommit();
                    // Auto-commit is turned off so the delete and the insert commit or roll back
                    // together.
                    dbConnection.setAutoCommit(false);
                    txConnection = dbConnection;
                    try (java.sql.PreparedStatement statement = dbConnection.prepareStatement(
                            String.format("DELETE FROM stock WHERE (item_id, wh_id, pid) IN (%s);", keyJoiner.toString()))) {
                        for (int i = 0; i < deleteParams.size(); i++) {
                            statement.setString(i + 1, deleteParams.get(i));
                        }
                        statement.executeUpdate();
                    }
                } catch (SQLException ex) {
                    // The SQLException is rethrown unchecked; the finally block still rolls back.
                    throw new IllegalArgumentException(ex);
                }
            
                // add data
                StringJoiner keyJoiner2  = new StringJoiner(", ");
                pairItemStockList.forEach((pair)->{
                    keyJoiner2.add(pair);
                });  
            
                try {
                    // The same connection is reused so the insert runs in the delete's
                    // transaction.
                    java.sql.Connection dbConnection = txConnection;
                    try (java.sql.PreparedStatement statement = dbConnection.prepareStatement(String.format("INSERT INTO stock (item_id, wh_id, pid, opname_emp_id, "
                            + "opname_usr_id, opname_date, expdate, qty, qtyx, qtypo, qtyxpo, qtyso,"
                            + " qtyxso, qtydefect, qtyxdefect, location, qtymin, qtymax, qtyreorder, avgcost,"
                            + " totcost, active, subtotal, _xt, qtydesc, updated_at, lastupdate) VALUES %s;", keyJoiner2.toString()))) {
                        for (int i = 0; i < insertParams.size(); i++) {
                            statement.setString(i + 1, insertParams.get(i));
                        }
                        statement.executeUpdate();
                    }
                    dbConnection.commit();
                    // Set only after commit succeeds, so the finally block skips the rollback.
                    committed = true;
                } catch (SQLException ex) {
                    throw new IllegalArgumentException(ex);
                }           
            } finally {
                // This is null when getting the connection or switching auto-commit failed,
                // leaving nothing to undo.
                if (txConnection != null) {
                    try {
                        if (!committed) {
                            txConnection.rollback();
                        }
                        txConnection.setAutoCommit(txAutoCommit);
                    } catch (SQLException ex) {
                        // Failures here are only logged; any exception from the try block still
                        // propagates.
                        Exceptions.printStackTrace(ex);
                    }
                }
            }
        }

        return result;
    }    
    
    private static void setTimestamp(String tmpstmp){
        // A null or empty string clears the held timestamp.
        if(tmpstmp == null || tmpstmp.length()<=0){
            timestamp=null;
            return;
        }
        try {
            parsedTimeStamp = FORMATTER.parse(tmpstmp);
            // Keeps the latest value: if timestamp holds 10:00, parsing 09:00 leaves it unchanged,
            // while 11:00 moves it forward in place.
            if(timestamp==null){timestamp = new java.sql.Timestamp(parsedTimeStamp.getTime());}
            else if(timestamp.before(parsedTimeStamp)){timestamp.setTime(parsedTimeStamp.getTime());}
        } catch (ParseException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
    
    public static java.sql.Timestamp getTimestamp(){
        return timestamp;
    }    
}
