/*
 * Turns one page of a cloud sync response into rows of the local point stock-out table and saves
 * them. It also tracks the newest updated_at and each bp_id it touches. Page 1 of a non-empty
 * result reloads the shared PointStockOut dataset and clears the bp_id list, while later pages
 * reuse both, so pages must arrive in order starting at page 1. Each page runs two passes over its
 * data. The first pass moves any local row with bcstatus RD to a fresh id and saves, when that row
 * shares an incoming id but has a different triple. The second pass upserts every incoming row by
 * its bp_id, pointcardno and pointstockin_id triple and saves again. getMapParamsPointStockOut
 * separately builds a request parameter from redeemed point cards of the cashier's open session.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.bee.bl.poin.PointStockOut;
import com.galdenix.beepos.bl.util.DatabaseUtil;
import com.galdenix.beepos.bl.util.POSBLUtil;
import com.galdenix.beepos.bl.util.QueryUtil;
import com.galdenix.cloud.syncengine.client.model.PointStockOutResult;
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
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.openide.util.Exceptions;

public class PointStockOutDeserializer extends JsonDeserializer<PointStockOutResult> {

    /**
     * Newest updated_at seen on the last page deserialized; it is reset to null at the start of
     * each call and folded in row by row through BHelp.setTimeStamp.
     */
    private static Timestamp timestamp;
    /**
     * total_page of the most recent response, exposed through getPageCount.
     */
    private static int pagecount;
    /**
     * Distinct bp_id values upserted since the last page-1 response or the last
     * clearListPoinStockOutBpUpdate call; it is static, so it spans pages and instances.
     */
    private static List<Long> listPoinStockOutBpUpdate = new ArrayList<>();


    public static int getPageCount() {
         return pagecount;
    }

    public PointStockOutDeserializer() {
        super();
    }

    @Override
    public PointStockOutResult deserialize(final JsonParser parser, final DeserializationContext dc) throws IOException, JsonProcessingException {
        final JsonNode node = parser.getCodec().readTree(parser);
        final PointStockOutResult result = new PointStockOutResult();
        // The cast throws ClassCastException if status is not a JSON boolean.
        result.status = ((BooleanNode) node.get("status")).booleanValue();
        final JsonNode list = node.get("data");
        pagecount = (int)node.get("total_page").longValue();
        int page = (int)node.get("page").longValue();

        ArrayList<DataSet> dsList = new ArrayList<>();//save DataSet per page
        timestamp =  null;

        PointStockOut dbPoin = PointStockOut.getInstance();

        // A response with page 1 and total_page 0 keeps the previous dataset and list untouched.
        if (page == 1 && pagecount > 0) {//Clear list per sync pertama kali
            listPoinStockOutBpUpdate.clear();

            try {
                dbPoin.Load();
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
                // A failed load aborts deserialization, with the cause wrapped in
                // IllegalArgumentException.
                throw new IllegalArgumentException(ex);
            }
        }
        final DataSet dsPoin = dbPoin.getDataSet();

        //pengecekan ada id yg sama namun data berbeda (diluar dari cloud)
        long maxIDUpd = 0;
        long lastIDTbl = 0;
        long nextID = 0;

        // Both lookup rows are reused for every locate: the first matches the primary id, the
        // second matches the triple the upsert matches on.
        DataRow lookuprow = new DataRow(dsPoin, new String[]{"id"});
        DataRow lookuprow_unique = new DataRow(dsPoin, new String[]{"bp_id", "pointcardno", "pointstockin_id"});

        boolean doSave = false;

        // Largest incoming id on this page, so a moved local row never lands on an id this page
        // still has to write; for example, incoming ids 40, 45 and 60 give 60.
        for (final JsonNode dataMax : list) {
            if (dataMax.get("id").longValue() > maxIDUpd) maxIDUpd = dataMax.get("id").longValue();
        }

        //Pengecekan di awal untuk menentukan id baru untuk data di tabel (diluar dari cloud)
        for (final JsonNode data : list) {
            long id = data.get("id").longValue();
            long bp_id = data.get("bp_id").longValue();
            BigDecimal qty = data.get("qty").decimalValue();
            long pointstockin_id = data.get("pointstockin_id").longValue();
            String pointcardno = data.get("pointcardno").textValue();

            if(id > maxIDUpd) maxIDUpd = id;

            lookuprow.setLong("id", id);
            // locate moves the dataset cursor onto the found row, so the getters and setLong below
            // act on that local row.
            if (dsPoin.locate(lookuprow, Locate.FIRST) == true) {
                /**
                 * Jika RD maka cek lagi apakah benar ini diluar cloud
                 * ATAU Jika RD tapi karena sama dengan id yang dari cloud (yang sudah pernah di sync)
                 */
                String bcstatus = dsPoin.getString("bcstatus");

                if (bcstatus != null && bcstatus.equalsIgnoreCase("RD")) {
                    long bp_id_ps = dsPoin.getLong("bp_id");
                    long pointstockin_id_ps = dsPoin.getLong("pointstockin_id");
                    String pointcardno_ps = dsPoin.getString("pointcardno");

                    // The same triple means the local RD row is the same record as the incoming
                    // one, so it keeps its id and is overwritten by the second pass.
                    if (bp_id_ps == bp_id && pointcardno_ps.equals(pointcardno) && pointstockin_id_ps == pointstockin_id) {

                    } else {
                        if(lastIDTbl == 0) {
                            // getLastID is queried at most once per pass; after that, lastIDTbl
                            // carries the last id handed out, so successive collisions get
                            // consecutive ids.
                            lastIDTbl = QueryUtil.getLastID("pointstockout");
                        }

                        // The new id is one above both the table's last id and the largest
                        // incoming id of the page. Example: the last id is 50 and incoming ids 40
                        // and 45 both collide, so they move to 51 and then 52. If the page also
                        // holds incoming 60, they move to 61 and then 62.
                        if(lastIDTbl > maxIDUpd) {
                            nextID = lastIDTbl + 1;
                        }
                        else {
                            nextID = maxIDUpd + 1;
                        }

                        lastIDTbl = nextID;

                        //ganti id agar tidak repeat
                        dsPoin.setLong("id", nextID);
                        doSave = true;
                    }
                }
            }
        }

        // The moved ids are saved before any upsert, so the incoming ids are free when the second
        // pass writes them.
        if (doSave == true) {
            dsList.add(dsPoin);
            DataSet arrayOfDs[] = new DataSet[dsList.size()];
            dsList.toArray(arrayOfDs);
            DatabaseUtil.saveChanges(arrayOfDs);
            dsList.clear();
        }

        // The counters other than the highest incoming id restart so the second pass repeats the
        // collision check on the current dataset before each upsert.
        lastIDTbl = 0;
        nextID = 0;

        doSave = false;

        //Proses save data
        for (final JsonNode data : list) {
            long id = data.get("id").longValue();
            long bp_id = data.get("bp_id").longValue();
            BigDecimal qty = data.get("qty").decimalValue();
            long pointstockin_id = data.get("pointstockin_id").longValue();
            String pointcardno = data.get("pointcardno").textValue();

            if(id > maxIDUpd) maxIDUpd = id;

            lookuprow.setLong("id", id);
            // This repeats the first pass's collision check on the current dataset; any move it
            // makes is saved together with the upserts at the end.
            if (dsPoin.locate(lookuprow, Locate.FIRST) == true) {
                /**
                 * Jika RD maka cek lagi apakah benar ini diluar cloud
                 * ATAU Jika RD tapi karena sama dengan id yang dari cloud (yang sudah pernah di sync)
                 */
                String bcstatus = dsPoin.getString("bcstatus");

                if (bcstatus != null && bcstatus.equalsIgnoreCase("RD")) {
                    long bp_id_ps = dsPoin.getLong("bp_id");
                    long pointstockin_id_ps = dsPoin.getLong("pointstockin_id");
                    String pointcardno_ps = dsPoin.getString("pointcardno");

                    if (bp_id_ps == bp_id && pointcardno_ps.equals(pointcardno) && pointstockin_id_ps == pointstockin_id) {

                    } else {
                        if(lastIDTbl == 0) {
                            lastIDTbl = QueryUtil.getLastID("pointstockout");
                        }

                        if(lastIDTbl > maxIDUpd) {
                            nextID = lastIDTbl + 1;
                        }
                        else {
                            nextID = maxIDUpd + 1;
                        }

                        lastIDTbl = nextID;

                        //ganti id agar tidak repeat
                        dsPoin.setLong("id", nextID);
                    }
                }
            }

            // The upsert matches by triple, not id. An existing row with the same triple is
            // updated and its id replaced by the incoming one; otherwise a new row is inserted.
            lookuprow_unique.setLong("bp_id", bp_id);
            lookuprow_unique.setLong("pointstockin_id", pointstockin_id);
            lookuprow_unique.setString("pointcardno", pointcardno);

            if (!dsPoin.locate(lookuprow_unique, Locate.FIRST)) {//Jika belum ada maka tambahkan baris baru
                dsPoin.insertRow(false);
            }

            dsPoin.setLong("id", id);

            dsPoin.setLong("bp_id", bp_id);
            dsPoin.setLong("pointstockin_id", pointstockin_id);
            dsPoin.setString("pointcardno", pointcardno);
            dsPoin.setBigDecimal("qty", qty);

            // Clearing an RD bcstatus on the upserted row keeps the collision check of a later
            // page from moving it.
            String bcstatus = dsPoin.getString("bcstatus");
            if (bcstatus != null && bcstatus.equalsIgnoreCase("RD")) {
                dsPoin.setAssignedNull("bcstatus");
            }

            DeserializerUtil.setCreated_at(dsPoin, data);
            DeserializerUtil.setUpdated_at(dsPoin, data);

            setTimestamp(data.get("updated_at").textValue());

            // contains scans the list, so each bp_id is kept once across all pages of the sync.
            if (!listPoinStockOutBpUpdate.contains(bp_id)) {
                listPoinStockOutBpUpdate.add(bp_id);
            }

            doSave = true;
        }

        // doSave is set by every row of the second pass, so only an empty data array skips this
        // save.
        if (doSave == true) {
            dsList.add(dsPoin);
            DataSet arrayOfDs[] = new DataSet[dsList.size()];
            dsList.toArray(arrayOfDs);
            DatabaseUtil.saveChanges(arrayOfDs);
            dsList.clear();
        }

        return result;
    }

    public static void setTimestamp(String tmpstmp) {
        timestamp = BHelp.setTimeStamp(tmpstmp, timestamp);
    }

    public static Timestamp getTimestamp() {
        return timestamp;
    }

    /**
     * Returns a map with one pointcardno entry listing the trxno of non-void point cards with a
     * redeem_id in the cashier's open session. It returns null when there is no such session, when
     * isNullOrZero holds for its id, or when no card matches.
     */
    public static Map<String, Object> getMapParamsPointStockOut(List<Long> list_bp) {
        // An open session is one for the cashier from POSBLUtil.getCashierProp that has a start
        // time and no end time.
        String sqlPosses = String.format("SELECT id FROM posses WHERE cashier_id = %s and starttime is not null and endtime is null", POSBLUtil.getCashierProp());
        DataSet dsPosses = QueryUtil.getData(sqlPosses);
        // getLong reads id from the dataset's current row.
        if(dsPosses.getRowCount() > 0 && !com.galdenix.lib.BHelp.isNullOrZero(dsPosses.getLong("id"))) {
            String sql = "SELECT trxno FROM pointcard WHERE redeem_id IS NOT NULL AND isvoid = FALSE AND posses_id = " + dsPosses.getLong("id");

            // For example, a list_bp of 3 and 7 builds "3, 7" and appends AND bp_id IN (3, 7); a
            // null or empty list leaves bp_id unfiltered.
            if(list_bp != null && list_bp.size() > 0) {//jika ada list bp_id
                String bp_id_in = "";
                for(Long bp_id : list_bp) {
                    if(bp_id_in.length() > 0)
                        bp_id_in += ", "+bp_id;
                    else
                        bp_id_in += bp_id;
                }

                sql += " AND bp_id IN ("+bp_id_in+")";
            }

            DataSet dsPointCard = QueryUtil.getData(sql);

            if(dsPointCard.getRowCount() > 0) {
                JSONArray ja = new JSONArray();

                for(int i = 0; i < dsPointCard.getRowCount(); i++) {
                    dsPointCard.goToRow(i);
                    String trxno = dsPointCard.getString("trxno");
                    // Each trxno is wrapped in single quotes; org.json then adds double quotes
                    // around each entry, which the replace below strips, so A1 and B2 become
                    // ['A1','B2'].
                    ja.put("'" + trxno + "'");
                }

                Map map = new HashMap();
                map.put("pointcardno", ja.toString().replace("\"", ""));

                return map;
            }
        }

        return null;
    }

    /**
     * Returns the shared field itself, so callers see later additions and clears.
     */
    public static List<Long> getListPoinStockOutBpUpdate() {
        return listPoinStockOutBpUpdate;
    }


    public static void clearListPoinStockOutBpUpdate() {
        listPoinStockOutBpUpdate.clear();
    }

}
