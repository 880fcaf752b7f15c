/*
 * Parses one page of business-partner records from a sync response (status, data array,
 * total_page) and, depending on a static mode, either merges them into the shared BP dataset,
 * re-keys matching local rows, or loads them into a separate BP. All state is static and shared by
 * every instance. setInitialDownload must come before init, which builds id and code lookup maps
 * and decides whether the duplicate check runs. deserialize then reads those maps and grows them
 * page by page, and reset returns everything to the default mode. In the default path a page is
 * checked, merged row by row, and saved once or twice depending on whether codes changed; BP data
 * is refreshed when a local row had to be moved to a new id.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.bee.bl.abstraction.Locatable;
import com.galdenix.beepos.bl.BP;
import com.galdenix.beepos.bl.util.DatabaseUtil;
import com.galdenix.beepos.bl.util.GlobalRefresh;
import com.galdenix.beepos.bl.util.QueryUtil;
import com.galdenix.cloud.syncengine.client.model.BpResult_V2;
import com.galdenix.cloud.syncengine.client.util.BHelp;
import com.galdenix.cloud.syncengine.client.util.DeserializerUtil;
import com.borland.dx.dataset.DataSet;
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

import org.openide.util.Exceptions;

public class BpDeserializer_V2 extends JsonDeserializer<BpResult_V2> {

    /**
     * Running value built by BHelp.setTimeStamp from each record's updated_at. It is set to null
     * at the start of every default-mode page, and deserialize2 leaves it unchanged.
     */
    private static Timestamp timestamp;
    /**
     * The total_page value of the last parsed response, in every mode.
     */
    private static int pagecount;

    /**
     * Set only by deserialize2: the shared BP in MODE_UPDATE_BY_BPID, or a fresh BP holding the
     * page in MODE_GET. deserialize uses a local variable of the same name and does not touch this
     * field.
     */
    private static BP dbBp;

    /**
     * Chooses the parse path. MODE_UPDATE_BY_ID, null and "" all take the merge path in
     * deserialize; any other value goes to deserialize2.
     */
    private static String mode = "MODE_UPDATE_BY_ID";
    public static String MODE_UPDATE_BY_BPID = "MODE_UPDATE_BY_BPID";
    public static String MODE_GET = "MODE_GET";
    public static String MODE_UPDATE_BY_ID = "MODE_UPDATE_BY_ID";

    /**
     * Read only by init, so it must be set before init is called for it to have any effect.
     */
    private static boolean isInitialDownload = false;

    /**
     * True only after init ran with isInitialDownload set. In that case mapKey and mapCode replace
     * dataset lookups, and codes get the "-TMP" suffix only when they collide or change.
     */
    private static boolean useMap = false;
    /**
     * Filled from the loaded BP table by init and grown with each inserted or moved id, so an id
     * missing from it can be inserted without a locate.
     */
    private static Map<Long, Boolean> mapKey = new HashMap<Long, Boolean>();
    /**
     * Codes loaded by init, plus every code of each merged page.
     */
    private static Map<String, Boolean> mapCode = new HashMap<String, Boolean>();
    /**
     * Ids in the current page that were written with a "-TMP" code under useMap. setCode restores
     * only these ids, and the map is cleared at the start and end of each merge.
     */
    private static Map<Long, Boolean> mapKey_CodeConcatTmp = new HashMap<Long, Boolean>();

    /**
     * When true, deserialize rejects any page with a code that matches a local row whose status is
     * "RD". init turns it off for an initial download when no such row exists.
     */
    private static boolean checkDuplicate = false;

    /**
     * Call after setInitialDownload and before the first page. The whole BP table is loaded into
     * the maps only for an initial download; otherwise the maps are just emptied. The "RD" scan
     * also runs only then, because checkDuplicate can throw only for a matching row with that
     * status.
     */
    public static void init() throws Exception {
        checkDuplicate = true;
        useMap = false;

        if (isInitialDownload == true) {
            useMap = true;
        }

        mapKey.clear();
        mapCode.clear();

        if (useMap == true) {
            BP db = BP.getInstance();
            db.Load();
            DataSet ds = db.getDataSet();

            int count = ds.getRowCount();
            for (int i = 0; i < count; i++) {
                // goToRow moves the dataset cursor, and the getters read the current row. A
                // repeated code simply overwrites the same key.
                ds.goToRow(i);
                Long id = ds.getLong("id");
                String code = ds.getString("code");

                mapKey.put(id, true);
                mapCode.put(code, true);
            }

        }

        if (isInitialDownload == true) {
            BP db = BP.getInstance();
            // A false locate means no row has status "RD", so the duplicate check is switched off
            // for the whole download.
            if (db.locateByStringColumn("bpstatusid", "RD") == false) {
                checkDuplicate = false;
            }
        }

    }

    /**
     * Returns to the default merge mode with the duplicate check on and the maps empty. init must
     * run again before useMap can become true.
     */
    public static void reset() {
        mode = MODE_UPDATE_BY_ID;

        checkDuplicate = true;
        isInitialDownload = false;
        useMap = false;

        mapKey.clear();
        mapCode.clear();
    }

    /**
     * Only stores the flag; nothing changes until init runs.
     */
    public static void setInitialDownload(boolean isInitialDownload) {
        BpDeserializer_V2.isInitialDownload = isInitialDownload;
    }

    /**
     * Any mode other than MODE_UPDATE_BY_ID, null or "" is handed to deserialize2 before the
     * stream is read. Otherwise each record is matched by id to a local row, then inserted,
     * overwritten, or placed after moving an "RD" row aside.
     */
    @Override
    public BpResult_V2 deserialize(JsonParser parser, DeserializationContext dc) throws IOException, JsonProcessingException {

        if (mode != null) {
            if (mode.equals("") == false) {
                if (mode.equals(MODE_UPDATE_BY_ID) == false) {
                    return deserialize2(parser, dc);
                }
            }
        }

        JsonNode node = parser.getCodec().readTree(parser);
        BpResult_V2 result = new BpResult_V2();
        // status must be a JSON boolean; the cast fails for any other node type.
        result.status = ((BooleanNode) node.get("status")).booleanValue();

        JsonNode data = node.get("data");
        pagecount = (int) node.get("total_page").longValue();

        List<DataSet> dsList = new ArrayList<DataSet>();
        // Cleared so getTimestamp reflects only this page, and stays null for an empty page.
        timestamp = null;

        // The check runs before any row is touched. A rejected page leaves the dataset unchanged,
        // and the IOException reaches the caller of the mapper.
        if (checkDuplicate == true) {
            checkDuplicate(data);
        }

        BP dbBp = BP.getInstance();
        DataSet dsBp = dbBp.getDataSet();

        boolean changeCode = false;

        boolean doLoad = false;
        long maxIDUpd = 0;
        long lastIDTbl = 0;
        long nextID = 0;

        try {
            // Bypass stays on for the whole merge. The finally block turns it off even when a save
            // throws.
            dbBp.setBypass(true);
            mapKey_CodeConcatTmp.clear();

            // The maximum is taken over the whole page first, so a moved row lands above every
            // incoming id, not just those already processed. Example: ids 7, 40, 12 give 40 before
            // the first record is handled.
            for (JsonNode bpMax : data) {
                if (bpMax.get("id").longValue() > maxIDUpd) {
                    maxIDUpd = bpMax.get("id").longValue();
                }
            }
            for (JsonNode bp : data) {
                Long id = bp.get("id").longValue();
                String code = bp.get("code").textValue();

                // Defaults for the non-map case: every id is looked up in the dataset, and every
                // code is first written with the "-TMP" suffix for setCode to replace later.
                boolean isCheckKeyOnDataSet = true;
                boolean isCodeConcatTmp = true;

                if (useMap == true) {
                    isCodeConcatTmp = false;

                    // An id absent from mapKey is known to be absent locally, so the row is
                    // inserted without a locate.
                    if (mapKey.containsKey(id) == false) {
                        isCheckKeyOnDataSet = false;
                    }
                }

                // Highest id in this page.
                if (bp.get("id").longValue() > maxIDUpd) {
                    maxIDUpd = bp.get("id").longValue();
                }

                // When the locate succeeds, the cursor sits on the matching local row, and the
                // else branch edits that row.
                if (isCheckKeyOnDataSet == false
                        || dbBp.locateByLongColumn("id", bp.get("id").longValue()) == false) {
                    dsBp.insertRow(false);
                    dsBp.setLong("id", bp.get("id").longValue());

                    if (useMap == true) {
                        mapKey.put(id, true);

                        // A new row whose code is already in use locally is stored first under the
                        // temporary suffix.
                        if (mapCode.containsKey(code) == true) {
                            isCodeConcatTmp = true;
                        }
                    }
                } else {
                    // A local row with the same id and status "RD" is moved to a fresh id, which
                    // frees the incoming id for the server record. Any other status means the
                    // local row is overwritten in place.
                    String bpstatusid = dsBp.getString("bpstatusid");

                    if (bpstatusid != null) {
                        if (bpstatusid.equalsIgnoreCase("RD")) {
                            // The table's last id is fetched once per page and then advanced
                            // locally. Example: last id 50, highest incoming id 40, so the
                            // first move goes to 51 and the next one to 52.
                            if (lastIDTbl == 0) {
                                lastIDTbl = QueryUtil.getLastID("bp");
                            }

                            if (lastIDTbl > maxIDUpd) {
                                nextID = lastIDTbl + 1;
                            } else {
                                nextID = maxIDUpd + 1;
                            }
                            lastIDTbl = nextID;

                            // Records that a row was moved, so the BP data is refreshed after the
                            // save.
                            doLoad = true;

                            dsBp.setLong("id", nextID);

                            if (useMap == true) {
                                mapKey.put(nextID, true);
                                mapKey.remove(id);
                            }

                            // The incoming id is looked up again after the move. If no row has it,
                            // a new row is inserted and becomes the current row for the writes
                            // below; if one is found, that row is updated instead.
                            if (dbBp.locateByLongColumn("id", bp.get("id").longValue()) == false) {
                                dsBp.insertRow(false);
                                dsBp.setLong("id", bp.get("id").longValue());

                                if (useMap == true) {
                                    mapKey.put(id, true);

                                    if (mapCode.containsKey(code) == true) {
                                        isCodeConcatTmp = true;
                                    }
                                }
                            }
                        }
                    }

                }

                // A stored code that differs, ignoring case, on the current row marks the page for
                // the two-step save. A newly inserted row has no code yet, so it never triggers
                // this.
                if (!dsBp.isNull("code") && !dsBp.getString("code").equalsIgnoreCase(bp.get("code").textValue())) {
                    changeCode = true;

                    if (useMap == true) {
                        isCodeConcatTmp = true;
                    }
                }

                // Example: code "C01" is written as "C01-TMP" here. Without useMap this applies to
                // every row; with useMap only to new colliding codes or changed codes.
                if (isCodeConcatTmp == true) {
                    dsBp.setString("code", code.concat("-TMP"));

                    if (useMap == true) {
                        mapKey_CodeConcatTmp.put(id, true);
                    }
                } else {
                    dsBp.setString("code", code);
                }

                setDataSet(dsBp, bp);

                timestamp = BHelp.setTimeStamp(bp.get("updated_at").textValue(), timestamp);
            }

            // With no code changes the real codes are restored before the save, so only one save
            // happens.
            if (changeCode == false) {
                setCode(data, dbBp, dsBp);
            }

            dsList.add(dsBp);

            //simpan dulu dengan code tmp
            DataSet[] arrayOfDs = new DataSet[dsList.size()];
            dsList.toArray(arrayOfDs);
            // First save. When changeCode is true, rows reach the database still carrying "-TMP"
            // codes, and real codes are written only after the whole page is stored.
            DatabaseUtil.saveChanges(arrayOfDs, true);
            dsList.clear();

            // The second pass writes the real codes and saves again only if setCode found a row to
            // edit.
            if (changeCode == true) {
                //set code dan save changes
                boolean isEdit = setCode(data, dbBp, dsBp);

                if (isEdit == true) {
                    dsList.add(dsBp);

                    arrayOfDs = new DataSet[dsList.size()];
                    dsList.toArray(arrayOfDs);
                    DatabaseUtil.saveChanges(arrayOfDs, true);
                    dsList.clear();
                }
            }

            // Codes are added only after both saves, so later pages treat this page's codes as
            // taken.
            if (useMap == true) {
                for (JsonNode jn : data) {
                    mapCode.put(jn.get("code").textValue(), true);
                }
            }

            mapKey_CodeConcatTmp.clear();

        } finally {
            dbBp.setBypass(false);
        }

        // The refresh runs after bypass is turned off. A failure here is printed and swallowed, so
        // the parsed result is still returned.
        if (doLoad == true) {
            try {
                List listLoadBL = new ArrayList();
                GlobalRefresh.generateListLoadBL(listLoadBL, "BP");
                GlobalRefresh.doRefreshBLAll(listLoadBL);
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }

        return result;
    }

    /**
     * Writes the server code back onto rows located by id: under useMap only the ids recorded in
     * mapKey_CodeConcatTmp, otherwise every id in the page. Ids with no local row are skipped.
     * Returns true when at least one row was edited, which lets the caller skip an empty save.
     */
    private static boolean setCode(JsonNode data, Locatable db, DataSet ds) {
        boolean isEdit = false;

        if (useMap == true) {
            if (mapKey_CodeConcatTmp.isEmpty() == false) {
                for (JsonNode jn : data) {
                    Long id = jn.get("id").longValue();
                    if (mapKey_CodeConcatTmp.containsKey(id) == true) {
                        if (db.locateByLongColumn("id", id) == true) {
                            ds.setString("code", jn.get("code").textValue());
                            isEdit = true;
                        }
                    }
                }
            }
        } else {
            for (JsonNode jn : data) {
                if (db.locateByLongColumn("id", jn.get("id").longValue()) == true) {
                    ds.setString("code", jn.get("code").textValue());
                    isEdit = true;
                }
            }
        }

        return isEdit;

    }

    /**
     * Copies a record's fields onto the dataset's current row, so the caller must position or
     * insert that row first; id and code are not set here. Fields read with a bare isNull() must
     * be present in the JSON. Fields from version to isimport also accept a missing key and then
     * write an assigned null. The five flags use booleanValue(), which gives false for a JSON null
     * or any non-boolean node.
     */
    private void setDataSet(DataSet dsBp, JsonNode bp) {

        if (bp.get("bpgrp1_id").isNull() == false) {
            dsBp.setLong("bpgrp1_id", bp.get("bpgrp1_id").longValue());
        } else {
            dsBp.setAssignedNull("bpgrp1_id");
        }

        dsBp.setString("name", bp.get("name").textValue());

        if (bp.get("pricelvl_id").isNull() == false) {
            dsBp.setLong("pricelvl_id", bp.get("pricelvl_id").longValue());
        } else {
            dsBp.setAssignedNull("pricelvl_id");
        }

        if (bp.get("anniversary").isNull() == false) {
            // Date strings go through BHelp.getDateWithoutTimeZone; a JSON null clears the date.
            dsBp.setDate("anniversary", BHelp.getDateWithoutTimeZone(bp.get("anniversary").textValue()));
        } else {
            dsBp.setDate("anniversary", null);
        }

        if (bp.get("taxregno").isNull() == false) {
            dsBp.setString("taxregno", bp.get("taxregno").textValue());
        } else {
            dsBp.setString("taxregno", null);
        }

        if (bp.get("vatregno").isNull() == false) {
            dsBp.setString("vatregno", bp.get("vatregno").textValue());
        } else {
            dsBp.setString("vatregno", null);
        }

        if (bp.get("vatregdate").isNull() == false) {
            dsBp.setDate("vatregdate", BHelp.getDateWithoutTimeZone(bp.get("vatregdate").textValue()));
        } else {
            dsBp.setDate("vatregdate", null);
        }

        if (bp.get("bankname").isNull() == false) {
            dsBp.setString("bankname", bp.get("bankname").textValue());
        } else {
            dsBp.setString("bankname", null);
        }

        if (bp.get("bankaccno").isNull() == false) {
            dsBp.setString("bankaccno", bp.get("bankaccno").textValue());
        } else {
            dsBp.setString("bankaccno", null);
        }

        if (bp.get("bankaccname").isNull() == false) {
            dsBp.setString("bankaccname", bp.get("bankaccname").textValue());
        } else {
            dsBp.setString("bankaccname", null);
        }

        if (bp.get("note").isNull() == false) {
            dsBp.setString("note", bp.get("note").textValue());
        } else {
            dsBp.setString("note", null);
        }

        if (bp.get("srep_id").isNull() == false) {
            dsBp.setLong("srep_id", bp.get("srep_id").longValue());
        } else {
            dsBp.setAssignedNull("srep_id");
        }

        dsBp.setBoolean("taxedonpurc", bp.get("taxedonpurc").booleanValue());
        dsBp.setBoolean("taxinconpurc", bp.get("taxinconpurc").booleanValue());
        dsBp.setBoolean("taxedonsale", bp.get("taxedonsale").booleanValue());
        dsBp.setBoolean("taxinconsale", bp.get("taxinconsale").booleanValue());
        dsBp.setBoolean("active", bp.get("active").booleanValue());

        if (bp.get("version") == null || bp.get("version").isNull()) {
            dsBp.setAssignedNull("version");
        } else {
            dsBp.setLong("version", bp.get("version").longValue());
        }

        if (bp.get("saletax_code") == null || bp.get("saletax_code").isNull()) {
            dsBp.setAssignedNull("saletax_code");
        } else {
            dsBp.setString("saletax_code", bp.get("saletax_code").textValue());
        }

        if (bp.get("purctax_code") == null || bp.get("purctax_code").isNull()) {
            dsBp.setAssignedNull("purctax_code");
        } else {
            dsBp.setString("purctax_code", bp.get("purctax_code").textValue());
        }

        if (bp.get("website") == null || bp.get("website").isNull()) {
            dsBp.setAssignedNull("website");
        } else {
            dsBp.setString("website", bp.get("website").textValue());
        }

        if (bp.get("collector_id") == null || bp.get("collector_id").isNull()) {
            dsBp.setAssignedNull("collector_id");
        } else {
            dsBp.setLong("collector_id", bp.get("collector_id").longValue());
        }

        if (bp.get("coordinate") == null || bp.get("coordinate").isNull()) {
            dsBp.setAssignedNull("coordinate");
        } else {
            dsBp.setString("coordinate", bp.get("coordinate").textValue());
        }

        if (bp.get("taxnikno") == null || bp.get("taxnikno").isNull()) {
            dsBp.setAssignedNull("taxnikno");
        } else {
            dsBp.setString("taxnikno", bp.get("taxnikno").textValue());
        }

        if (bp.get("taxnikname") == null || bp.get("taxnikname").isNull()) {
            dsBp.setAssignedNull("taxnikname");
        } else {
            dsBp.setString("taxnikname", bp.get("taxnikname").textValue());
        }

        if (bp.get("isimport") == null || bp.get("isimport").isNull()) {
            dsBp.setAssignedNull("isimport");
        } else {
            dsBp.setBoolean("isimport", bp.get("isimport").booleanValue());
        }

        // masukan greeting, cmpname
        if (bp.get("greeting").isNull() == false) {
            dsBp.setString("greeting", bp.get("greeting").textValue());
        } else {
            dsBp.setAssignedNull("greeting");
        }
        if (bp.get("cmpname").isNull() == false) {
            dsBp.setString("cmpname", bp.get("cmpname").textValue());
        } else {
            dsBp.setAssignedNull("cmpname");
        }

        DeserializerUtil.setCrtAndUpd(dsBp, bp);

    }

    /**
     * Handles the non-default modes. MODE_UPDATE_BY_BPID matches incoming records to local rows by
     * code, gives them the server ids, then saves and refreshes BP. MODE_GET builds a new, unsaved
     * BP holding the page, which getBP returns. Any other mode returns only the status, with
     * pagecount updated.
     */
    public BpResult_V2 deserialize2(JsonParser parser, DeserializationContext dc) throws IOException, JsonProcessingException {
        JsonNode node = parser.getCodec().readTree(parser);
        BpResult_V2 result = new BpResult_V2();
        result.status = ((BooleanNode) node.get("status")).booleanValue();
        JsonNode bpList = node.get("data");
        pagecount = (int) node.get("total_page").longValue();

        DataSet dsBp = null;

        boolean doNext = false;
        if (mode.equals(MODE_UPDATE_BY_BPID)) {
            dbBp = BP.getInstance();
            dsBp = dbBp.getDataSet();

            doNext = true;

            // last_id is threaded through updateIDStatusNotUpload: each call receives the current
            // value, and its return value feeds the next call.
            Long last_id = QueryUtil.getLastID("bp");

            for (JsonNode bp : bpList) {
                // This first pass handles only rows whose code matches but whose id differs from
                // the server id. Its changes are saved before the second pass begins.
                if (dbBp.locateByStringColumn("code", bp.get("code").textValue()) == true) {
                    if (com.galdenix.lib.BHelp.compare(dsBp.getLong("id"), bp.get("id").longValue()) == false) {
                        last_id = dbBp.updateIDStatusNotUpload(Long.valueOf(bp.get("id").longValue()), last_id);
                    }
                }
            }
            seveChanges(dsBp);

        } else if (mode.equals(MODE_GET)) {
            // A new BP rather than the shared instance, so the page never reaches the shared
            // dataset. Existing rows are deleted so it holds only this page.
            dbBp = new BP();
            dsBp = dbBp.getDataSet();
            dsBp.deleteAllRows();

            doNext = true;
        }

        if (doNext == false) {
            return result;
        }

        for (JsonNode bp : bpList) {

            if (mode.equals(MODE_UPDATE_BY_BPID)) {
                // Records whose code has no local row are skipped; this mode never inserts.
                if (dbBp.locateByStringColumn("code", bp.get("code").textValue()) == false) {
                    continue;
                }

                // The located row takes the server id, and its bpstatusid is cleared before the
                // remaining fields are copied.
                dsBp.setLong("id", bp.get("id").longValue());
                dsBp.setString("bpstatusid", null);
            } else if (mode.equals(MODE_GET)) {
                dsBp.insertRow(false);
                dsBp.setLong("id", bp.get("id").longValue());
                dsBp.setString("code", bp.get("code").textValue());
            }

            setDataSet(dsBp, bp);
        }

        // Only the update mode saves and refreshes. In MODE_GET the rows stay unsaved in the BP
        // returned by getBP.
        if (mode.equals(MODE_UPDATE_BY_BPID)) {
            seveChanges(dsBp);

            List listLoadBL = new ArrayList();
            GlobalRefresh.generateListLoadBL(listLoadBL, "BP");
            GlobalRefresh.doRefreshBLAll(listLoadBL);

            List listLoadBLList = new ArrayList();
            listLoadBLList.add("BP");
            GlobalRefresh.doRefreshBLList(listLoadBLList);
        }

        return result;
    }

    /**
     * Saves one dataset with the same DatabaseUtil.saveChanges call the merge path uses, passing a
     * one-element array.
     */
    private void seveChanges(DataSet ds) {
        List<DataSet> dsList = new ArrayList<DataSet>();
        dsList.add(ds);

        DataSet[] arrayOfDs = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);

        DatabaseUtil.saveChanges(arrayOfDs, true);

        dsList.clear();
    }

    /**
     * Returns the value from the last default-mode page, or null if that page was empty.
     */
    public static Timestamp getTimestamp() {
        return timestamp;
    }

    /**
     * Returns the page count of the last response parsed in any mode.
     */
    public static int getPageCount() {
        return pagecount;
    }

    /**
     * Throws an IOException naming the first incoming code that matches a local row with status
     * "RD". Under useMap, codes missing from mapCode skip the dataset lookup entirely.
     */
    private void checkDuplicate(JsonNode data) throws IOException {
        BP dbBp = BP.getInstance();
        DataSet dsBp = dbBp.getDataSet();

        for (JsonNode bp : data) {
            String code = bp.get("code").textValue();

            boolean isCheckCodeInDataSet = true;

            if (useMap == true) {
                if (mapCode.containsKey(code) == false) {
                    isCheckCodeInDataSet = false;
                }
            }

            if (isCheckCodeInDataSet == true) {
                if (dbBp.locateByStringColumn("code", bp.get("code").textValue()) == true) {
                    String bpstatusid = dsBp.getString("bpstatusid");

                    if (bpstatusid != null) {
                        if (bpstatusid.equalsIgnoreCase("RD")) {
                            String resultMessage = "Indikasi Duplicat Member !\n"
                                    + "Kode member " + bp.get("code").textValue() + " sudah terdaftar di backoffice.";

                            throw new IOException(resultMessage);
                        }
                    }
                }
            }
        }

    }

    /**
     * Returns the BP last set by deserialize2; it is null until deserialize2 has run in one of its
     * two modes.
     */
    public static BP getBP() {
        return dbBp;
    }

    /**
     * Takes effect on the next deserialize call on any instance, because the field is static.
     * reset restores MODE_UPDATE_BY_ID.
     */
    public static void setMode(String mode) {
        BpDeserializer_V2.mode = mode;
    }

}
