/*
 * Applies one page of master-data change records from a sync response to the local datasets while
 * Jackson turns that response into a MasterChangeResult. deserialize reads the status, the "data"
 * array and the page count, then runs three passes over the same array in a fixed order. Each pass
 * acts only on its own table names, saves every dataset it touched in one call, refreshes cached
 * business-layer data, and clears the shared name lists. A DELETE record either removes the
 * matching row or keeps it, renames its code with a -DEL suffix and, for most tables, clears its
 * active flag. The static timestamp and page count stay readable by callers after parsing.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.beepos.bl.Acc;
import com.galdenix.beepos.bl.BP;
import com.galdenix.beepos.bl.BPAcc;
import com.galdenix.beepos.bl.BPAddress;
import com.galdenix.beepos.bl.BPGrp;
import com.galdenix.beepos.bl.Branch;
import com.galdenix.beepos.bl.Brand;
import com.galdenix.beepos.bl.Cash;
import com.galdenix.beepos.bl.Channel;
import com.galdenix.beepos.bl.Crc;
import com.galdenix.beepos.bl.Dept;
import com.galdenix.beepos.bl.EmailMeta;
import com.galdenix.beepos.bl.Emp;
import com.galdenix.beepos.bl.Grp;
import com.galdenix.beepos.bl.ItGrp;
import com.galdenix.beepos.bl.Item;
import com.galdenix.beepos.bl.ItemBarcode;
import com.galdenix.beepos.bl.ItemBranch;
import com.galdenix.beepos.bl.ItemSaleTax;
import com.galdenix.beepos.bl.MasterChg;
import com.galdenix.beepos.bl.Pmtd;
import com.galdenix.beepos.bl.PmtdBrh;
import com.galdenix.beepos.bl.Pos;
import com.galdenix.beepos.bl.PrcLvl;
import com.galdenix.beepos.bl.Prj;
import com.galdenix.beepos.bl.QtyPrice;
import com.galdenix.beepos.bl.Reg_Districts;
import com.galdenix.beepos.bl.Reg_Regencies;
import com.galdenix.beepos.bl.SRep;
import com.galdenix.beepos.bl.Tax;
import com.galdenix.beepos.bl.Wh;
import com.galdenix.beepos.bl.util.DatabaseUtil;
import com.galdenix.beepos.bl.util.GlobalRefresh;
import com.galdenix.cloud.syncengine.client.model.MasterChangeResult;
import com.galdenix.cloud.syncengine.client.util.DeserializerUtil;
import com.galdenix.lib.BHelp;
import com.galdenix.lib.data.BTable;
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
import java.util.List;

import org.openide.util.Exceptions;

public class MasterChangeDeserializer extends JsonDeserializer<MasterChangeResult> {

    /**
     * Static, so shared by every instance and thread; each processed record's created_at goes
     * through setTimestamp, and getTimestamp returns whatever value was stored last.
     */
    private static Timestamp timestamp;
    /**
     * Upper-case names of tables whose datasets were changed in the current pass; each pass builds
     * its save list from these names and then clears the list. "MASTERCHG" is added when a change
     * record is itself logged locally.
     */
    private List<String> listSaveTabel;
    /**
     * Filled by GlobalRefresh.generateListLoadBL when a code is renamed, passed to doRefreshBLAll
     * at the end of each pass, then cleared.
     */
    private List<String> listLoadBL;
    /**
     * Names of tables whose codes were renamed; unlike listLoadBL it keeps its entries across all
     * three passes and is refreshed once, at the end of deserialize.
     */
    private List<String> listLoadBLList;
    /**
     * Upper-cased table name of the record being handled; updateCode reads this field, so it must
     * be set before defaultDelete runs for that record.
     */
    private String tablename;
    /**
     * The response's "data" array, walked once by each of the three passes.
     */
    private JsonNode data;

    /**
     * Returns total_page from the last parsed response; the field is static, so the value comes
     * from the most recent deserialize call on any instance.
     */
    public static int getPageCount() {
        return pagecount;
    }

    /**
     * Holds 1 until a response has been parsed.
     */
    private static int pagecount = 1;

    @Override
    public MasterChangeResult deserialize(JsonParser parser, DeserializationContext dc) throws IOException, JsonProcessingException {

        // The whole response is read into a tree, so the data array can be iterated three times.
        JsonNode node = parser.getCodec().readTree(parser);
        MasterChangeResult result = new MasterChangeResult();

        // The cast expects "status" to be a JSON boolean; any other node type stops parsing here,
        // before any change is applied.
        result.status = ((BooleanNode) node.get("status")).booleanValue();
        data = node.get("data");
        // total_page is read as a long and narrowed to int.
        pagecount = (int) node.get("total_page").longValue();

        // Fresh lists on every call, so table names from an earlier response never carry over.
        listSaveTabel = new ArrayList<>();
        listLoadBL = new ArrayList<>();
        listLoadBLList = new ArrayList<>();

        // Passes run districts, then regencies and taxes, then all other master data. Each pass
        // saves before the next one starts. An exception in one pass leaves the later passes
        // unrun.
        try {
            saveMasterChange1();
            saveMasterChange2();
            saveMasterChange3();
            // One refresh covers every table that had a code renamed in any of the three passes.
            GlobalRefresh.doRefreshBLList(listLoadBLList);
        } catch (Exception ex) {
            throw ex;
        }
        return result;
    }

    /**
     * First pass: handles only REG_DISTRICTS records, which are keyed by source_code. Each DELETE
     * is logged in MASTERCHG, and the district row is renamed and deactivated unless that change
     * id is already in the log.
     */
    private void saveMasterChange1() throws IOException, JsonProcessingException {
        Reg_Districts dbRegDistricts = Reg_Districts.getInstance();
        DataSet dsRegDistricts = dbRegDistricts.getDataSet();
        MasterChg dbMasterChg = MasterChg.getInstance();
        DataSet dsMasterChg = dbMasterChg.getDataSet();

        // Records for other tables are skipped here and handled by a later pass.
        for (final JsonNode array : data) {
            tablename = array.get("table_name").textValue().toUpperCase();
            String type = array.get("type").textValue();
            if (tablename.equalsIgnoreCase("REG_DISTRICTS")) {
                defaultDelete(type, array, tablename, "code", dbRegDistricts, false, true);
            }
        }
        // Only datasets whose names were recorded during the loop are saved; a dataset with no
        // applied change is left out.
        ArrayList<DataSet> dsList = new ArrayList<>();
        if (listSaveTabel.contains("REG_DISTRICTS")) {
            dsList.add(dsRegDistricts);
        }

        if (listSaveTabel.contains("MASTERCHG")) {
            dsList.add(dsMasterChg);
        }

        // If the save fails, dbMasterChg.Load() is called to reload the change log. An error from
        // that reload is only printed, and the original save error is still rethrown.
        try {
            save(dsList);
        } catch (Exception ex) {
            try {
                dbMasterChg.Load();
            } catch (Exception ex1) {
                Exceptions.printStackTrace(ex1);
            }
            throw ex;
        }

        // The refresh and clear happen before the next pass, so its save list starts empty.
        GlobalRefresh.doRefreshBLAll(listLoadBL);
        listLoadBL.clear();
        listSaveTabel.clear();
    }

    /**
     * Second pass: REG_REGENCIES and TAX records, both keyed by source_code and logged in
     * MASTERCHG. Saving and the reload on failure work as in the first pass.
     */
    private void saveMasterChange2() throws IOException, JsonProcessingException {

        Reg_Regencies dbRegRegencies = Reg_Regencies.getInstance();
        DataSet dsRegRegencies = dbRegRegencies.getDataSet();

        Tax dbTax = Tax.getInstance();
        DataSet dsTax = dbTax.getDataSet();

        MasterChg dbMasterChg = MasterChg.getInstance();
        DataSet dsMasterChg = dbMasterChg.getDataSet();

        for (final JsonNode array : data) {
            tablename = array.get("table_name").textValue().toUpperCase();
            String type = array.get("type").textValue();
            if (tablename.equalsIgnoreCase("REG_REGENCIES")) {
                defaultDelete(type, array, tablename, "code", dbRegRegencies, false, true);
            } else if (tablename.equalsIgnoreCase("TAX")) {
                defaultDelete(type, array, tablename, "code", dbTax, false, true);
            }
        }
        ArrayList<DataSet> dsList = new ArrayList<>();
        if (listSaveTabel.contains("REG_REGENCIES")) {
            dsList.add(dsRegRegencies);
        }
        if (listSaveTabel.contains("TAX")) {
            dsList.add(dsTax);
        }
        if (listSaveTabel.contains("MASTERCHG")) {
            dsList.add(dsMasterChg);
        }

        try {
            save(dsList);
        } catch (Exception ex) {
            try {
                dbMasterChg.Load();
            } catch (Exception ex1) {
                Exceptions.printStackTrace(ex1);
            }
            throw ex;
        }

        GlobalRefresh.doRefreshBLAll(listLoadBL);
        listLoadBL.clear();
        listSaveTabel.clear();
    }

    /**
     * Third pass: all remaining tables, keyed by source_id. Here a failed save is not followed by
     * a reload of the change log.
     */
    private void saveMasterChange3() throws IOException, JsonProcessingException {
        Dept dbDept = Dept.getInstance();
        DataSet dsDept = dbDept.getDataSet();
        Grp dbGrp = Grp.getInstance();
        DataSet dsGrp = dbGrp.getDataSet();
        Crc dbCrc = Crc.getInstance();
        DataSet dsCrc = dbCrc.getDataSet();
        Acc dbAcc = Acc.getInstance();
        DataSet dsAcc = dbAcc.getDataSet();
        SRep dbSrep = SRep.getInstance();
        DataSet dsSrep = dbSrep.getDataSet();
        BPGrp dbBpGrp = BPGrp.getInstance();
        DataSet dsBpGrp = dbBpGrp.getDataSet();
        PrcLvl dbPrcLvl = PrcLvl.getInstance();
        DataSet dsPrcLvl = dbPrcLvl.getDataSet();
        Brand dbBrand = Brand.getInstance();
        DataSet dsBrand = dbBrand.getDataSet();
        ItGrp dbItGrp = ItGrp.getInstance();
        DataSet dsItGrp = dbItGrp.getDataSet();
        Wh dbWh = Wh.getInstance();
        DataSet dsWh = dbWh.getDataSet();
        Cash dbCash = Cash.getInstance();
        DataSet dsCash = dbCash.getDataSet();
        Branch dbBranch = Branch.getInstance();
        DataSet dsBranch = dbBranch.getDataSet();
        Pmtd dbPmtd = Pmtd.getInstance();
        DataSet dsPmtd = dbPmtd.getDataSet();
        PmtdBrh dbPmtdBrh = PmtdBrh.getInstance();
        DataSet dsPmtdBrh = dbPmtdBrh.getDataSet();
        Emp dbEmp = Emp.getInstance();
        DataSet dsEmp = dbEmp.getDataSet();
        Pos dbPos = Pos.getInstance();
        DataSet dsPos = dbPos.getDataSet();
        Prj dbPrj = Prj.getInstance();
        DataSet dsPrj = dbPrj.getDataSet();
        Channel dbChannel = Channel.getInstance();
        DataSet dsChannel = dbChannel.getDataSet();
        BP dbBP = BP.getInstance();
        DataSet dsBP = dbBP.getDataSet();
        BPAddress dbBPAddr = BPAddress.getInstance();
        DataSet dsBPAddr = dbBPAddr.getDataSet();
        EmailMeta dbEmailMeta = EmailMeta.getInstance();
        DataSet dsEmailMeta = dbEmailMeta.getDataSet();
        BPAcc dbBPAcc = BPAcc.getInstance();
        DataSet dsBPAcc = dbBPAcc.getDataSet();
        Item dbItem = Item.getInstance();
        DataSet dsItem = dbItem.getDataSet();
        ItemSaleTax dbItemSaleTax = ItemSaleTax.getInstance();
        DataSet dsItemSaleTax = dbItemSaleTax.getDataSet();
        ItemBarcode dbItemBarcode = ItemBarcode.getInstance();
        DataSet dsItemBarcode = dbItemBarcode.getDataSet();
        QtyPrice dbQtyprice = QtyPrice.getInstance();
        DataSet dsQtyPrice = dbQtyprice.getDataSet();
        ItemBranch dbItemBranch = ItemBranch.getInstance();
        DataSet dsItemBranch = dbItemBranch.getDataSet();

        for (final JsonNode array : data) {
            tablename = array.get("table_name").textValue().toUpperCase();
            String type = array.get("type").textValue();

            // Tables in this chain use the four-argument overload. The row is kept, its code is
            // renamed and its active flag is set to false.
            if (tablename.equalsIgnoreCase("DEPT")) {
                defaultDelete(type, array, tablename, dbDept);
            } else if (tablename.equalsIgnoreCase("GRP")) {
                defaultDelete(type, array, tablename, dbGrp);
            } else if (tablename.equalsIgnoreCase("CRC")) {
                defaultDelete(type, array, tablename, dbCrc);
            } else if (tablename.equalsIgnoreCase("ACC")) {
                defaultDelete(type, array, tablename, dbAcc);
            } else if (tablename.equalsIgnoreCase("BPGRP1")) {
                defaultDelete(type, array, tablename, dbBpGrp);
            } else if (tablename.equalsIgnoreCase("SREP")) {
                // An SREP delete is applied only when the row exists and its status is not "RD"; a
                // null status counts as not RD. Records of any other type only update the
                // timestamp.
                if (type.equalsIgnoreCase("DELETE")) {
                    Long id = array.get("source_id").longValue();
                    // The status check reads dsSrep's current row, so it relies on the lookup
                    // having left the dataset on the matching row.
                    if (dbSrep.locateByLongColumn("id", id)) {
                        String status = dsSrep.getString("status");
                        if (status != null) {
                            if (!status.equalsIgnoreCase("RD")) {
                                defaultDelete(type, array, tablename, dbSrep);
                            }
                        } else {
                            defaultDelete(type, array, tablename, dbSrep);
                        }
                    }
                }
                // Runs for every SREP record. For a delete that reached defaultDelete, the same
                // created_at has already been passed once.
                setTimestamp(array.get("created_at").textValue());
            } else if (tablename.equalsIgnoreCase("PRICELVL")) {
                defaultDelete(type, array, tablename, dbPrcLvl);
            } else if (tablename.equalsIgnoreCase("BRAND")) {
                defaultDelete(type, array, tablename, dbBrand);
            } else if (tablename.equalsIgnoreCase("ITEMGRP1")) {
                defaultDelete(type, array, tablename, dbItGrp);
            } else if (tablename.equalsIgnoreCase("WH")) {
                defaultDelete(type, array, tablename, dbWh);
            } else if (tablename.equalsIgnoreCase("CASH")) {
                defaultDelete(type, array, tablename, dbCash);
            } else if (tablename.equalsIgnoreCase("BRANCH")) {
                defaultDelete(type, array, tablename, dbBranch);
            } else if (tablename.equalsIgnoreCase("CASHIER")) {
                defaultDelete(type, array, tablename, dbPos);
            } else if (tablename.equalsIgnoreCase("PMTD")) {
                defaultDelete(type, array, tablename, dbPmtd);
            } else if (tablename.equalsIgnoreCase("PMTDBRH")) {
                // Passing true for dodelete makes defaultDelete remove the PMTDBRH row instead of
                // renaming it.
                defaultDelete(type, array, tablename, dbPmtdBrh, true);
            } else if (tablename.equalsIgnoreCase("EMP")) {
                defaultDelete(type, array, tablename, dbEmp);
            } else if (tablename.equalsIgnoreCase("PROJECT")) {
                defaultDelete(type, array, tablename, dbPrj);
            } else if (tablename.equalsIgnoreCase("CHANNEL")) {
                defaultDelete(type, array, tablename, dbChannel);
            }

            // BP and its dependent tables (BPADDR, EMAILMETA, BPACCOUNT) are first checked against
            // the owning BP's bpstatusid. When that value is "RD", the record is left unapplied.
            if (tablename.equalsIgnoreCase("BP")) {
                Long id = array.get("source_id").longValue();
                // Lower-casing the type makes "DELETE", "Delete" and "delete" all match.
                switch (type.toLowerCase()) {
                    case "delete":
                        if (dbBP.locateByLongColumn("id", id)) {
                            String bpstatusid = dsBP.getString("bpstatusid");
                            if (bpstatusid != null) {
                                if (!bpstatusid.equalsIgnoreCase("RD")) {
                                    defaultDelete(type, array, tablename, dbBP);
                                }
                            } else {
                                defaultDelete(type, array, tablename, dbBP);
                            }
                        }
                        break;
                    // active and nonactive records set the BP's active flag directly, with no
                    // renaming. For example, "nonactive" stores false and marks BP for saving.
                    // Control then falls into default, which only breaks.
                    case "active":
                    case "nonactive":
                        if (dbBP.locateByLongColumn("id", id)) {
                            String bpstatusid = dsBP.getString("bpstatusid");
                            if (bpstatusid != null) {
                                if (!bpstatusid.equalsIgnoreCase("RD")) {
                                    boolean isActive = type.toLowerCase().equals("active");
                                    dsBP.setBoolean("active", isActive);
                                    addListSaveTabel(tablename);
                                }
                            } else {
                                boolean isActive = type.toLowerCase().equals("active");
                                dsBP.setBoolean("active", isActive);
                                addListSaveTabel(tablename);
                            }
                        }
                    default:
                        break;
                }
                setTimestamp(array.get("created_at").textValue());
            } else if (tablename.equalsIgnoreCase("BPADDR")) {
                if (type.equalsIgnoreCase("DELETE")) {
                    Long id = array.get("source_id").longValue();
                    if (dbBPAddr.locateByLongColumn("id", id)) {
                        Long bp_id = dsBPAddr.getLong("bp_id");
                        if (dbBP.locateByLongColumn("id", bp_id)) {
                            String bpstatusid = dsBP.getString("bpstatusid");
                            if (bpstatusid != null) {
                                if (!bpstatusid.equalsIgnoreCase("RD")) {
                                    defaultDelete(type, array, tablename, dbBPAddr, true);
                                }
                            } else {
                                defaultDelete(type, array, tablename, dbBPAddr, true);
                            }
                        }
                    }
                }
                setTimestamp(array.get("created_at").textValue());
            } else if (tablename.equalsIgnoreCase("EMAILMETA")) {
                if (type.equalsIgnoreCase("DELETE")) {
                    Long id = array.get("source_id").longValue();
                    if (dbEmailMeta.locateByLongColumn("id", id)) {
                        Long refid = dsEmailMeta.getLong("refid");
                        String reftype = dsEmailMeta.getString("reftype");
                        if (reftype != null) {
                            if (reftype.equalsIgnoreCase("BP")) {
                                if (dbBPAddr.locateByLongColumn("id", refid)) {
                                    Long bp_id = dbBPAddr.getDataSet().getLong("bp_id");
                                    if (dbBP.locateByLongColumn("id", bp_id)) {
                                        String bpstatusid = dsBP.getString("bpstatusid");
                                        if (bpstatusid != null) {
                                            if (!bpstatusid.equalsIgnoreCase("RD")) {
                                                defaultDelete(type, array, tablename, dbEmailMeta, true);
                                            }
                                        } else {
                                            defaultDelete(type, array, tablename, dbEmailMeta, true);
                                        }
                                    }
                                }
                            } else {
                                defaultDelete(type, array, tablename, dbEmailMeta, true);
                            }

                        } else {
                            defaultDelete(type, array, tablename, dbEmailMeta, true);
                        }
                    }
                }
                setTimestamp(array.get("created_at").textValue());
            } else if (tablename.equalsIgnoreCase("BPACCOUNT")) {
                if (type.equalsIgnoreCase("DELETE")) {
                    Long id = array.get("source_id").longValue();
                    if (dbBPAcc.locateByLongColumn("id", id)) {
                        Long bp_id = dsBPAcc.getLong("bp_id");
                        if (dbBP.locateByLongColumn("id", bp_id)) {
                            String bpstatusid = dsBP.getString("bpstatusid");
                            if (bpstatusid != null) {
                                if (!bpstatusid.equalsIgnoreCase("RD")) {
                                    defaultDelete(type, array, tablename, dbBPAcc, true);
                                }
                            } else {
                                defaultDelete(type, array, tablename, dbBPAcc, true);
                            }
                        }
                    }
                }
                setTimestamp(array.get("created_at").textValue());
            }

            // ITEM rows are renamed and deactivated. The item's tax, barcode, branch and
            // quantity-price rows are removed outright.
            if (tablename.equalsIgnoreCase("ITEM")) {
                defaultDelete(type, array, tablename, dbItem);
            } else if (tablename.equalsIgnoreCase("ITEMSALETAX")) {
                defaultDelete(type, array, tablename, dbItemSaleTax, true);
            } else if (tablename.equalsIgnoreCase("ITEMBARCODE")) {
                defaultDelete(type, array, tablename, dbItemBarcode, true);
            } else if (tablename.equalsIgnoreCase("ITEM_BRANCH")) {
                defaultDelete(type, array, tablename, dbItemBranch, true);

            } else if (tablename.equalsIgnoreCase("QTYPRICE")) {
                defaultDelete(type, array, tablename, dbQtyprice, true);
            }
        }
        // Datasets are added in this order, so dependent tables such as BPADDR and ITEMBARCODE
        // come before BP and ITEM in the array passed to DatabaseUtil.saveChanges.
        ArrayList<DataSet> dsList = new ArrayList<>();
        if (listSaveTabel.contains("DEPT")) {
            dsList.add(dsDept);
        }
        if (listSaveTabel.contains("GRP")) {
            dsList.add(dsGrp);
        }
        if (listSaveTabel.contains("CRC")) {
            dsList.add(dsCrc);
        }
        if (listSaveTabel.contains("ACC")) {
            dsList.add(dsAcc);
        }
        if (listSaveTabel.contains("BPGRP1")) {
            dsList.add(dsBpGrp);
        }
        if (listSaveTabel.contains("SREP")) {
            dsList.add(dsSrep);
        }
        if (listSaveTabel.contains("PRICELVL")) {
            dsList.add(dsPrcLvl);
        }
        if (listSaveTabel.contains("BRAND")) {
            dsList.add(dsBrand);
        }
        if (listSaveTabel.contains("ITEMGRP1")) {
            dsList.add(dsItGrp);
        }
        if (listSaveTabel.contains("WH")) {
            dsList.add(dsWh);
        }
        if (listSaveTabel.contains("CASH")) {
            dsList.add(dsCash);
        }
        if (listSaveTabel.contains("BRANCH")) {
            dsList.add(dsBranch);
        }
        if (listSaveTabel.contains("CASHIER")) {
            dsList.add(dsPos);
        }
        if (listSaveTabel.contains("PMTD")) {
            dsList.add(dsPmtd);
        }
        if (listSaveTabel.contains("PMTDBRH")) {
            dsList.add(dsPmtdBrh);
        }
        if (listSaveTabel.contains("EMP")) {
            dsList.add(dsEmp);
        }
        if (listSaveTabel.contains("PROJECT")) {
            dsList.add(dsPrj);
        }
        if (listSaveTabel.contains("CHANNEL")) {
            dsList.add(dsChannel);
        }
        if (listSaveTabel.contains("EMAILMETA")) {
            dsList.add(dsEmailMeta);
        }
        if (listSaveTabel.contains("BPADDR")) {
            dsList.add(dsBPAddr);
        }
        if (listSaveTabel.contains("BPACCOUNT")) {
            dsList.add(dsBPAcc);
        }
        if (listSaveTabel.contains("BP")) {
            dsList.add(dsBP);
        }
        if (listSaveTabel.contains("ITEMSALETAX")) {
            dsList.add(dsItemSaleTax);
        }
        if (listSaveTabel.contains("ITEMBARCODE")) {
            dsList.add(dsItemBarcode);
        }
        if (listSaveTabel.contains("ITEM_BRANCH")) {
            dsList.add(dsItemBranch);
        }
        if (listSaveTabel.contains("QTYPRICE")) {
            dsList.add(dsQtyPrice);
        }
        if (listSaveTabel.contains("ITEM")) {
            dsList.add(dsItem);
        }
        // An exception here propagates straight out, and the refresh and clearing below are
        // skipped.
        save(dsList);
        GlobalRefresh.doRefreshBLAll(listLoadBL);
        listLoadBL.clear();
        listSaveTabel.clear();
    }

    /**
     * Default for tables keyed by source_id: the row is kept, its code is renamed, and active is
     * set to false.
     */
    private void defaultDelete(String type, JsonNode array, String tableName, BTable bTable) {
        defaultDelete(type, array, tableName, "id", bTable, false, true);
    }

    /**
     * Passes false for nonactive. When a caller gives dodelete false, the code is renamed but
     * active is left alone. Every shown caller passes true, which removes the row.
     */
    private void defaultDelete(String type, JsonNode array, String tableName, BTable bTable, boolean dodelete) {
        defaultDelete(type, array, tableName, "id", bTable, dodelete, false);
    }

    /**
     * Core handler. pk selects how the record finds its row: "id" uses source_id, "code" uses
     * source_code plus the MASTERCHG log. dodelete chooses removal over renaming, and nonactive
     * also clears active when renaming.
     */
    private void defaultDelete(String type, JsonNode array, String tableName, String pk, BTable bTable, boolean dodelete, boolean nonactive) {
        // Records of any type other than DELETE change no data here; they only update the
        // timestamp below.
        if (type.equalsIgnoreCase("DELETE")) {
            boolean doUpdate = true;
            DataSet ds = bTable.getDataSet();
            // The lookup row holds the single key column, so locate matches on that column alone.
            DataRow lookupRow = new DataRow(ds, pk);
            if (pk.equalsIgnoreCase("id")) {
                Long id = array.get("source_id").longValue();
                BHelp.setLong2(lookupRow, pk, id);
            } else if (pk.equalsIgnoreCase("code")) {
                String code = array.get("source_code").textValue();
                lookupRow.setString(pk, code);
                MasterChg dbMasterChg = MasterChg.getInstance();
                DataSet dsMasterChg = dbMasterChg.getDataSet();
                DataRow lookupRowMC = new DataRow(dsMasterChg, "id");
                lookupRowMC.setLong("id", array.get("id").longValue());
                if (dsMasterChg.locate(lookupRowMC, Locate.FIRST)) {
                    doUpdate = false;
                } else {
                    // Adds a new log row copying the record's id, source_code, table_name, type
                    // and created_at, and marks MASTERCHG for saving.
                    dsMasterChg.insertRow(false);
                    dsMasterChg.setLong("id", array.get("id").longValue());
                    dsMasterChg.setString("source_code", array.get("source_code").textValue());
                    dsMasterChg.setString("table_name", array.get("table_name").textValue());
                    dsMasterChg.setString("type", array.get("type").textValue());
                    DeserializerUtil.setCreated_at(dsMasterChg, array);
                    addListSaveTabel("MASTERCHG");

                }
            }
            if (doUpdate) {
                // A record whose row is not found locally is ignored, and its table is not marked
                // for saving.
                if (ds.locate(lookupRow, Locate.FIRST)) {
                    if (!dodelete) {
                        // The renamed column is always "code", whichever key column located the
                        // row.
                        updateCode(ds, "code", type);
                        if (nonactive) {
                            ds.setBoolean("active", false);
                        }
                    } else {
                        ds.deleteRow();
                    }
                    addListSaveTabel(tableName);
                }
            }

        }
        // Every record passed to this method updates the timestamp, whatever its type and whether
        // or not a row matched.
        setTimestamp(array.get("created_at").textValue());
    }

    // Renames the current row's code with a free "-DELnnn" suffix.
    private void updateCode(DataSet ds, String colomName, String type) {
        // Tries suffixes in turn and takes the first new code that no row in the dataset already
        // has. For example, code "A1" becomes "A1-DEL001", or "A1-DEL002" if that is taken. A code
        // that already contains "-DEL" is left unchanged and triggers no refresh.
        String code = ds.getString(colomName);
        // Probing with locate moves the cursor to any row it finds, so the renamed row's position
        // is kept here and restored before writing.
        int bookmark = ds.getRow();
        String newCode = code;
        DataRow lookuprow = new DataRow(ds, colomName);
        if (type.equalsIgnoreCase("DELETE")) {
            String addtionalCode = "-DEL";
            if (!newCode.contains(addtionalCode)) {
                int i = 1;
                boolean next = true;
                while (next) {
                    addtionalCode = "-DEL";
                    // The counter is zero-padded to three digits: 7 gives "-DEL007" and 42 gives
                    // "-DEL042".
                    if (i < 10) {
                        addtionalCode = addtionalCode + "00" + i;
                    } else if (i > 9 && i < 100) {
                        addtionalCode = addtionalCode + "0" + i;
                    } else if (i > 100) {
                        addtionalCode = addtionalCode + i;
                    }
                    newCode = code + addtionalCode;
                    lookuprow.setString(colomName, newCode);
                    if (!ds.locate(lookuprow, Locate.FIRST)) {
                        next = false;
                    }
                    i++;
                }
                ds.goToRow(bookmark);
                ds.setString(colomName, newCode);
                // Records the field tablename, not a parameter, so the table named by the current
                // record is refreshed later.
                GlobalRefresh.generateListLoadBL(listLoadBL, tablename);
                addList(listLoadBLList, tablename);

            }
        }
    }

    /**
     * Keeps names unique, so each pass adds each dataset to its save list at most once.
     */
    private void addListSaveTabel(String key) {
        if (!listSaveTabel.contains(key)) {
            listSaveTabel.add(key);
        }
    }

    private void addList(List<String> list, String key) {
        if (!list.contains(key)) {
            list.add(key);
        }
    }

    /**
     * An empty list skips saveChanges entirely. Otherwise every listed dataset is passed in one
     * call, and the list is then emptied.
     */
    private void save(ArrayList<DataSet> dsList) throws IOException, JsonProcessingException {
        if (dsList.size() > 0) {
            DataSet[] arrayOfDs = new DataSet[dsList.size()];
            dsList.toArray(arrayOfDs);
            DatabaseUtil.saveChanges(arrayOfDs);
            dsList.clear();
        }
    }

    /**
     * The previous value is passed to the helper along with the new text, and the helper's result
     * replaces the stored timestamp.
     */
    private static void setTimestamp(String tmpstmp) {
        timestamp = com.galdenix.cloud.syncengine.client.util.BHelp.setTimeStamp(tmpstmp, timestamp);
    }

    /**
     * Returns the value left by the most recently processed record of any instance, or null if
     * none has been processed.
     */
    public static Timestamp getTimestamp() {
        return timestamp;
    }
}
