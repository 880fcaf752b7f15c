/*
 * Upserts package-assortment headers from the "data" array into the PkgAssort dataset by id, saves
 * the dataset, and records the latest updated_at seen, for use by later syncs. Each element
 * updates the row found by id or inserts a new one, and then its other columns are overwritten
 * from the payload, with JSON nulls in the audit columns stored as assigned nulls. The tracked
 * time lives in static fields shared by every instance and call and is read back through
 * getTimestamp.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.beepos.bl.PkgAssort;
import com.galdenix.cloud.syncengine.client.model.PkgAssortResult;
import com.galdenix.lib.data.BDM;
import com.borland.dx.dataset.DataSet;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.openide.util.Exceptions;

/**
 * Class ini di peruntukkan untuk proses deserialize data json ke instance
 * PkgAssortResult
 *
 */
public class PkgAssortDeserializer extends JsonDeserializer<PkgAssortResult> {

    /**
     * The audit columns and the tracked sync time are both parsed with this one yyyy-MM-dd
     * HH:mm:ss pattern.
     */
    private static final SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * parsedTimeStamp is only scratch for the latest parse; timestamp holds the running maximum.
     */
    private static Date parsedTimeStamp;
    private static Timestamp timestamp;

    @Override
    public PkgAssortResult deserialize(JsonParser jp, DeserializationContext dc)
            throws IOException, JsonProcessingException {
        /**
         * get instace model pkgassort
         *
         */
        PkgAssort dbPkgAssort = PkgAssort.getInstance();

        /**
         * get dataset dari model instance pkgassort untuk parsing dari cloud
         *
         */
        DataSet dsPkgAssort = dbPkgAssort.getDataSet();

        /**
         * get node pkgassort dari cloud
         *
         */
        JsonNode node = jp.getCodec().readTree(jp);

        PkgAssortResult result = new PkgAssortResult();
        JsonNode data = node.get("data");
        ArrayList<DataSet> dsList = new ArrayList<>();
        result.status = ((BooleanNode) node.get("status")).booleanValue();
        for (JsonNode pkgAssort : data) {
            Long id = pkgAssort.get("id").longValue();
            Long item_id = pkgAssort.get("item_id").longValue();

            // Only a new row gets its id set; a found row keeps its id.
            if (!dbPkgAssort.locateByLongColumn("id", id)) {
                dsPkgAssort.insertRow(false);
                dsPkgAssort.setLong("id", id);
            }

            dsPkgAssort.setLong("item_id", item_id);
            dsPkgAssort.setString("code", pkgAssort.get("code").textValue());
            dsPkgAssort.setString("name", pkgAssort.get("name").textValue());
            dsPkgAssort.setLong("branch_id", pkgAssort.get("branch_id").longValue());
            dsPkgAssort.setString("note", pkgAssort.get("note").textValue());
            dsPkgAssort.setBoolean("isactive", pkgAssort.get("isactive").booleanValue());
            if (!pkgAssort.get("created_by").isNull()) {
                dsPkgAssort.setLong("created_by", pkgAssort.get("created_by").longValue());
            } else {
                dsPkgAssort.setAssignedNull("created_by");
            }
            if (!pkgAssort.get("updated_by").isNull()) {
                dsPkgAssort.setLong("updated_by", pkgAssort.get("updated_by").longValue());
            } else {
                dsPkgAssort.setAssignedNull("updated_by");
            }
            // Both timestamps share one try, so a created_at that fails to parse also leaves
            // updated_at unwritten for that row; the error is only printed.
            try {
                if (!pkgAssort.get("created_at").isNull()) {
                    dsPkgAssort.setTimestamp("created_at", new Timestamp(FORMATTER.parse(pkgAssort.get("created_at").textValue()).getTime()));
                } else {
                    dsPkgAssort.setAssignedNull("created_at");
                }
                if (!pkgAssort.get("updated_at").isNull()) {
                    dsPkgAssort.setTimestamp("updated_at", new Timestamp(FORMATTER.parse(pkgAssort.get("updated_at").textValue()).getTime()));
                } else {
                    dsPkgAssort.setAssignedNull("updated_at");
                }
            } catch (ParseException ex) {
                Exceptions.printStackTrace(ex);
            }

            // Runs for every row, even one whose timestamps failed to parse above, because
            // setTimestamp parses the text again on its own.
            setTimestamp(pkgAssort.get("updated_at").textValue());
        }

        /**
         * proses insert atau update data ke database pada table
         * pkgassort
         *
         */
        dsList.add(dsPkgAssort);
        DataSet[] arrayOfDs = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);
        BDM.getDefault().getDatabase().saveChanges(arrayOfDs, true);
        dsList.clear();
        return result;

    }

    /**
     * Method ini untuk mendapatkan timestamp pada data terakhir dari proses
     * syncronisasi table pkgassort
     *
     * @param tmpstmp
     */
    public static void setTimestamp(String tmpstmp) {
        // A null or empty value resets the tracked time to null, and a parseable value only moves
        // it forward: if it holds 10:00:00 of some day, a row at 12:00:00 that day raises it and a
        // row at 09:00:00 leaves it. A JSON null updated_at arrives here as null, so the result
        // reflects only the rows after the last such null.
        if (tmpstmp != null && tmpstmp.length() > 0) {
            try {
                parsedTimeStamp = FORMATTER.parse(tmpstmp);
                if (timestamp == null) {
                    timestamp = new Timestamp(parsedTimeStamp.getTime());
                } else {
                    if (timestamp.before(parsedTimeStamp)) {
                        // The existing Timestamp is changed in place, not replaced, so a reference
                        // returned earlier by getTimestamp changes with it.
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

    /**
     * Only a null or empty value resets this between calls, so it carries the maximum across
     * successive deserialize calls.
     */
    public static Timestamp getTimestamp() {
        return timestamp;
    }

}
