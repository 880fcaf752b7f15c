/*
 * Upserts one page of cloud prices into the shared Prc dataset, keyed by item_id, pricelvl_id and
 * crc_id, saves the page and records the newest updated_at. For an initial download, callers run
 * setInitialDownload(true) and then init. init loads the table once and fills mapKey with every
 * existing key, so pages can insert unseen keys without a dataset locate. reset clears that state,
 * and outside it every row is looked up with locate. The page count and timestamp are static and
 * reflect the last page deserialized.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.beepos.bl.Prc;
import com.galdenix.cloud.syncengine.client.model.PriceResult_V2;
import com.galdenix.cloud.syncengine.client.util.BHelp;
import com.galdenix.cloud.syncengine.client.util.DeserializerUtil;
import com.borland.dx.dataset.DataRow;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.Locate;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.openide.util.Exceptions;

public class PriceDeserializer_V2 extends JsonDeserializer<PriceResult_V2> {

    private static Timestamp timestamp;
    private static int pagecount;
    private static boolean isInitialDownload = false;
    /**
     * True only between an init run with isInitialDownload set and the next reset or init.
     */
    private static boolean useMap = false;

    /**
     * Keys have the form item_id|pricelvl_id|crc_id; for example, item 12, level 3 and currency 1
     * give 12|3|1. Only whether a key is present is used.
     */
    private static Map<String, Boolean> mapKey = new HashMap<>();

    public PriceDeserializer_V2() {
        super();
    }

    /**
     * Must run after setInitialDownload and before the pages are deserialized, because useMap is
     * fixed here and the map is rebuilt from a fresh Load of Prc.
     */
    public static void init() throws Exception {
        useMap = false;

        if(isInitialDownload)
            useMap = true;

        // The map is emptied even when useMap is false, so no keys remain from an earlier
        // download.
        mapKey.clear();

        if(useMap) {
            Prc db = Prc.getInstance();
            db.Load();

            DataSet ds = db.getDataSet();
            int count = ds.getRowCount();

            for(int i = 0; i < count; i++) {
                ds.goToRow(i);

                String item_id = String.valueOf(ds.getLong("item_id"));
                String pricelvl_id = String.valueOf(ds.getLong("pricelvl_id"));
                String crc_id = String.valueOf(ds.getLong("crc_id"));

                String key = item_id + "|" + pricelvl_id + "|" + crc_id;
                mapKey.put(key, true);
            }
        }
    }

    public static void reset() {
        isInitialDownload = false;
        useMap = false;
        mapKey.clear();
    }

    public static void setInitialDownload(boolean isInitialDownload) {
        PriceDeserializer_V2.isInitialDownload = isInitialDownload;
    }

    public static int getPageCount() {
        return pagecount;
    }

    @Override
    public PriceResult_V2 deserialize(final JsonParser parser, final DeserializationContext dc) throws IOException, JsonProcessingException {
        final JsonNode node = parser.getCodec().readTree(parser);
        final PriceResult_V2 result = new PriceResult_V2();
        // Unlike a cast, booleanValue yields false for a status that is not a JSON boolean.
        result.status = node.get("status").booleanValue();
        
        JsonNode priceList = node.get("data");
        pagecount = (int)node.get("total_page").longValue();
        timestamp = null;

        Prc dbPrc = Prc.getInstance();
        // The dataset is used as it stands; only init loads it in this class.
        DataSet dsPrc = dbPrc.getDataSet();

        for (final JsonNode price : priceList) {
            // With the map in use, a key missing from it is absent from the dataset, so locate is
            // skipped and a row is inserted directly.
            boolean isCheckKeyOnDataSet = true;
            String key = null;
            if(useMap) {
                String item_id = String.valueOf(price.get("item_id").longValue());
                String pricelvl_id = String.valueOf(price.get("pricelvl_id").longValue());
                String crc_id = String.valueOf(price.get("crc_id").longValue());

                key = item_id + "|" + pricelvl_id + "|" + crc_id;

                if(!mapKey.containsKey(key))
                    isCheckKeyOnDataSet = false;
            }

            DataRow lookupRow = new DataRow(dsPrc, new String[]{"item_id", "pricelvl_id", "crc_id"});
            lookupRow.setLong("item_id", price.get("item_id").longValue());
            lookupRow.setLong("pricelvl_id", price.get("pricelvl_id").longValue());
            lookupRow.setLong("crc_id", price.get("crc_id").longValue());

            // locate runs only when the key may exist; when it succeeds, the cursor rests on the
            // existing row, which the setters below overwrite.
            if(!isCheckKeyOnDataSet || !dsPrc.locate(lookupRow, Locate.FIRST)) {
                dsPrc.insertRow(false);

                dsPrc.setLong("item_id", price.get("item_id").longValue());
                dsPrc.setLong("pricelvl_id", price.get("pricelvl_id").longValue());
                dsPrc.setLong("crc_id", price.get("crc_id").longValue());

                // Recording the key makes a repeat of it on this or a later page locate and update
                // the row instead of inserting a second one.
                if(useMap)
                    mapKey.put(key, true);
            }

            dsPrc.setString("discexp1", price.get("discexp1").textValue());
            // BigDecimal.valueOf goes through Double.toString, so a price of 1500.5 is stored as
            // 1500.5 rather than as its exact binary value.
            dsPrc.setBigDecimal("price1", BigDecimal.valueOf(price.get("price1").doubleValue()));
            dsPrc.setString("discexp2", price.get("discexp2").textValue());
            dsPrc.setBigDecimal("price2", BigDecimal.valueOf(price.get("price2").doubleValue()));
            dsPrc.setString("discexp3", price.get("discexp3").textValue());
            dsPrc.setBigDecimal("price3", BigDecimal.valueOf(price.get("price3").doubleValue()));

            // A JSON null pricedate clears the column instead of keeping an older date.
            if(!price.get("pricedate").isNull())
                dsPrc.setDate("pricedate", BHelp.getDateWithoutTimeZone(price.get("pricedate").textValue()));
            else
                dsPrc.setAssignedNull("pricedate");

            dsPrc.setBigDecimal("lastpurcprice", BigDecimal.valueOf(price.get("lastpurcprice").doubleValue()));
            dsPrc.setBigDecimal("lastavgcost", BigDecimal.valueOf(price.get("lastavgcost").doubleValue()));

            DeserializerUtil.setUpdated(dsPrc, price);

            timestamp = BHelp.setTimeStamp(price.get("updated_at").textValue(), timestamp);
         }
         
        try {
            // One save per page covers all inserted and updated rows; a failure is logged and
            // rethrown as IllegalArgumentException.
            dbPrc.saveChanges();
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
            throw new IllegalArgumentException(ex);
        }

        return result;
    }
    
    public static void setTimestamp(String tmpstmp) {
        timestamp = BHelp.setTimeStamp(tmpstmp, timestamp);
    }

    public static Timestamp getTimestamp() {
        return timestamp;
    }
}
