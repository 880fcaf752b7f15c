/*
 * Applies an initial-sync JSON payload to the local tables and returns only its status flag. The
 * Jackson deserializer reads the whole tree, then walks the "data" object section by section,
 * inserting or updating rows in each table's singleton DataSet, keyed by id, by code or by a
 * composite key. Sections are written in ordered batches through DatabaseUtil.saveChanges. For
 * tables whose codes may move between rows, codes are first written with a "-TMP" suffix and the
 * real codes are written in a later batch. Between batches it updates the favorite default
 * customer and the stored BPID, the cashier's warehouse system property, and reloads several
 * singletons. The static timestamp collects updated_at values through setTimestamp during one
 * call, and the two lists gather names that are handed to GlobalRefresh.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.bee.conf.ConfMgr;
import com.galdenix.bee.conf.InstanceMgr;
import com.galdenix.bee.conf.SystemProperties;
import com.galdenix.beepos.bl.Acc;
import com.galdenix.beepos.bl.AccType1;
import com.galdenix.beepos.bl.AccType2;
import com.galdenix.beepos.bl.BP;
import com.galdenix.beepos.bl.BPGrp;
import com.galdenix.beepos.bl.Branch;
import com.galdenix.beepos.bl.BranchPrv;
import com.galdenix.beepos.bl.Brand;
import com.galdenix.beepos.bl.Cash;
import com.galdenix.beepos.bl.CashPrv;
import com.galdenix.beepos.bl.Cmp;
import com.galdenix.beepos.bl.Crc;
import com.galdenix.beepos.bl.Defa;
import com.galdenix.beepos.bl.Dept;
import com.galdenix.beepos.bl.Emp;
import com.galdenix.beepos.bl.Grp;
import com.galdenix.beepos.bl.ItGrp;
import com.galdenix.beepos.bl.ItemType;
import com.galdenix.beepos.bl.Modul;
import com.galdenix.beepos.bl.Obj;
import com.galdenix.beepos.bl.ObjAcl;
import com.galdenix.beepos.bl.Pmtd;
import com.galdenix.beepos.bl.PmtdBrh;
import com.galdenix.beepos.bl.Pos;
import com.galdenix.beepos.bl.PrcLvl;
import com.galdenix.beepos.bl.RefType;
import com.galdenix.beepos.bl.Reg;
import com.galdenix.beepos.bl.Reg_Districts;
import com.galdenix.beepos.bl.Reg_Provinces;
import com.galdenix.beepos.bl.Reg_Regencies;
import com.galdenix.beepos.bl.SRep;
import com.galdenix.beepos.bl.Usr;
import com.galdenix.beepos.bl.UsrSet;
import com.galdenix.beepos.bl.Wh;
import com.galdenix.beepos.bl.WhPrv;
import com.galdenix.beepos.bl.util.DatabaseUtil;
import com.galdenix.beepos.bl.util.GlobalRefresh;
import com.galdenix.beepos.bl.util.POSBLUtil;
import com.galdenix.beepos.bl.util.QueryUtil;
import com.galdenix.cloud.syncengine.client.model.InitialUpdateResult_V2;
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
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.openide.util.Exceptions;

/**
 * Deserializer whose real output is the set of database writes made while parsing; the returned
 * result object carries only the status. All state it keeps between sections lives in the fields
 * below, and every field is reset at the start of deserialize.
 */
public class InitialUpdateDeserializer_V2 extends JsonDeserializer<InitialUpdateResult_V2> {

    /**
     * Static, so it is shared by every instance and readable through getTimestamp after a call;
     * deserialize resets it to null before folding in each row's updated_at through setTimestamp.
     */
    private static Timestamp timestamp;
    /**
     * Static flag that decides whether user PINs are written back in the last batch; it is reset
     * to false before the user loop and set to true for each user row, so it ends true whenever
     * the usr list has at least one element.
     */
    private static boolean isDuplicatePIN;
    /**
     * listLoadBLList collects table keys (BPGRP1, SREP, PRICELVL, PMTD, EMP) for
     * GlobalRefresh.doRefreshBLList at the end; listLoadBL is filled only by
     * GlobalRefresh.generateListLoadBL when sales-rep ids are renumbered, and is passed to
     * doRefreshBLAll after the fourth batch.
     */
    private List<String> listLoadBLList, listLoadBL;

    /**
     * Works in a fixed order: master tables with no "-TMP" step first, then tables that get codes
     * or ids from the server, each group followed by a save and, where codes changed, a second
     * save with the real codes. Each section key listed below must exist in "data"; an empty array
     * only skips its loop, while a missing key makes the for-each fail on null.
     */
    @Override
    public InitialUpdateResult_V2 deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {

        // The whole payload is read into a tree at once, since several sections are iterated two
        // or three times (write, then restore codes) and srep is read before anything else.
        JsonNode node = jp.getCodec().readTree(jp);

        InitialUpdateResult_V2 initialUpdateResult = new InitialUpdateResult_V2();
        // The cast requires "status" to be a JSON boolean; any other node type throws
        // ClassCastException before any table is touched.
        initialUpdateResult.status = ((BooleanNode) node.get("status")).booleanValue();

        // dsList gathers the DataSets for the next saveChanges batch and is cleared after each
        // batch, so one DataSet may be added to several batches over the call.
        JsonNode data = node.get("data"); //tableJsonList
        ArrayList<DataSet> dsList = new ArrayList<>();

        // Clearing the static timestamp here keeps values from an earlier payload from mixing into
        // this one's result.
        timestamp = null;
        listLoadBLList = new ArrayList<>();
        listLoadBL = new ArrayList<>();

        // The srep section is taken before any table is written and passed to
        // SrepDeserializer.checkDuplicateSrep; the same node is reused later by the srep loop.
        JsonNode srepList = data.get("srep");
        SrepDeserializer.checkDuplicateSrep(srepList); //check-duplicate-srep

        // modul
        JsonNode modulList = data.get("modul");
        // Upsert by code: when no row with the incoming code is located, a row is inserted and
        // keyed, and the setters after the if then fill whichever row is current, so existing and
        // new rows take the same path.
        Modul dbModul = Modul.getInstance();
        DataSet dsModul = dbModul.getDataSet();
        for (JsonNode modul : modulList) {
            if (!dbModul.locateByStringColumn("code", modul.get("code").textValue())) {
                dsModul.insertRow(false);
                dsModul.setString("code", modul.get("code").textValue());
            }
            dsModul.setString("name", modul.get("name").textValue());
            dsModul.setBoolean("isinstalled", modul.get("isinstalled").booleanValue());
        }
        dsList.add(dsModul);

        // reftype
        JsonNode reftypeList = data.get("reftype");
        // Same code-keyed upsert as modul, updating only the name.
        RefType dbRefType = RefType.getInstance();
        DataSet dsRefType = dbRefType.getDataSet();
        for (JsonNode reftype : reftypeList) {
            if (!dbRefType.locateByStringColumn("code", reftype.get("code").textValue())) {
                dsRefType.insertRow(false);
                dsRefType.setString("code", reftype.get("code").textValue());
            }
            dsRefType.setString("name", reftype.get("name").textValue());
        }
        dsList.add(dsRefType);

        // reg
        JsonNode regList = data.get("reg");
        Reg dbReg = Reg.getInstance();
        DataSet dsReg = dbReg.getDataSet();
        // The array form of the locate call is used here with a single key column; the same
        // columns variable is reassigned later for the obj-acl and privilege composite keys.
        String[] columns = new String[]{"code"};
        for (JsonNode reg : regList) {
            if (!dbReg.locateByStringColumn(columns, new String[]{reg.get("code").textValue()})) {
                dsReg.insertRow(false);
                dsReg.setString("code", reg.get("code").textValue());
            }
            dsReg.setString("name", reg.get("name").textValue());
            dsReg.setString("value", reg.get("value").textValue());
            dsReg.setBoolean("isvisible", reg.get("isvisible").booleanValue());
            dsReg.setString("modul_code", reg.get("modul_code").textValue());
            // A JSON null in valeditor clears the stored value instead of leaving the old one; the
            // key itself must be present, since isNull is called on the result of get.
            if (!reg.get("valeditor").isNull()) {
                dsReg.setString("valeditor", reg.get("valeditor").textValue());
            } else {
                dsReg.setAssignedNull("valeditor");
            }
            // DeserializerUtil.setUpdated_at copies the row's update time into the DataSet, and
            // setTimestamp folds the same string into the static timestamp for this call.
            DeserializerUtil.setUpdated_at(dsReg, reg);
            setTimestamp(reg.get("updated_at").textValue());
        }
        dsList.add(dsReg);

        // obj
        JsonNode objList = data.get("obj");
        // Object rows are keyed by code; mnemonic, up_code and modul_code are written as null when
        // the payload sends null, and level is cleared through setAssignedNull.
        Obj dbObj = Obj.getInstance();
        DataSet dsObj = dbObj.getDataSet();
        for (JsonNode obj : objList) {
            if (!dbObj.locateByStringColumn("code", obj.get("code").textValue())) {
                dsObj.insertRow(false);
                dsObj.setString("code", obj.get("code").textValue());
            }
            dsObj.setString("name", obj.get("name").textValue());
            if (!obj.get("mnemonic").isNull()) {
                dsObj.setString("mnemonic", obj.get("mnemonic").textValue());
            } else {
                dsObj.setString("mnemonic", null);
            }
            if (!obj.get("up_code").isNull()) {
                dsObj.setString("up_code", obj.get("up_code").textValue());
            } else {
                dsObj.setString("up_code", null);
            }
            if (!obj.get("modul_code").isNull()) {
                dsObj.setString("modul_code", obj.get("modul_code").textValue());
            } else {
                dsObj.setString("modul_code", null);
            }
            if (!obj.get("level").isNull()) {
                dsObj.setShort("level", obj.get("level").shortValue());
            } else {
                dsObj.setAssignedNull("level");
            }

            dsObj.setBoolean("enabled", obj.get("enabled").booleanValue());
            DeserializerUtil.setUpdated_at(dsObj, obj);
            setTimestamp(obj.get("updated_at").textValue());
        }
        dsList.add(dsObj);

        // objacl
        JsonNode objAclList = data.get("objacl");
        ObjAcl dbObjAcl = ObjAcl.getInstance();
        DataSet dsObjAcl = dbObjAcl.getDataSet();
        // Access entries are keyed by the pair (obj_code, acstype); both key values are written
        // only on insert, and the remaining fields are updated on every match.
        columns = new String[]{"obj_code", "acstype"};
        for (JsonNode objAcl : objAclList) {
            if (!dbObjAcl.locateByStringColumn(columns, new String[]{objAcl.get("obj_code").textValue(), objAcl.get("acstype").textValue()})) {
                dsObjAcl.insertRow(false);
                dsObjAcl.setString("obj_code", objAcl.get("obj_code").textValue());
                dsObjAcl.setString("acstype", objAcl.get("acstype").textValue());
            }
            if (!objAcl.get("acsval").isNull()) {
                dsObjAcl.setString("acsval", objAcl.get("acsval").textValue());
            } else {
                dsObjAcl.setAssignedNull("acsval");
            }
            dsObjAcl.setBoolean("enabled", objAcl.get("enabled").booleanValue());
            DeserializerUtil.setUpdated_at(dsObjAcl, objAcl);
            setTimestamp(objAcl.get("updated_at").textValue());
        }
        dsList.add(dsObjAcl);

        // dept - tmp
        boolean changecodedept = false;
        // Departments use the "-TMP" scheme. Each row gets its code with "-TMP" appended; if no
        // located row changed code, the real codes are restored before the first save, otherwise
        // the "-TMP" codes are saved first and the real codes are written in the second batch.
        // Example: id 1 "A" and id 2 "B" arriving as id 1 "B" and id 2 "A" are saved as "B-TMP"
        // and "A-TMP", then as "B" and "A", so the two rows never hold the same code in one save.
        JsonNode deptList = data.get("dept");
        Dept dbDept = Dept.getInstance();
        DataSet dsDept = dbDept.getDataSet();
        for (JsonNode dept : deptList) {
            // Rows are matched by id, not by code, so a code change arrives as an update of the
            // same row.
            if (!dbDept.locateByLongColumn("id", dept.get("id").longValue())) {
                dsDept.insertRow(false);
                dsDept.setLong("id", dept.get("id").longValue());
            }

            // The stored code is read before it is overwritten on the next line. A newly inserted
            // row has a null code and never sets the flag; stored "A" against incoming "a" does
            // not set it either, because the comparison ignores case. One change anywhere sends
            // the whole table through the two-save path.
            if (!dsDept.isNull("code") && !dsDept.getString("code").equalsIgnoreCase(dept.get("code").textValue())) {
                changecodedept = true;
            }

            dsDept.setString("code", dept.get("code").textValue().concat("-TMP"));
            if (!dept.get("upid").isNull()) {
                dsDept.setLong("upid", dept.get("upid").longValue());
            } else {
                dsDept.setString("upid", null);
            }
            dsDept.setString("name", dept.get("name").textValue());
            if (!dept.get("note").isNull()) {
                dsDept.setString("note", dept.get("note").textValue());
            } else {
                dsDept.setString("note", null);
            }
            // level and active are required; level is read as a short, so the payload value must
            // fit that range.
            dsDept.setShort("level", dept.get("level").shortValue());
            dsDept.setBoolean("active", dept.get("active").booleanValue());
            if (!dept.get("version").isNull()) {
                dsDept.setLong("version", dept.get("version").longValue());
            } else {
                dsDept.setAssignedNull("version");
            }

            DeserializerUtil.setCrtAndUpd(dsDept, dept);
            setTimestamp(dept.get("updated_at").textValue());
        }

        // With no code change, every department row is relocated by id and given its plain code,
        // so the first save writes no "-TMP" value for this table.
        if (!changecodedept) {
            for (JsonNode dept : deptList) {
                if (dbDept.locateByLongColumn("id", dept.get("id").longValue())) {
                    dsDept.setString("code", dept.get("code").textValue());
                }
            }
        }
        dsList.add(dsDept);

        // reg_provinces
        JsonNode provinceList = data.get("reg_provinces");
        // Provinces, regencies and districts are upserted by code without touching setTimestamp,
        // so they do not affect the collected timestamp.
        Reg_Provinces dbreg_provinces = Reg_Provinces.getInstance();
        DataSet dsreg_provinces = dbreg_provinces.getDataSet();
        for (JsonNode province : provinceList) {
            if (!dbreg_provinces.locateByStringColumn("code", province.get("code").textValue())) {
                dsreg_provinces.insertRow(false);
                dsreg_provinces.setString("code", province.get("code").textValue());
            }
            dsreg_provinces.setString("name", province.get("name").textValue());

            if (!province.get("active").isNull()) {
                dsreg_provinces.setBoolean("active", province.get("active").booleanValue());
            } else {
                dsreg_provinces.setAssignedNull("active");
            }
        }

        dsList.add(dsreg_provinces);

        // reg_regencies
        JsonNode regencyList = data.get("reg_regencies");
        Reg_Regencies dbreg_regencies = Reg_Regencies.getInstance();
        DataSet dsreg_regencies = dbreg_regencies.getDataSet();
        for (JsonNode regency : regencyList) {
            if (!dbreg_regencies.locateByStringColumn("code", regency.get("code").textValue())) {
                dsreg_regencies.insertRow(false);
                dsreg_regencies.setString("code", regency.get("code").textValue());
            }

            dsreg_regencies.setString("name", regency.get("name").textValue());
            // province_code and regency_code below are copied as sent, and a JSON null becomes
            // null because textValue returns null for a non-text node.
            dsreg_regencies.setString("province_code", regency.get("province_code").textValue());

            if (!regency.get("active").isNull()) {
                dsreg_regencies.setBoolean("active", regency.get("active").booleanValue());
            } else {
                dsreg_regencies.setAssignedNull("active");
            }
        }
        dsList.add(dsreg_regencies);

        // reg_districts
        JsonNode districtList = data.get("reg_districts");
        Reg_Districts dbDistricts = Reg_Districts.getInstance();
        DataSet dsReg_Districts = dbDistricts.getDataSet();
        for (JsonNode district : districtList) {
            if (!dbDistricts.locateByStringColumn("code", district.get("code").textValue())) {
                dsReg_Districts.insertRow(false);
                dsReg_Districts.setString("code", district.get("code").textValue());
            }

            dsReg_Districts.setString("name", district.get("name").textValue());
            dsReg_Districts.setString("regency_code", district.get("regency_code").textValue());

            if (!district.get("active").isNull()) {
                dsReg_Districts.setBoolean("active", district.get("active").booleanValue());
            } else {
                dsReg_Districts.setAssignedNull("active");
            }
        }
        dsList.add(dsReg_Districts);

        // grp
        JsonNode grpList = data.get("grp");
        // User groups use the same "-TMP" scheme as departments, keyed by id with a per-table
        // change flag.
        Grp dbGrp = Grp.getInstance();
        DataSet dsGrp = dbGrp.getDataSet();
        boolean changecodegrp = false;
        for (JsonNode grp : grpList) {
            if (!dbGrp.locateByLongColumn("id", grp.get("id").longValue())) {
                dsGrp.insertRow(false);
                dsGrp.setLong("id", grp.get("id").longValue());
            }

            if (!dsGrp.isNull("code") && !dsGrp.getString("code").equalsIgnoreCase(grp.get("code").textValue())) {
                changecodegrp = true;
            }

            dsGrp.setString("code", grp.get("code").textValue().concat("-TMP"));
            dsGrp.setString("name", grp.get("name").textValue());
            DeserializerUtil.setUpdated_at(dsGrp, grp);

            setTimestamp(grp.get("updated_at").textValue());
        }

        if (!changecodegrp) {
            for (JsonNode grp : grpList) {
                if (dbGrp.locateByLongColumn("id", grp.get("id").longValue())) {
                    dsGrp.setString("code", grp.get("code").textValue());
                }
            }
        }
        dsList.add(dsGrp);

        // acctype1
        JsonNode accType1List = data.get("acctype1");
        // Account types are upserted by code with no "-TMP" step; acctype2 rows carry an
        // acctype1_code and are processed after acctype1.
        AccType1 dbAccType1 = AccType1.getInstance();
        DataSet dsAccType1 = dbAccType1.getDataSet();
        for (JsonNode accType1 : accType1List) {
            if (!dbAccType1.locateByStringColumn("code", accType1.get("code").textValue())) {
                dsAccType1.insertRow(false);
                dsAccType1.setString("code", accType1.get("code").textValue());
            }

            dsAccType1.setString("name", accType1.get("name").textValue());
            DeserializerUtil.setUpdated_at(dsAccType1, accType1);

            setTimestamp(accType1.get("updated_at").textValue());
        }

        dsList.add(dsAccType1);

        // acctype2
        JsonNode accType2List = data.get("acctype2");
        AccType2 dbAccType2 = AccType2.getInstance();
        DataSet dsAccType2 = dbAccType2.getDataSet();
        for (JsonNode accType2 : accType2List) {
            if (!dbAccType2.locateByStringColumn("code", accType2.get("code").textValue())) {
                dsAccType2.insertRow(false);
                dsAccType2.setString("code", accType2.get("code").textValue());
            }
            if (!accType2.get("acctype1_code").isNull()) {
                dsAccType2.setString("acctype1_code", accType2.get("acctype1_code").textValue());
            } else {
                dsAccType2.setAssignedNull("acctype1_code");
            }
            dsAccType2.setString("name", accType2.get("name").textValue());
            if (!accType2.get("dk").isNull()) {
                dsAccType2.setString("dk", accType2.get("dk").textValue());
            } else {
                dsAccType2.setAssignedNull("dk");
            }

            DeserializerUtil.setUpdated_at(dsAccType2, accType2);
            setTimestamp(accType2.get("updated_at").textValue());
        }

        dsList.add(dsAccType2);

        // crc - tmp
        Crc dbCrc = Crc.getInstance();
        // Currencies use the "-TMP" scheme; excrate, fisrate and ratetype are cleared when sent as
        // null, while isdefault and active must be present booleans.
        DataSet dsCrc = dbCrc.getDataSet();
        JsonNode crcList = data.get("crc");
        boolean changecodecrc = false;
        for (JsonNode crc : crcList) {
            if (!dbCrc.locateByLongColumn("id", crc.get("id").longValue())) {
                dsCrc.insertRow(false);
                dsCrc.setLong("id", crc.get("id").longValue());
            }

            if (!dsCrc.isNull("code") && !dsCrc.getString("code").equalsIgnoreCase(crc.get("code").textValue())) {
                changecodecrc = true;
            }

            dsCrc.setString("code", crc.get("code").textValue().concat("-TMP"));
            dsCrc.setString("name", crc.get("name").textValue());
            dsCrc.setString("symbol", crc.get("symbol").textValue());
            if (!crc.get("excrate").isNull()) {
                dsCrc.setBigDecimal("excrate", crc.get("excrate").decimalValue());
            } else {
                dsCrc.setAssignedNull("excrate");
            }
            if (!crc.get("fisrate").isNull()) {
                dsCrc.setBigDecimal("fisrate", crc.get("fisrate").decimalValue());
            } else {
                dsCrc.setAssignedNull("fisrate");
            }
            if (!crc.get("ratetype").isNull()) {
                dsCrc.setString("ratetype", crc.get("ratetype").textValue());
            } else {
                dsCrc.setAssignedNull("ratetype");
            }
            dsCrc.setBoolean("isdefault", crc.get("isdefault").booleanValue());
            dsCrc.setBoolean("active", crc.get("active").booleanValue());
            DeserializerUtil.setCrtAndUpd(dsCrc, crc);
            setTimestamp(crc.get("updated_at").textValue());
        }

        // Restoring before the save when nothing changed keeps the currency codes plain in the
        // first batch.
        if (!changecodecrc) {
            for (JsonNode crc : crcList) {
                if (dbCrc.locateByLongColumn("id", crc.get("id").longValue())) {
                    dsCrc.setString("code", crc.get("code").textValue());
                }
            }
        }
        dsList.add(dsCrc);

        // acc
        Acc dbAcc = Acc.getInstance();
        // Accounts use a different scheme: the change list is built from the incoming nodes and
        // the current DataSet before the loop overwrites any code, and the loop writes the real
        // codes directly.
        DataSet dsAcc = dbAcc.getDataSet();
        boolean changecodeacc = false;
        JsonNode accList = data.get("acc");
        Map listChangeCode = DeserializerUtil.getListChangeCode(accList, dsAcc, "code", "id", "code", "id");

        for (JsonNode acc : accList) {
            // An account whose code is "*" (compared ignoring case) is skipped entirely, both here
            // and in the later restore loop, so it is never inserted or updated.
            if (acc.get("code").textValue().equalsIgnoreCase("*")) {
                continue;
            }

            if (!dbAcc.locateByLongColumn("id", acc.get("id").longValue())) {
                dsAcc.insertRow(false);
                dsAcc.setLong("id", acc.get("id").longValue());
            }
            dsAcc.setString("code", acc.get("code").textValue());
            dsAcc.setString("acctype1_code", acc.get("acctype1_code").textValue());
            dsAcc.setString("acctype2_code", acc.get("acctype2_code").textValue());
            dsAcc.setString("name", acc.get("name").textValue());
            dsAcc.setString("dk", acc.get("dk").textValue());
            // accbal, isheader, level, active and isimport are read without a null check, so each
            // must be present in every account row.
            dsAcc.setBigDecimal("accbal", acc.get("accbal").decimalValue());
            dsAcc.setBoolean("isheader", acc.get("isheader").booleanValue());
            dsAcc.setShort("level", acc.get("level").shortValue());
            if (!acc.get("upid").isNull()) {
                dsAcc.setLong("upid", acc.get("upid").longValue());
            } else {
                dsAcc.setAssignedNull("upid");
            }
            dsAcc.setBoolean("active", acc.get("active").booleanValue());
            if (!acc.get("version").isNull()) {
                dsAcc.setLong("version", acc.get("version").longValue());
            } else {
                dsAcc.setAssignedNull("version");
            }
            dsAcc.setBoolean("isimport", acc.get("isimport").booleanValue());

            DeserializerUtil.setCrtAndUpd(dsAcc, acc);
            setTimestamp(acc.get("updated_at").textValue());
        }

        // concatCode runs after all accounts are written and returns the flag that decides whether
        // the real codes are written again after the first save.
        changecodeacc = DeserializerUtil.concatCode(dsAcc, "code", "id", listChangeCode);
        dsList.add(dsAcc);

        // First batch: every table from modul through acc is saved together, with departments,
        // groups and currencies still holding "-TMP" codes when their flag is set.
        DataSet[] dsArray = new DataSet[dsList.size()];
        dsList.toArray(dsArray);
        DatabaseUtil.saveChanges(dsArray);
        dsList.clear();

        //update after code chenage
        if (changecodedept) {
            // Second pass for departments: each incoming id is relocated and given its plain code,
            // and the DataSet joins the second batch only when its flag was set.
            for (JsonNode dept : deptList) {
                if (dbDept.locateByLongColumn("id", dept.get("id").longValue())) {
                    dsDept.setString("code", dept.get("code").textValue());
                }
            }
            dsList.add(dsDept);
        }
        if (changecodegrp) {
            for (JsonNode grp : grpList) {
                if (dbGrp.locateByLongColumn("id", grp.get("id").longValue())) {
                    dsGrp.setString("code", grp.get("code").textValue());
                }
            }
            dsList.add(dsGrp);
        }
        if (changecodecrc) {
            for (JsonNode crc : crcList) {
                if (dbCrc.locateByLongColumn("id", crc.get("id").longValue())) {
                    dsCrc.setString("code", crc.get("code").textValue());
                }
            }
            dsList.add(dsCrc);
        }
        // The account restore repeats the "*" skip so those nodes are never located or written.
        if (changecodeacc) {
            for (JsonNode acc : accList) {
                if (acc.get("code").textValue().equalsIgnoreCase("*")) {
                    continue;
                }
                if (dbAcc.locateByLongColumn("id", acc.get("id").longValue())) {
                    dsAcc.setString("code", acc.get("code").textValue());
                }
            }
            dsList.add(dsAcc);
        }
        // Second batch holds only the DataSets whose flag was set; when no flag was set the array
        // is empty.
        dsArray = new DataSet[dsList.size()];
        dsList.toArray(dsArray);
        DatabaseUtil.saveChanges(dsArray);
        dsList.clear();

        // cmp
        JsonNode cmpList = data.get("cmp");
        // Company rows are written after the first two batches, so the crc_id values set here
        // refer to currencies already saved.
        Cmp dbCmp = Cmp.getInstance();
        DataSet dsCmp = dbCmp.getDataSet();
        for (JsonNode cmp : cmpList) {
            if (!dbCmp.locateByLongColumn("id", cmp.get("id").longValue())) {
                dsCmp.insertRow(false);
                dsCmp.setLong("id", cmp.get("id").longValue());
            }

            if (!cmp.get("crc_id").isNull()) {
                dsCmp.setLong("crc_id", cmp.get("crc_id").longValue());
            } else {
                dsCmp.setAssignedNull("crc_id");
            }

            dsCmp.setString("name", cmp.get("name").textValue());
            if (!cmp.get("address").isNull()) {
                dsCmp.setString("address", cmp.get("address").textValue());
            } else {
                dsCmp.setString("address", null);
            }
            if (!cmp.get("phone").isNull()) {
                dsCmp.setString("phone", cmp.get("phone").textValue());
            } else {
                dsCmp.setString("phone", null);
            }
            if (!cmp.get("fax").isNull()) {
                dsCmp.setString("fax", cmp.get("fax").textValue());
            } else {
                dsCmp.setString("fax", null);
            }
            if (!cmp.get("zipcode").isNull()) {
                dsCmp.setString("zipcode", cmp.get("zipcode").textValue());
            } else {
                dsCmp.setString("zipcode", null);
            }

            // startdate has no null check and is always converted through
            // BHelp.getDateWithoutTimeZone, so the payload must send it as text.
            dsCmp.setDate("startdate", BHelp.getDateWithoutTimeZone(cmp.get("startdate").textValue()));
            // Unlike the other optional fields, a null fiscalyear or vatregdate leaves the stored
            // value unchanged instead of clearing it.
            if (!cmp.get("fiscalyear").isNull()) {
                dsCmp.setShort("fiscalyear", cmp.get("fiscalyear").shortValue());
            }

            if (!cmp.get("ownername").isNull()) {
                dsCmp.setString("ownername", cmp.get("ownername").textValue());
            } else {
                dsCmp.setString("ownername", null);
            }
            if (!cmp.get("ownertaxregno").isNull()) {
                dsCmp.setString("ownertaxregno", cmp.get("ownertaxregno").textValue());
            } else {
                dsCmp.setString("ownertaxregno", null);
            }
            if (!cmp.get("formserno").isNull()) {
                dsCmp.setString("formserno", cmp.get("formserno").textValue());
            } else {
                dsCmp.setString("formserno", null);
            }
            if (!cmp.get("taxregno").isNull()) {
                dsCmp.setString("taxregno", cmp.get("taxregno").textValue());
            } else {
                dsCmp.setString("taxregno", null);
            }
            if (!cmp.get("vatregno").isNull()) {
                dsCmp.setString("vatregno", cmp.get("vatregno").textValue());
            } else {
                dsCmp.setString("vatregno", null);
            }
            if (!cmp.get("vatregdate").isNull()) {
                dsCmp.setDate("vatregdate", BHelp.getDateWithoutTimeZone(cmp.get("vatregdate").textValue()));
            }
            if (!cmp.get("costtype").isNull()) {
                dsCmp.setString("costtype", cmp.get("costtype").textValue());
            } else {
                dsCmp.setAssignedNull("costtype");
            }
            if (!cmp.get("regency_code").isNull()) {
                dsCmp.setString("regency_code", cmp.get("regency_code").textValue());
            } else {
                dsCmp.setAssignedNull("regency_code");
            }

        }

        dsList.add(dsCmp);

        // defa
        JsonNode defaList = data.get("defa");
        // Defaults are keyed by code and only their acc_id is updated, after the accounts batch
        // above has been saved.
        Defa dbDefa = Defa.getInstance();
        DataSet dsDefa = dbDefa.getDataSet();
        for (JsonNode defa : defaList) {
            if (!dbDefa.locateByStringColumn("code", defa.get("code").textValue())) {
                dsDefa.insertRow(false);
                dsDefa.setString("code", defa.get("code").textValue());
            }

            if (!defa.get("acc_id").isNull()) {
                dsDefa.setLong("acc_id", defa.get("acc_id").longValue());
            } else {
                dsDefa.setAssignedNull("acc_id");
            }
        }
        dsList.add(dsDefa);

        // bpgrp1 - tmp
        boolean changecodebpgrp = false;
        // Partner groups use the "-TMP" scheme and are the first table in the third batch.
        JsonNode bpGrp1List = data.get("bpgrp1");
        BPGrp dbBPGrp = BPGrp.getInstance();
        DataSet dsBPGrp = dbBPGrp.getDataSet();
        for (JsonNode bpGrp1 : bpGrp1List) {
            if (!dbBPGrp.locateByLongColumn("id", bpGrp1.get("id").longValue())) {
                dsBPGrp.insertRow(false);
                dsBPGrp.setLong("id", bpGrp1.get("id").longValue());
            }

            if (!dsBPGrp.isNull("code") && !dsBPGrp.getString("code").equalsIgnoreCase(bpGrp1.get("code").textValue())) {
                changecodebpgrp = true;
            }

            dsBPGrp.setString("code", bpGrp1.get("code").textValue().concat("-TMP"));
            if (!bpGrp1.get("up_id").isNull()) {
                dsBPGrp.setLong("up_id", bpGrp1.get("up_id").longValue());
            } else {
                dsBPGrp.setAssignedNull("up_id");
            }
            dsBPGrp.setString("name", bpGrp1.get("name").textValue());
            dsBPGrp.setShort("level", bpGrp1.get("level").shortValue());
            dsBPGrp.setBoolean("active", bpGrp1.get("active").booleanValue());
            DeserializerUtil.setCrtAndUpd(dsBPGrp, bpGrp1);
            setTimestamp(bpGrp1.get("updated_at").textValue());
            // addList adds "BPGRP1" once for the whole loop, so the key is present only when the
            // section had at least one row.
            addList(listLoadBLList, "BPGRP1");
        }

        if (!changecodebpgrp) { //update back after code repair
            for (JsonNode bpGrp1 : bpGrp1List) {
                if (dbBPGrp.locateByLongColumn("id", bpGrp1.get("id").longValue())) {
                    dsBPGrp.setString("code", bpGrp1.get("code").textValue());
                }
            }
        }
        dsList.add(dsBPGrp);

        // srep - tmp
        boolean changecodesrep = false;
        // Sales reps use the "-TMP" scheme plus id renumbering: a local row that holds an incoming
        // id and has status "RD" is moved to a new id so the incoming row can take that id.
        SRep dbSRep = SRep.getInstance();
        DataSet dsSRep = dbSRep.getDataSet();

        // maxIDUpd is the maximum of the incoming sales-rep ids.
        // lastIDTbl caches the highest local id, and nextID is the id given to a displaced local
        // row.
        long maxIDUpd = 0;
        long lastIDTbl = 0;
        long nextID = 0;
        boolean doLoadSrep = false;
        // The first pass finds the largest incoming id before any row is touched, so every
        // renumbered row lands above all incoming ids, whatever their order in the array.
        for (JsonNode srepMax : srepList) {
            if (srepMax.get("id").longValue() > maxIDUpd) {
                maxIDUpd = srepMax.get("id").longValue();
            }
        }
        for (JsonNode srep : srepList) {
            if (srep.get("id").longValue() > maxIDUpd) {
                maxIDUpd = srep.get("id").longValue();
            }
            if (!dbSRep.locateByLongColumn("id", srep.get("id").longValue())) {
                dsSRep.insertRow(false);
                dsSRep.setLong("id", srep.get("id").longValue());
            } else {
                // Only a located row whose status equals "RD", ignoring case, is moved; any other
                // located row is simply updated with the incoming values.
                String status = dsSRep.getString("status");
                if (status != null && status.equalsIgnoreCase("RD")) {
                    // The highest local id is queried only once per call; after that lastIDTbl is
                    // advanced in memory, so several moved rows get consecutive ids.
                    if (lastIDTbl == 0) {
                        lastIDTbl = QueryUtil.getLastID("srep");
                    }
                    // The new id is one above the larger of the local last id and the incoming ids
                    // of the payload. Example: local last id 9 and incoming ids up to 5 give
                    // 10. The next "RD" row gets 11.
                    if (lastIDTbl > maxIDUpd) {
                        // Example with the larger incoming value: local last id 3 and incoming ids
                        // up to 7 give 8 for the first "RD" row; lastIDTbl then becomes 8, so the
                        // next one gets 9.
                        nextID = (lastIDTbl + 1);
                    } else {
                        nextID = (maxIDUpd + 1);
                    }
                    lastIDTbl = nextID;
                    // Marks that ids moved, which later adds "SREP" to listLoadBL through
                    // GlobalRefresh.generateListLoadBL.
                    doLoadSrep = true;
                    //UPDATE ID
                    dsSRep.setLong("id", nextID);
                    // After the move the incoming id is looked up again; when no row holds it any
                    // longer, a fresh row is inserted for the incoming data.
                    if (!dbSRep.locateByLongColumn("id", srep.get("id").longValue())) {
                        dsSRep.insertRow(false);
                        dsSRep.setLong("id", srep.get("id").longValue());
                    }
                }
            }

            // For a freshly inserted row the code is null, so a renumbered row never sets the
            // change flag by itself.
            if (!dsSRep.isNull("code") && !dsSRep.getString("code").equalsIgnoreCase(srep.get("code").textValue())) {
                changecodesrep = true;
            }

            dsSRep.setString("code", srep.get("code").textValue().concat("-TMP"));
            dsSRep.setString("name", srep.get("name").textValue());
            if (!srep.get("address").isNull()) {
                dsSRep.setString("address", srep.get("address").textValue());
            } else {
                dsSRep.setString("address", null);
            }
            if (!srep.get("zipcode").isNull()) {
                dsSRep.setString("zipcode", srep.get("zipcode").textValue());
            } else {
                dsSRep.setString("zipcode", null);
            }
            if (!srep.get("phone").isNull()) {
                dsSRep.setString("phone", srep.get("phone").textValue());
            } else {
                dsSRep.setString("phone", null);
            }
            if (!srep.get("mobile").isNull()) {
                dsSRep.setString("mobile", srep.get("mobile").textValue());
            } else {
                dsSRep.setString("mobile", null);
            }
            if (!srep.get("email").isNull()) {
                dsSRep.setString("email", srep.get("email").textValue());
            } else {
                dsSRep.setString("email", null);
            }
            dsSRep.setBoolean("active", srep.get("active").booleanValue());
            // regency_code is the one srep field allowed to be absent from the JSON; the other
            // optional fields must be present, even if null.
            if (srep.get("regency_code") != null && !srep.get("regency_code").isNull()) {
                dsSRep.setString("regency_code", srep.get("regency_code").textValue());
            } else {
                dsSRep.setAssignedNull("regency_code");
            }
            DeserializerUtil.setCrtAndUpd(dsSRep, srep);
            setTimestamp(srep.get("updated_at").textValue());
            addList(listLoadBLList, "SREP");
        }

        // generateListLoadBL is called only when at least one row was renumbered; listLoadBL is
        // consumed by doRefreshBLAll after the fourth batch.
        if (doLoadSrep) {
            GlobalRefresh.generateListLoadBL(listLoadBL, "SREP");
        }

        if (!changecodesrep) { //update back after repair code
            for (JsonNode srep : srepList) {
                if (dbSRep.locateByLongColumn("id", srep.get("id").longValue())) {
                    dsSRep.setString("code", srep.get("code").textValue());
                }
            }
        }
        dsList.add(dsSRep);

        //pricelvl <- tmp code
        boolean changecodeprclvl = false;
        // Price levels use the "-TMP" scheme and add "PRICELVL" to the refresh list.
        JsonNode prcLevelList = data.get("pricelvl");
        PrcLvl dbPrcLvl = PrcLvl.getInstance();
        DataSet dsPrcLvl = dbPrcLvl.getDataSet();
        for (JsonNode prcLvl : prcLevelList) {
            if (!dbPrcLvl.locateByLongColumn("id", prcLvl.get("id").longValue())) {
                dsPrcLvl.insertRow(false);
                dsPrcLvl.setLong("id", prcLvl.get("id").longValue());
            }

            if (!dsPrcLvl.isNull("code") && !dsPrcLvl.getString("code").equalsIgnoreCase(prcLvl.get("code").textValue())) {
                changecodeprclvl = true;
            }

            dsPrcLvl.setString("code", prcLvl.get("code").textValue().concat("-TMP"));
            dsPrcLvl.setString("name", prcLvl.get("name").textValue());
            if (!prcLvl.get("active").isNull()) {
                dsPrcLvl.setBoolean("active", prcLvl.get("active").booleanValue());
            } else {
                dsPrcLvl.setAssignedNull("active");
            }
            DeserializerUtil.setUpdated_at(dsPrcLvl, prcLvl);
            setTimestamp(prcLvl.get("updated_at").textValue());
            addList(listLoadBLList, "PRICELVL");
        }

        if (!changecodeprclvl) { //update back after repair code
            for (JsonNode prcLvl : prcLevelList) {
                if (dbPrcLvl.locateByLongColumn("id", prcLvl.get("id").longValue())) {
                    dsPrcLvl.setString("code", prcLvl.get("code").textValue());
                }
            }
        }
        dsList.add(dsPrcLvl);

        //brand -tmp-code
        boolean changecodebrand = false;
        // Brands use the "-TMP" scheme; active is cleared when sent as null and name is required.
        JsonNode brandList = data.get("brand");
        Brand dbBrand = Brand.getInstance();
        DataSet dsBrand = dbBrand.getDataSet();
        for (JsonNode brand : brandList) {
            if (!dbBrand.locateByLongColumn("id", brand.get("id").longValue())) {
                dsBrand.insertRow(false);
                dsBrand.setLong("id", brand.get("id").longValue());
            }

            if (!dsBrand.isNull("code") && !dsBrand.getString("code").equalsIgnoreCase(brand.get("code").textValue())) {
                changecodebrand = true;
            }

            dsBrand.setString("code", brand.get("code").textValue().concat("-TMP"));
            if (!brand.get("active").isNull()) {
                dsBrand.setBoolean("active", brand.get("active").booleanValue());
            } else {
                dsBrand.setAssignedNull("active");
            }
            dsBrand.setString("name", brand.get("name").textValue());
            DeserializerUtil.setCrtAndUpd(dsBrand, brand);
            setTimestamp(brand.get("updated_at").textValue());
        }

        if (!changecodebrand) { //update back after repair code
            for (JsonNode brand : brandList) {
                if (dbBrand.locateByLongColumn("id", brand.get("id").longValue())) {
                    dsBrand.setString("code", brand.get("code").textValue());
                }
            }
        }
        dsList.add(dsBrand);

        // itemtype
        JsonNode itemTypeList = data.get("itemtype");
        // Item types are keyed by code; the eight boolean flags have no null check and must all be
        // present.
        ItemType dbItemType = ItemType.getInstance();
        DataSet dsItemType = dbItemType.getDataSet();
        for (JsonNode itemType : itemTypeList) {
            if (!dbItemType.locateByStringColumn("code", itemType.get("code").textValue())) {
                dsItemType.insertRow(false);
                dsItemType.setString("code", itemType.get("code").textValue());
            }
            dsItemType.setString("name", itemType.get("name").textValue());
            dsItemType.setBoolean("isstock", itemType.get("isstock").booleanValue());
            dsItemType.setBoolean("issale", itemType.get("issale").booleanValue());
            dsItemType.setBoolean("ispurc", itemType.get("ispurc").booleanValue());
            dsItemType.setBoolean("ismfg", itemType.get("ismfg").booleanValue());
            dsItemType.setBoolean("usepid", itemType.get("usepid").booleanValue());
            dsItemType.setBoolean("uniquepid", itemType.get("uniquepid").booleanValue());
            dsItemType.setBoolean("sousepid", itemType.get("sousepid").booleanValue());
            dsItemType.setBoolean("pousepid", itemType.get("pousepid").booleanValue());
            if (!itemType.get("idx").isNull()) {
                dsItemType.setLong("idx", itemType.get("idx").longValue());
            } else {
                dsItemType.setAssignedNull("idx");
            }
            DeserializerUtil.setUpdated_at(dsItemType, itemType);
            setTimestamp(itemType.get("updated_at").textValue());
        }

        dsList.add(dsItemType);

        //itemgrp -tmp code
        boolean changecodeitgrp = false;
        // Item groups use the "-TMP" scheme; itemtype_code is written after the item types earlier
        // in the same batch.
        JsonNode itGrp1List = data.get("itemgrp1");
        ItGrp dbItGrp = ItGrp.getInstance();
        DataSet dsItGrp = dbItGrp.getDataSet();
        for (JsonNode itGrp1 : itGrp1List) {
            if (!dbItGrp.locateByLongColumn("id", itGrp1.get("id").longValue())) {
                dsItGrp.insertRow(false);
                dsItGrp.setLong("id", itGrp1.get("id").longValue());
            }

            if (!dsItGrp.isNull("code") && !dsItGrp.getString("code").equalsIgnoreCase(itGrp1.get("code").textValue())) {
                changecodeitgrp = true;
            }

            dsItGrp.setString("code", itGrp1.get("code").textValue().concat("-TMP"));
            dsItGrp.setString("name", itGrp1.get("name").textValue());
            dsItGrp.setString("itemtype_code", itGrp1.get("itemtype_code").textValue());
            dsItGrp.setBoolean("active", itGrp1.get("active").booleanValue());
            if (!itGrp1.get("up_id").isNull()) {
                dsItGrp.setLong("up_id", itGrp1.get("up_id").longValue());
            } else {
                dsItGrp.setAssignedNull("up_id");
            }
            dsItGrp.setShort("level", itGrp1.get("level").shortValue());
            dsItGrp.setBoolean("isimport", itGrp1.get("isimport").booleanValue());
            dsItGrp.setBoolean("ispos", itGrp1.get("ispos").booleanValue());
            DeserializerUtil.setCrtAndUpd(dsItGrp, itGrp1);
            setTimestamp(itGrp1.get("updated_at").textValue());
        }

        if (!changecodeitgrp) { //update back after repair code
            for (JsonNode itGrp1 : itGrp1List) {
                if (dbItGrp.locateByLongColumn("id", itGrp1.get("id").longValue())) {
                    dsItGrp.setString("code", itGrp1.get("code").textValue());
                }
            }
        }
        dsList.add(dsItGrp);

        // wh
        boolean changecodewh = false;
        // Warehouses use the "-TMP" scheme but do not call setTimestamp, so their updated_at does
        // not affect the collected timestamp.
        JsonNode whList = data.get("wh");
        Wh dbWh = Wh.getInstance();
        DataSet dsWh = dbWh.getDataSet();
        for (JsonNode wh : whList) {
            if (!dbWh.locateByLongColumn("id", wh.get("id").longValue())) {
                dsWh.insertRow(false);
                dsWh.setLong("id", wh.get("id").longValue());
            }

            if (!dsWh.isNull("code") && !dsWh.getString("code").equalsIgnoreCase(wh.get("code").textValue())) {
                changecodewh = true;
            }

            dsWh.setString("code", wh.get("code").textValue().concat("-TMP"));
            dsWh.setString("name", wh.get("name").textValue());
            if (!wh.get("isautoreconcilein").isNull()) {
                dsWh.setBoolean("isautoreconcilein", wh.get("isautoreconcilein").booleanValue());
            } else {
                dsWh.setAssignedNull("isautoreconcilein");
            }
            if (!wh.get("isautoreconcileout").isNull()) {
                dsWh.setBoolean("isautoreconcileout", wh.get("isautoreconcileout").booleanValue());
            } else {
                dsWh.setAssignedNull("isautoreconcileout");
            }
            if (!wh.get("active").isNull()) {
                dsWh.setBoolean("active", wh.get("active").booleanValue());
            } else {
                dsWh.setAssignedNull("active");
            }
            DeserializerUtil.setCrtAndUpd(dsWh, wh);
        }

        if (!changecodewh) { //update back code after repair
            for (JsonNode wh : whList) {
                if (dbWh.locateByLongColumn("id", wh.get("id").longValue())) {
                    dsWh.setString("code", wh.get("code").textValue());
                }
            }
        }
        dsList.add(dsWh);

        //cash
        Cash dbCash = Cash.getInstance();
        DataSet dsCash = dbCash.getDataSet();
        JsonNode cashList = data.get("cash");

        boolean changecodecash = false;
        // Cash accounts use the same change-list scheme as accounts: the list is built before the
        // loop, codes are written directly, and concatCode decides the second write; there is no
        // "*" skip here.
        Map listChangeCodeCash = DeserializerUtil.getListChangeCode(cashList, dsCash, "code", "id", "code", "id");
        for (JsonNode cash : cashList) {
            if (!dbCash.locateByLongColumn("id", cash.get("id").longValue())) {
                dsCash.insertRow(false);
                dsCash.setLong("id", cash.get("id").longValue());
            }

            dsCash.setString("code", cash.get("code").textValue());
            dsCash.setString("name", cash.get("name").textValue());

            if (!cash.get("crc_id").isNull()) {
                dsCash.setLong("crc_id", cash.get("crc_id").longValue());
            } else {
                dsCash.setAssignedNull("crc_id");
            }

            dsCash.setString("cashtype_code", cash.get("cashtype_code").textValue());

            if (!cash.get("acc_id").isNull()) {
                dsCash.setLong("acc_id", cash.get("acc_id").longValue());
            } else {
                dsCash.setAssignedNull("acc_id");
            }

            dsCash.setBoolean("isautoreconcilein", cash.get("isautoreconcilein").booleanValue());
            dsCash.setBoolean("isautoreconcileout", cash.get("isautoreconcileout").booleanValue());
            dsCash.setBoolean("active", cash.get("active").booleanValue());
            // The three balances use decimalValue without a null check, so each must be sent as a
            // number.
            dsCash.setBigDecimal("cashbal", cash.get("cashbal").decimalValue());
            dsCash.setBigDecimal("basecashbal", cash.get("basecashbal").decimalValue());
            dsCash.setBigDecimal("outbal", cash.get("outbal").decimalValue());

            DeserializerUtil.setCrtAndUpd(dsCash, cash);
            setTimestamp(cash.get("updated_at").textValue());
        }

        changecodecash = DeserializerUtil.concatCode(dsCash, "code", "id", listChangeCodeCash);
        dsList.add(dsCash);

        //branch -tmp
        boolean changecodebranch = false;
        JsonNode branchList = data.get("branch");
        Branch dbBranch = Branch.getInstance();
        DataSet dsBranch = dbBranch.getDataSet();

        // Branches use the "-TMP" scheme; branchid holds the incoming code for the suffix and for
        // the restore loops.
        for (JsonNode branch : branchList) {
            String branchid = branch.get("code").textValue();
            if (!dbBranch.locateByLongColumn("id", branch.get("id").longValue())) {
                dsBranch.insertRow(false);
                dsBranch.setLong("id", branch.get("id").longValue());
            }

            if (!dsBranch.isNull("code") && !dsBranch.getString("code").equalsIgnoreCase(branch.get("code").textValue())) {
                changecodebranch = true;
            }

            dsBranch.setString("code", branchid.concat("-TMP"));
            dsBranch.setString("name", branch.get("name").textValue());
            if (!branch.get("cmpname").isNull()) {
                dsBranch.setString("cmpname", branch.get("cmpname").textValue());
            } else {
                dsBranch.setAssignedNull("cmpname");
            }
            if (!branch.get("phone").isNull()) {
                dsBranch.setString("phone", branch.get("phone").textValue());
            } else {
                dsBranch.setAssignedNull("phone");
            }
            if (!branch.get("fax").isNull()) {
                dsBranch.setString("fax", branch.get("fax").textValue());
            } else {
                dsBranch.setAssignedNull("fax");
            }
            if (!branch.get("address").isNull()) {
                dsBranch.setString("address", branch.get("address").textValue());
            } else {
                dsBranch.setAssignedNull("address");
            }

            if (!branch.get("taxregno").isNull()) {
                dsBranch.setString("taxregno", branch.get("taxregno").textValue());
            } else {
                dsBranch.setAssignedNull("taxregno");
            }

            if (!branch.get("vatregno").isNull()) {
                dsBranch.setString("vatregno", branch.get("vatregno").textValue());
            } else {
                dsBranch.setAssignedNull("vatregno");
            }

            if (!branch.get("regency_code").isNull()) {
                dsBranch.setString("regency_code", branch.get("regency_code").textValue());
            } else {
                dsBranch.setAssignedNull("regency_code");
            }

            if (!branch.get("custdeft_id").isNull()) {
                dsBranch.setLong("custdeft_id", branch.get("custdeft_id").longValue());
            } else {
                dsBranch.setAssignedNull("custdeft_id");
            }

            dsBranch.setBoolean("active", branch.get("active").booleanValue());
            // version is the one branch field allowed to be absent from the JSON; every other
            // optional field must be present, even if null.
            if (branch.get("version") != null && !branch.get("version").isNull()) {
                dsBranch.setLong("version", branch.get("version").longValue());
            } else {
                dsBranch.setAssignedNull("version");
            }
            DeserializerUtil.setCrtAndUpd(dsBranch, branch);
            setTimestamp(branch.get("updated_at").textValue());
        }

        if (!changecodebranch) {  //updateback code after repair
            for (JsonNode branch : branchList) {
                String branchid = branch.get("code").textValue();
                if (dbBranch.locateByLongColumn("id", branch.get("id").longValue())) {
                    dsBranch.setString("code", branchid);
                }
            }
        }
        dsList.add(dsBranch);

        // Third batch: company through branch; dsList is cleared only after the default-customer
        // step below, not here.
        dsArray = new DataSet[dsList.size()];
        dsList.toArray(dsArray);
        DatabaseUtil.saveChanges(dsArray);

        // Runs after the branch rows are saved. When a non-zero branch property is set and its
        // customer id differs from the local one (or there is no local one), the old favorite
        // partner is unflagged, and the branch's customer, or else the CUST_DEFAULT registry
        // value, is flagged and stored as BPID.
        Long defaultBranch = POSBLUtil.getBranchProp();
        if (defaultBranch != null && defaultBranch != 0) {
            Long bp_id_branchdeft = dbBranch.getCustID(defaultBranch);

            Long bp_id_local = POSBLUtil.getCustIDLocal();
            // Objects.equals treats two nulls as equal, so a null branch customer against a null
            // local id only enters the block through the bp_id_local == null test.
            if (bp_id_local == null || !Objects.equals(bp_id_branchdeft, bp_id_local)) {

                BP bpdb = BP.getInstance();
                DataSet dsbp = bpdb.getDataSet();
                // The previous favorite is saved on its own before the new one is chosen, so both
                // DataSet saves happen even when the old and new ids name different rows.
                if (bp_id_local != null) {
                    if (bpdb.locateByLongColumn("id", bp_id_local)) {
                        dsbp.setBoolean("isfavorit", false);
                        dsbp.saveChanges();
                    }
                }

                Long bp_id;
                // A branch customer id of null or 0 falls back to the CUST_DEFAULT registry value,
                // which was saved in the first batch.
                if (bp_id_branchdeft != null && bp_id_branchdeft != 0) {
                    bp_id = bp_id_branchdeft;
                } else {
                    Reg reg = Reg.getInstance();
                    bp_id = reg.getValueLong("CUST_DEFAULT");
                }

                if (bpdb.locateByLongColumn("id", bp_id)) {
                    dsbp.setBoolean("isfavorit", true);
                    dsbp.saveChanges();
                    // A failure to store or save BPID is printed through
                    // Exceptions.printStackTrace and does not stop the sync; the favorite flag is
                    // already saved at that point.
                    try {
                        ConfMgr.getInstance().setString("BPID", String.valueOf(bp_id));
                        ConfMgr.getInstance().Save();
                    } catch (Exception ex) {
                        Exceptions.printStackTrace(ex);
                    }
                }
            }
        }
        dsList.clear();

        //update after code chenage
        if (changecodebpgrp) {
            // Fourth batch restore passes: each flagged table from the third batch is relocated by
            // id and given its plain codes.
            for (JsonNode bpGrp1 : bpGrp1List) {
                if (dbBPGrp.locateByLongColumn("id", bpGrp1.get("id").longValue())) {
                    dsBPGrp.setString("code", bpGrp1.get("code").textValue());
                }
            }
            dsList.add(dsBPGrp);
        }

        if (changecodesrep) {
            for (JsonNode srep : srepList) {
                if (dbSRep.locateByLongColumn("id", srep.get("id").longValue())) {
                    dsSRep.setString("code", srep.get("code").textValue());
                }
            }
            dsList.add(dsSRep);
        }

        if (changecodeprclvl) {
            for (JsonNode prcLvl : prcLevelList) {
                if (dbPrcLvl.locateByLongColumn("id", prcLvl.get("id").longValue())) {
                    dsPrcLvl.setString("code", prcLvl.get("code").textValue());
                }
            }
            dsList.add(dsPrcLvl);
        }

        if (changecodebrand) {
            for (JsonNode brand : brandList) {
                if (dbBrand.locateByLongColumn("id", brand.get("id").longValue())) {
                    dsBrand.setString("code", brand.get("code").textValue());
                }
            }
            dsList.add(dsBrand);
        }

        if (changecodeitgrp) {
            for (JsonNode itGrp1 : itGrp1List) {
                if (dbItGrp.locateByLongColumn("id", itGrp1.get("id").longValue())) {
                    dsItGrp.setString("code", itGrp1.get("code").textValue());
                }
            }
            dsList.add(dsItGrp);
        }

        if (changecodewh) {
            for (JsonNode wh : whList) {
                if (dbWh.locateByLongColumn("id", wh.get("id").longValue())) {
                    dsWh.setString("code", wh.get("code").textValue());
                }
            }
            dsList.add(dsWh);
        }

        if (changecodecash) {
            for (JsonNode cash : cashList) {
                if (dbCash.locateByLongColumn("id", cash.get("id").longValue())) {
                    dsCash.setString("code", cash.get("code").textValue());
                }
            }
            dsList.add(dsCash);
        }

        if (changecodebranch) {
            for (JsonNode branch : branchList) {
                String branchid = branch.get("code").textValue();
                if (dbBranch.locateByLongColumn("id", branch.get("id").longValue())) {
                    dsBranch.setString("code", branchid);
                }
            }
            dsList.add(dsBranch);
        }

        // Fourth batch: only the flagged DataSets from the third batch; the array is empty when
        // none changed code.
        dsArray = new DataSet[dsList.size()];
        dsList.toArray(dsArray);
        DatabaseUtil.saveChanges(dsArray);
        dsList.clear();

        //load specific table after update and dump
        GlobalRefresh.doRefreshBLAll(listLoadBL);
        // listLoadBL is cleared after doRefreshBLAll; it is not used again in this call.
        listLoadBL.clear();

        //reload MD
        Reg.getInstance().doUpdate();
        // These singletons are reloaded before the privilege and cashier sections below write
        // through their DataSets; Reg is reloaded but, unlike the other four, not removed from
        // InstanceMgr's observers.
        Acc.getInstance().doUpdate();
        BranchPrv.getInstance().doUpdate();
        Pos.getInstance().doUpdate();
        WhPrv.getInstance().doUpdate();

        InstanceMgr.getInstance().removeObserver(Acc.getInstance());
        InstanceMgr.getInstance().removeObserver(BranchPrv.getInstance());
        InstanceMgr.getInstance().removeObserver(Pos.getInstance());
        InstanceMgr.getInstance().removeObserver(WhPrv.getInstance());

        //after code repair update
        // cashprv
        JsonNode cashPrvList = data.get("cashprv");
        // Cash privileges are keyed by (grp_id, cash_id) and, unlike branch and warehouse
        // privileges, existing rows are not deleted first, so rows missing from the payload stay.
        CashPrv dbCashPrv = CashPrv.getInstance();
        DataSet dsCashPrv = dbCashPrv.getDataSet();
        columns = new String[]{"grp_id", "cash_id"};
        for (JsonNode cashPrv : cashPrvList) {
            Long grp_id = cashPrv.get("grp_id").longValue();
            Long cash_id = cashPrv.get("cash_id").longValue();
            if (!dbCashPrv.locateByLongColumn(columns, new Long[]{grp_id, cash_id})) {
                dsCashPrv.insertRow(false);
                dsCashPrv.setLong("grp_id", cashPrv.get("grp_id").longValue());
                dsCashPrv.setLong("cash_id", cashPrv.get("cash_id").longValue());
            }
            dsCashPrv.setString("acsval", cashPrv.get("acsval").textValue());
            dsCashPrv.setBoolean("enabled", cashPrv.get("enabled").booleanValue());
        }
        dsList.add(dsCashPrv);

        // branchprv
        JsonNode branchprvList = data.get("branchprv");
        BranchPrv dbBranchPrv = BranchPrv.getInstance();
        DataSet dsBranchPrv = dbBranchPrv.getDataSet();
        // All branch privilege rows are deleted first, so after the fifth batch is saved only the
        // pairs in this payload remain.
        dsBranchPrv.deleteAllRows();
        columns = new String[]{"grp_id", "branch_id"};
        for (JsonNode branch : branchprvList) {
            Long grp_id = branch.get("grp_id").longValue();
            Long branch_id = branch.get("branch_id").longValue();
            // grp_id and branch_id are read before this check; a row where either is JSON null is
            // printed to standard output and skipped instead of written.
            if (!branch.get("grp_id").isNull() && !branch.get("branch_id").isNull()) {
                if (!dbBranchPrv.locateByLongColumn(columns, new Long[]{grp_id, branch_id})) {
                    dsBranchPrv.insertRow(false);
                    dsBranchPrv.setLong("branch_id", branch_id);
                    dsBranchPrv.setLong("grp_id", grp_id);
                }
                dsBranchPrv.setString("acsval", branch.get("acsval").textValue());
                dsBranchPrv.setBoolean("enabled", branch.get("enabled").booleanValue());
            } else {
                System.out.println("grp_id: " + branch.get("grp_id"));
                System.out.println("branch_id: " + branch.get("branch_id"));
            }
        }
        dsList.add(dsBranchPrv);

        // whprv
        JsonNode whprvList = data.get("whprv");
        WhPrv dbWhPrv = WhPrv.getInstance();
        DataSet dsWhPrv = dbWhPrv.getDataSet();
        // Warehouse privileges are likewise deleted and rebuilt from the payload, keyed by (wh_id,
        // grp_id).
        dsWhPrv.deleteAllRows();
        columns = new String[]{"wh_id", "grp_id"};
        for (JsonNode whPrv : whprvList) {
            Long wh_id = whPrv.get("wh_id").longValue();
            Long grp_id = whPrv.get("grp_id").longValue();
            if (!dbWhPrv.locateByLongColumn(columns, new Long[]{wh_id, grp_id})) {
                dsWhPrv.insertRow(false);
                dsWhPrv.setLong("wh_id", wh_id);
                dsWhPrv.setLong("grp_id", grp_id);
            }
            dsWhPrv.setString("acsval", whPrv.get("acsval").textValue());
            dsWhPrv.setBoolean("enabled", whPrv.get("enabled").booleanValue());
        }
        dsList.add(dsWhPrv);

        // pos -tmp
        boolean changecodepos = false;
        // The "cashier" section fills the Pos table using the "-TMP" scheme; cash_id is required
        // and set without a null check.
        JsonNode cashierList = data.get("cashier");
        Pos dbPos = Pos.getInstance();
        DataSet dsPos = dbPos.getDataSet();
        for (JsonNode cashier : cashierList) {
            if (!dbPos.locateByLongColumn("id", cashier.get("id").longValue())) {
                dsPos.insertRow(false);
                dsPos.setLong("id", cashier.get("id").longValue());
            }

            if (!dsPos.isNull("code") && !dsPos.getString("code").equalsIgnoreCase(cashier.get("code").textValue())) {
                changecodepos = true;
            }

            dsPos.setString("code", cashier.get("code").textValue().concat("-TMP"));
            dsPos.setBoolean("active", cashier.get("active").booleanValue());
            dsPos.setString("name", cashier.get("name").textValue());
            dsPos.setLong("cash_id", cashier.get("cash_id").longValue());

            if (!cashier.get("branch_id").isNull()) {
                dsPos.setLong("branch_id", cashier.get("branch_id").longValue());
            } else {
                dsPos.setAssignedNull("branch_id");
            }
            if (!cashier.get("wh_id").isNull()) {
                dsPos.setLong("wh_id", cashier.get("wh_id").longValue());
            } else {
                dsPos.setAssignedNull("wh_id");
            }
            if (!cashier.get("cashbranch_id").isNull()) {
                dsPos.setLong("cashbranch_id", cashier.get("cashbranch_id").longValue());
            } else {
                dsPos.setAssignedNull("cashbranch_id");
            }
            // A null is_used leaves the stored value unchanged, unlike the other nullable cashier
            // fields, which are cleared.
            if (!cashier.get("is_used").isNull()) {
                dsPos.setBoolean("is_used", cashier.get("is_used").booleanValue());
            }

            if (!cashier.get("version").isNull()) {
                dsPos.setShort("version", cashier.get("version").shortValue());
            } else {
                dsPos.setAssignedNull("version");
            }

            DeserializerUtil.setCrtAndUpd(dsPos, cashier);
            setTimestamp(cashier.get("updated_at").textValue());
        }

        if (!changecodepos) { //update back code after repair
            for (JsonNode cashier : cashierList) {
                if (dbPos.locateByLongColumn("id", cashier.get("id").longValue())) {
                    dsPos.setString("code", cashier.get("code").textValue());
                }
            }
        }
        dsList.add(dsPos);

        // pmtd
        Pmtd dbPmtd = Pmtd.getInstance();
        // Payment methods use the "-TMP" scheme but call neither setCrtAndUpd nor setTimestamp, so
        // their times are not written or collected.
        DataSet dsPmtd = dbPmtd.getDataSet();
        JsonNode pmtdList = data.get("pmtd");
        boolean changecodepmtd = false;
        for (JsonNode pmtd : pmtdList) {
            if (!dbPmtd.locateByLongColumn("id", pmtd.get("id").longValue())) {
                dsPmtd.insertRow(false);
                dsPmtd.setLong("id", pmtd.get("id").longValue());
            }

            if (!dsPmtd.isNull("code") && !dsPmtd.getString("code").equalsIgnoreCase(pmtd.get("code").textValue())) {
                changecodepmtd = true;
            }

            // idx has no null check and is read as an int before the code is written.
            dsPmtd.setInt("idx", pmtd.get("idx").intValue());
            dsPmtd.setString("code", pmtd.get("code").textValue().concat("-TMP"));
            dsPmtd.setString("name", pmtd.get("name").textValue());

            if (!pmtd.get("cash_id").isNull()) {
                dsPmtd.setLong("cash_id", pmtd.get("cash_id").longValue());
            } else {
                dsPmtd.setAssignedNull("cash_id");
            }
            if (!pmtd.get("mdrexp").isNull()) {
                dsPmtd.setBigDecimal("mdrexp", pmtd.get("mdrexp").decimalValue());
            } else {
                dsPmtd.setAssignedNull("mdrexp");
            }

            if (!pmtd.get("mdracc").isNull()) {
                dsPmtd.setLong("mdracc", pmtd.get("mdracc").longValue());
            } else {
                dsPmtd.setAssignedNull("mdracc");
            }

            if (!pmtd.get("surcexp").isNull()) {
                dsPmtd.setBigDecimal("surcexp", pmtd.get("surcexp").decimalValue());
            } else {
                dsPmtd.setAssignedNull("surcexp");
            }
            if (!pmtd.get("surcacc").isNull()) {
                dsPmtd.setLong("surcacc", pmtd.get("surcacc").longValue());
            } else {
                dsPmtd.setAssignedNull("surcacc");
            }

            if (!pmtd.get("branch_id").isNull()) {
                dsPmtd.setLong("branch_id", pmtd.get("branch_id").longValue());
            } else {
                dsPmtd.setAssignedNull("branch_id");
            }

            if (!pmtd.get("settledays").isNull()) {
                dsPmtd.setInt("settledays", pmtd.get("settledays").intValue());
            } else {
                dsPmtd.setAssignedNull("settledays");
            }

            // mdrchrg is the one payment-method field allowed to be absent from the JSON.
            if (pmtd.get("mdrchrg") != null && !pmtd.get("mdrchrg").isNull()) {
                dsPmtd.setBigDecimal("mdrchrg", pmtd.get("mdrchrg").decimalValue());
            } else {
                dsPmtd.setAssignedNull("mdrchrg");
            }

            if (!pmtd.get("active").isNull()) {
                dsPmtd.setBoolean("active", pmtd.get("active").booleanValue());
            } else {
                dsPmtd.setAssignedNull("active");
            }

            addList(listLoadBLList, "PMTD");

        }

        if (!changecodepmtd) { //update back code after repair
            for (JsonNode pmtd : pmtdList) {
                if (dbPmtd.locateByLongColumn("id", pmtd.get("id").longValue())) {
                    dsPmtd.setString("code", pmtd.get("code").textValue());
                }
            }
        }

        dsList.add(dsPmtd);

        // pmtdbrh
        PmtdBrh dbPmtdBrh = PmtdBrh.getInstance();
        // Payment-method branch links are keyed by their own id, and both foreign ids are cleared
        // when sent as null.
        DataSet dsPmtdBrh = dbPmtdBrh.getDataSet();
        JsonNode pmtdbrhList = data.get("pmtdbrh");
        for (JsonNode pmtdbrh : pmtdbrhList) {
            if (!dbPmtdBrh.locateByLongColumn("id", pmtdbrh.get("id").longValue())) {
                dsPmtdBrh.insertRow(false);
                dsPmtdBrh.setLong("id", pmtdbrh.get("id").longValue());
            }

            if (!pmtdbrh.get("pmtd_id").isNull()) {
                dsPmtdBrh.setLong("pmtd_id", pmtdbrh.get("pmtd_id").longValue());
            } else {
                dsPmtdBrh.setAssignedNull("pmtd_id");
            }

            if (!pmtdbrh.get("branch_id").isNull()) {
                dsPmtdBrh.setLong("branch_id", pmtdbrh.get("branch_id").longValue());
            } else {
                dsPmtdBrh.setAssignedNull("branch_id");
            }
        }
        dsList.add(dsPmtdBrh);

        // emp -tmp
        boolean changecodeemp = false;
        // Employees use the "-TMP" scheme; address, zipcode, phone, mobile and email are copied as
        // sent, so a JSON null becomes null.
        JsonNode empList = data.get("emp");
        Emp dbEmp = Emp.getInstance();
        DataSet dsEmp = dbEmp.getDataSet();
        for (JsonNode emp : empList) {
            if (!dbEmp.locateByLongColumn("id", emp.get("id").longValue())) {
                dsEmp.insertRow(false);
                dsEmp.setLong("id", emp.get("id").longValue());
            }

            if (!dsEmp.isNull("code") && !dsEmp.getString("code").equalsIgnoreCase(emp.get("code").textValue())) {
                changecodeemp = true;
            }

            dsEmp.setString("code", emp.get("code").textValue().concat("-TMP"));
            dsEmp.setString("name", emp.get("name").textValue());
            dsEmp.setString("address", emp.get("address").textValue());
            dsEmp.setString("zipcode", emp.get("zipcode").textValue());
            dsEmp.setString("phone", emp.get("phone").textValue());
            dsEmp.setString("mobile", emp.get("mobile").textValue());
            dsEmp.setString("email", emp.get("email").textValue());
            dsEmp.setBoolean("active", emp.get("active").booleanValue());
            if (emp.get("version") != null && !emp.get("version").isNull()) {
                dsEmp.setLong("version", emp.get("version").longValue());
            } else {
                dsEmp.setAssignedNull("version");
            }

            if (!emp.get("regency_code").isNull()) {
                dsEmp.setString("regency_code", emp.get("regency_code").textValue());
            } else {
                dsEmp.setAssignedNull("regency_code");
            }

            DeserializerUtil.setCrtAndUpd(dsEmp, emp);
            setTimestamp(emp.get("updated_at").textValue());

            addList(listLoadBLList, "EMP");
        }

        if (!changecodeemp) { //update back code after repair
            for (JsonNode emp : empList) {
                if (dbEmp.locateByLongColumn("id", emp.get("id").longValue())) {
                    dsEmp.setString("code", emp.get("code").textValue());
                }
            }
        }
        dsList.add(dsEmp);

        // Fifth batch: the privilege tables, cashiers, payment methods, their branch links and
        // employees.
        dsArray = new DataSet[dsList.size()];
        dsList.toArray(dsArray);
        DatabaseUtil.saveChanges(dsArray);
        dsList.clear();

        // After the cashiers are saved, a non-zero cashier property is relocated in Pos; when its
        // wh_id is non-zero and the compare with the wh property returns false, the "wh.id" system
        // property is set to it and persisted.
        Long cashier_id = POSBLUtil.getCashierProp();
        if (!com.galdenix.lib.BHelp.isNullOrZero(cashier_id)) {
            Long wh_id_cashier = null;
            // When the cashier id is not found, wh_id_cashier stays null and the property is left
            // alone.
            if (dbPos.locateByLongColumn("id", cashier_id)) {
                wh_id_cashier = dsPos.getLong("wh_id");
            }
            Long wh_id_beeprop = POSBLUtil.getWhProp();

            if (!com.galdenix.lib.BHelp.isNullOrZero(wh_id_cashier) && !com.galdenix.lib.BHelp.compare(wh_id_cashier, wh_id_beeprop)) {
                SystemProperties props = SystemProperties.getDefault();
                props.putSystemProperty("wh.id", String.valueOf(wh_id_cashier));
                props.persistProperties();
            }
        }

        //update back
        if (changecodepos) {
            // Sixth-batch restore passes for cashiers, payment methods and employees, run after
            // the warehouse property step, which reads only wh_id.
            for (JsonNode cashier : cashierList) {
                if (dbPos.locateByLongColumn("id", cashier.get("id").longValue())) {
                    dsPos.setString("code", cashier.get("code").textValue());
                }
            }

            dsList.add(dsPos);
        }

        if (changecodepmtd) {
            for (JsonNode pmtd : pmtdList) {
                if (dbPmtd.locateByLongColumn("id", pmtd.get("id").longValue())) {
                    dsPmtd.setString("code", pmtd.get("code").textValue());
                }
            }

            dsList.add(dsPmtd);
        }

        if (changecodeemp) {
            for (JsonNode emp : empList) {
                if (dbEmp.locateByLongColumn("id", emp.get("id").longValue())) {
                    dsEmp.setString("code", emp.get("code").textValue());
                }
            }

            dsList.add(dsEmp);
        }

        // Sixth batch: only the flagged DataSets; empty when no code changed.
        dsArray = new DataSet[dsList.size()];
        dsList.toArray(dsArray);
        DatabaseUtil.saveChanges(dsArray);

        dsList.clear();

        // usr -update back after repair
        boolean changecodeusr = false;
        // Users use the change-list scheme on the login column, keyed by id; login is written
        // directly and concatCode decides whether logins are written again after the first save.
        JsonNode usrList = data.get("usr");
        Usr dbUser = Usr.getInstance();
        DataSet dsUser = dbUser.getDataSet();
        isDuplicatePIN = false;
        Map listChangeCodeUsr = DeserializerUtil.getListChangeCode(usrList, dsUser, "login", "id", "login", "id");

        for (JsonNode usr : usrList) {
            if (!dbUser.locateByLongColumn("id", usr.get("id").longValue())) {
                dsUser.insertRow(false);
                dsUser.setLong("id", usr.get("id").longValue());
            }
            dsUser.setString("login", usr.get("login").textValue());

            if (!usr.get("emp_id").isNull()) {
                dsUser.setLong("emp_id", usr.get("emp_id").longValue());
            } else {
                dsUser.setAssignedNull("emp_id");
            }
            dsUser.setString("name", usr.get("name").textValue());
            // passwd and name are copied as sent without a null check on the node.
            dsUser.setString("passwd", usr.get("passwd").textValue());
            dsUser.setBoolean("active", usr.get("active").booleanValue());

            if (!usr.get("auth_key").isNull()) {
                dsUser.setString("auth_key", usr.get("auth_key").textValue());
            } else {
                dsUser.setString("auth_key", null);
            }

            // pin is cleared first and set again after all logins are saved
            dsUser.setString("pin", null);

            // Set for each user row, so the PIN pass after the login saves runs whenever the usr
            // section has at least one row.
            isDuplicatePIN = true;

            if (!usr.get("lastlogintime").isNull()) {
               // lastlogintime is converted through BHelp.getTimestampLocalTimeZone; a null clears
               // the stored time.
               Timestamp lastlogintime = BHelp.getTimestampLocalTimeZone(usr.get("lastlogintime").textValue());
               dsUser.setTimestamp("lastlogintime", lastlogintime);
            } else {
                dsUser.setAssignedNull("lastlogintime");
            }
            if (!usr.get("lastloginfrom").isNull()) {
                dsUser.setString("lastloginfrom", usr.get("lastloginfrom").textValue());
            } else {
                dsUser.setAssignedNull("lastloginfrom");
            }

            dsUser.setBoolean("ispos", usr.get("ispos").booleanValue());

            if (!usr.get("grp_id").isNull()) {
                dsUser.setLong("grp_id", usr.get("grp_id").longValue());
            } else {
                dsUser.setAssignedNull("grp_id");
            }
            DeserializerUtil.setCrtAndUpd(dsUser, usr);
            setTimestamp(usr.get("updated_at").textValue());
        }

        // Called after every user is written so the change list built before the loop can be
        // compared with the final logins.
        changecodeusr = DeserializerUtil.concatCode(dsUser, "login", "id", listChangeCodeUsr);
        dsList.add(dsUser);

        // usrset
        JsonNode usrSetList = data.get("usrset");
        UsrSet dbUserSet = UsrSet.getInstance();
        DataSet dsUserSet = dbUserSet.getDataSet();
        // Settings are deleted and rebuilt from the payload, keyed by id; settype is required.
        dsUserSet.deleteAllRows();
        for (JsonNode usrset : usrSetList) {
            if (!dbUserSet.locateByLongColumn("id", usrset.get("id").longValue())) {
                dsUserSet.insertRow(false);
                dsUserSet.setLong("id", usrset.get("id").longValue());
            }

            if (!usrset.get("usr_id").isNull()) {
                dsUserSet.setLong("usr_id", usrset.get("usr_id").longValue());
            } else {
                dsUserSet.setAssignedNull("usr_id");
            }

            if (!usrset.get("val").isNull()) {
                dsUserSet.setLong("val", usrset.get("val").longValue());
            } else {
                dsUserSet.setAssignedNull("val");
            }

            dsUserSet.setString("settype", usrset.get("settype").textValue());
        }
        dsList.add(dsUserSet);

        // Seventh batch: users with PINs cleared and logins possibly altered by concatCode, plus
        // user settings.
        dsArray = new DataSet[dsList.size()];
        dsList.toArray(dsArray);
        DatabaseUtil.saveChanges(dsArray);
        dsList.clear();

        //back code updated
        if (changecodeusr) {
            // Writes each user's plain login again by id, so the PIN pass below can find users by
            // their incoming login.
            for (JsonNode usr : usrList) {
                if (dbUser.locateByLongColumn("id", usr.get("id").longValue())) {
                    dsUser.setString("login", usr.get("login").textValue());
                }
            }
            dsList.add(dsUser);
        }

        // Eighth batch: the users' plain logins; empty when concatCode returned false.
        dsArray = new DataSet[dsList.size()];
        dsList.toArray(dsArray);
        DatabaseUtil.saveChanges(dsArray);

        dsList.clear();

        if (isDuplicatePIN) {
            for (JsonNode usr : usrList) {
                // Users are located by login, not id; a user whose pin is JSON null keeps the null
                // written earlier.
                if (dbUser.locateByStringColumn("login", usr.get("login").textValue()) && !usr.get("pin").isNull()) {
                    dsUser.setString("pin", usr.get("pin").textValue());
                }
            }

            dsList.add(dsUser);
        }

        // Ninth batch: the restored PINs, written only after all logins are final.
        dsArray = new DataSet[dsList.size()];
        dsList.toArray(dsArray);
        DatabaseUtil.saveChanges(dsArray);
        dsList.clear();

        //load specific table after update and dump
        GlobalRefresh.doRefreshBLList(listLoadBLList);

        // The result carries only the status; the tables written above are the real output, and
        // the collected time is read through getTimestamp.
        return initialUpdateResult;
    }

    /**
     * Passes the current static value and the new string to BHelp.setTimeStamp and stores its
     * result, so each call can see the value built from earlier rows in the same deserialize.
     */
    public static void setTimestamp(String tmpstmp) {
        timestamp = BHelp.setTimeStamp(tmpstmp, timestamp);
    }

    /**
     * Returns the value built during the last deserialize; it is null before any row with
     * updated_at has been processed.
     */
    public static Timestamp getTimestamp() {
        return timestamp;
    }

    /**
     * Keeps each key at most once, so a loop can call it for every row and the refresh list still
     * holds one entry per table.
     */
    private void addList(List<String> list, String key) {
        if (!list.contains(key)) {
            list.add(key);
        }
    }

}
