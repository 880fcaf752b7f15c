/*
 * Turns a sync response of business-partner contacts into writes on the local contact data set.
 * The response holds a status flag and a data.bpcont array. A static mode, chosen through setMode
 * before parsing, picks the path. By-id mode upserts each contact, tracks the newest updated_at in
 * a shared static timestamp read through getTimestamp, and saves. The other modes go to
 * deserialize2, which either replaces all local contacts of the incoming partners and saves, or
 * fills a fresh unsaved data set that callers read back with getBPContact.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.beepos.bl.BP;
import com.galdenix.beepos.bl.BPContact;
import com.galdenix.beepos.bl.util.DatabaseUtil;
import com.galdenix.beepos.bl.util.QueryUtil;
import com.galdenix.cloud.syncengine.client.model.BpContResult_V2;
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
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.openide.util.Exceptions;

public class BpContDeserializer_V2 extends JsonDeserializer<BpContResult_V2> {

    /**
     * Pattern for updated_at values, used both when writing the row column and when tracking the
     * newest timestamp.
     */
    private final static SimpleDateFormat FORMATTER
            = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static java.util.Date parsedTimeStamp;
    /**
     * Newest updated_at seen so far, kept across calls; it stays null until the first non-empty
     * value, and an empty or null value resets it to null.
     */
    private static Timestamp timestamp;

    /**
     * Only deserialize2 sets this, so callers can reach the data set it filled; deserialize
     * declares a local of the same name instead.
     */
    private static BPContact dbBPContact;

    /**
     * Static, so one setMode call affects every instance until it is changed again; null, empty or
     * MODE_UPDATE_BY_ID all take the upsert path below.
     */
    private static String mode = "MODE_UPDATE_BY_ID";
    public static String MODE_UPDATE_BY_BPID = "MODE_UPDATE_BY_BPID";
    public static String MODE_GET = "MODE_GET";
    public static String MODE_UPDATE_BY_ID = "MODE_UPDATE_BY_ID";

    @Override
    public BpContResult_V2 deserialize(JsonParser parser,
            DeserializationContext dc)
            throws IOException, JsonProcessingException {

        // Any other mode value, including an unrecognised one, goes to deserialize2, which returns
        // only the status for modes it does not handle.
        if (mode == null || mode.equals("") || mode.equals(MODE_UPDATE_BY_ID)) {
        } else {
            return deserialize2(parser, dc);
        }

        JsonNode node = parser.getCodec().readTree(parser);
        BpContResult_V2 result = new BpContResult_V2();

        result.status = ((BooleanNode) node.get("status")).booleanValue();
        JsonNode data = node.get("data");

        ArrayList<DataSet> dsList = new ArrayList<>();
        long maxIDUpd = 0;
        long lastIDTbl = 0;
        long nextID = 0;
        BP dbBp = BP.getInstance();
        BPContact dbBPContact = BPContact.getInstance();
        DataSet dsBPContact = dbBPContact.getDataSet();

        JsonNode bpContList = data.get("bpcont");
        // Finds the highest incoming id first, so that ids given to displaced rows in the next
        // loop start above every id in this batch.
        for (JsonNode bpContMax : bpContList) {
            if (bpContMax.get("id").longValue() > maxIDUpd) {
                maxIDUpd = bpContMax.get("id").longValue();
            }
        }
        for (JsonNode bpCont : bpContList) {
            if (bpCont.get("id").longValue() > maxIDUpd) {
                maxIDUpd = bpCont.get("id").longValue();
            }

            // With no local row for this id, a new row is inserted with the server id; otherwise
            // the located row is the one setDataSet overwrites.
            if (!dbBPContact.locateByLongColumn("id", bpCont.get("id").longValue())) {
                dsBPContact.insertRow(false);
                dsBPContact.setLong("id", bpCont.get("id").longValue());
            } else {
                Long bp_id = dsBPContact.getLong("bp_id");
                if (dbBp.locateByLongColumn("id", bp_id)) {
                    String bpstatusid = dbBp.getString("bpstatusid");
                    // When the located contact's partner has status RD, the local row keeps its
                    // data under a new id and the server data goes into a separate row.
                    if (bpstatusid != null
                            && bpstatusid.equalsIgnoreCase("RD")) {
                        // The table's last id is queried once per call; after that, lastIDTbl
                        // holds the last id handed out.
                        if (lastIDTbl == 0) {
                            lastIDTbl = QueryUtil.getLastID("bpcont");
                        }

                        // Example: a table last id of 40 and a batch max of 55 give 56, then 57
                        // for the next moved row; a table last id of 70 gives 71, then 72.
                        if (lastIDTbl > maxIDUpd) {
                            nextID = lastIDTbl + 1;
                        } else {
                            nextID = maxIDUpd + 1;
                        }
                        lastIDTbl = nextID;
                        dsBPContact.setLong("id", nextID);

                        // The row just renumbered no longer matches the server id, so this insert
                        // adds a separate row for the incoming data.
                        if (!dbBPContact.locateByLongColumn("id", bpCont.get("id").longValue())) {
                            dsBPContact.insertRow(false);
                            dsBPContact.setLong("id", bpCont.get("id").longValue());
                        }
                    }
                }
            }

            setDataSet(dsBPContact, bpCont);
            // Keeps the newest updated_at across contacts; a JSON null yields null text here and
            // clears the tracked timestamp.
            setTimestamp(bpCont.get("updated_at").textValue());
        }

        dsList.add(dsBPContact);

        DataSet[] arrayOfDs = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);

        // Every insert and edit from the loop is written in one save.
        DatabaseUtil.saveChanges(arrayOfDs);

        return result;
    }

    /**
     * Copies the contact fields onto the data set's current row, so the caller must locate or
     * insert that row first. The JSON city_code lands in the regency_code column.
     */
    private void setDataSet(DataSet dsBPContact, JsonNode bpCont) {
        dsBPContact.setLong("bp_id", bpCont.get("bp_id").longValue());
        dsBPContact.setString("name", bpCont.get("name").textValue());
        dsBPContact.setString("address", bpCont.get("address").textValue());
        dsBPContact.setString("title", bpCont.get("title").textValue());
        dsBPContact.setString("zipcode", bpCont.get("zipcode").textValue());
        dsBPContact.setString("phone", bpCont.get("phone").textValue());
        dsBPContact.setString("mobile", bpCont.get("mobile").textValue());
        dsBPContact.setString("private", bpCont.get("private").textValue());
        dsBPContact.setString("fax", bpCont.get("fax").textValue());
        dsBPContact.setString("email", bpCont.get("email").textValue());
        dsBPContact.setString("im", bpCont.get("im").textValue());
        dsBPContact.setString("regency_code", bpCont.get("city_code").textValue());
        try {
            // A JSON null clears the column, while text that fails to parse is only logged and
            // leaves the column's previous value.
            if (!bpCont.get("updated_at").isNull()) {
                dsBPContact.setTimestamp("updated_at",
                        new java.sql.Timestamp(FORMATTER.parse(bpCont.get("updated_at").textValue()).getTime()));
            } else {
                dsBPContact.setAssignedNull("updated_at");
            }
        } catch (ParseException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Keeps the latest of all parsed values by moving the existing Timestamp forward in place, so
     * a reference obtained earlier from getTimestamp changes too.
     */
    public static void setTimestamp(String tmpstmp) {
        if (tmpstmp != null && tmpstmp.length() > 0) {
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

    /**
     * Handles MODE_UPDATE_BY_BPID and MODE_GET; for any other mode it returns the status without
     * touching data.
     */
    public BpContResult_V2 deserialize2(JsonParser parser,
            DeserializationContext dc)
            throws IOException, JsonProcessingException {

        JsonNode node = parser.getCodec().readTree(parser);
        BpContResult_V2 result = new BpContResult_V2();

        result.status = ((BooleanNode) node.get("status")).booleanValue();
        JsonNode data = node.get("data");

        JsonNode bpContList = data.get("bpcont");

        DataSet dsBPContact = null;
        boolean doNext = false;
        if (mode.equals(MODE_UPDATE_BY_BPID)) {
            dbBPContact = BPContact.getInstance();
            dsBPContact = dbBPContact.getDataSet();
            doNext = true;

            // perlu cari data lokal dulu untuk di delete .. 
            DataRow lookuprow = new DataRow(dsBPContact, "bp_id");
            // Deletes every local contact of each incoming partner, so after saving each partner
            // has only the server's contacts.
            for (JsonNode bpCont : bpContList) {
                lookuprow.setLong("bp_id", bpCont.get("bp_id").longValue());
                while (dsBPContact.locate(lookuprow, Locate.FIRST)) {
                    dsBPContact.deleteRow();
                }
            }

            Long last_id = QueryUtil.getLastID("bpcont");
            for (JsonNode bpCont : bpContList) {
                // Each call receives the last id returned by the call before it, starting from the
                // table's last id.
                last_id = dbBPContact.updateIDStatusNotUpload(bpCont.get("id").longValue(), last_id);
            }

            // save before add something 
            seveChanges(dsBPContact);
        } else if (mode.equals(MODE_GET)) {
            // A new, separate BPContact is cleared and filled but never saved here; callers reach
            // it through getBPContact.
            dbBPContact = new BPContact();
            dsBPContact = dbBPContact.getDataSet();
            dsBPContact.deleteAllRows();
            doNext = true;
        }
        if (!doNext) {
            return result;
        }

        // Every incoming contact becomes a new row carrying its server id.
        for (JsonNode bpCont : bpContList) {
            dsBPContact.insertRow(false);
            dsBPContact.setLong("id", bpCont.get("id").longValue());
            setDataSet(dsBPContact, bpCont);

        }

        if (mode.equals(MODE_UPDATE_BY_BPID)) {
            seveChanges(dsBPContact);
        }

        return result;
    }

    public static BPContact getBPContact() {
        return dbBPContact;
    }

    public static void setMode(String mode) {
        BpContDeserializer_V2.mode = mode;
    }

    /**
     * Wraps one data set in an array for DatabaseUtil.saveChanges, passing the extra true flag
     * that the save in deserialize does not pass.
     */
    private void seveChanges(DataSet ds) {
        ArrayList<DataSet> dsList = new ArrayList<DataSet>();
        dsList.add(ds);
        DataSet[] arrayOfDs = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);
        DatabaseUtil.saveChanges(arrayOfDs, true);
        dsList.clear();
    }

}
