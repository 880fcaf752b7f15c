/*
 * Imports receipts from a paged sync JSON response into the local rcv, rcvd and spaid tables. For
 * each entry it resolves the SO or sale the receipt refers to by transaction number, skips entries
 * whose reference is missing locally or whose trxno already exists, then fills a master row,
 * detail rows and settled-payment rows and totals the surcharge and MDR amounts. Master and
 * details are saved inside one database transaction that covers the whole page. Each saved receipt
 * is recorded in a small in-memory dataset which, after the commit, drives an edit-log entry per
 * receipt and a batch step marked SYNCED. getPageCount reports total_page from the last call.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.bee.bl.log.sql.LogQuery;
import com.galdenix.beepos.bl.BLUtil;
import com.galdenix.beepos.bl.Rcv;
import com.galdenix.beepos.bl.RcvD;
import com.galdenix.beepos.bl.SPaid;
import com.galdenix.beepos.bl.procedure.spCreate_Batch;
import com.galdenix.beepos.bl.util.QueryUtil;
import com.galdenix.cloud.syncengine.client.model.RcvResult;
import com.galdenix.cloud.syncengine.client.util.DeserializerUtil;
import com.galdenix.lib.BHelp;
import com.galdenix.lib.data.BDM;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.StorageDataSet;
import com.borland.dx.dataset.Variant;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.DecimalFormat;

import org.openide.util.Exceptions;

public class RcvDeserializer extends JsonDeserializer<RcvResult> {

    /**
     * Turns surcharge and MDR rates into text for percentage expressions: at most four decimals,
     * no trailing zeros, with grouping, so 2.5 gives "2.5" and 1234.5 gives "1,234.5".
     */
    private DecimalFormat fDecimal = new DecimalFormat("#,##0.####");
    /**
     * Static, so shared by every instance and overwritten by each call.
     */
    private static int pagecount = 0;

    public static int getPageCount() {
        return pagecount;
    }

    @Override
    public RcvResult deserialize(JsonParser parser, DeserializationContext ctxt) throws IOException, JsonProcessingException {

        JsonNode node = parser.getCodec().readTree(parser);
        RcvResult result = new RcvResult();

        result.status = ((BooleanNode) node.get("status")).booleanValue();
        // Cleared before the status check, so a failed response reports 0 pages.
        pagecount = 0;

        if (!result.status) {
            return result;
        }

        JsonNode data = node.get("data");
        pagecount = (int) node.get("total_page").longValue();

        // Collects one row per saved receipt (reftype RCV, its local id, isvoid false) for the
        // logging and batch steps after the transaction.
        StorageDataSet ds = new StorageDataSet();
        ds.addColumn("reftype", Variant.STRING);
        ds.addColumn("refid", Variant.LONG);
        ds.addColumn("isvoid", Variant.BOOLEAN);
        if (ds.isOpen()) {
            ds.close();
        }
        ds.open();

        Rcv dbrcv = new Rcv();
        RcvD dbrcvd = new RcvD();
        SPaid dbspaid = new SPaid();

        DataSet dsrcv = dbrcv.getDataSet();
        DataSet dsrcvd = dbrcvd.getDataSet();
        DataSet dsspaid = dbspaid.getDataSet();

        DataSet[] datasetMaster = {dsrcv};
        DataSet[] datasetDetail = {dsrcvd, dsspaid};
        DataSet[] datasetsAll = {dsrcv, dsrcvd, dsspaid};

        BDM bdm = BDM.getDefault();
        // True only when this call began the transaction itself; it alone then commits, rolls back
        // and ends it.
        boolean isTransOwner = false;

        try {

            for (JsonNode rcv : data) {

                JsonNode master = rcv.get("rcv");

                // Entries without an rcv object are skipped.
                if (master == null) {
                    continue;
                }

                Long so_id = null;
                Long sale_id = null;

                // The referenced SO or sale must already exist locally; if its trxno (sent as
                // xrefno) is not found the receipt is skipped. Only the exact strings "SO" and
                // "SALE" trigger these lookups, while the later refid assignment matches
                // case-insensitively.
                if (!master.get("reftype").isNull() && !master.get("refid").isNull()) {
                    if (master.get("reftype").textValue().equals("SO")) {
                        String sql = String.format("SELECT id FROM so WHERE trxno=%s", BHelp.QuoteSingle(master.get("xrefno").textValue()));
                        so_id = QueryUtil.getData(sql).getLong("id");

                        if (BHelp.isNullOrZero(so_id)) {
                            continue;
                        }
                    } else if (master.get("reftype").textValue().equals("SALE")) {
                        String sql = String.format("SELECT id FROM sale WHERE trxno=%s", BHelp.QuoteSingle(master.get("xrefno").textValue()));
                        sale_id = QueryUtil.getData(sql).getLong("id");

                        if (BHelp.isNullOrZero(sale_id)) {
                            continue;
                        }
                    }
                }

                // The three datasets are cleared before each receipt so rows from the previous
                // receipt are not saved again with this one.
                dsrcv.emptyAllRows();
                dsrcvd.emptyAllRows();
                dsspaid.emptyAllRows();

                dbrcv.New();
                dbrcvd.New();
                dbspaid.New();

                // A receipt whose trxno already exists locally is skipped, so downloading a page
                // again does not duplicate receipts.
                String sql = String.format("SELECT id FROM rcv WHERE trxno=%s", BHelp.QuoteSingle(master.get("trxno").textValue()));
                Long rcv_id = QueryUtil.getData(sql).getLong("id");
                if (!BHelp.isNullOrZero(rcv_id)) {
                    continue;
                }

                // Bypass is switched on for this receipt's saves and switched off again at the end
                // of the iteration.
                dbrcv.setBypass(true);
                dbrcvd.setBypass(true);
                dbspaid.setBypass(true);

                dsrcv.deleteAllRows();
                dsrcvd.deleteAllRows();
                dsspaid.deleteAllRows();

                dsrcv.insertRow(false);
                // rcv_id is null or zero at this point because existing receipts were skipped
                // above; the stored id is read back after the master is saved.
                BHelp.setLong(dsrcv, "id", rcv_id);

                // Each optional column is copied only when its JSON value is not null; every key
                // read here must still be present in the JSON object.
                if (!master.get("trxno").isNull()) {
                    dsrcv.setString("trxno", master.get("trxno").textValue());
                }
                
                DeserializerUtil.setTimeStamp(dsrcv, master, "trxdate");
                
                if (!master.get("bp_id").isNull()) {
                    dsrcv.setLong("bp_id", master.get("bp_id").longValue());
                }
                if (!master.get("crc_id").isNull()) {
                    dsrcv.setLong("crc_id", master.get("crc_id").longValue());
                }

                if (!master.get("branch_id").isNull()) {
                    dsrcv.setLong("branch_id", master.get("branch_id").longValue());
                }
                if (!master.get("emp_id").isNull()) {
                    dsrcv.setLong("emp_id", master.get("emp_id").longValue());
                }

                if (!master.get("reftype").isNull()) {
                    dsrcv.setString("reftype", master.get("reftype").textValue());
                    if (master.get("reftype").textValue().equalsIgnoreCase("SO")) {
                        // refid is set from the local id found by trxno above, not from the
                        // sender's refid; an unresolved id leaves it unset.
                        if (!BHelp.isNullOrZero(so_id)) {
                            dsrcv.setLong("refid", so_id);
                        }
                    } else if (master.get("reftype").textValue().equalsIgnoreCase("SALE")) {
                        if (!BHelp.isNullOrZero(sale_id)) {
                            dsrcv.setLong("refid", sale_id);
                        }
                    }
                    if (!master.get("xrefno").isNull()) {
                        dsrcv.setString("xrefno", master.get("xrefno").textValue());
                    }
                }
                if (!master.get("trxtype").isNull()) {
                    dsrcv.setString("trxtype", master.get("trxtype").textValue());
                }

                if (!master.get("iscontra").isNull()) {
                    dsrcv.setBoolean("iscontra", master.get("iscontra").booleanValue());
                }
                if (!master.get("isdraft").isNull()) {
                    dsrcv.setBoolean("isdraft", master.get("isdraft").booleanValue());
                }
                if (!master.get("isvoid").isNull()) {
                    dsrcv.setBoolean("isvoid", master.get("isvoid").booleanValue());
                }
                if (!master.get("isautogen").isNull()) {
                    dsrcv.setBoolean("isautogen", master.get("isautogen").booleanValue());
                }
                if (!master.get("isautogendp").isNull()) {
                    dsrcv.setBoolean("isautogendp", master.get("isautogendp").booleanValue());
                }
                if (!master.get("note").isNull()) {
                    dsrcv.setString("note", master.get("note").textValue());
                }
                if (!master.get("note_emp").isNull()) {
                    dsrcv.setString("note_emp", master.get("note_emp").textValue());
                }
                if (!master.get("status").isNull()) {
                    dsrcv.setString("status", master.get("status").textValue());
                }

                DeserializerUtil.setCrtAndUpd(dsrcv, master);

                if (!master.get("excrate").isNull()) {
                    dsrcv.setBigDecimal("excrate", master.get("excrate").decimalValue());
                }
                if (!master.get("fisrate").isNull()) {
                    dsrcv.setBigDecimal("fisrate", master.get("fisrate").decimalValue());
                }
                if (!master.get("totpaidamt").isNull()) {
                    dsrcv.setBigDecimal("totpaidamt", master.get("totpaidamt").decimalValue());
                }
                if (!master.get("totbasepaidamt").isNull()) {
                    dsrcv.setBigDecimal("totbasepaidamt", master.get("totbasepaidamt").decimalValue());
                }
                if (!master.get("totrcvamt").isNull()) {
                    dsrcv.setBigDecimal("totrcvamt", master.get("totrcvamt").decimalValue());
                }
                if (!master.get("totbasercvamt").isNull()) {
                    dsrcv.setBigDecimal("totbasercvamt", master.get("totbasercvamt").decimalValue());
                }
                if (!master.get("overrcvamt").isNull()) {
                    dsrcv.setBigDecimal("overrcvamt", master.get("overrcvamt").decimalValue());
                }
                if (!master.get("baseoverrcvamt").isNull()) {
                    dsrcv.setBigDecimal("baseoverrcvamt", master.get("baseoverrcvamt").decimalValue());
                }
                // rcvamt takes totrcvamt without a null check and change is zero, so the full
                // received total is recorded as paid with no change.
                dsrcv.setBigDecimal("rcvamt", master.get("totrcvamt").decimalValue());
                dsrcv.setBigDecimal("chgamt", BigDecimal.ZERO);

                if (!rcv.get("details").isNull()) {
                    for (JsonNode detail : rcv.get("details").get("rcvd")) {
                        dsrcvd.insertRow(false);
                        // Stamped with the not-yet-known rcv_id; every detail row is overwritten
                        // with the real id once the master is saved.
                        BHelp.setLong(dsrcvd, "rcv_id", rcv_id);

                        if (!detail.get("dno").isNull()) {
                            dsrcvd.setShort("dno", detail.get("dno").shortValue());
                        }

                        if (!detail.get("crc_id").isNull()) {
                            dsrcvd.setLong("crc_id", detail.get("crc_id").longValue());
                        }
                        if (!detail.get("excrate").isNull()) {
                            dsrcvd.setBigDecimal("excrate", detail.get("excrate").decimalValue());
                        }
                        if (!detail.get("fisrate").isNull()) {
                            dsrcvd.setBigDecimal("fisrate", detail.get("fisrate").decimalValue());
                        }

                        if (!detail.get("amount").isNull()) {
                            dsrcvd.setBigDecimal("amount", detail.get("amount").decimalValue());
                        }
                        if (!detail.get("dnote").isNull()) {
                            dsrcvd.setString("dnote", detail.get("dnote").textValue());
                        }
                        if (!detail.get("rcvdmtd").isNull()) {
                            dsrcvd.setString("rcvdmtd", detail.get("rcvdmtd").textValue());
                        }

                        if (!detail.get("refid").isNull()) {
                            dsrcvd.setLong("refid", detail.get("refid").longValue());
                        }

                        if (!detail.get("mdrexp").isNull()) {
                            dsrcvd.setBigDecimal("mdrexp", detail.get("mdrexp").decimalValue());
                        }
                        if (!detail.get("surcexp").isNull()) {
                            dsrcvd.setBigDecimal("surcexp", detail.get("surcexp").decimalValue());
                        }

                        // Each rate is formatted and suffixed with "%" before evaluation against
                        // the line amount, so a surcexp of 2.5 is passed as "2.5%"; the result is
                        // scaled by BLUtil.setScaling. The same holds for mdrexp on the next line.
                        dsrcvd.setBigDecimal("surcamt", BLUtil.setScaling(BHelp.EvalDiscExp(dsrcvd.getBigDecimal("amount"), fDecimal.format(dsrcvd.getBigDecimal("surcexp")) + "%")));
                        dsrcvd.setBigDecimal("mdramt", BLUtil.setScaling(BHelp.EvalDiscExp(dsrcvd.getBigDecimal("amount"), fDecimal.format(dsrcvd.getBigDecimal("mdrexp")) + "%")));
                    }
                }

                if (!rcv.get("details").isNull()) {
                    for (JsonNode spaid : rcv.get("details").get("spaid")) {
                        dsspaid.insertRow(false);
                        BHelp.setLong(dsspaid, "rcv_id", rcv_id);

                        if (!spaid.get("dno").isNull()) {
                            dsspaid.setShort("dno", spaid.get("dno").shortValue());
                        }

                        if (!spaid.get("reftype").isNull()) {
                            dsspaid.setString("reftype", spaid.get("reftype").textValue());
                            // The sender's refid only signals that a link exists; the local id is
                            // looked up by refno in the sale table for SALE or the rcv table for
                            // DP, and stays unset if not found.
                            if (!spaid.get("refid").isNull()) {
                                if (spaid.get("reftype").textValue().equalsIgnoreCase("SALE")) {
                                    sql = String.format("SELECT id FROM sale WHERE trxno=%s", BHelp.QuoteSingle(spaid.get("refno").textValue()));
                                    Long spaid_sale_id = QueryUtil.getData(sql).getLong("id");
                                    if (!BHelp.isNullOrZero(spaid_sale_id)) {
                                        dsspaid.setLong("refid", spaid_sale_id);
                                    }
                                } else if (spaid.get("reftype").textValue().equalsIgnoreCase("DP")) {
                                    sql = String.format("SELECT id FROM rcv WHERE trxno=%s", BHelp.QuoteSingle(spaid.get("refno").textValue()));
                                    Long dp_id = QueryUtil.getData(sql).getLong("id");
                                    if (!BHelp.isNullOrZero(dp_id)) {
                                        dsspaid.setLong("refid", dp_id);
                                    }
                                }
                            }
                        }

                        if (!spaid.get("crc_id").isNull()) {
                            dsspaid.setLong("crc_id", spaid.get("crc_id").longValue());
                        }
                        if (!spaid.get("excrate").isNull()) {
                            dsspaid.setBigDecimal("excrate", spaid.get("excrate").decimalValue());
                        }
                        if (!spaid.get("fisrate").isNull()) {
                            dsspaid.setBigDecimal("fisrate", spaid.get("fisrate").decimalValue());
                        }
                        if (!spaid.get("amount").isNull()) {
                            dsspaid.setBigDecimal("amount", spaid.get("amount").decimalValue());
                        }
                        if (!spaid.get("dnote").isNull()) {
                            dsspaid.setString("dnote", spaid.get("dnote").textValue());
                        }
                        if (!spaid.get("isfiscal").isNull()) {
                            dsspaid.setBoolean("isfiscal", spaid.get("isfiscal").booleanValue());
                        }
                        if (!spaid.get("refno").isNull()) {
                            dsspaid.setString("refno", spaid.get("refno").textValue());
                        }
                    }
                }

                // Header totals are the sums over the detail rows; surcamt values 1.50 and 2.00
                // give a totsurcamt of 3.50.
                BigDecimal surcamt = BigDecimal.ZERO;
                BigDecimal mdramt = BigDecimal.ZERO;

                for (int i = 0; i < dsrcvd.getRowCount(); i++) {
                    dsrcvd.goToRow(i);
                    surcamt = surcamt.add(dsrcvd.getBigDecimal("surcamt"));
                    mdramt = mdramt.add(dsrcvd.getBigDecimal("mdramt"));
                }

                dsrcv.setBigDecimal("totsurcamt", surcamt);
                dsrcv.setBigDecimal("totmdramt", mdramt);

                // A transaction is begun at most once per call and only if none is running; inside
                // a caller's transaction this method never commits, rolls back or ends it.
                if (!isTransOwner) {
                    if (!bdm.isTransactionStarted()) {
                        bdm.begin();
                        isTransOwner = true;
                    }
                }

                // The master is saved alone first so the rcv row gets its id, which is read back
                // by trxno and written onto every rcvd and spaid row before those are saved.
                if (BHelp.isNullOrZero(rcv_id)) {
                    bdm.saveChanges(datasetMaster);

                    String sqlID = String.format("SELECT id FROM rcv WHERE trxno=%s", BHelp.QuoteSingle(master.get("trxno").textValue()));
                    rcv_id = QueryUtil.getData(sqlID).getLong("id");

                    dbrcvd.setLongAllRows("rcv_id", rcv_id);
                    dbspaid.setLongAllRows("rcv_id", rcv_id);

                    bdm.saveChanges(datasetDetail);

                } else {
                    bdm.saveChanges(datasetsAll);
                }

                // Recorded only after the save succeeds, for the logging after the commit.
                ds.insertRow(false);
                ds.setString("reftype", "RCV");
                ds.setLong("refid", rcv_id);
                ds.setBoolean("isvoid", false);

                dbrcv.setBypass(false);
                dbrcvd.setBypass(false);
                dbspaid.setBypass(false);
            }

            // One commit for all receipts of the page, so a failure on any receipt rolls all of
            // them back.
            if (isTransOwner) {
                bdm.commit(datasetsAll);
            }

        } catch (Exception e) {
            if (isTransOwner) {
                bdm.rollback(datasetsAll);
            }
            Exceptions.printStackTrace(e);
            // Wrapped and rethrown so the caller sees the page as failed and the logging below
            // does not run.
            throw new IllegalStateException(e);
        } finally {
            // Only the owner ends the transaction, whether the loop succeeded or failed.
            if (isTransOwner) {
                try {
                    bdm.end();
                } catch (SQLException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }

        // Runs after the transaction, and only if it succeeded; each imported receipt gets an EDIT
        // log entry under its local rcv id.
        for (int i = 0; i < ds.getRowCount(); i++) {
            ds.goToRow(i);
            LogQuery logquery = new LogQuery();
            logquery.createLog(LogQuery.EDIT, LogQuery.RCV, ds.getLong("refid"));
        }
        // The batch step runs only when at least one receipt was saved.
        if (ds.getRowCount() > 0) {
            spCreate_Batch.manualExecute(ds, "SYNCED");
        }

        return result;
    }
}
