/*
 * Turns a paged JSON response of business-partner addresses into rows of the local address table,
 * in one of three modes held in shared static state. In the default by-id mode, each incoming
 * address is matched on id and then either inserted or overwritten. The exception is a local row
 * whose partner has status RD: it is first moved to a fresh id, together with its EmailMeta
 * references, and the incoming row is then added under the old id. The other two modes run through
 * deserialize2. One replaces all addresses of each incoming partner and saves them; the other
 * fills a separate unsaved BPAddress for the caller to read through getBPAddress. Callers set the
 * mode and the initial-download flag, call init, then parse pages; the last page count and a
 * running timestamp stay in static fields to be read afterwards.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.beepos.bl.BP;
import com.galdenix.beepos.bl.BPAddress;
import com.galdenix.beepos.bl.EmailMeta;
import com.galdenix.beepos.bl.util.DatabaseUtil;
import com.galdenix.beepos.bl.util.QueryUtil;
import com.galdenix.cloud.syncengine.client.model.BpAddrResult_V2;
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
import com.fasterxml.jackson.databind.node.BooleanNode;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BpAddrDeserializer_V2 extends JsonDeserializer<BpAddrResult_V2> {

    /**
     * Running timestamp built from each row's updated_at through BHelp; it survives across calls,
     * and reset leaves it alone.
     */
    private static Timestamp timestamp;
    public static String MODE_UPDATE_BY_ID = "MODE_UPDATE_BY_ID";
    public static String MODE_UPDATE_BY_BPID = "MODE_UPDATE_BY_BPID";
    public static String MODE_GET = "MODE_GET";
    /**
     * Set only by deserialize2: the shared instance in by-bp-id mode, or a fresh unsaved instance
     * in get mode.
     */
    private static BPAddress dbBPAddress;
    /**
     * Static, so one setting applies to every instance and every later call until setMode or reset
     * changes it.
     */
    private static String mode = MODE_UPDATE_BY_ID;
    /**
     * total_page of the most recently parsed page, overwritten on each call in either path.
     */
    private static int pagecount;
    private static boolean isInitialDownload = false;
    private static boolean useMap = false;
    /**
     * Ids known to be in the local address table while useMap is on, which lets deserialize insert
     * an absent id without searching the dataset; it is kept in step on every insert and renumber.
     */
    private static Map<Long, Boolean> mapKey = new HashMap<>();

    /**
     * Must run after setInitialDownload, because it reads that flag; with the flag set it loads
     * the whole address table and records each id, otherwise it leaves the map empty and turned
     * off.
     */
    public static void init() throws Exception {
        useMap = false;
        if (isInitialDownload) {
            useMap = true;
        }
        mapKey.clear();
        if (useMap) {
            BPAddress db = BPAddress.getInstance();
            db.Load();
            DataSet ds = db.getDataSet();
            int count = ds.getRowCount();
            for (int i = 0; i < count; i++) {
                ds.goToRow(i);
                Long id = ds.getLong("id");
                mapKey.put(id, true);
            }
        }
    }

    /**
     * Restores the default mode and turns the id map off; pagecount, timestamp and dbBPAddress
     * keep their values.
     */
    public static void reset() {
        mode = MODE_UPDATE_BY_ID;
        isInitialDownload = false;
        useMap = false;
        mapKey.clear();
    }

    public static void setInitialDownload(boolean isInitialDownload) {
        BpAddrDeserializer_V2.isInitialDownload = isInitialDownload;
    }

    public static int getPageCount() {
        return pagecount;
    }

    @Override
    public BpAddrResult_V2 deserialize(JsonParser parser, DeserializationContext dc) throws IOException, JsonProcessingException {
        // Any mode other than null, empty or MODE_UPDATE_BY_ID goes to deserialize2, unknown
        // strings included, which there only parse the page.
        if (mode != null) {
            if (!mode.equals("")) {
                if (!mode.equals(MODE_UPDATE_BY_ID)) {
                    return deserialize2(parser, dc);
                }
            }
        }
        JsonNode node = parser.getCodec().readTree(parser);
        BpAddrResult_V2 result = new BpAddrResult_V2();
        // Jackson's booleanValue gives false when status is not a JSON boolean.
        result.status = node.get("status").booleanValue();
        JsonNode data = node.get("data");
        pagecount = (int) node.get("total_page").longValue();

        ArrayList<DataSet> dsList = new ArrayList<>();
        long maxIDUpd = 0;
        long lastIDTbl = 0;
        long nextID;
        boolean saveEmailMeta = false;

        BP dbBp = BP.getInstance();
        JsonNode bpAddrList = data;
        Long id;

        BPAddress dbBPAddr = BPAddress.getInstance();
        DataSet dsBPAddr = dbBPAddr.getDataSet();

        EmailMeta dbEmailMeta = EmailMeta.getInstance();
        DataSet dsEmailMeta = dbEmailMeta.getDataSet();

        DataRow lookupRowEmailMeta = new DataRow(dsEmailMeta, new String[]{"refid", "reftype"});

        try {
            dbBPAddr.setBypass(true);
            // maxIDUpd is the highest id on the whole page, found before any row is handled so
            // every renumber lands above all incoming ids, not just those already seen.
            for (JsonNode bpAddrMax : bpAddrList) {
                if (bpAddrMax.get("id").longValue() > maxIDUpd) {
                    maxIDUpd = bpAddrMax.get("id").longValue();
                }
            }
            for (JsonNode bpAddr : bpAddrList) {
                id = bpAddr.get("id").longValue();
                if (bpAddr.get("id").longValue() > maxIDUpd) {
                    maxIDUpd = bpAddr.get("id").longValue();
                }
                // With the map on, an id missing from it is taken as absent locally and inserted
                // without a search; otherwise the dataset is searched by id, which also leaves the
                // cursor on the matching row.
                boolean isCheckKeyOnDataSet = true;
                if (useMap) {
                    if (!mapKey.containsKey(id)) {
                        isCheckKeyOnDataSet = false;
                    }
                }
                if (!isCheckKeyOnDataSet || !dbBPAddr.locateByLongColumn("id", bpAddr.get("id").longValue())) {
                    dsBPAddr.insertRow(false);
                    dsBPAddr.setLong("id", bpAddr.get("id").longValue());
                    if (useMap) {
                        mapKey.put(id, true);
                    }
                } else {
                    // An existing row was found: its partner's status decides whether the row is
                    // overwritten in place or moved aside first.
                    Long bp_id = dsBPAddr.getLong("bp_id");
                    if (dbBp.locateByLongColumn("id", bp_id)) {
                        String bpstatusid = dbBp.getString("bpstatusid");
                        if (bpstatusid != null) {
                            if (bpstatusid.equalsIgnoreCase("RD")) {
                                // The table's last id is queried at most once per page; after
                                // that, lastIDTbl holds the last id handed out here.
                                if (lastIDTbl == 0) {
                                    lastIDTbl = QueryUtil.getLastID("bpaddr");
                                }
                                // nextID is one above the larger of the table's last id and the
                                // highest incoming id on this page. For example, with last id 120 and
                                // highest incoming 130, nextID is 131. The next renumbered row
                                // then gets 132, because lastIDTbl becomes 131.
                                if (lastIDTbl > maxIDUpd) {
                                    nextID = lastIDTbl + 1;
                                } else {
                                    nextID = maxIDUpd + 1;
                                }
                                lastIDTbl = nextID;
                                // Marks EmailMeta as changed so it is saved together with the
                                // address rows.
                                saveEmailMeta = true;
                                dsBPAddr.setLong("id", nextID);
                                if (useMap) {
                                    mapKey.put(nextID, true);
                                    mapKey.remove(id);
                                }
                                //update bpaddr_id di EmailMeta
                                lookupRowEmailMeta.setString("reftype", "BP");
                                lookupRowEmailMeta.setLong("refid", bpAddr.get("id").longValue());
                                // Each EmailMeta row of reftype BP pointing at the old id is
                                // repointed; once changed, a row no longer matches, and
                                // Locate.NEXT moves on to the next match.
                                if (dsEmailMeta.locate(lookupRowEmailMeta, Locate.FIRST)) {
                                    dsEmailMeta.setLong("refid", nextID);
                                    while (dsEmailMeta.locate(lookupRowEmailMeta, Locate.NEXT)) {                        
                                        dsEmailMeta.setLong("refid", nextID);           
                                    }
                                }
                                // The local row now carries nextID, so the search by the old id
                                // normally fails and a new row is inserted for the incoming data,
                                // leaving the renumbered row in place.
                                if (!dbBPAddr.locateByLongColumn("id", bpAddr.get("id").longValue())) {
                                    dsBPAddr.insertRow(false);
                                    dsBPAddr.setLong("id", bpAddr.get("id").longValue());
                                    if (useMap) {
                                        mapKey.put(id, true);
                                    }
                                }
                            }
                        }
                    }
                }

                // Fills whichever row is current: the newly inserted one, or the existing row when
                // the partner is not RD, which is then overwritten.
                setDataSet(dsBPAddr, bpAddr);
                setTimestamp(bpAddr.get("updated_at").textValue());
            }

            // All changes of the page are written in one saveChanges call, with EmailMeta included
            // only when a row was renumbered.
            dsList.add(dsBPAddr);
            if (saveEmailMeta) {
                dsList.add(dsEmailMeta);
            }
            DataSet[] arrayOfDs = new DataSet[dsList.size()];
            dsList.toArray(arrayOfDs);
            DatabaseUtil.saveChanges(arrayOfDs);
        } finally {
            // The bypass flag is cleared even when parsing or saving throws.
            dbBPAddr.setBypass(false);
        }
        return result;
    }

    /**
     * Copies the incoming columns into the dataset's current row. Every key read here must exist
     * in the JSON object, since get returns null for a missing key. The four nullable text columns
     * are set to assigned null when the value is JSON null; the others take textValue, which is
     * null for a non-text node.
     */
    private void setDataSet(DataSet dsBPAddr, JsonNode bpAddr) {

        dsBPAddr.setString("name", bpAddr.get("name").textValue());
        dsBPAddr.setString("address", bpAddr.get("address").textValue());
        dsBPAddr.setString("zipcode", bpAddr.get("zipcode").textValue());
        dsBPAddr.setString("phone", bpAddr.get("phone").textValue());
        dsBPAddr.setString("note", bpAddr.get("note").textValue());
        dsBPAddr.setBoolean("isbilladdr", bpAddr.get("isbilladdr").booleanValue());
        dsBPAddr.setBoolean("isshipaddr", bpAddr.get("isshipaddr").booleanValue());
        dsBPAddr.setLong("bp_id", bpAddr.get("bp_id").longValue());

        if (!bpAddr.get("greeting").isNull()) {
            dsBPAddr.setString("greeting", bpAddr.get("greeting").textValue());
        } else {
            dsBPAddr.setAssignedNull("greeting");
        }
        
        if (!bpAddr.get("regency_code").isNull()) {
            dsBPAddr.setString("regency_code", bpAddr.get("regency_code").textValue());
        } else {
            dsBPAddr.setAssignedNull("regency_code");
        }

        if (!bpAddr.get("province_code").isNull()) {
            dsBPAddr.setString("province_code", bpAddr.get("province_code").textValue());
        } else {
            dsBPAddr.setAssignedNull("province_code");
        }

        if (!bpAddr.get("district_code").isNull()) {
            dsBPAddr.setString("district_code", bpAddr.get("district_code").textValue());
        } else {
            dsBPAddr.setAssignedNull("district_code");
        }

        DeserializerUtil.setCrtAndUpd(dsBPAddr, bpAddr);
    }

    /**
     * Passes the stored timestamp and the new text to BHelp and keeps what it returns.
     */
    public static void setTimestamp(String tmpstmp) {
        timestamp = BHelp.setTimeStamp(tmpstmp, timestamp);
    }

    public static Timestamp getTimestamp() {
        return timestamp;
    }

    /**
     * Handles the non-default modes; unlike deserialize, the status cast here throws if status is
     * not a JSON boolean.
     */
    public BpAddrResult_V2 deserialize2(JsonParser parser, DeserializationContext dc) throws IOException, JsonProcessingException {
        JsonNode node = parser.getCodec().readTree(parser);
        BpAddrResult_V2 result = new BpAddrResult_V2();
        result.status = ((BooleanNode) node.get("status")).booleanValue();
        JsonNode bpAddrList = node.get("data");
        pagecount = (int) node.get("total_page").longValue();

        Long last_id = null;

        DataSet dsBPAddr = null;
        boolean doNext = false;
        // By-bp-id mode replaces every address of each incoming partner on the shared instance.
        if (mode.equals(MODE_UPDATE_BY_BPID)) {
            dbBPAddress = BPAddress.getInstance();
            dsBPAddr = dbBPAddress.getDataSet();

            //hapus email meta bpaddr yg berelasi
            EmailMeta dbEmailMeta = EmailMeta.getInstance();
            DataSet dsEmailMeta = dbEmailMeta.getDataSet();

            doNext = true;
            DataRow lookuprow = new DataRow(dsBPAddr, "bp_id");
            DataRow lookupRowEmail = new DataRow(dsEmailMeta, new String[]{"refid", "reftype"});
            lookupRowEmail.setString("reftype", "BP");
            for (JsonNode bpAddr : bpAddrList) {
                lookuprow.setLong("bp_id", bpAddr.get("bp_id").longValue());
                // Locate.FIRST is repeated after each delete, so the loop ends only when no
                // address with this bp_id remains; each address's EmailMeta rows of reftype BP are
                // deleted first, while its id can still be read.
                while (dsBPAddr.locate(lookuprow, Locate.FIRST)) {
                    lookupRowEmail.setLong("refid", dsBPAddr.getLong("id"));
                    while (dsEmailMeta.locate(lookupRowEmail, Locate.FIRST)) {
                        dsEmailMeta.deleteRow();
                    }
                    dsBPAddr.deleteRow();

                }
            }
            //update bpaddr_id smua
            last_id = QueryUtil.getLastID("bpaddr");
            // Each call receives the last id returned by the previous one, starting from the
            // table's last id.
            for (JsonNode bpAddr : bpAddrList) {
                last_id = dbBPAddress.updateIDStatusNotUpload(bpAddr.get("id").longValue(), last_id);
            }

            // Deletions are saved, EmailMeta first, before the incoming rows are inserted and
            // saved again below.
            seveChanges(dsEmailMeta);
            seveChanges(dsBPAddr);
        } else if (mode.equals(MODE_GET)) {
            // Get mode fills a new BPAddress rather than the shared one, after emptying its
            // dataset; nothing is saved here, and callers read it through getBPAddress.
            dbBPAddress = new BPAddress();
            dsBPAddr = dbBPAddress.getDataSet();
            dsBPAddr.deleteAllRows();
            doNext = true;
        }

        if (!doNext) {
            return result;
        }

        // Rows are inserted without any id check, since by-bp-id mode has just removed the
        // partner's addresses and get mode starts empty.
        for (JsonNode bpAddr : bpAddrList) {
            dsBPAddr.insertRow(false);
            dsBPAddr.setLong("id", bpAddr.get("id").longValue());
            setDataSet(dsBPAddr, bpAddr);
        }

        if (mode.equals(MODE_UPDATE_BY_BPID)) {
            seveChanges(dsBPAddr);
        }
        return result;
    }

    public static BPAddress getBPAddress() {
        return dbBPAddress;
    }

    public static void setMode(String mode) {
        BpAddrDeserializer_V2.mode = mode;
    }

    /**
     * Saves one dataset, passing true as the second saveChanges argument, which deserialize does
     * not.
     */
    private void seveChanges(DataSet ds) {
        ArrayList<DataSet> dsList = new ArrayList<>();
        dsList.add(ds);
        DataSet[] arrayOfDs = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);
        DatabaseUtil.saveChanges(arrayOfDs, true);
        dsList.clear();
    }

}
