/*
 * Applies an initial sync payload to the local datasets. The payload's status goes into the
 * result, while each array under data is upserted row by row into the matching singleton's
 * DataSet: a row is matched on a code or id and inserted when absent. Writes happen in ordered
 * batches: reg through branch_meta in one saveChanges, then emp, then usr, then a second usr pass
 * for PINs. Every record's updated_at passes through setTimestamp, whose static state holds the
 * latest value for getTimestamp after deserialize returns. A changed price-level code triggers a
 * Prc reload, and branch_meta can switch the favorite default customer and the CustID config
 * entry.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.bee.bl.BPDefault;
import com.galdenix.bee.bl.BPGrp;
import com.galdenix.bee.bl.Branch;
import com.galdenix.bee.bl.Branch_meta;
import com.galdenix.bee.bl.Brand;
import com.galdenix.bee.bl.Cmp;
import com.galdenix.bee.bl.Crc;
import com.galdenix.bee.bl.Emp;
import com.galdenix.bee.bl.ItGrp;
import com.galdenix.bee.bl.Model;
import com.galdenix.bee.bl.Prc;
import com.galdenix.bee.bl.PrcLvl;
import com.galdenix.bee.bl.Reg;
import com.galdenix.bee.bl.Usr;
import com.galdenix.bee.bl.function.DataSetFinder;
import com.galdenix.bee.conf.ConfMgr;
import com.galdenix.cloud.syncengine.client.model.InitialUpdateResult_V2;
import com.galdenix.lib.data.BDM;
import com.borland.dx.dataset.DataRow;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.Variant;
import com.borland.dx.dataset.Locate;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.openide.util.Exceptions;

public class InitialUpdateDeserializer_V2 extends JsonDeserializer<InitialUpdateResult_V2> {

    /**
     * Date-only pattern used for the company startdate and vatregdate; it is per instance, unlike
     * the static timestamp pattern below.
     */
    private final DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Parses updated_at values as date plus time to the second; it is static, so every instance
     * shares it.
     */
    private static final SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static Date parsedTimeStamp;
    /**
     * Latest updated_at seen since deserialize last reset it to null; being static, it holds what
     * the most recent deserialize call on any instance left here.
     */
    private static java.sql.Timestamp timestamp;
    /**
     * Becomes true once any usr record carries a non-null pin, and decides whether the second PIN
     * pass runs.
     */
    private static boolean isDuplicatePIN;

    @Override
    public InitialUpdateResult_V2 deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {
        JsonNode node = jp.getCodec().readTree(jp);
        InitialUpdateResult_V2 result = new InitialUpdateResult_V2();
        result.status = ((BooleanNode) node.get("status")).booleanValue();
        JsonNode data = node.get("data");

        ArrayList<DataSet> dsList = new ArrayList<>();

        DataSet ds;
        boolean doLoadPrcLvl = false;

        // Reset so the timestamp reflects only this payload; setTimestamp then keeps the maximum
        // across all sections.
        timestamp = null;

        // --- reg
        JsonNode regList = data.get("reg");

        Reg dbReg = Reg.getInstance();
        ds = dbReg.getDataSet();

        // Reg rows are keyed on the pair of module code and code; the array is reassigned later
        // for branch_meta.
        String[] columns = new String[]{"modulid", "regid"};
        String[] values;

        for (JsonNode reg : regList) {

            values = new String[]{reg.get("modul_code").textValue(), reg.get("code").textValue()};
            // Upsert pattern used in every section: a successful locate makes the matching row
            // current, otherwise insertRow adds one and its key is filled in, and the setters that
            // follow write to whichever row is current.
            if (!dbReg.locateByStringColumn(columns, values)) {

                ds.insertRow(false);

                ds.setString("modulid", reg.get("modul_code").textValue());
                ds.setString("regid", reg.get("code").textValue());

            }

            ds.setString("regdesc", reg.get("name").textValue());
            ds.setString("regval", reg.get("value").textValue());
            ds.setBoolean("isvisible", reg.get("isvisible").booleanValue());
            setTimestamp(reg.get("updated_at").textValue());
        }

        dsList.add(ds);

        // --- crc
        Crc dbCrc = Crc.getInstance();
        ds = dbCrc.getDataSet();
        DataSet dsCrc = ds;
        // Looks up the first crc row whose searchCol equals value and returns resultCol, or null
        // when none matches; it saves and restores the cursor row so a lookup made during another
        // loop does not move the dataset's current row.
        DataSetFinder crcFinder = (String searchCol, Variant value, String resultCol) -> {

            DataRow dr = new DataRow(dsCrc, searchCol);
            DataRow dr2 = new DataRow(dsCrc);
            int currentRow = dsCrc.getRow();
            dr.setVariant(searchCol, value);
            if (dsCrc.lookup(dr, dr2, Locate.FIRST)) {
                dsCrc.goToRow(currentRow);
                return dr2.getString(resultCol);
            } else {
                dsCrc.goToRow(currentRow);
                return null;
            }
        };

        Crc crcInstance = Crc.getInstance();
        JsonNode crcList = data.get("crc");

        for (JsonNode crc : crcList) {
            if (!dbCrc.locateByStringColumn("crcid", crc.get("code").textValue())) {
                ds.insertRow(false);
                ds.setString("crcid", crc.get("code").textValue());
            }
            ds.setString("crcname", crc.get("name").textValue());
            ds.setString("crcsymbol", crc.get("symbol").textValue());
            ds.setString("crcsymbol", crc.get("symbol").textValue());
            // Rates arrive as text and become BigDecimal; a non-numeric string throws
            // NumberFormatException and aborts the whole deserialize before anything is saved.
            ds.setBigDecimal("excrate", new BigDecimal(crc.get("excrate").textValue()));
            ds.setBigDecimal("fisrate", new BigDecimal(crc.get("fisrate").textValue()));
            ds.setString("ratetype", crc.get("ratetype").textValue());
            ds.setBoolean("isdefault", crc.get("isdefault").booleanValue());
            ds.setBoolean("active", crc.get("active").booleanValue());
            ds.setLong("id", crc.get("id").longValue());

            setTimestamp(crc.get("updated_at").textValue());
        }
        dsList.add(ds);

        // --- cmp
        JsonNode cmpList = data.get("cmp");
        Cmp dbCmp = Cmp.getInstance();
        ds = dbCmp.getDataSet();
        for (JsonNode cmp : cmpList) {

            // Each cmp record writes onto one fixed row instead of a located or inserted one, so
            // the last record in the array is what remains there.
            ds.goToRow(32);
            ds.setString("cityid", cmp.get("city_code").textValue());
            // Turns the numeric crc_id into a currency code through Crc.getCrcId with crcFinder,
            // which searches the crc dataset filled in just above.
            ds.setString("crcid", crcInstance.getCrcId(cmp.get("crc_id").longValue(), crcFinder));

            ds.setString("cmpname", cmp.get("name").textValue());

            // JSON nulls are written as nulls so a value cleared on the server is cleared here
            // too; fiscalyear and vatregdate below instead keep their old value when null.
            if (!cmp.get("address").isNull()) {
                ds.setString("cmpaddr", cmp.get("address").textValue());
            } else {
                ds.setString("cmpaddr", null);
            }

            if (!cmp.get("phone").isNull()) {
                ds.setString("phone", cmp.get("phone").textValue());
            } else {
                ds.setString("phone", null);
            }

            if (!cmp.get("fax").isNull()) {
                ds.setString("fax", cmp.get("fax").textValue());
            } else {
                ds.setString("fax", null);
            }

            if (!cmp.get("zipcode").isNull()) {
                ds.setString("zipcode", cmp.get("zipcode").textValue());
            } else {
                ds.setString("zipcode", null);
            }

            // A malformed startdate is only logged; the column keeps its previous value and the
            // sync continues.
            try {
                ds.setDate("startdate", new java.sql.Date(formatter.parse(cmp.get("startdate").textValue()).getTime()));
            } catch (ParseException ex) {
                Exceptions.printStackTrace(ex);
            }

            if (!cmp.get("fiscalyear").isNull()) {
                ds.setShort("fiscalyear", cmp.get("fiscalyear").shortValue());
            }

            if (!cmp.get("ownername").isNull()) {
                ds.setString("ownername", cmp.get("ownername").textValue());
            } else {
                ds.setString("ownername", null);
            }

            if (!cmp.get("ownertaxregno").isNull()) {
                ds.setString("ownertaxregno", cmp.get("ownertaxregno").textValue());
            } else {
                ds.setString("ownertaxregno", null);
            }

            if (!cmp.get("formserno").isNull()) {
                ds.setString("formserno", cmp.get("formserno").textValue());
            } else {
                ds.setString("formserno", null);
            }

            if (!cmp.get("taxregno").isNull()) {
                ds.setString("taxregno", cmp.get("taxregno").textValue());
            } else {
                ds.setString("taxregno", null);
            }

            if (!cmp.get("vatregno").isNull()) {
                ds.setString("vatregno", cmp.get("vatregno").textValue());
            } else {
                ds.setString("vatregno", null);
            }

            if (!cmp.get("vatregdate").isNull()) {
                try {
                    ds.setDate("vatregdate", new java.sql.Date(formatter.parse(cmp.get("vatregdate").textValue()).getTime()));
                } catch (ParseException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
        dsList.add(ds);

        // --- bpGrp
        JsonNode bpGrp1List = data.get("bpgrp1");
        BPGrp dbBPGrp = BPGrp.getInstance();
        ds = dbBPGrp.getDataSet();

        for (JsonNode bpGrp1 : bpGrp1List) {
            if (!dbBPGrp.locateByStringColumn("bpgrpid", bpGrp1.get("code").textValue())) {
                ds.insertRow(false);

                ds.setString("bpgrpid", bpGrp1.get("code").textValue());
            }

            ds.setString("bpgrpdesc", bpGrp1.get("name").textValue());
            ds.setShort("bpgrplvl", bpGrp1.get("level").shortValue());
            ds.setLong("id", bpGrp1.get("id").longValue());

            setTimestamp(bpGrp1.get("updated_at").textValue());
        }
        dsList.add(ds);

        // --- prcLevel
        JsonNode prcLevelList = data.get("pricelevel");
        PrcLvl dbPrcLvl = PrcLvl.getInstance();
        ds = dbPrcLvl.getDataSet();
        for (JsonNode prcLvl : prcLevelList) {

            // Price levels are matched on id rather than code, so a changed code updates the same
            // row and can be detected below.
            if (!dbPrcLvl.locateByLongColumn("id", prcLvl.get("id").longValue())) {
                ds.insertRow(false);

                ds.setLong("id", prcLvl.get("id").longValue());
            }

            // diberi tanda apabila ada pergantian prclvlid
            if (!ds.isNull("prclvlid")
                    && !ds.getString("prclvlid").equalsIgnoreCase(prcLvl.get("code").textValue())) {
                // Example: a located row holding prclvlid A that receives code B sets the flag,
                // while receiving a sets nothing because the comparison ignores case; a freshly
                // inserted row sets it only if its prclvlid is already non-null.
                doLoadPrcLvl = true;
            }

            ds.setString("prclvlid", prcLvl.get("code").textValue());
            ds.setString("prclvldesc", prcLvl.get("name").textValue());

            setTimestamp(prcLvl.get("updated_at").textValue());
        }
        dsList.add(ds);

        // --- brand
        JsonNode brandList = data.get("brand");
        Brand dbBrand = Brand.getInstance();
        ds = dbBrand.getDataSet();

        for (JsonNode brand : brandList) {
            if (!dbBrand.locateByStringColumn("brandid", brand.get("code").textValue())) {
                ds.insertRow(false);

                ds.setString("brandid", brand.get("code").textValue());
            }

            ds.setBoolean("active", brand.get("active").booleanValue());
            ds.setString("brandname", brand.get("name").textValue());
            ds.setLong("id", brand.get("id").longValue());

            setTimestamp(brand.get("updated_at").textValue());
        }
        dsList.add(ds);

        // --- model
        JsonNode modelList = data.get("model");
        Model dbModel = Model.getInstance();
        ds = dbModel.getDataSet();

        for (JsonNode model : modelList) {
            // Model rows take no id or active flag from the payload; only the name is updated.
            if (!dbModel.locateByStringColumn("modelid", model.get("code").textValue())) {
                ds.insertRow(false);

                ds.setString("modelid", model.get("code").textValue());
            }

            ds.setString("modelname", model.get("name").textValue());

            setTimestamp(model.get("updated_at").textValue());
        }
        dsList.add(ds);

        // --- itemgroup1
        JsonNode itGrp1List = data.get("itemgroup1");
        ItGrp dbItGrp = ItGrp.getInstance();
        ds = dbItGrp.getDataSet();
        DataSet dsItGrp = ds;

        DataSetFinder itGrp1Finder = (String searchCol, Variant value, String resultCol) -> {

            DataRow dr = new DataRow(dsItGrp, searchCol);
            DataRow dr2 = new DataRow(dsItGrp);
            int currentRow = dsItGrp.getRow();
            dr.setVariant(searchCol, value);
            if (dsItGrp.lookup(dr, dr2, Locate.FIRST)) {
                dsItGrp.goToRow(currentRow);
                return dr2.getString(resultCol);
            } else {
                dsItGrp.goToRow(currentRow);
                return null;
            }
        };

        for (JsonNode itGrp1 : itGrp1List) {
            if (!dbItGrp.locateByStringColumn("itgrpid", itGrp1.get("code").textValue())) {
                ds.insertRow(false);

                ds.setString("itgrpid", itGrp1.get("code").textValue());
            }
            ds.setString("itgrpname", itGrp1.get("name").textValue());
            ds.setString("itemtype_code", itGrp1.get("itemtype_code").textValue());
            ds.setBoolean("active", itGrp1.get("active").booleanValue());
            ds.setShort("itgrplvl", itGrp1.get("level").shortValue());

            ds.setLong("id", itGrp1.get("id").longValue());
            setTimestamp(itGrp1.get("updated_at").textValue());
        }
        dsList.add(ds);

        // --- branch
        JsonNode branchList = data.get("branch");
        Branch dbBranch = Branch.getInstance();
        ds = dbBranch.getDataSet();
        for (JsonNode branch : branchList) {

            boolean issamebranch = false;
            // Only the last three characters become branchid: a code of BR0012 becomes 012, while
            // a code of three characters or fewer is used as is.
            String branchid = branch.get("code").textValue();
            if (branchid.length() > 3) {
                branchid = branchid.substring(branchid.length() - 3, branchid.length());
            }
            // A row already holding those three characters under a different id means two server
            // codes collapse to one local branchid; issamebranch records that for the check below.
            if (dbBranch.locateByStringColumn("branchid", branchid)) {
                if (ds.getLong("id") != branch.get("id").longValue()) {
                    issamebranch = true;
                }
            }

            // Branches are then matched on id, so a changed code updates the existing row; this
            // second locate also moves the cursor away from the row found by branchid.
            if (!dbBranch.locateByLongColumn("id", branch.get("id").longValue())) {
                ds.insertRow(false);

                ds.setLong("id", branch.get("id").longValue());
            }

            //branch code 3 digit yang sama
            if (issamebranch) {
                // Thrown before the first batch save, so none of the sections read so far reach
                // the database through saveChanges.
                throw new IllegalStateException("3 digit terakhir kode cabang ada yang sama.\n"
                        + "Silahkan edit kode cabang pada backend app.syncservice.example\n");
            }

            ds.setString("branchid", branchid);
            ds.setString("branchname", branch.get("name").textValue());
            setTimestamp(branch.get("updated_at").textValue());
        }
        dsList.add(ds);

        //BranchMeta
        JsonNode branchmetaList = data.get("branch_meta");
        Branch_meta dbBranch_meta = Branch_meta.getInstance();
        ds = dbBranch_meta.getDataSet();

        // Branch meta rows are keyed on meta code plus the branch id as text, which id_string also
        // stores while id holds it as a number.
        columns = new String[]{"code", "id_string"};

        for (JsonNode branchmeta : branchmetaList) {
            if (!dbBranch_meta.locateByStringColumn(columns, new String[]{branchmeta.get("code").textValue(), String.valueOf(branchmeta.get("branch_id").longValue())})) {
                ds.insertRow(false);

                ds.setString("code", branchmeta.get("code").textValue());
            }

            ds.setString("val", branchmeta.get("value").textValue());

            ds.setString("id_string", String.valueOf(branchmeta.get("branch_id").longValue()));
            ds.setLong("id", branchmeta.get("branch_id").longValue());

            String[] findcol = new String[]{"code", "id_string"};

            //Mencari yg mempunyai flag = CUST
            if (dbBranch_meta.locateByStringColumn(findcol, new String[]{"CUST", System.getProperty("branch.id")})) {
                // Reached only when a CUST row exists for the branch.id system property; the
                // locate leaves that row current, so val below is that branch's default customer
                // id.
                String custid = ConfMgr.getInstance().getValByTag("CustID");
                if (custid != null && custid.equalsIgnoreCase(ds.getString("val"))) {
                    // The configured customer already matches, so favorites and config are left
                    // unchanged for this record.
                    continue;
                }
                BPDefault bpdb = BPDefault.getInstance();
                DataSet dsbp = bpdb.getDataSet();
                // The previously configured customer loses isfavorit and is saved before the new
                // default is marked.
                if (custid != null) {
                    DataRow lookuprowold = new DataRow(dsbp, new String[]{"bpid"});
                    lookuprowold.setString("bpid", BPDefault.getInstance().getBPId(Long.valueOf(custid)));

                    if (dsbp.locate(lookuprowold, Locate.FIRST)) {
                        dsbp.setBoolean("isfavorit", false);
                        dsbp.saveChanges();
                    }
                }

                String branchDefaultCust = ds.getString("val");
                String bpid;
                // An empty or null val falls back to the registry value CUST_DEFAULT; a
                // non-numeric val makes Long.valueOf throw NumberFormatException.
                if (branchDefaultCust != null && branchDefaultCust.length() > 0) {

                    bpid = BPDefault.getInstance().getBPId(Long.valueOf(branchDefaultCust));
                } else {

                    bpid = BPDefault.getInstance().getBPId(Reg.getInstance().getValueLong("CUST_DEFAULT"));
                }

                DataRow lookuprow = new DataRow(dsbp, new String[]{"bpid"});
                lookuprow.setString("bpid", bpid);

                // Only when that bp row exists is it marked favorite and saved, and its id stored
                // as CustID in config; a config failure is only logged.
                if (dsbp.locate(lookuprow, Locate.FIRST)) {
                    dsbp.setBoolean("isfavorit", true);
                    dsbp.saveChanges();

                    try {
                        ConfMgr.getInstance().setString("CustID", String.valueOf(BPDefault.getInstance().getIdByColumn("bpid", dsbp.getString("bpid"))));
                        ConfMgr.getInstance().Save();
                    } catch (Exception ex) {
                        Exceptions.printStackTrace(ex);
                    }
                }
            }
        }
        dsList.add(ds);

        DataSet[] arrayOfDs = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);
        // One call writes reg, crc, cmp, bpGrp, price level, brand, model, item group, branch and
        // branch meta together, after all of them are filled.
        BDM.getDefault().getDatabase().saveChanges(arrayOfDs, true);

        // Prices are reloaded only after the changed price-level codes have been saved.
        if (doLoadPrcLvl) {
            try {
                Prc.getInstance().Load();
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }

        dsList.clear();

        Reg.getInstance().doUpdate();

        // --- emp
        JsonNode empList = data.get("emp");
        Emp dbEmp = Emp.getInstance();
        ds = dbEmp.getDataSet();

        for (JsonNode emp : empList) {
            if (!dbEmp.locateByStringColumn("empid", emp.get("code").textValue())) {
                ds.insertRow(false);

                ds.setString("empid", emp.get("code").textValue());
            }

            ds.setString("empname", emp.get("name").textValue());
            ds.setString("addr", emp.get("address").textValue());
            ds.setString("zipcode", emp.get("zipcode").textValue());
            ds.setString("phone", emp.get("phone").textValue());
            ds.setString("mobile", emp.get("mobile").textValue());
            ds.setString("email", emp.get("email").textValue());
            ds.setBoolean("active", emp.get("active").booleanValue());

            ds.setLong("id", emp.get("id").longValue());

            setTimestamp(emp.get("updated_at").textValue());
        }
        dsList.add(ds);

        // Employees are saved on their own before the usr pass, which resolves emp_id to an empid
        // through Emp.getEmpId.
        arrayOfDs = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);
        BDM.getDefault().getDatabase().saveChanges(arrayOfDs, true);

        dsList.clear();

        // --- usr
        JsonNode usrList = data.get("usr");
        Usr dbUser = Usr.getInstance();
        ds = dbUser.getDataSet();

        Emp empInstance = Emp.getInstance();
        isDuplicatePIN = false;

        for (JsonNode usr : usrList) {
            // Users are matched on id in this pass, but on login in the PIN pass below.
            if (!dbUser.locateByLongColumn("id", usr.get("id").longValue())) {
                ds.insertRow(false);

                ds.setLong("id", usr.get("id").longValue());
            }

            if (!usr.get("emp_id").isNull()) {
                ds.setString("empid", empInstance.getEmpId(usr.get("emp_id").longValue()));
            } else {
                ds.setString("empid", null);
            }

            ds.setString("usrname", usr.get("name").textValue());
            ds.setString("passwd", usr.get("passwd").textValue());
            // The server's active flag is stored inverted, as disabled.
            ds.setBoolean("disabled", !usr.get("active").booleanValue());
            ds.setString("usrid", usr.get("login").textValue());

            if (!usr.get("auth_key").isNull()) {
                ds.setString("auth_key", usr.get("auth_key").textValue());
            } else {
                ds.setString("auth_key", null);
            }

            setTimestamp(usr.get("updated_at").textValue());

            // In this first pass every user's PIN is cleared. The real PINs are written only
            // after this save.
            ds.setString("pin", null);
            if (!usr.get("pin").isNull()) {
                isDuplicatePIN = true;
            }

        }
        dsList.add(ds);

        arrayOfDs = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);
        // This save writes every user with a null pin.
        BDM.getDefault().getDatabase().saveChanges(arrayOfDs, true);

        dsList.clear();

        if (isDuplicatePIN) {
            // workaround, usr dengan pin duplikat
            // langkah:
            // set semua pin jadi null, post ke db
            // set pin sesuai value, post ke db

            for (JsonNode usr : usrList) {
                // Each user is located again by login and only non-null pins are written, so a
                // user whose pin is null keeps the null from the first pass.
                if (dbUser.locateByStringColumn("usrid", usr.get("login").textValue())) {
                    // karena kita pasang null, skip null berikutnya
                    if (!usr.get("pin").isNull()) {
                        ds.setString("pin", usr.get("pin").textValue());
                    }
                }
            }

            dsList.add(ds);
        }

        // When no user had a pin, dsList is empty here and this call receives an empty array.
        arrayOfDs = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);
        BDM.getDefault().getDatabase().saveChanges(arrayOfDs, true);

        return result;
    }

    /**
     * Keeps the latest updated_at seen: the first parsed value creates timestamp and a later value
     * only moves it forward; for example 10:00:00 then 09:30:00 on the same day keeps 10:00:00. A
     * null or empty string resets it to null, dropping earlier values so the next one starts
     * afresh, and a parse failure is logged and leaves it unchanged.
     */
    public static void setTimestamp(String tmpstmp) {

        if (tmpstmp != null && tmpstmp.length() > 0) {
            try {
                parsedTimeStamp = FORMATTER.parse(tmpstmp);

                if (timestamp == null) {
                    timestamp = new java.sql.Timestamp(parsedTimeStamp.getTime());
                } else if (timestamp.before(parsedTimeStamp)) {
                    timestamp.setTime(parsedTimeStamp.getTime());
                }
            } catch (ParseException ex) {
                Exceptions.printStackTrace(ex);
            }
        } else {
            timestamp = null;
        }

    }

    /**
     * Returns the held object itself, which later setTime calls change in place; it is null when
     * nothing was set or the last value passed was null or empty.
     */
    public static java.sql.Timestamp getTimestamp() {
        return timestamp;
    }

}
