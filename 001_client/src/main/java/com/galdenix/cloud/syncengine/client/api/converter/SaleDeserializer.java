/*
 * Turns one page of a sync server's JSON sale response into local sale rows and returns a
 * SaleResult that carries only the response status. For each entry it collects any server message
 * and skips entries that have no "sale" object or whose trxno already exists in the sale table. It
 * fills the Sale, SaleD and SaleBns datasets from the remaining entries and saves them inside a
 * transaction that it opens unless one is already running. After that transaction ends, each saved
 * sale id is logged as an edit and passed with reference type SALE to a batch procedure. Static
 * fields carry the page count, current page, message text and a saved flag between calls, so the
 * caller sets the current page before each page is parsed.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.bee.bl.log.sql.LogQuery;
import com.galdenix.beepos.bl.Sale;
import com.galdenix.beepos.bl.SaleBns;
import com.galdenix.beepos.bl.SaleD;
import com.galdenix.beepos.bl.procedure.spCreate_Batch;
import com.galdenix.beepos.bl.util.QueryUtil;
import com.galdenix.cloud.syncengine.client.model.SaleResult;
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
 * All state lives in static fields, so every instance and every call shares the same message, page
 * count, current page and saved flag.
 */
public class SaleDeserializer extends JsonDeserializer<SaleResult>{

    /**
     * Created only when deserialize runs with currPage set to 1, so it is null before that. It is
     * replaced with an empty buffer after the last page once any page has saved a sale.
     */
    private static StringBuffer message = null;
    /**
     * Overwritten by every parsed response from its total_page field, which is narrowed from long
     * to int.
     */
    private static int pagecount;
    /**
     * Set only by the caller and never advanced here. It is compared only against 1 and against
     * pagecount.
     */
    private static int currPage;
    /**
     * True once any page since the last page-1 reset has saved at least one sale. It decides
     * whether the message is cleared on the last page.
     */
    private static boolean isSave;

    /**
     * Reports the total_page value of the most recent response, and 0 before any response has been
     * read.
     */
    public static int getPageCount(){
        return pagecount;
    }

    /**
     * Call this before deserialize for each page: page 1 resets the message and saved flag, and a
     * page equal to getPageCount() can clear the message.
     */
    public static void setCurrentPage(int page){
        currPage = page;
    }
    
    @Override
    public SaleResult deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {
        // The whole response is read into a tree, so the full page is in memory before any row is
        // written.
        JsonNode node = jp.getCodec().readTree(jp);
        
        SaleResult result = new SaleResult();
        // "status" must be present as a JSON boolean, because any other node type fails this cast
        // with a ClassCastException.
        result.status = ((BooleanNode) node.get("status")).booleanValue();
        JsonNode data = node.get("data");
        pagecount = (int) node.get("total_page").longValue();
        // In-memory list of sales saved in this call, one row each with reftype, refid and isvoid.
        // After the transaction it is read by the log loop and by spCreate_Batch.
        StorageDataSet ds = new StorageDataSet();
        ds.addColumn("reftype", Variant.STRING);
        ds.addColumn("refid", Variant.LONG);
        ds.addColumn("isvoid", Variant.BOOLEAN);
        if(ds.isOpen()) ds.close();
        ds.open();
        
        // One business object per table. Their datasets are reused for every sale on the page,
        // which is why each iteration clears them before filling.
        Sale dbsale = new Sale();
        SaleD dbsaled = new SaleD();
        SaleBns dbsalebns = new SaleBns();
        
        DataSet dsSale = dbsale.getDataSet();
        DataSet dsSaleD = dbsaled.getDataSet();
        DataSet dsSaleBns = dbsalebns.getDataSet();
        
        // The reset happens on page 1 only, so messages and the saved flag build up over the later
        // pages of the same run.
        if(currPage == 1){
            message = new StringBuffer();
            isSave = false;
        }
                
        // Separate master and detail groups let the master be saved alone first. datasetsAll is
        // the set that commit and rollback act on.
        DataSet[] datasetMaster = new DataSet[]{dsSale};
        DataSet[] datasetDetail = new DataSet[]{dsSaleD, dsSaleBns};
        DataSet[] datasetsAll = new DataSet[]{dsSale, dsSaleD, dsSaleBns};

        BDM bdm = BDM.getDefault();
        // Records whether this call started the transaction, so it commits, rolls back and ends
        // only a transaction it began and leaves an outer one to its owner.
        boolean isTransOwner = false;

        try {

            // Each element of data is one entry that may carry a message, a sale object, and a
            // details object holding saled and salebns arrays.
            for (JsonNode sale : data) {
                JsonNode msg = sale.get("message");
                if(msg != null){
                    JsonNode salenoNd = sale.get("trxno");
                    String saleno = null;
                    if(salenoNd != null){
                        saleno = salenoNd.textValue();
                    }
                    // The text is added only if it is not already a substring of the buffer. For
                    // example, two entries with message X and trxno A and B give "X\nNo. Penjualan
                    // : A\nNo. Penjualan : B".
                    if(!message.toString().contains(msg.textValue()))
                        message.append(msg.textValue());
                    
                    // The transaction number line is appended for every entry that carries a
                    // message, even when the message text itself was a duplicate.
                    message.append("\n").append("No. Penjualan : ").append(saleno);
                }
                
                // An entry without a sale object adds only its message, and nothing is saved for
                // it.
                JsonNode master = sale.get("sale");
                if(master == null){
                    continue;
                }

                dsSale.emptyAllRows();
                dsSaleD.emptyAllRows();
                dsSaleBns.emptyAllRows();
                dbsale.New();
                dbsaled.New();
                dbsalebns.New();
                // Duplicates are detected only by trxno. The value is quoted with
                // BHelp.QuoteSingle and placed directly into the SQL text.
                String sql = String.format("SELECT id FROM sale WHERE trxno=%s",BHelp.QuoteSingle(master.get("trxno").textValue()));
                Long sale_id = QueryUtil.getData(sql).getLong("id");
                // sales that already exist locally are skipped
                if(!BHelp.isNullOrZero(sale_id))
                    continue;
                //dataset bypass
                dbsale.setBypass(true);
                dbsaled.setBypass(true);
                dbsalebns.setBypass(true);

                // Rows are cleared again after bypass is set, so the datasets hold only this
                // sale's rows when saved.
                dsSale.deleteAllRows();
                dsSaleD.deleteAllRows();
                dsSaleBns.deleteAllRows();

                dsSale.insertRow(false);

                // Because existing sales were skipped, sale_id is null or zero here. The master
                // row's id is read back by trxno after the save.
                BHelp.setLong(dsSale, "id", sale_id);
                // Each column is copied only when its JSON value is not null. A JSON null leaves
                // the column as New and insertRow left it, because this code does not write it.
                if (!master.get("trxno").isNull()) {
                    dsSale.setString("trxno", master.get("trxno").textValue());
                }
                // Converting trxdate into the timestamp column is left to DeserializerUtil.
                DeserializerUtil.setTimeStamp(dsSale, master, "trxdate");
                if (!master.get("branch_id").isNull()) {
                    dsSale.setLong("branch_id", master.get("branch_id").longValue());
                }
                if (!master.get("emp_id").isNull()) {
                    dsSale.setLong("emp_id", master.get("emp_id").longValue());
                }
                if (!master.get("bp_id").isNull()) {
                    dsSale.setLong("bp_id", master.get("bp_id").longValue());
                }
                if (!master.get("wh_id").isNull()) {
                    dsSale.setLong("wh_id", master.get("wh_id").longValue());
                }
                if (!master.get("reftype").isNull()) {
                    dsSale.setString("reftype", master.get("reftype").textValue());
                }
                if (!master.get("trxtype").isNull()) {
                    dsSale.setString("trxtype", master.get("trxtype").textValue());
                }
                if (!master.get("termtype").isNull()) {
                    dsSale.setString("termtype", master.get("termtype").textValue());
                }
                if (!master.get("duedays").isNull()) {
                    dsSale.setShort("duedays", master.get("duedays").shortValue());
                }
                if (!master.get("srep_id").isNull()) {
                    dsSale.setLong("srep_id", master.get("srep_id").longValue());
                }
                if (!master.get("channel_id").isNull()) {
                    dsSale.setLong("channel_id", master.get("channel_id").longValue());
                }
                if (!master.get("isvoid").isNull()) {
                    dsSale.setBoolean("isvoid", master.get("isvoid").booleanValue());
                }
                if (!master.get("isdraft").isNull()) {
                    dsSale.setBoolean("isdraft", master.get("isdraft").booleanValue());
                }
                if (!master.get("note").isNull()) {
                    dsSale.setString("note", master.get("note").textValue());
                }
                
                if (!master.get("note_emp").isNull()) {
                    dsSale.setString("note_emp", master.get("note_emp").textValue());
                }
                
                // The creation and update columns are filled by DeserializerUtil from the same
                // master node.
                DeserializerUtil.setCrtAndUpd(dsSale, master);
                if (!master.get("taxed").isNull()) {
                    dsSale.setBoolean("taxed", master.get("taxed").booleanValue());
                }
                if (!master.get("taxinc").isNull()) {
                    dsSale.setBoolean("taxinc", master.get("taxinc").booleanValue());
                }
                if (!master.get("crc_id").isNull()) {
                    dsSale.setLong("crc_id", master.get("crc_id").longValue());
                }
                if (!master.get("excrate").isNull()) {
                    dsSale.setBigDecimal("excrate", master.get("excrate").decimalValue());
                }
                if (!master.get("fisrate").isNull()) {
                    dsSale.setBigDecimal("fisrate", master.get("fisrate").decimalValue());
                }
                if (!master.get("billaddr").isNull()) {
                    dsSale.setString("billaddr", master.get("billaddr").textValue());
                }
                if (!master.get("shipaddr").isNull()) {
                    dsSale.setString("shipaddr", master.get("shipaddr").textValue());
                }
                if (!master.get("subtotal").isNull()) {
                    dsSale.setBigDecimal("subtotal", master.get("subtotal").decimalValue());
                }
                if (!master.get("basesubtotal").isNull()) {
                    dsSale.setBigDecimal("basesubtotal", master.get("basesubtotal").decimalValue());
                }
                if (!master.get("discexp").isNull()) {
                    dsSale.setString("discexp", master.get("discexp").textValue());
                }
                if (!master.get("discamt").isNull()) {
                    dsSale.setBigDecimal("discamt", master.get("discamt").decimalValue());
                }
                if (!master.get("basediscamt").isNull()) {
                    dsSale.setBigDecimal("basediscamt", master.get("basediscamt").decimalValue());
                }
                if (!master.get("taxamt").isNull()) {
                    dsSale.setBigDecimal("taxamt", master.get("taxamt").decimalValue());
                }
                if (!master.get("basetaxamt").isNull()) {
                    dsSale.setBigDecimal("basetaxamt", master.get("basetaxamt").decimalValue());
                }
                if (!master.get("basefistaxamt").isNull()) {
                    dsSale.setBigDecimal("basefistaxamt", master.get("basefistaxamt").decimalValue());
                }
                if (!master.get("total").isNull()) {
                    dsSale.setBigDecimal("total", master.get("total").decimalValue());
                }
                if (!master.get("basetotal").isNull()) {
                    dsSale.setBigDecimal("basetotal", master.get("basetotal").decimalValue());
                }
                if (!master.get("dpamt").isNull()) {
                    dsSale.setBigDecimal("dpamt", master.get("dpamt").decimalValue());
                }
                if (!master.get("paidamt").isNull()) {
                    dsSale.setBigDecimal("paidamt", master.get("paidamt").decimalValue());
                }
                if (!master.get("paystatus").isNull()) {
                    dsSale.setString("paystatus", master.get("paystatus").textValue());
                }
                // version is the only master column with a fallback: a JSON null stores 1.
                if (!master.get("version").isNull()) {
                    dsSale.setLong("version", master.get("version").longValue());
                }else{
                    dsSale.setLong("version", 1);
                }
                if (!master.get("active").isNull()) {
                    dsSale.setBoolean("active", master.get("active").booleanValue());
                }

                if (!master.get("rounding").isNull()) {
                    dsSale.setBigDecimal("rounding", master.get("rounding").decimalValue());
                }

                if (!master.get("isautogen").isNull()) {
                    dsSale.setBoolean("isautogen", master.get("isautogen").booleanValue());
                }

                if (!master.get("isimport").isNull()) {
                    dsSale.setBoolean("isimport", master.get("isimport").booleanValue());
                }

                // Every sale written here is marked as downloaded, whatever the JSON says.
                dsSale.setBoolean("isdownload", true);
                
                // details and its saled array must be present. Each detail row starts with the
                // same null-or-zero sale_id as the master, and the real id is set after the master
                // is saved.
                for (JsonNode saled : sale.get("details").get("saled")) {
                    dsSaleD.insertRow(false);

                    BHelp.setLong(dsSaleD, "sale_id", sale_id);
                    if (!saled.get("dno").isNull()) {
                        dsSaleD.setShort("dno", saled.get("dno").shortValue());
                    }
                    if (!saled.get("item_id").isNull()) {
                        dsSaleD.setLong("item_id", saled.get("item_id").longValue());
                    }
                    if (!saled.get("wh_id").isNull()) {
                        dsSaleD.setLong("wh_id", saled.get("wh_id").longValue());
                    }
                    if (!saled.get("itemname").isNull()) {
                        dsSaleD.setString("itemname", saled.get("itemname").textValue());
                    }
                    if (!saled.get("pid").isNull()) {
                        dsSaleD.setString("pid", saled.get("pid").textValue());
                    }
                    if (!saled.get("qty").isNull()) {
                        dsSaleD.setBigDecimal("qty", saled.get("qty").decimalValue());
                    }
                    if (!saled.get("unit").isNull()) {
                        dsSaleD.setLong("unit", saled.get("unit").longValue());
                    }
                    if (!saled.get("conv").isNull()) {
                        dsSaleD.setBigDecimal("conv", saled.get("conv").decimalValue());
                    }
                    if (!saled.get("qtyx").isNull()) {
                        dsSaleD.setBigDecimal("qtyx", saled.get("qtyx").decimalValue());
                    }
                    if (!saled.get("qtysret").isNull()) {
                        dsSaleD.setBigDecimal("qtysret", saled.get("qtysret").decimalValue());
                    }
                    if (!saled.get("baseprice").isNull()) {
                        dsSaleD.setBigDecimal("baseprice", saled.get("baseprice").decimalValue());
                    }
                    if (!saled.get("listprice").isNull()) {
                        dsSaleD.setBigDecimal("listprice", saled.get("listprice").decimalValue());
                    }
                    if (!saled.get("discexp").isNull()) {
                        dsSaleD.setString("discexp", saled.get("discexp").textValue());
                    }
                    if (!saled.get("discamt").isNull()) {
                        dsSaleD.setBigDecimal("discamt", saled.get("discamt").decimalValue());
                    }
                    if (!saled.get("totaldiscamt").isNull()) {
                        dsSaleD.setBigDecimal("totaldiscamt", saled.get("totaldiscamt").decimalValue());
                    }
                    if (!saled.get("disc2amt").isNull()) {
                        dsSaleD.setBigDecimal("disc2amt", saled.get("disc2amt").decimalValue());
                    }
                    if (!saled.get("totaldisc2amt").isNull()) {
                        dsSaleD.setBigDecimal("totaldisc2amt", saled.get("totaldisc2amt").decimalValue());
                    }
                    if (!saled.get("tax_code").isNull()) {
                        dsSaleD.setString("tax_code", saled.get("tax_code").textValue());
                    }
                    if (!saled.get("taxableamt").isNull()) {
                        dsSaleD.setBigDecimal("taxableamt", saled.get("taxableamt").decimalValue());
                    }
                    if (!saled.get("taxamt").isNull()) {
                        dsSaleD.setBigDecimal("taxamt", saled.get("taxamt").decimalValue());
                    }
                    if (!saled.get("totaltaxamt").isNull()) {
                        dsSaleD.setBigDecimal("totaltaxamt", saled.get("totaltaxamt").decimalValue());
                    }
                    if (!saled.get("basetotaltaxamt").isNull()) {
                        dsSaleD.setBigDecimal("basetotaltaxamt", saled.get("basetotaltaxamt").decimalValue());
                    }
                    if (!saled.get("basefistotaltaxamt").isNull()) {
                        dsSaleD.setBigDecimal("basefistotaltaxamt", saled.get("basefistotaltaxamt").decimalValue());
                    }
                    if (!saled.get("tax_code2").isNull()) {
                        dsSaleD.setString("tax_code2", saled.get("tax_code2").textValue());
                    }
                    if (!saled.get("calcmtd2").isNull()) {
                        dsSaleD.setString("calcmtd2", saled.get("calcmtd2").textValue());
                    }
                    if (!saled.get("taxableamt2").isNull()) {
                        dsSaleD.setBigDecimal("taxableamt2", saled.get("taxableamt2").decimalValue());
                    }
                    if (!saled.get("taxamt2").isNull()) {
                        dsSaleD.setBigDecimal("taxamt2", saled.get("taxamt2").decimalValue());
                    }
                    if (!saled.get("totaltaxamt2").isNull()) {
                        dsSaleD.setBigDecimal("totaltaxamt2", saled.get("totaltaxamt2").decimalValue());
                    }
                    if (!saled.get("basetotaltaxamt2").isNull()) {
                        dsSaleD.setBigDecimal("basetotaltaxamt2", saled.get("basetotaltaxamt2").decimalValue());
                    }
                    if (!saled.get("basefistotaltaxamt2").isNull()) {
                        dsSaleD.setBigDecimal("basefistotaltaxamt2", saled.get("basefistotaltaxamt2").decimalValue());
                    }
                    if (!saled.get("tax_code3").isNull()) {
                        dsSaleD.setString("tax_code3", saled.get("tax_code3").textValue());
                    }
                    if (!saled.get("calcmtd3").isNull()) {
                        dsSaleD.setString("calcmtd3", saled.get("calcmtd3").textValue());
                    }
                    if (!saled.get("taxableamt3").isNull()) {
                        dsSaleD.setBigDecimal("taxableamt3", saled.get("taxableamt3").decimalValue());
                    }
                    if (!saled.get("taxamt3").isNull()) {
                        dsSaleD.setBigDecimal("taxamt3", saled.get("taxamt3").decimalValue());
                    }
                    if (!saled.get("totaltaxamt3").isNull()) {
                        dsSaleD.setBigDecimal("totaltaxamt3", saled.get("totaltaxamt3").decimalValue());
                    }
                    if (!saled.get("basetotaltaxamt3").isNull()) {
                        dsSaleD.setBigDecimal("basetotaltaxamt3", saled.get("basetotaltaxamt3").decimalValue());
                    }
                    if (!saled.get("basefistotaltaxamt3").isNull()) {
                        dsSaleD.setBigDecimal("basefistotaltaxamt3", saled.get("basefistotaltaxamt3").decimalValue());
                    }
                    if (!saled.get("tax_code4").isNull()) {
                        dsSaleD.setString("tax_code4", saled.get("tax_code4").textValue());
                    }
                    if (!saled.get("calcmtd4").isNull()) {
                        dsSaleD.setString("calcmtd4", saled.get("calcmtd4").textValue());
                    }
                    if (!saled.get("taxableamt4").isNull()) {
                        dsSaleD.setBigDecimal("taxableamt4", saled.get("taxableamt4").decimalValue());
                    }
                    if (!saled.get("taxamt4").isNull()) {
                        dsSaleD.setBigDecimal("taxamt4", saled.get("taxamt4").decimalValue());
                    }
                    if (!saled.get("totaltaxamt4").isNull()) {
                        dsSaleD.setBigDecimal("totaltaxamt4", saled.get("totaltaxamt4").decimalValue());
                    }
                    if (!saled.get("basetotaltaxamt4").isNull()) {
                        dsSaleD.setBigDecimal("basetotaltaxamt4", saled.get("basetotaltaxamt4").decimalValue());
                    }
                    if (!saled.get("basefistotaltaxamt4").isNull()) {
                        dsSaleD.setBigDecimal("basefistotaltaxamt4", saled.get("basefistotaltaxamt4").decimalValue());
                    }
                    if (!saled.get("subtotal").isNull()) {
                        dsSaleD.setBigDecimal("subtotal", saled.get("subtotal").decimalValue());
                    }
                    if (!saled.get("basesubtotal").isNull()) {
                        dsSaleD.setBigDecimal("basesubtotal", saled.get("basesubtotal").decimalValue());
                    }
                    if (!saled.get("dnote").isNull()) {
                        dsSaleD.setString("dnote", saled.get("dnote").textValue());
                    }
                }

                // The salebns array fills dsSaleBns the same way, with fewer columns and the same
                // provisional sale_id.
                for (JsonNode salebns : sale.get("details").get("salebns")) {
                    dsSaleBns.insertRow(false);
                    BHelp.setLong(dsSaleBns, "sale_id", sale_id);
                    if (!salebns.get("dno").isNull()) {
                        dsSaleBns.setShort("dno", salebns.get("dno").shortValue());
                    }
                    if (!salebns.get("item_id").isNull()) {
                        dsSaleBns.setLong("item_id", salebns.get("item_id").longValue());
                    }
                    if (!salebns.get("wh_id").isNull()) {
                        dsSaleBns.setLong("wh_id", salebns.get("wh_id").longValue());
                    }
                    if (!salebns.get("unit").isNull()) {
                        dsSaleBns.setLong("unit", salebns.get("unit").longValue());
                    }
                    if (!salebns.get("conv").isNull()) {
                        dsSaleBns.setBigDecimal("conv", salebns.get("conv").decimalValue());
                    }
                    if (!salebns.get("pid").isNull()) {
                        dsSaleBns.setString("pid", salebns.get("pid").textValue());
                    }
                    if (!salebns.get("qty").isNull()) {
                        dsSaleBns.setBigDecimal("qty", salebns.get("qty").decimalValue());
                    }
                }

                // The transaction opens at the first sale that reaches the save step. A page with
                // no new sales never opens one, so commit, rollback and end are all skipped.
                if (!isTransOwner && !bdm.isTransactionStarted()) {
                    bdm.begin();
                    isTransOwner = true;
                }

                //dataset save
                if (BHelp.isNullOrZero(sale_id)) {
                    // save the master first so the generated id can be assigned to the details
                    bdm.saveChanges(datasetMaster);
                    // The same trxno query now returns the id that the just-saved master received.
                    sql = String.format("SELECT id FROM sale WHERE trxno=%s",BHelp.QuoteSingle(master.get("trxno").textValue()));
                    sale_id = QueryUtil.getData(sql).getLong("id");
                    // Both detail datasets get the real id before they are saved, so every detail
                    // row points at the new master.
                    dbsaled.setLongAllRows("sale_id", sale_id);
                    dbsalebns.setLongAllRows("sale_id", sale_id);
                    bdm.saveChanges(datasetDetail);
                }else{
                    bdm.saveChanges(datasetsAll);
                }
                
                // A sale is added to the list only after its rows have been saved. If a later sale
                // fails, the exception leaves the method before the log loop, so none of the page
                // is logged.
                ds.insertRow(false);
                ds.setString("reftype", "SALE");
                ds.setLong("refid", sale_id);
                ds.setBoolean("isvoid", false);

                // Bypass is switched off after each sale and switched on again for the next one.
                dbsale.setBypass(false);
                dbsaled.setBypass(false);
                dbsalebns.setBypass(false);
            }

            // One commit after every entry has been handled means the page's sales are stored
            // together or, on failure, not at all.
            if (isTransOwner) {
                bdm.commit(datasetsAll);
            }
        } catch (Exception e) {

            // Any failure rolls back every sale saved on this page when this call owns the
            // transaction. The failure is then rethrown as IllegalStateException, so no result is
            // returned.
            if (isTransOwner) {
                bdm.rollback(datasetsAll);
            }
            Exceptions.printStackTrace(e);
            throw new IllegalStateException(e);

        } finally {

            // end runs on both success and failure. An SQLException from it is also wrapped in
            // IllegalStateException.
            if (isTransOwner) {
                try {
                    bdm.end();
                } catch (SQLException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }
        
        // Runs after the transaction has ended and writes one EDIT log entry of type SALE per
        // saved sale id.
        for(int i = 0; i < ds.getRowCount(); i++){
            ds.goToRow(i);
            new LogQuery().createLog(LogQuery.EDIT, LogQuery.SALE, ds.getLong("refid"));
        }
        
        // The batch procedure gets the whole list with status "SYNCED". isSave becomes true only
        // when this page saved something and then stays true until the next page-1 reset.
        if(ds.getRowCount() > 0){
            spCreate_Batch.manualExecute(ds, "SYNCED");
            isSave = true;
        }
        
        
        // Example: with 3 pages and a sale saved on page 2, the page-3 call sees currPage 3 equal
        // to pagecount 3 and replaces the message with an empty buffer, so getMessage then returns
        // empty text. If no page saved anything, the messages are kept.
        if(isSave && (currPage == pagecount)){
            message = new StringBuffer();
        }
        
        
        // The result holds only the status; the sales themselves go to the database and are not
        // returned.
        return result;
    }

    /**
     * Returns the shared buffer itself, which is null until a page-1 parse has run and which later
     * calls keep appending to.
     */
    public static StringBuffer getMessage() {
        return message;
    }
}
