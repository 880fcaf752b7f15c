/*
 * Turns a paged JSON response of links between business partners and partner-type codes into rows
 * of the local link table, keyed by the pair of bptype_code and bp_id. For each partner seen on a
 * page, its existing links are deleted once and the incoming pairs are then added, so a partner's
 * set of types is replaced by what the server sends across all pages. mapBpDelete remembers which
 * partners were already cleared, so rows added for a partner by an earlier page survive later
 * pages until init or reset clears it. Static mode and flags pick between this default path and
 * deserialize2, and init must follow setInitialDownload because it reads that flag.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.beepos.bl.BPBPType;
import com.galdenix.beepos.bl.util.DatabaseUtil;
import com.galdenix.cloud.syncengine.client.model.BpBpTypeResult_V2;
import com.galdenix.cloud.syncengine.client.util.BHelp;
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
import java.util.List;
import java.util.Map;

public class BpBpTypeDeserializer_V2 extends JsonDeserializer<BpBpTypeResult_V2> {

    private static Timestamp timestamp;
    private static BPBPType dbBPBPType;
    private static String mode = "MODE_UPDATE_BY_ID";
    public static String MODE_UPDATE_BY_BPID = "MODE_UPDATE_BY_BPID";
    public static String MODE_GET = "MODE_GET";
    public static String MODE_UPDATE_BY_ID = "MODE_UPDATE_BY_ID";
    private static int pagecount;
    /**
     * Partners whose links were already deleted in this run; shared by both paths and cleared only
     * by init and reset.
     */
    private static Map<Long, Boolean> mapBpDelete = new HashMap<>();
    /**
     * False only when an initial download starts with an empty table, which lets deserialize skip
     * the delete pass.
     */
    private static boolean isDataExist = true;
    private static boolean isInitialDownload = false;
    private static boolean useMap = false;
    /**
     * Keys of the form code|bp_id for pairs present locally while useMap is on; for bp 7 with type
     * C, the key is C|7.
     */
    private static Map<String, Boolean> mapKey = new HashMap<>();

    public static void init() throws Exception {
        mapBpDelete.clear();
        isDataExist = true;
        useMap = false;
        if (isInitialDownload) {
            useMap = true;
        }
        mapKey.clear();
        // With an initial download the table is loaded here and every pair recorded, so the row
        // count checked below is taken after this load.
        if (useMap) {
            BPBPType db = BPBPType.getInstance();
            db.Load();
            DataSet ds = db.getDataSet();
            int count = ds.getRowCount();
            for (int i = 0; i < count; i++) {
                ds.goToRow(i);
                String bp_id = String.valueOf(ds.getLong("bp_id"));
                String bptype_code = ds.getString("bptype_code");
                String key = bptype_code + "|" + bp_id;
                mapKey.put(key, true);
            }
        }

        if (isInitialDownload) {
            BPBPType db = BPBPType.getInstance();
            DataSet ds = db.getDataSet();
            int count = ds.getRowCount();
            if (count <= 0) {
                isDataExist = false;
            }
        }
    }

    /**
     * Restores defaults and forgets cleared partners and known keys; pagecount, timestamp and
     * dbBPBPType are kept.
     */
    public static void reset() {
        mode = MODE_UPDATE_BY_ID;
        mapBpDelete.clear();
        isDataExist = true;
        isInitialDownload = false;
        useMap = false;
        mapKey.clear();
    }

    public static void setInitialDownload(boolean isInitialDownload) {
        BpBpTypeDeserializer_V2.isInitialDownload = isInitialDownload;
    }

    public static int getPageCount() {
        return pagecount;
    }

    @Override
    public BpBpTypeResult_V2 deserialize(JsonParser parser, DeserializationContext dc) throws IOException, JsonProcessingException {
        if (mode != null) {
            if (!mode.equals("")) {
                if (!mode.equals(MODE_UPDATE_BY_ID)) {
                    return deserialize2(parser, dc);
                }
            }
        }
        JsonNode node = parser.getCodec().readTree(parser);
        BpBpTypeResult_V2 result = new BpBpTypeResult_V2();
        result.status = node.get("status").booleanValue();
        JsonNode data = node.get("data");
        pagecount = (int) node.get("total_page").longValue();

        ArrayList<DataSet> dsList = new ArrayList<>();
        // This local shadows the static dbBPBPType, so getBPBPType does not see this path's
        // instance.
        BPBPType dbBPBPType = BPBPType.getInstance();
        DataSet dsBPBPType = dbBPBPType.getDataSet();

        JsonNode bpBPTypeList = data;
        Long bp_id;
        String bptype_code;
        String key;
        List<Object> listPK = new ArrayList();
        String[] columnsBPbptype = new String[]{"bptype_code", "bp_id"};

        // In the delete pass, each partner on the page not yet cleared loses all its links, with
        // one Locate.FIRST per delete until none match. Its keys also leave mapKey, so the insert
        // pass below treats those pairs as absent.
        if (isDataExist) {
            DataRow lookuprow = new DataRow(dsBPBPType, "bp_id");
            for (JsonNode bPBPType : bpBPTypeList) {
                bp_id = bPBPType.get("bp_id").longValue();
                if (!mapBpDelete.containsKey(bp_id)) {
                    lookuprow.setLong("bp_id", bp_id);
                    while (dsBPBPType.locate(lookuprow, Locate.FIRST)) {
                        if (useMap) {
                            String bp_id_string = String.valueOf(dsBPBPType.getLong("bp_id"));
                            String bptype_code_string = dsBPBPType.getString("bptype_code");
                            key = bptype_code_string + "|" + bp_id_string;
                            if (mapKey.containsKey(key)) {
                                mapKey.remove(key);
                            }
                        }
                        dsBPBPType.deleteRow();
                    }
                    // Marked even when nothing was deleted, so a later page for the same partner
                    // never deletes rows inserted by this one.
                    mapBpDelete.put(bp_id, true);
                }
            }
        }

        key = null;
        for (JsonNode bpBPType : bpBPTypeList) {
            bptype_code = bpBPType.get("bptype_code").textValue();
            bp_id = bpBPType.get("bp_id").longValue();
            boolean isCheckKeyOnDataSet = true;
            // An absent key means the pair is inserted without searching; a present key falls back
            // to locateByColumn on both columns.
            if (useMap) {
                String bp_id_string = String.valueOf(bp_id);
                key = bptype_code + "|" + bp_id_string;
                if (!mapKey.containsKey(key)) {
                    isCheckKeyOnDataSet = false;
                }
            }
            // listPK is reused for each row, and its values must stay in the same order as
            // columnsBPbptype.
            if (!listPK.isEmpty()) {
                listPK.clear();
            }
            listPK.add(bptype_code);
            listPK.add(bp_id);
            if (!isCheckKeyOnDataSet || !dbBPBPType.locateByColumn(columnsBPbptype, listPK)) {

                dsBPBPType.insertRow(false);
                dsBPBPType.setString("bptype_code", bpBPType.get("bptype_code").textValue());
                dsBPBPType.setLong("bp_id", bp_id);
                if (useMap) {
                    // key was built above only when useMap is on, which is also the only case that
                    // reaches this put.
                    mapKey.put(key, true);
                }
            }
        }

        dsList.add(dsBPBPType);
        DataSet[] arrayOfDs = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);
        // Deletions and inserts of the page are saved together in one call.
        DatabaseUtil.saveChanges(arrayOfDs);
        return result;
    }

    /**
     * Passes the stored timestamp and the new text to BHelp and keeps what it returns; deserialize
     * here never calls it.
     */
    public static void setTimestamp(String tmpstmp) {
        timestamp = BHelp.setTimeStamp(tmpstmp, timestamp);
    }

    public static Timestamp getTimestamp() {
        return timestamp;
    }

    /**
     * Handles the non-default modes. By-bp-id mode clears each new partner on the shared instance
     * and saves those deletions, then inserts every incoming pair without a duplicate check and
     * saves again. Get mode fills a new, emptied, unsaved BPBPType for getBPBPType, and other
     * modes only parse the page.
     */
    public BpBpTypeResult_V2 deserialize2(JsonParser parser, DeserializationContext dc) throws IOException, JsonProcessingException {
        JsonNode node = parser.getCodec().readTree(parser);
        BpBpTypeResult_V2 result = new BpBpTypeResult_V2();
        result.status = ((BooleanNode) node.get("status")).booleanValue();
        JsonNode bpBPTypeList = node.get("data");
        pagecount = (int) node.get("total_page").longValue();

        DataSet dsBPBPType = null;
        boolean doNext = false;
        if (mode.equals(MODE_UPDATE_BY_BPID)) {
            dbBPBPType = BPBPType.getInstance();
            dsBPBPType = dbBPBPType.getDataSet();
            doNext = true;

            DataRow lookuprow = new DataRow(dsBPBPType, "bp_id");
            for (JsonNode bPBPType : bpBPTypeList) {
                long bpId = bPBPType.get("bp_id").longValue();
                // Partners already cleared in this run, by either path, are left alone so rows
                // added earlier stay.
                if (mapBpDelete.containsKey(bpId)) {
                    continue;
                }
                lookuprow.setLong("bp_id", bpId);
                while (dsBPBPType.locate(lookuprow, Locate.FIRST)) {
                    dsBPBPType.deleteRow();
                }
                mapBpDelete.put(bpId, true);
            }

            seveChanges(dsBPBPType);
        } else if (mode.equals(MODE_GET)) {
            dbBPBPType = new BPBPType();
            dsBPBPType = dbBPBPType.getDataSet();
            dsBPBPType.deleteAllRows();
            doNext = true;
        }
        if (!doNext) {
            return result;
        }
        String bptype_code;
        Long bp_id;
        for (JsonNode bpBPType : bpBPTypeList) {
            dsBPBPType.insertRow(false);
            bptype_code = bpBPType.get("bptype_code").textValue();
            bp_id = bpBPType.get("bp_id").longValue();
            dsBPBPType.setString("bptype_code", bptype_code);
            dsBPBPType.setLong("bp_id", bp_id);
        }
        if (mode.equals(MODE_UPDATE_BY_BPID)) {
            seveChanges(dsBPBPType);
        }
        return result;
    }

    public static BPBPType getBPBPType() {
        return dbBPBPType;
    }

    public static void setMode(String mode) {
        BpBpTypeDeserializer_V2.mode = mode;
    }

    /**
     * Saves one dataset with true as the second saveChanges argument, unlike the default path.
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
