/*
 * Turns one page of a sales-order sync response into local SO and SOD records. Each order in the
 * "data" array whose trxno is not yet in the so table is copied field by field into the SO master
 * and SOD detail datasets and saved inside a database transaction. Static fields carry state
 * across the pages of one run, so the caller sets the current page before each call and reads the
 * page count and collected messages afterwards. After the transaction ends, every saved order gets
 * an edit log entry, and the references are passed to spCreate_Batch with "SYNCED".
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.bee.bl.log.sql.LogQuery;
import com.galdenix.beepos.bl.SO;
import com.galdenix.beepos.bl.SOD;
import com.galdenix.beepos.bl.procedure.spCreate_Batch;
import com.galdenix.beepos.bl.util.QueryUtil;
import com.galdenix.cloud.syncengine.client.model.SalesOrderResult;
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
import java.sql.SQLException;

import org.openide.util.Exceptions;

/**
 * Parsing with this deserializer writes to the database, so deserializing a page again relies on
 * the trxno lookup to skip orders already imported.
 */
public class SalesOrderDeserializer extends JsonDeserializer<SalesOrderResult> {
    
    /**
     * Server messages collected across the pages of one run. It gets a new buffer on page 1, and
     * again on the last page once any page has saved orders. Being static, it is shared by all
     * instances.
     */
    private static StringBuffer message = null;
    /**
     * Value of total_page from the most recent response, overwritten by each deserialize call.
     */
    private static int pagecount;
    /**
     * Page the caller is about to deserialize; it is compared with 1 and with pagecount to decide
     * when message and isSave are reset.
     */
    private static int currPage;
    /**
     * True once any page of the run has saved at least one order; reset only when currPage is 1.
     */
    private static boolean isSave;

    /**
     * Meaningful only after a deserialize call has read total_page.
     */
    public static int getPageCount() {
        return pagecount;
    }
    
    /**
     * Must be called before deserialize for each page; the value stays until the next call.
     */
    public static void setCurrentPage(int currPage) {
        SalesOrderDeserializer.currPage = currPage;
    }

    @Override
    public SalesOrderResult deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {
        // The whole response is read as a tree before any field is examined.
        JsonNode node = jp.getCodec().readTree(jp);
        SalesOrderResult result = new SalesOrderResult();
        StorageDataSet ds;
        // A status that is not a JSON boolean throws ClassCastException, and a missing status or
        // total_page throws NullPointerException. Both happen before the try block, so nothing is
        // written or rolled back.
        result.status = ((BooleanNode) node.get("status")).booleanValue();
        JsonNode data = node.get("data");
        // longValue gives 0 for a non-numeric node, and the cast narrows the result to int.
        pagecount = (int) node.get("total_page").longValue();

        // Collects one row per saved order (reftype, refid, isvoid) for the logging and batch
        // steps that run after the transaction.
        ds = new StorageDataSet();
        ds.addColumn("reftype", Variant.STRING);
        ds.addColumn("refid", Variant.LONG);
        ds.addColumn("isvoid", Variant.BOOLEAN);
        if (ds.isOpen()) {
            ds.close();
        }
        // The dataset must be open before insertRow is called in the loop.
        ds.open();
        // SO and SOD wrap the master and detail datasets, which are refilled for each order and
        // saved through BDM.
        SO dbso = new SO();
        SOD dbsod = new SOD();
        DataSet dsSO = dbso.getDataSet();
        DataSet dsSOD = dbsod.getDataSet();
        
        // Page 1 starts a new run: the message buffer and the saved flag are reset here, and the
        // buffer is otherwise replaced only by the last-page reset at the end.
        if(currPage==1) {
            message = new StringBuffer();
            isSave = false;
        }
        
        // Separate arrays let the master be saved before its details, while commit and rollback
        // act on both.
        DataSet datasetMaster[] = {dsSO};
        DataSet datasetDetail[] = {dsSOD};
        DataSet datasetsAll[] = {dsSO, dsSOD};
        BDM bdm = BDM.getDefault();
        // Records whether this call began the transaction, so only that call commits, rolls back
        // or ends it; a transaction already open elsewhere is joined and left open.
        boolean isTransOwner = false;
        try {
            // Each element may carry a message, an order under "so", or both.
            for (JsonNode so : data) {
                JsonNode msg = so.get("message");
                if(msg!=null) {
                    JsonNode sonoNd = so.get("trxno");
                    String sono = null;
                    if(sonoNd!=null) {
                        sono = sonoNd.textValue();
                    }
                    // A message text is added once per run, but the order-number line is appended
                    // every time; a missing trxno appends the text null. Example: two orders with
                    // the same message give that message once, followed by two "No. SO" lines.
                    if(!message.toString().contains(msg.textValue()))
                        message.append(msg.textValue());
                    message.append("\n").append("No. SO : ").append(sono);
                }
                JsonNode master = so.get("so");
                // Elements without an order object only contribute their message.
                if (master == null) continue;
                // Both datasets are cleared for every order so that rows from the previous order
                // are not saved again.
                dsSO.emptyAllRows();
                dsSOD.emptyAllRows();
                dbso.New();
                dbsod.New();
                // The trxno is quoted with QuoteSingle before it is formatted into the SQL. This
                // lookup decides whether the order already exists locally.
                String sql = String.format("SELECT id FROM so WHERE trxno=%s", BHelp.QuoteSingle(master.get("trxno").textValue()));
                Long so_id = QueryUtil.getData(sql).getLong("id");
                // Only orders not yet present locally are imported
                if (BHelp.isNullOrZero(so_id)) {
                    // Bypass is switched on for the import and off again after the order is saved;
                    // an exception skips that reset.
                    dbso.setBypass(true);
                    dbsod.setBypass(true);
                    dsSO.deleteAllRows();
                    dsSOD.deleteAllRows();
                    dsSO.insertRow(false);
                    // Here so_id is null or zero, so the id column receives that value; the real
                    // id is read back after the master is saved.
                    BHelp.setLong(dsSO, "id", so_id);
                    // Every field follows the same rule: a JSON null leaves the column untouched.
                    // A key absent from the object makes get return null, so isNull throws, and
                    // the catch turns that into a rollback and an IllegalStateException.
                    if (!master.get("trxno").isNull()) {
                        dsSO.setString("trxno", master.get("trxno").textValue());
                    }
                    DeserializerUtil.setTimeStamp(dsSO, master, "trxdate");
                    if (!master.get("branch_id").isNull()) {
                        dsSO.setLong("branch_id", master.get("branch_id").longValue());
                    }
                    if (!master.get("emp_id").isNull()) {
                        dsSO.setLong("emp_id", master.get("emp_id").longValue());
                    }
                    if (!master.get("bp_id").isNull()) {
                        dsSO.setLong("bp_id", master.get("bp_id").longValue());
                    }
                    if (!master.get("wh_id").isNull()) {
                        dsSO.setLong("wh_id", master.get("wh_id").longValue());
                    }
                    if (!master.get("channel_id").isNull()) {
                        dsSO.setLong("channel_id", master.get("channel_id").longValue());
                    }
                    if (!master.get("trxtype").isNull()) {
                        dsSO.setString("trxtype", master.get("trxtype").textValue());
                    }
                    // version is the only master field with a fallback: a JSON null stores 1.
                    if (!master.get("version").isNull()) {
                        dsSO.setLong("version", master.get("version").longValue());
                    } else {
                        dsSO.setLong("version", 1);
                    }
                    if (!master.get("isdraft").isNull()) {
                        dsSO.setBoolean("isdraft", master.get("isdraft").booleanValue());
                    }
                    if (!master.get("isvoid").isNull()) {
                        dsSO.setBoolean("isvoid", master.get("isvoid").booleanValue());
                    }
                    if (!master.get("active").isNull()) {
                        dsSO.setBoolean("active", master.get("active").booleanValue());
                    }
                    if (!master.get("isautogen").isNull()) {
                        dsSO.setBoolean("isautogen", master.get("isautogen").booleanValue());
                    }
                    if (!master.get("note").isNull()) {
                        dsSO.setString("note", master.get("note").textValue());
                    }
                    if (!master.get("note_emp").isNull()) {
                        dsSO.setString("note_emp", master.get("note_emp").textValue());
                    }
                    DeserializerUtil.setCrtAndUpd(dsSO, master);
                    if (!master.get("taxed").isNull()) {
                        dsSO.setBoolean("taxed", master.get("taxed").booleanValue());
                    }
                    if (!master.get("taxinc").isNull()) {
                        dsSO.setBoolean("taxinc", master.get("taxinc").booleanValue());
                    }
                    if (!master.get("crc_id").isNull()) {
                        dsSO.setLong("crc_id", master.get("crc_id").longValue());
                    }
                    if (!master.get("excrate").isNull()) {
                        dsSO.setBigDecimal("excrate", master.get("excrate").decimalValue());
                    }
                    if (!master.get("fisrate").isNull()) {
                        dsSO.setBigDecimal("fisrate", master.get("fisrate").decimalValue());
                    }
                    if (!master.get("billaddr").isNull()) {
                        dsSO.setString("billaddr", master.get("billaddr").textValue());
                    }
                    if (!master.get("shipaddr").isNull()) {
                        dsSO.setString("shipaddr", master.get("shipaddr").textValue());
                    }
                    if (!master.get("srep_id").isNull()) {
                        dsSO.setLong("srep_id", master.get("srep_id").longValue());
                    }
                    if (!master.get("subtotal").isNull()) {
                        dsSO.setBigDecimal("subtotal", master.get("subtotal").decimalValue());
                    }
                    if (!master.get("basesubtotal").isNull()) {
                        dsSO.setBigDecimal("basesubtotal", master.get("basesubtotal").decimalValue());
                    }
                    if (!master.get("discexp").isNull()) {
                        dsSO.setString("discexp", master.get("discexp").textValue());
                    }
                    if (!master.get("discamt").isNull()) {
                        dsSO.setBigDecimal("discamt", master.get("discamt").decimalValue());
                    }
                    if (!master.get("basediscamt").isNull()) {
                        dsSO.setBigDecimal("basediscamt", master.get("basediscamt").decimalValue());
                    }
                    if (!master.get("taxamt").isNull()) {
                        dsSO.setBigDecimal("taxamt", master.get("taxamt").decimalValue());
                    }
                    if (!master.get("basetaxamt").isNull()) {
                        dsSO.setBigDecimal("basetaxamt", master.get("basetaxamt").decimalValue());
                    }
                    if (!master.get("basefistaxamt").isNull()) {
                        dsSO.setBigDecimal("basefistaxamt", master.get("basefistaxamt").decimalValue());
                    }
                    if (!master.get("total").isNull()) {
                        dsSO.setBigDecimal("total", master.get("total").decimalValue());
                    }
                    if (!master.get("basetotal").isNull()) {
                        dsSO.setBigDecimal("basetotal", master.get("basetotal").decimalValue());
                    }
                    if (!master.get("dpamt").isNull()) {
                        dsSO.setBigDecimal("dpamt", master.get("dpamt").decimalValue());
                    }
                    DeserializerUtil.setTimeStamp(dsSO, master, "reqdtime");
                    if (!master.get("status").isNull()) {
                        dsSO.setString("status", master.get("status").textValue());
                    }
                    // Every imported order is stored with isdownload set to true.
                    dsSO.setBoolean("isdownload", true);

                    // A missing details or sod key throws and aborts the page as described above.
                    // An empty sod array saves a master with no details.
                    for (JsonNode detail : so.get("details").get("sod")) {
                        dsSOD.insertRow(false);
                        // so_id is still the pre-save value here; the real id is written to all
                        // detail rows after the master is saved.
                        BHelp.setLong(dsSOD, "so_id", so_id);

                        if (!detail.get("dno").isNull()) {
                            // dno is narrowed to short, so a value outside the short range wraps.
                            dsSOD.setShort("dno", (short) detail.get("dno").shortValue());
                        }
                        if (!detail.get("item_id").isNull()) {
                            dsSOD.setLong("item_id", detail.get("item_id").longValue());
                        }
                        if (!detail.get("wh_id").isNull()) {
                            dsSOD.setLong("wh_id", detail.get("wh_id").longValue());
                        }
                        if (!detail.get("itemname").isNull()) {
                            dsSOD.setString("itemname", detail.get("itemname").textValue());
                        }
                        if (!detail.get("pid").isNull()) {
                            dsSOD.setString("pid", detail.get("pid").textValue());
                        }
                        if (!detail.get("unit").isNull()) {
                            dsSOD.setLong("unit", detail.get("unit").longValue());
                        }
                        if (!detail.get("discexp").isNull()) {
                            dsSOD.setString("discexp", detail.get("discexp").textValue());
                        }
                        if (!detail.get("dnote").isNull()) {
                            dsSOD.setString("dnote", detail.get("dnote").textValue());
                        }
                        if (!detail.get("qty").isNull()) {
                            dsSOD.setBigDecimal("qty", detail.get("qty").decimalValue());
                        }
                        if (!detail.get("conv").isNull()) {
                            dsSOD.setBigDecimal("conv", detail.get("conv").decimalValue());
                        }
                        if (!detail.get("qtyx").isNull()) {
                            dsSOD.setBigDecimal("qtyx", detail.get("qtyx").decimalValue());
                        }
                        if (!detail.get("cost").isNull()) {
                            dsSOD.setBigDecimal("cost", detail.get("cost").decimalValue());
                        }
                        if (!detail.get("qtydelivered").isNull()) {
                            dsSOD.setBigDecimal("qtydelivered", detail.get("qtydelivered").decimalValue());
                        }
                        if (!detail.get("baseprice").isNull()) {
                            dsSOD.setBigDecimal("baseprice", detail.get("baseprice").decimalValue());
                        }
                        if (!detail.get("listprice").isNull()) {
                            dsSOD.setBigDecimal("listprice", detail.get("listprice").decimalValue());
                        }
                        if (!detail.get("discamt").isNull()) {
                            dsSOD.setBigDecimal("discamt", detail.get("discamt").decimalValue());
                        }
                        if (!detail.get("totaldiscamt").isNull()) {
                            dsSOD.setBigDecimal("totaldiscamt", detail.get("totaldiscamt").decimalValue());
                        }
                        if (!detail.get("disc2amt").isNull()) {
                            dsSOD.setBigDecimal("disc2amt", detail.get("disc2amt").decimalValue());
                        }
                        if (!detail.get("totaldisc2amt").isNull()) {
                            dsSOD.setBigDecimal("totaldisc2amt", detail.get("totaldisc2amt").decimalValue());
                        }
                        if (!detail.get("tax_code").isNull()) {
                            dsSOD.setString("tax_code", detail.get("tax_code").textValue());
                        }
                        if (!detail.get("taxableamt").isNull()) {
                            dsSOD.setBigDecimal("taxableamt", detail.get("taxableamt").decimalValue());
                        }
                        if (!detail.get("taxamt").isNull()) {
                            dsSOD.setBigDecimal("taxamt", detail.get("taxamt").decimalValue());
                        }
                        if (!detail.get("totaltaxamt").isNull()) {
                            dsSOD.setBigDecimal("totaltaxamt", detail.get("totaltaxamt").decimalValue());
                        }
                        if (!detail.get("basetotaltaxamt").isNull()) {
                            dsSOD.setBigDecimal("basetotaltaxamt", detail.get("basetotaltaxamt").decimalValue());
                        }
                        if (!detail.get("basefistotaltaxamt").isNull()) {
                            dsSOD.setBigDecimal("basefistotaltaxamt", detail.get("basefistotaltaxamt").decimalValue());
                        }
                        if (!detail.get("tax_code2").isNull()) {
                            dsSOD.setString("tax_code2", detail.get("tax_code2").textValue());
                        }
                        if (!detail.get("calcmtd2").isNull()) {
                            dsSOD.setString("calcmtd2", detail.get("calcmtd2").textValue());
                        }
                        if (!detail.get("taxableamt2").isNull()) {
                            dsSOD.setBigDecimal("taxableamt2", detail.get("taxableamt2").decimalValue());
                        }
                        if (!detail.get("taxamt2").isNull()) {
                            dsSOD.setBigDecimal("taxamt2", detail.get("taxamt2").decimalValue());
                        }
                        if (!detail.get("totaltaxamt2").isNull()) {
                            dsSOD.setBigDecimal("totaltaxamt2", detail.get("totaltaxamt2").decimalValue());
                        }
                        if (!detail.get("basetotaltaxamt2").isNull()) {
                            dsSOD.setBigDecimal("basetotaltaxamt2", detail.get("basetotaltaxamt2").decimalValue());
                        }
                        if (!detail.get("basefistotaltaxamt2").isNull()) {
                            dsSOD.setBigDecimal("basefistotaltaxamt2", detail.get("basefistotaltaxamt2").decimalValue());
                        }
                        if (!detail.get("tax_code3").isNull()) {
                            dsSOD.setString("tax_code3", detail.get("tax_code3").textValue());
                        }
                        if (!detail.get("calcmtd3").isNull()) {
                            dsSOD.setString("calcmtd3", detail.get("calcmtd3").textValue());
                        }
                        if (!detail.get("taxableamt3").isNull()) {
                            dsSOD.setBigDecimal("taxableamt3", detail.get("taxableamt3").decimalValue());
                        }
                        if (!detail.get("taxamt3").isNull()) {
                            dsSOD.setBigDecimal("taxamt3", detail.get("taxamt3").decimalValue());
                        }
                        if (!detail.get("totaltaxamt3").isNull()) {
                            dsSOD.setBigDecimal("totaltaxamt3", detail.get("totaltaxamt3").decimalValue());
                        }
                        if (!detail.get("basetotaltaxamt3").isNull()) {
                            dsSOD.setBigDecimal("basetotaltaxamt3", detail.get("basetotaltaxamt3").decimalValue());
                        }
                        if (!detail.get("basefistotaltaxamt3").isNull()) {
                            dsSOD.setBigDecimal("basefistotaltaxamt3", detail.get("basefistotaltaxamt3").decimalValue());
                        }
                        if (!detail.get("tax_code4").isNull()) {
                            dsSOD.setString("tax_code4", detail.get("tax_code4").textValue());
                        }
                        if (!detail.get("calcmtd4").isNull()) {
                            dsSOD.setString("calcmtd4", detail.get("calcmtd4").textValue());
                        }
                        if (!detail.get("taxableamt4").isNull()) {
                            dsSOD.setBigDecimal("taxableamt4", detail.get("taxableamt4").decimalValue());
                        }
                        if (!detail.get("taxamt4").isNull()) {
                            dsSOD.setBigDecimal("taxamt4", detail.get("taxamt4").decimalValue());
                        }
                        if (!detail.get("totaltaxamt4").isNull()) {
                            dsSOD.setBigDecimal("totaltaxamt4", detail.get("totaltaxamt4").decimalValue());
                        }
                        if (!detail.get("basetotaltaxamt4").isNull()) {
                            dsSOD.setBigDecimal("basetotaltaxamt4", detail.get("basetotaltaxamt4").decimalValue());
                        }
                        if (!detail.get("basefistotaltaxamt4").isNull()) {
                            dsSOD.setBigDecimal("basefistotaltaxamt4", detail.get("basefistotaltaxamt4").decimalValue());
                        }
                        if (!detail.get("subtotal").isNull()) {
                            dsSOD.setBigDecimal("subtotal", detail.get("subtotal").decimalValue());
                        }
                        if (!detail.get("basesubtotal").isNull()) {
                            dsSOD.setBigDecimal("basesubtotal", detail.get("basesubtotal").decimalValue());
                        }
                    }
                    // The transaction begins with the first order to be saved, so a page with no
                    // new orders never opens one.
                    if (!isTransOwner && !bdm.isTransactionStarted()) {
                        bdm.begin();
                        isTransOwner = true;
                    }
                    if (BHelp.isNullOrZero(so_id)) {
                        // The master is saved first and its id is read back by trxno, because the
                        // detail rows need that id. Saving details first would leave them with the
                        // null or zero so_id set in the detail loop.
                        bdm.saveChanges(datasetMaster);
                        String sqlID = String.format("SELECT id FROM so WHERE trxno=%s", BHelp.QuoteSingle(master.get("trxno").textValue()));
                        so_id = QueryUtil.getData(sqlID).getLong("id");
                        // Overwrites so_id on every detail row of this order with the id just read
                        // back.
                        dbsod.setLongAllRows("so_id", so_id);
                        bdm.saveChanges(datasetDetail);
                    } else {
                        bdm.saveChanges(datasetsAll);
                    }
                    // Each saved order adds one reference row, which is used after commit for
                    // logging and the batch call.
                    ds.insertRow(false);
                    ds.setString("reftype", "SO");
                    ds.setLong("refid", so_id);
                    ds.setBoolean("isvoid", false);
                    dbso.setBypass(false);
                    dbsod.setBypass(false);
                }
            }
            // All orders of the page are committed together, so one failing order rolls back every
            // order of the page.
            if (isTransOwner) {
                bdm.commit(datasetsAll);
            }

        } catch (Exception e) {
            if (isTransOwner) {
                bdm.rollback(datasetsAll);
            }
            Exceptions.printStackTrace(e);
            // The failure is printed and rethrown unchecked, so the caller of the Jackson mapper
            // sees it instead of a partial result.
            throw new IllegalStateException(e);
        } finally {
            // end runs after commit or rollback whenever this call began the transaction.
            if (isTransOwner) {
                try {
                    bdm.end();
                } catch (SQLException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }
        
        // Logging and batch creation run outside the transaction, after the orders are committed,
        // with one EDIT entry per reference row.
        for (int i = 0; i < ds.getRowCount(); i++) {
            ds.goToRow(i);
            LogQuery logQuery = new LogQuery();
            logQuery.createLog(LogQuery.EDIT, LogQuery.SO, ds.getLong("refid"));
        }
        if (ds.getRowCount() > 0) {
            // The batch call gets the collected references and the "SYNCED" label; isSave then
            // stays true for the rest of the run.
            spCreate_Batch.manualExecute(ds, "SYNCED");
            isSave = true;
        }
        
        // On the last page of a run in which some page saved orders, the collected messages are
        // discarded. Example: with total_page 3 and orders saved on page 2, the call for page 3
        // replaces message with an empty buffer.
        if(isSave) {
            if(currPage==pagecount) {
                message = new StringBuffer();
            }
        }
        // Only status is set on the result; the orders reach the caller through the database and
        // the static getters.
        return result;
    }

    /**
     * Returns the buffer shared across the run, which is null until a page-1 call has created it.
     */
    public static StringBuffer getMessage() {
        return message;
    }

}
