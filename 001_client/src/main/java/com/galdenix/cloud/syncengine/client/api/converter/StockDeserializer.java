/*
 * Replaces local stock rows with the rows in a sync response, keyed by itemid, whid and pid. Each
 * incoming row is inserted into a fresh Stock dataset. The matching current row, if there is one,
 * is copied into a second Stock used as a backup. Matching keys are then deleted over JDBC, and
 * the new rows are saved. If that save fails, the backup rows are saved instead and the error is
 * rethrown. The latest updated_at is kept in a static timestamp for getTimestamp.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.bee.bl.Stock;
import com.galdenix.cloud.syncengine.client.model.StockResult;
import com.galdenix.cloud.syncengine.client.util.BHelp;
import com.galdenix.lib.data.BDM;
import com.borland.dx.dataset.DataRow;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.Locate;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringJoiner;

import org.openide.util.Exceptions;

public class StockDeserializer extends JsonDeserializer<StockResult> {

    private static final SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static Date parsedTimeStamp;
    private static Timestamp timestamp;

    @Override
    public StockResult deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {
        JsonNode node = jp.getCodec().readTree(jp);
        StockResult result = new StockResult();

        result.status = ((BooleanNode) node.get("status")).booleanValue();
        JsonNode stockList = node.get("data");

        // dbStock takes the incoming rows, and dbTemp the current rows copied as backup. ds is the
        // singleton's loaded data, which is searched for existing keys.
        Stock dbStock = new Stock();
        Stock dbTemp = new Stock();
        DataSet dsStock = dbStock.getDataSet();
        DataSet dsTemp = dbTemp.getDataSet();
        DataSet ds = Stock.getInstance().getDataSet();

        // This row holds only the three key columns and is reused for each lookup.
        DataRow lookup = new DataRow(ds, new String[]{"itemid", "whid", "pid"});
        DataRow drTemp = new DataRow(dsTemp);
        List<String> listItem = new ArrayList<>();
        List<String> listResult = new ArrayList<>();
        List<String> listParams = new ArrayList<>();
        
        // The running maximum starts over on each call.
        timestamp = null;

        for (JsonNode stock : stockList) {

            dsStock.insertRow(false);

            dsStock.setString("itemid", stock.get("itemid").textValue());
            dsStock.setLong("item_id", stock.get("item_id").longValue());
            dsStock.setString("whid", stock.get("whid").textValue());
            dsStock.setLong("wh_id", stock.get("wh_id").longValue());
            dsStock.setString("pid", stock.get("pid").textValue());

            // Nullable fields are left unset when their JSON value is null, so the new row keeps
            // that column's default.
            if (stock.get("lopempid").isNull() == false) {
                dsStock.setString("lopempid", stock.get("lopempid").textValue());
            }
            if (stock.get("opname_emp_id").isNull() == false) {
                dsStock.setLong("opname_emp_id", stock.get("opname_emp_id").longValue());
            }

            // Quantity and cost fields must arrive as JSON strings. A numeric node has no
            // textValue, and the BigDecimal constructor then throws.
            dsStock.setBigDecimal("qty", new BigDecimal(stock.get("qty").textValue()));
            dsStock.setBigDecimal("qtyx", new BigDecimal(stock.get("qtyx").textValue()));
            dsStock.setBigDecimal("qtypo", new BigDecimal(stock.get("qtypo").textValue()));
            if (stock.get("qtyxpo").isNull() == false) {
                dsStock.setBigDecimal("qtyxpo", new BigDecimal(stock.get("qtyxpo").textValue()));
            }
            dsStock.setBigDecimal("qtyso", new BigDecimal(stock.get("qtyso").textValue()));
            dsStock.setBigDecimal("qtyxso", new BigDecimal(stock.get("qtyxso").textValue()));

            dsStock.setBigDecimal("qtydefect", new BigDecimal(stock.get("qtydefect").textValue()));
            dsStock.setBigDecimal("qtyxdefect", new BigDecimal(stock.get("qtyxdefect").textValue()));

            if (stock.get("location").isNull() == false) {
                dsStock.setString("location", stock.get("location").textValue());
            }
            dsStock.setBigDecimal("qtymin", new BigDecimal(stock.get("qtymin").textValue()));
            dsStock.setBigDecimal("qtymax", new BigDecimal(stock.get("qtymax").textValue()));
            dsStock.setBigDecimal("qtyreorder", new BigDecimal(stock.get("qtyreorder").textValue()));
            dsStock.setBigDecimal("avgcost", new BigDecimal(stock.get("avgcost").textValue()));
            dsStock.setBigDecimal("subtotal", new BigDecimal(stock.get("subtotal").textValue()));

            setTimestamp(stock.get("updated_at").textValue());

            // Builds one "(?, ?, ?)" group per row. For example, two rows give "(?, ?, ?), (?, ?,
            // ?)" with six parameters, added in the order itemid, whid, pid.
            listItem.add(stock.get("itemid").textValue());
            listItem.add(stock.get("whid").textValue());
            listItem.add(stock.get("pid").textValue());

            StringJoiner itemJoiner = new StringJoiner(", ", "(", ")");
            for (String itemid : listItem) {
                itemJoiner.add("?");
                // A null key part is bound as an empty string.
                listParams.add(itemid != null ? itemid : "");
            }
           
            listResult.add(itemJoiner.toString());
            listItem.clear();

            lookup.setString("itemid", stock.get("itemid").textValue());
            lookup.setString("whid", stock.get("whid").textValue());
            lookup.setString("pid", stock.get("pid").textValue());
            DataRow drResult = new DataRow(ds);
            // A key found in the loaded singleton is copied into dbTemp; keys new to the table
            // have no backup row.
            if (ds.lookup(lookup, drResult, Locate.FIRST)) {
                drResult.copyTo(drTemp);
                dsTemp.addRow(drTemp);
            }
        }

        // With an empty data array, nothing is deleted, and the save below has no rows to write.
        if (!listResult.isEmpty()) {
            StringJoiner listJoiner = new StringJoiner(", ");

            for (String itemid : listResult) {
                listJoiner.add(itemid);
            }

            // The delete runs before the save so that old and new rows for one key never coexist.
            // An SQL failure is printed and rethrown, and the save does not run.
            try {
                Connection dbConnection = BDM.getDefault().getDatabase().getJdbcConnection();
                try (PreparedStatement statement = dbConnection.prepareStatement(
                        String.format("DELETE FROM stock WHERE (itemid, whid, pid) IN (%s)", listJoiner.toString()))) {
                    // JDBC parameters are 1-based, so parameter i+1 takes the i-th collected
                    // value.
                    for (int i = 0; i < listParams.size(); i++) {
                        statement.setString(i + 1, listParams.get(i));
                    }
                    statement.executeUpdate();
                }

            } catch (SQLException ex) {
                Exceptions.printStackTrace(ex);
                throw new IllegalArgumentException(ex);
            }
        }

        try {
            // Saves the inserted rows, then reloads the singleton so it reflects the table.
            dbStock.saveChanges();
            // db.Load() ini untuk refresh bl / beepos
            Stock.getInstance().Load();
            return result;
        } catch (Exception ex) {
            try {
                // On failure, the old rows deleted above are written back from the backup, and the
                // singleton is reloaded. A failure here is only printed.
                dbTemp.saveChanges();
                // db.Load() ini untuk refresh bl / beepos
                Stock.getInstance().Load();
            }catch (Exception ex1) {
                Exceptions.printStackTrace(ex1);
            }
                
            Exceptions.printStackTrace(ex);
            // The original save error is always rethrown, wrapped, even when the restore
            // succeeded.
            throw new IllegalArgumentException(ex);
        }
    }

    /**
     * Keeps the latest updated_at seen. For example, values of 10:00 then 09:00 leave 10:00. A
     * null or empty value resets the running maximum to null, and an unparsable one is printed and
     * ignored.
     */
    public static void setTimestamp(String tmpstmp) {
        if (tmpstmp != null && tmpstmp.length() > 0) {
            try {
                parsedTimeStamp = FORMATTER.parse(tmpstmp);
                if (timestamp == null) {
                    timestamp = new Timestamp(parsedTimeStamp.getTime());
                } else {
                    if (timestamp.before(parsedTimeStamp)) {
                        // The existing Timestamp object is changed in place, so a reference
                        // already returned by getTimestamp also changes.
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
