/*
 * Copies the initial sync response from JSON into the local tables and writes them to the database
 * in three save batches. deserialize reads the whole tree once and puts the status flag into the
 * returned InitialResult_V2. It then walks fixed keys under "data" and appends one row per JSON
 * element to each table's data set. The first batch runs from modul through cashier, the second
 * holds payment methods and employees, and the third holds users and their settings, so each later
 * batch is written after the earlier ones are saved. Most blocks also pass each element's
 * updated_at string to setTimestamp, which folds it into a static field that callers read
 * afterwards with getTimestamp.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.beepos.bl.Acc;
import com.galdenix.beepos.bl.AccType1;
import com.galdenix.beepos.bl.AccType2;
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
import com.galdenix.cloud.syncengine.client.model.InitialResult_V2;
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

/**
 * As a Jackson JsonDeserializer for InitialResult_V2, it is driven by Jackson's parser. The
 * returned object carries only the status flag; the table data leaves through the data sets and
 * the saveChanges calls made inside deserialize.
 */
public class InitialDeserializer_V2 extends JsonDeserializer<InitialResult_V2> {

    /**
     * Static, so every instance and every call share one value. deserialize sets it to null before
     * the first table. Each setTimestamp call then replaces it with what BHelp.setTimeStamp
     * returns for the new string and the current value.
     */
    private static Timestamp timestamp;

    /**
     * Every key looked up under "data" must exist: a missing list key gives a null node, and the
     * for loop over it throws NullPointerException. A key whose value is JSON null iterates zero
     * elements and adds no rows. Optional fields are tested with isNull, which still needs the key
     * present, except version in branch, mdrchrg in pmtd and pin in usr, which may also be absent.
     * If any block throws, batches already passed to saveChanges stay written and the later ones
     * are never reached.
     */
    @Override
    public InitialResult_V2 deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {
        // The parser's codec reads the whole response into a tree before any table is touched, so
        // a malformed document fails here with nothing written.
        JsonNode contract = jp.getCodec().readTree(jp);
        // Reused for all three save batches and rebuilt from dsList each time.
        DataSet[] arrayOfDs;

        InitialResult_V2 result = new InitialResult_V2();
        // The cast requires status to be a JSON boolean. A string such as "true" or a number makes
        // the cast throw ClassCastException. A missing key yields null, and booleanValue then
        // throws NullPointerException.
        result.status = ((BooleanNode) contract.get("status")).booleanValue();
        // Every table list below is looked up in this node. If data is missing, or is JSON null,
        // the lookup for modul fails before any row is added.
        JsonNode data = contract.get("data");
        // Holds the data sets of the current batch in the order their blocks run, and saveChanges
        // receives them in that order.
        ArrayList<DataSet> dsList = new ArrayList<DataSet>();
        
       

        //////////// DATASET MODUL /////////////////
        timestamp = null;
        // Modul rows carry no updated_at and leave the shared timestamp as it is. The timestamp
        // was reset just above, so a value from an earlier response cannot carry over into this
        // run.
        JsonNode modulList = data.get("modul");
        Modul dbModul = Modul.getInstance();
        DataSet dsModul = dbModul.getDataSet();
        for (JsonNode modul : modulList) {
            // insertRow(false) opens a new row, and the setters that follow fill it until the next
            // insert.
            dsModul.insertRow(false);
            dsModul.setString("code", modul.get("code").textValue());
            dsModul.setString("name", modul.get("name").textValue());
            // booleanValue returns false for any node that is not a JSON boolean, so a JSON null
            // in isinstalled is stored as false rather than failing.
            dsModul.setBoolean("isinstalled", modul.get("isinstalled").booleanValue());
        }
        dsList.add(dsModul);

        ////////// DATASET REFTYPE   ////////////////
        JsonNode reftypeList = data.get("reftype");
        RefType dbRefType = RefType.getInstance();
        DataSet dsRefType = dbRefType.getDataSet();
        // Reftype rows copy only code and name, with no updated_at and no timestamp call.
        for (JsonNode reftype : reftypeList) {
            dsRefType.insertRow(false);
            dsRefType.setString("code", reftype.get("code").textValue());
            dsRefType.setString("name", reftype.get("name").textValue());

        }
        dsList.add(dsRefType);
        
        ///////// DATASET REG      ///////////////
        JsonNode regList = data.get("reg");
        Reg dbReg = Reg.getInstance();
        DataSet dsReg = dbReg.getDataSet();
        for (JsonNode reg : regList) {
            dsReg.insertRow(false);
            dsReg.setString("code", reg.get("code").textValue());
            dsReg.setString("name", reg.get("name").textValue());
            dsReg.setString("value", reg.get("value").textValue());
            dsReg.setBoolean("isvisible", reg.get("isvisible").booleanValue());
            dsReg.setString("modul_code", reg.get("modul_code").textValue());
            // valeditor may be JSON null, in which case the column is left unset. The key itself
            // must still be present, or isNull is called on null.
            if (!reg.get("valeditor").isNull()) {
                dsReg.setString("valeditor", reg.get("valeditor").textValue());
            }
            // The helper receives the data set and the whole element while the row just opened is
            // still current.
            DeserializerUtil.setUpdated_at(dsReg, reg);

            // updated_at is read without a check, so every reg element must carry the key. A JSON
            // null gives textValue null, and that null is what setTimestamp receives.
            setTimestamp(reg.get("updated_at").textValue());
           
        }
        dsList.add(dsReg);

        /////////// OBJECT  ///////////
        JsonNode objList = data.get("obj");
        Obj dbObj = Obj.getInstance();
        DataSet dsObj = dbObj.getDataSet();
        // Obj has four optional fields: mnemonic, up_code, modul_code and level. Each is written
        // only when it is not JSON null. enabled and updated_at are required keys.
        for (JsonNode obj : objList) {
            dsObj.insertRow(false);
            dsObj.setString("code", obj.get("code").textValue());
            dsObj.setString("name", obj.get("name").textValue());
            if (!obj.get("mnemonic").isNull()) {
                dsObj.setString("mnemonic", obj.get("mnemonic").textValue());
            }
            if (!obj.get("up_code").isNull()) {
                dsObj.setString("up_code", obj.get("up_code").textValue());
            }
            if (!obj.get("modul_code").isNull()) {
                dsObj.setString("modul_code", obj.get("modul_code").textValue());
            }
            if (!obj.get("level").isNull()) {
                // shortValue narrows the number to 16 bits, so a level above 32767 wraps. For
                // example, 32768 is stored as -32768.
                dsObj.setShort("level", obj.get("level").shortValue());
            }
            dsObj.setBoolean("enabled", obj.get("enabled").booleanValue());
            DeserializerUtil.setUpdated_at(dsObj, obj);
            setTimestamp(obj.get("updated_at").textValue());
           
        }
        dsList.add(dsObj);
        
        ///////////// DATASET OBJECT ACL  ///////////////////
        JsonNode objAclList = data.get("objacl");
        ObjAcl dbObjAcl = ObjAcl.getInstance();
        DataSet dsObjAcl = dbObjAcl.getDataSet();
        // ObjAcl rows are keyed by obj_code and acstype. acsval is optional, and enabled and
        // updated_at are required.
        for (JsonNode objAcl : objAclList) {
            dsObjAcl.insertRow(false);
            dsObjAcl.setString("obj_code", objAcl.get("obj_code").textValue());
            dsObjAcl.setString("acstype", objAcl.get("acstype").textValue());
            if (!objAcl.get("acsval").isNull()) {
                dsObjAcl.setString("acsval", objAcl.get("acsval").textValue());
            }
            dsObjAcl.setBoolean("enabled", objAcl.get("enabled").booleanValue());
            DeserializerUtil.setUpdated_at(dsObjAcl, objAcl);
            setTimestamp(objAcl.get("updated_at").textValue());
          
        }
        dsList.add(dsObjAcl);

        /////////// DATASET DEPT  //////////////////////
        JsonNode deptList = data.get("dept");
        Dept dbDept = Dept.getInstance();
        DataSet dsDept = dbDept.getDataSet();
        for (JsonNode dept : deptList) {
            dsDept.insertRow(false);
            // id and code are pulled into locals first. deptId is boxed to Long and unboxed again
            // by setLong. An id node that is not a number gives 0 through longValue rather than
            // failing.
            Long deptId = dept.get("id").longValue();
            String deptCode = dept.get("code").textValue();
            dsDept.setLong("id", deptId);
            dsDept.setString("code", deptCode);
            if (!dept.get("upid").isNull()) {
                dsDept.setLong("upid", dept.get("upid").longValue());
            }
            dsDept.setString("name", dept.get("name").textValue());
            if (!dept.get("note").isNull()) {
                dsDept.setString("note", dept.get("note").textValue());
            }
            dsDept.setShort("level", dept.get("level").shortValue());
            dsDept.setBoolean("active", dept.get("active").booleanValue());
            if (!dept.get("version").isNull()) {
                dsDept.setLong("version", dept.get("version").longValue());
            }
            // Dept uses setCrtAndUpd, as do crc, acc, bpgrp1, srep, brand, itemgrp1, wh, cash,
            // branch, cashier, emp and usr. reg, obj, objacl, grp, acctype1, acctype2, pricelvl
            // and itemtype use setUpdated_at instead.
            DeserializerUtil.setCrtAndUpd(dsDept, dept);
            setTimestamp(dept.get("updated_at").textValue());
           
        }
        dsList.add(dsDept);

        /////////// DATASET Provinces  //////////////////////
        JsonNode provinceList = data.get("reg_provinces");
        Reg_Provinces dbreg_provinces = Reg_Provinces.getInstance();
        DataSet dsreg_provinces = dbreg_provinces.getDataSet();
        for (JsonNode province : provinceList) {
            dsreg_provinces.insertRow(false);
            dsreg_provinces.setString("code", province.get("code").textValue());
            dsreg_provinces.setString("name", province.get("name").textValue());
            if (!province.get("active").isNull()) {
                dsreg_provinces.setBoolean("active", province.get("active").booleanValue());
            }
        }
        dsList.add(dsreg_provinces);

        
         /////////// DATASET Regencies  //////////////////////
        JsonNode regencyList = data.get("reg_regencies");
        Reg_Regencies dbreg_regencies = Reg_Regencies.getInstance();
        DataSet dsreg_regencies = dbreg_regencies.getDataSet();
        for (JsonNode regency : regencyList) {
            dsreg_regencies.insertRow(false);
            dsreg_regencies.setString("code", regency.get("code").textValue());
            dsreg_regencies.setString("name", regency.get("name").textValue());
            dsreg_regencies.setString("province_code", regency.get("province_code").textValue());
            if (!regency.get("active").isNull()) {
                dsreg_regencies.setBoolean("active", regency.get("active").booleanValue());
            }
        }
        dsList.add(dsreg_regencies);

         /////////// DATASET Districts  //////////////////////
        JsonNode districtList = data.get("reg_districts");
        Reg_Districts dbDistricts = Reg_Districts.getInstance();
        DataSet dsReg_Districts = dbDistricts.getDataSet();
        for (JsonNode district : districtList) {
            dsReg_Districts.insertRow(false);
            dsReg_Districts.setString("code", district.get("code").textValue());
            dsReg_Districts.setString("name", district.get("name").textValue());
            dsReg_Districts.setString("regency_code", district.get("regency_code").textValue());
            if (!district.get("active").isNull()) {
                dsReg_Districts.setBoolean("active", district.get("active").booleanValue());
            }
        }
        dsList.add(dsReg_Districts);
        
         /////////// DATASET GRP  //////////////////////
        JsonNode grpList = data.get("grp");
        Grp dbGrp = Grp.getInstance();
        DataSet dsGrp = dbGrp.getDataSet();
        // Grp rows keep id, code and name. The group ids stored here are the grp_id values used
        // later by cashprv, branchprv, whprv and usr.
        for (JsonNode grp : grpList) {
            dsGrp.insertRow(false);
            dsGrp.setLong("id", grp.get("id").longValue());
            dsGrp.setString("code", grp.get("code").textValue());
            dsGrp.setString("name", grp.get("name").textValue());
            DeserializerUtil.setUpdated_at(dsGrp, grp);
            setTimestamp(grp.get("updated_at").textValue());
        }
        dsList.add(dsGrp);

         /////////// DATASET acctype1  //////////////////////
        JsonNode accType1List = data.get("acctype1");
        AccType1 dbAccType1 = AccType1.getInstance();
        DataSet dsAccType1 = dbAccType1.getDataSet();
        // Acctype1 holds only code and name. Acctype2 below adds an optional acctype1_code and dk.
        for (JsonNode accType1 : accType1List) {
            dsAccType1.insertRow(false);
            dsAccType1.setString("code", accType1.get("code").textValue());
            dsAccType1.setString("name", accType1.get("name").textValue());
            DeserializerUtil.setUpdated_at(dsAccType1, accType1);
            setTimestamp(accType1.get("updated_at").textValue());
          
        }
        dsList.add(dsAccType1);

         /////////// DATASET acctype2  //////////////////////
        JsonNode accType2List = data.get("acctype2");
        AccType2 dbAccType2 = AccType2.getInstance();
        DataSet dsAccType2 = dbAccType2.getDataSet();
        for (JsonNode accType2 : accType2List) {
            dsAccType2.insertRow(false);
            dsAccType2.setString("code", accType2.get("code").textValue());
            dsAccType2.setString("name", accType2.get("name").textValue());
            if (!accType2.get("acctype1_code").isNull()) {
                dsAccType2.setString("acctype1_code", accType2.get("acctype1_code").textValue());
            }
            if (!accType2.get("dk").isNull()) {
                dsAccType2.setString("dk", accType2.get("dk").textValue());
            }
            DeserializerUtil.setUpdated_at(dsAccType2, accType2);
            setTimestamp(accType2.get("updated_at").textValue());
           
        }
        dsList.add(dsAccType2);

        /////////// DATASET CRC  //////////////////////
        JsonNode crcList = data.get("crc");
        Crc dbCrc = Crc.getInstance();
        DataSet dsCrc = dbCrc.getDataSet();
        // Crc requires symbol, isdefault, active and updated_at. The two rates and ratetype are
        // optional.
        for (JsonNode crc : crcList) {
            dsCrc.insertRow(false);
            dsCrc.setLong("id", crc.get("id").longValue());
            dsCrc.setString("code", crc.get("code").textValue());
            dsCrc.setString("name", crc.get("name").textValue());
            dsCrc.setString("symbol", crc.get("symbol").textValue());
            // decimalValue keeps the JSON number as a BigDecimal with no floating-point rounding.
            // A rate sent as a string would become zero, because decimalValue returns
            // BigDecimal.ZERO for non-numeric nodes.
            if (!crc.get("excrate").isNull()) {
                dsCrc.setBigDecimal("excrate", crc.get("excrate").decimalValue());
            }
            if (!crc.get("fisrate").isNull()) {
                dsCrc.setBigDecimal("fisrate", crc.get("fisrate").decimalValue());
            }
            if (!crc.get("ratetype").isNull()) {
                dsCrc.setString("ratetype", crc.get("ratetype").textValue());
            }
            dsCrc.setBoolean("isdefault", crc.get("isdefault").booleanValue());
            dsCrc.setBoolean("active", crc.get("active").booleanValue());
            DeserializerUtil.setCrtAndUpd(dsCrc, crc);
            setTimestamp(crc.get("updated_at").textValue());
          
        }
        dsList.add(dsCrc);

        /////////// DATASET CMP  ///////////
        JsonNode cmpList = data.get("cmp");
        Cmp dbCmp = Cmp.getInstance();
        DataSet dsCmp = dbCmp.getDataSet();
        // Unlike most blocks that carry ids, cmp records neither updated_at nor the shared
        // timestamp. Apart from id, name and startdate, every column is optional.
        for (JsonNode cmp : cmpList) {
            dsCmp.insertRow(false);
            dsCmp.setLong("id", cmp.get("id").longValue());
            if (!cmp.get("crc_id").isNull()) {
                dsCmp.setLong("crc_id", cmp.get("crc_id").longValue());
            }
            dsCmp.setString("name", cmp.get("name").textValue());
            if (!cmp.get("address").isNull()) {
                dsCmp.setString("address", cmp.get("address").textValue());
            }
            if (!cmp.get("phone").isNull()) {
                dsCmp.setString("phone", cmp.get("phone").textValue());
            }
            if (!cmp.get("fax").isNull()) {
                dsCmp.setString("fax", cmp.get("fax").textValue());
            }
            if (!cmp.get("zipcode").isNull()) {
                dsCmp.setString("zipcode", cmp.get("zipcode").textValue());
            }
            // startdate is required and parsed by BHelp.getDateWithoutTimeZone. vatregdate below
            // goes through the same helper only when present.
            dsCmp.setDate("startdate", BHelp.getDateWithoutTimeZone(cmp.get("startdate").textValue()));
            if (!cmp.get("fiscalyear").isNull()) {
                // fiscalyear is narrowed with shortValue, so values above 32767 wrap, as with
                // level.
                dsCmp.setShort("fiscalyear", cmp.get("fiscalyear").shortValue());
            }
            if (!cmp.get("ownername").isNull()) {
                dsCmp.setString("ownername", cmp.get("ownername").textValue());
            }
            if (!cmp.get("ownertaxregno").isNull()) {
                dsCmp.setString("ownertaxregno", cmp.get("ownertaxregno").textValue());
            }
            if (!cmp.get("formserno").isNull()) {
                dsCmp.setString("formserno", cmp.get("formserno").textValue());
            }
            if (!cmp.get("taxregno").isNull()) {
                dsCmp.setString("taxregno", cmp.get("taxregno").textValue());
            }
            if (!cmp.get("vatregno").isNull()) {
                dsCmp.setString("vatregno", cmp.get("vatregno").textValue());
            }
            if (!cmp.get("vatregdate").isNull()) {
                dsCmp.setDate("vatregdate", BHelp.getDateWithoutTimeZone(cmp.get("vatregdate").textValue()));
            }
            if (!cmp.get("costtype").isNull()) {
                dsCmp.setString("costtype", cmp.get("costtype").textValue());
            }
            if (!cmp.get("logo").isNull()) {
                dsCmp.setString("logo", cmp.get("logo").textValue());
            }
            if (!cmp.get("regency_code").isNull()) {
                dsCmp.setString("regency_code", cmp.get("regency_code").textValue());
            }
           
        }
        dsList.add(dsCmp);

        /////////// DATASET ACC  ///////////
        JsonNode accList = data.get("acc");
        Acc dbAcc = Acc.getInstance();
        DataSet dsAcc = dbAcc.getDataSet();
        // Most acc columns are required. Only upid and version are optional.
        for (JsonNode acc : accList) {
            dsAcc.insertRow(false);
            dsAcc.setLong("id", acc.get("id").longValue());
            dsAcc.setString("code", acc.get("code").textValue());
            dsAcc.setString("name", acc.get("name").textValue());
            if (!acc.get("upid").isNull()) {
                dsAcc.setLong("upid", acc.get("upid").longValue());
            }
            if (!acc.get("version").isNull()) {
                dsAcc.setLong("version", acc.get("version").longValue());
            }
            // accbal has no null check, so a JSON null becomes BigDecimal zero through
            // decimalValue instead of an empty column.
            dsAcc.setBigDecimal("accbal", acc.get("accbal").decimalValue());
            dsAcc.setBoolean("isheader", acc.get("isheader").booleanValue());
            dsAcc.setString("acctype1_code", acc.get("acctype1_code").textValue());
            dsAcc.setString("acctype2_code", acc.get("acctype2_code").textValue());
            dsAcc.setString("dk", acc.get("dk").textValue());
            dsAcc.setShort("level", acc.get("level").shortValue());
            dsAcc.setBoolean("active", acc.get("active").booleanValue());
            dsAcc.setBoolean("isimport", acc.get("isimport").booleanValue());
            DeserializerUtil.setCrtAndUpd(dsAcc, acc);
            setTimestamp(acc.get("updated_at").textValue());
           
        }
        dsList.add(dsAcc);

        //////////// DATASET DEFA ////////////////////////
        JsonNode defaList = data.get("defa");
        Defa dbDefa = Defa.getInstance();
        DataSet dsDefa = dbDefa.getDataSet();
        for (JsonNode defa : defaList) {
            // Defa does not always add a row. goOrInsert is given the code, and the two setters
            // that follow write into whatever row that call leaves current. As a result, a code
            // sent twice in defa goes through goOrInsert with the same value each time.
            dbDefa.goOrInsert(defa.get("code").textValue());
            dsDefa.setString("code", defa.get("code").textValue());
            if (!defa.get("acc_id").isNull()) {
                dsDefa.setLong("acc_id", defa.get("acc_id").longValue());
            }
        }
        dsList.add(dsDefa);
        
         //////////// DATASET BPGROUP ////////////////////////
        JsonNode bpGrp1List = data.get("bpgrp1");
        BPGrp dbBPGrp = BPGrp.getInstance();
        DataSet dsBPGrp = dbBPGrp.getDataSet();
        // The bpgrp1 list fills the BPGrp table. Its optional parent column is up_id, where dept
        // and acc use upid.
        for (JsonNode bpGrp1 : bpGrp1List) {
            dsBPGrp.insertRow(false);
            dsBPGrp.setLong("id", bpGrp1.get("id").longValue());
            dsBPGrp.setString("code", bpGrp1.get("code").textValue());
            dsBPGrp.setString("name", bpGrp1.get("name").textValue());
            dsBPGrp.setBoolean("active", bpGrp1.get("active").booleanValue());
            dsBPGrp.setShort("level", bpGrp1.get("level").shortValue());
            if (!bpGrp1.get("up_id").isNull()) {
                dsBPGrp.setLong("up_id", bpGrp1.get("up_id").longValue());
            }
            DeserializerUtil.setCrtAndUpd(dsBPGrp, bpGrp1);
            setTimestamp(bpGrp1.get("updated_at").textValue());
          
        }
        dsList.add(dsBPGrp);
        
         /////////// DATASET srep  //////////////////////
        JsonNode srepList = data.get("srep");
        SRep dbSRep = SRep.getInstance();
        DataSet dsSRep = dbSRep.getDataSet();
        // Contact columns for srep are all optional, while active and updated_at are required.
        for (JsonNode srep : srepList) {
            dsSRep.insertRow(false);
            dsSRep.setLong("id", srep.get("id").longValue());
            dsSRep.setString("code", srep.get("code").textValue());
            dsSRep.setString("name", srep.get("name").textValue());
            if (!srep.get("address").isNull()) {
                dsSRep.setString("address", srep.get("address").textValue());
            }
            if (!srep.get("zipcode").isNull()) {
                dsSRep.setString("zipcode", srep.get("zipcode").textValue());
            }
            if (!srep.get("phone").isNull()) {
                dsSRep.setString("phone", srep.get("phone").textValue());
            }
            if (!srep.get("mobile").isNull()) {
                dsSRep.setString("mobile", srep.get("mobile").textValue());
            }
            if (!srep.get("email").isNull()) {
                dsSRep.setString("email", srep.get("email").textValue());
            }
            dsSRep.setBoolean("active", srep.get("active").booleanValue());
            if (!srep.get("regency_code").isNull()) {
                dsSRep.setString("regency_code", srep.get("regency_code").textValue());
            }
            DeserializerUtil.setCrtAndUpd(dsSRep, srep);
            setTimestamp(srep.get("updated_at").textValue());
         
        }
        dsList.add(dsSRep);

        //////////// DATASET PRICELVL ////////////////////
        JsonNode prcLevelList = data.get("pricelvl");
        PrcLvl dbPrcLvl = PrcLvl.getInstance();
        DataSet dsPrcLvl = dbPrcLvl.getDataSet();
        // Price levels treat active as optional and record updated_at through setUpdated_at.
        for (JsonNode prcLvl : prcLevelList) {
            dsPrcLvl.insertRow(false);
            dsPrcLvl.setLong("id", prcLvl.get("id").longValue());
            dsPrcLvl.setString("code", prcLvl.get("code").textValue());
            dsPrcLvl.setString("name", prcLvl.get("name").textValue());
            if (!prcLvl.get("active").isNull()) {
                dsPrcLvl.setBoolean("active", prcLvl.get("active").booleanValue());
            }
            DeserializerUtil.setUpdated_at(dsPrcLvl, prcLvl);
            setTimestamp(prcLvl.get("updated_at").textValue());
            
        }
        dsList.add(dsPrcLvl);
        
        ///////////////// DATASET BRAND //////////////////
        JsonNode brandList = data.get("brand");
        Brand dbBrand = Brand.getInstance();
        DataSet dsBrand = dbBrand.getDataSet();
        // For brand, active is optional, and code and name are read without checks.
        for (JsonNode brand : brandList) {
            dsBrand.insertRow(false);
            dsBrand.setLong("id", brand.get("id").longValue());
            if (!brand.get("active").isNull()) {
                dsBrand.setBoolean("active", brand.get("active").booleanValue());
            }
            dsBrand.setString("code", brand.get("code").textValue());
            dsBrand.setString("name", brand.get("name").textValue());
            DeserializerUtil.setCrtAndUpd(dsBrand, brand);
            setTimestamp(brand.get("updated_at").textValue());
            
        }
        dsList.add(dsBrand);

        //////////// DATASET ITEMTYPE //////////////////
        JsonNode itemTypeList = data.get("itemtype");
        ItemType dbItemType = ItemType.getInstance();
        DataSet dsItemType = dbItemType.getDataSet();
        for (JsonNode itemType : itemTypeList) {
            dsItemType.insertRow(false);
            dsItemType.setString("code", itemType.get("code").textValue());
            dsItemType.setString("name", itemType.get("name").textValue());
            // All eight itemtype flags are required keys. A JSON null in any of them is stored as
            // false through booleanValue.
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
            }
            DeserializerUtil.setUpdated_at(dsItemType, itemType);
            setTimestamp(itemType.get("updated_at").textValue());
           
        }
        dsList.add(dsItemType);
        
        //////////// DATASET ITMGROUP1 ////////////////////
        JsonNode itGrp1List = data.get("itemgrp1");
        ItGrp dbItGrp = ItGrp.getInstance();
        DataSet dsItGrp = dbItGrp.getDataSet();
        // The itemgrp1 list fills the ItGrp table. itemtype_code is required, and up_id is
        // optional.
        for (JsonNode itGrp1 : itGrp1List) {
            dsItGrp.insertRow(false);
            dsItGrp.setLong("id", itGrp1.get("id").longValue());
            dsItGrp.setString("code", itGrp1.get("code").textValue());
            dsItGrp.setString("name", itGrp1.get("name").textValue());
            dsItGrp.setString("itemtype_code", itGrp1.get("itemtype_code").textValue());
            dsItGrp.setBoolean("active", itGrp1.get("active").booleanValue());
            if (!itGrp1.get("up_id").isNull()) {
                dsItGrp.setLong("up_id", itGrp1.get("up_id").longValue());
            }
            dsItGrp.setShort("level", itGrp1.get("level").shortValue());
            dsItGrp.setBoolean("isimport", itGrp1.get("isimport").booleanValue());
            dsItGrp.setBoolean("ispos", itGrp1.get("ispos").booleanValue());
            DeserializerUtil.setCrtAndUpd(dsItGrp, itGrp1);
            setTimestamp(itGrp1.get("updated_at").textValue());
          
        }
        dsList.add(dsItGrp);
        
        ///////////// DATASET WH   ///////////////////////
        JsonNode whList = data.get("wh");
        Wh dbWh = Wh.getInstance();
        DataSet dsWh = dbWh.getDataSet();
        // Wh has three optional flags.
        for (JsonNode wh : whList) {
            dsWh.insertRow(false);
            dsWh.setLong("id", wh.get("id").longValue());
            dsWh.setString("code", wh.get("code").textValue());
            dsWh.setString("name", wh.get("name").textValue());
            if (!wh.get("isautoreconcilein").isNull()) {
                dsWh.setBoolean("isautoreconcilein", wh.get("isautoreconcilein").booleanValue());
            }
            if (!wh.get("isautoreconcileout").isNull()) {
                dsWh.setBoolean("isautoreconcileout", wh.get("isautoreconcileout").booleanValue());
            }
            if (!wh.get("active").isNull()) {
                dsWh.setBoolean("active", wh.get("active").booleanValue());
            }

            // Wh goes through setCrtAndUpd but never calls setTimestamp, so its updated_at values
            // do not affect getTimestamp.
            DeserializerUtil.setCrtAndUpd(dsWh, wh);
           
        }
        dsList.add(dsWh);
        
        ///////////// DATASET CASH   ///////////////////////
        JsonNode cashList = data.get("cash");
        Cash dbCash = Cash.getInstance();
        DataSet dsCash = dbCash.getDataSet();
        // Cash requires the cashtype code, both reconcile flags, active and all three balances.
        // crc_id and acc_id are optional.
        for (JsonNode cash : cashList) {
            dsCash.insertRow(false);
            dsCash.setLong("id", cash.get("id").longValue());
            dsCash.setString("code", cash.get("code").textValue());
            dsCash.setString("name", cash.get("name").textValue());
            if (!cash.get("crc_id").isNull()) {
                dsCash.setLong("crc_id", cash.get("crc_id").longValue());
            }
            dsCash.setString("cashtype_code", cash.get("cashtype_code").textValue());
            dsCash.setBoolean("isautoreconcilein", cash.get("isautoreconcilein").booleanValue());
            dsCash.setBoolean("isautoreconcileout", cash.get("isautoreconcileout").booleanValue());
            if (!cash.get("acc_id").isNull()) {
                dsCash.setLong("acc_id", cash.get("acc_id").longValue());
            }
            dsCash.setBoolean("active", cash.get("active").booleanValue());
            dsCash.setBigDecimal("cashbal", cash.get("cashbal").decimalValue());
            dsCash.setBigDecimal("basecashbal", cash.get("basecashbal").decimalValue());
            dsCash.setBigDecimal("outbal", cash.get("outbal").decimalValue());

            // Here setTimestamp runs before setCrtAndUpd, the reverse of the other blocks, with
            // every cash column already set.
            setTimestamp(cash.get("updated_at").textValue());
            
            DeserializerUtil.setCrtAndUpd(dsCash, cash);
        }
        dsList.add(dsCash);
        
        ///////////// DATASET BRANCH   ///////////////////////
         
        JsonNode branchList = data.get("branch");
        Branch dbBranch = Branch.getInstance();
        DataSet dsBranch = dbBranch.getDataSet();
        for (JsonNode branch : branchList) {
            dsBranch.insertRow(false);
            dsBranch.setLong("id", branch.get("id").longValue());
            // branchid holds the code string, not the numeric id set just above.
            String branchid = branch.get("code").textValue();
            dsBranch.setString("code", branchid);
            dsBranch.setString("name", branch.get("name").textValue());
            if (!branch.get("cmpname").isNull()) {
                dsBranch.setString("cmpname", branch.get("cmpname").textValue());
            }
            if (!branch.get("phone").isNull()) {
                dsBranch.setString("phone", branch.get("phone").textValue());
            }
            if (!branch.get("fax").isNull()) {
                dsBranch.setString("fax", branch.get("fax").textValue());
            }
            if (!branch.get("address").isNull()) {
                dsBranch.setString("address", branch.get("address").textValue());
            }
            if (!branch.get("taxregno").isNull()) {
                dsBranch.setString("taxregno", branch.get("taxregno").textValue());
            }
            if (!branch.get("vatregno").isNull()) {
                dsBranch.setString("vatregno", branch.get("vatregno").textValue());
            }
            if (!branch.get("regency_code").isNull()) {
                dsBranch.setString("regency_code", branch.get("regency_code").textValue());
            }
           
            if (!branch.get("custdeft_id").isNull()) {
                dsBranch.setLong("custdeft_id", branch.get("custdeft_id").longValue());
            }
            dsBranch.setBoolean("active", branch.get("active").booleanValue());
            // version is the one branch field that may be missing entirely. The null check covers
            // an absent key before isNull is called on it.
            if (branch.get("version") != null && !branch.get("version").isNull()) {
                dsBranch.setLong("version", branch.get("version").longValue());
            }
            
            DeserializerUtil.setCrtAndUpd(dsBranch, branch);
            setTimestamp(branch.get("updated_at").textValue());
           
        }
        dsList.add(dsBranch);

        ///////////// DATASET CASHPRV  ///////////////////////
        JsonNode cashPrvList = data.get("cashprv");
        CashPrv dbCashPrv = CashPrv.getInstance();
        DataSet dsCashPrv = dbCashPrv.getDataSet();
        // Cashprv, branchprv and whprv rows each link a grp_id to a cash, branch or wh id, with
        // acsval and enabled. All four fields are required, and none of these tables records
        // updated_at.
        for (JsonNode cashPrv : cashPrvList) {
            dsCashPrv.insertRow(false);
            dsCashPrv.setLong("grp_id", cashPrv.get("grp_id").longValue());
            dsCashPrv.setLong("cash_id", cashPrv.get("cash_id").longValue());
            dsCashPrv.setString("acsval", cashPrv.get("acsval").textValue());
            dsCashPrv.setBoolean("enabled", cashPrv.get("enabled").booleanValue());

        }
        dsList.add(dsCashPrv);
        
        //////////// DATASET BRANCHPRV //////////////////
        JsonNode branchprvList = data.get("branchprv");
        BranchPrv dbBranchPrv = BranchPrv.getInstance();
        DataSet dsBranchPrv = dbBranchPrv.getDataSet();
        for (JsonNode branch : branchprvList) {
            dsBranchPrv.insertRow(false);
            dsBranchPrv.setLong("branch_id", branch.get("branch_id").longValue());
            dsBranchPrv.setLong("grp_id", branch.get("grp_id").longValue());
            dsBranchPrv.setString("acsval", branch.get("acsval").textValue());
            dsBranchPrv.setBoolean("enabled", branch.get("enabled").booleanValue());
        }
        dsList.add(dsBranchPrv);
        
        ////////////// DATASET WHPRV //////////////////
        JsonNode whprvList = data.get("whprv");
        WhPrv dbWhPrv = WhPrv.getInstance();
        DataSet dsWhPrv = dbWhPrv.getDataSet();
        for (JsonNode whPrv : whprvList) {
            dsWhPrv.insertRow(false);
            dsWhPrv.setLong("wh_id", whPrv.get("wh_id").longValue());
            dsWhPrv.setLong("grp_id", whPrv.get("grp_id").longValue());
            dsWhPrv.setString("acsval", whPrv.get("acsval").textValue());
            dsWhPrv.setBoolean("enabled", whPrv.get("enabled").booleanValue());
        }
        dsList.add(dsWhPrv);
        
        /////////////// DATASET CASHIER  //////////////////
        JsonNode cashierList = data.get("cashier");
        Pos dbPos = Pos.getInstance();
        DataSet dsPos = dbPos.getDataSet();
        // The cashier list fills the Pos table. cash_id is required, while branch_id, wh_id,
        // cashbranch_id and is_used are optional.
        for (JsonNode cashier : cashierList) {
            dsPos.insertRow(false);
            dsPos.setLong("id", cashier.get("id").longValue());
            dsPos.setBoolean("active", cashier.get("active").booleanValue());
            dsPos.setString("code", cashier.get("code").textValue());
            dsPos.setString("name", cashier.get("name").textValue());
            dsPos.setLong("cash_id", cashier.get("cash_id").longValue());
            if (!cashier.get("branch_id").isNull()) {
                dsPos.setLong("branch_id", cashier.get("branch_id").longValue());
            }
            if (!cashier.get("wh_id").isNull()) {
                dsPos.setLong("wh_id", cashier.get("wh_id").longValue());
            }
            if (!cashier.get("cashbranch_id").isNull()) {
                dsPos.setLong("cashbranch_id", cashier.get("cashbranch_id").longValue());
            }
            if (!cashier.get("is_used").isNull()) {
                dsPos.setBoolean("is_used", cashier.get("is_used").booleanValue());
            }

            if (!cashier.get("version").isNull()) {
                // Here version is narrowed with shortValue, where the other tables store it as
                // long. A version of 40000 would be stored as -25536.
                dsPos.setShort("version", cashier.get("version").shortValue());
            }

            DeserializerUtil.setCrtAndUpd(dsPos, cashier);
            setTimestamp(cashier.get("updated_at").textValue());

        }
        dsList.add(dsPos);

        // The array is sized to the list, so toArray fills it and returns that same array. The
        // first batch, modul through cashier, is handed to saveChanges in one call.
        arrayOfDs = new DataSet[dsList.size()];
        arrayOfDs = dsList.toArray(arrayOfDs);
        DatabaseUtil.saveChanges(arrayOfDs);
        // Acc.doUpdate runs after the first batch is saved and before any payment-method or
        // employee row is added.
        Acc.getInstance().doUpdate();

        // Clearing drops only the list entries, so the next save receives just the data sets added
        // after this point.
        dsList.clear();

        ////////////// DATASET PMTD ///////////////////////
        Pmtd dbPmtd = Pmtd.getInstance();
        DataSet dsPmtd = dbPmtd.getDataSet();
        JsonNode pmtdList = data.get("pmtd");
        for (JsonNode pmtd : pmtdList) {
            dsPmtd.insertRow(false);
            dsPmtd.setLong("id", pmtd.get("id").longValue());
            dsPmtd.setInt("idx", pmtd.get("idx").intValue());
            dsPmtd.setString("code", pmtd.get("code").textValue());
            dsPmtd.setString("name", pmtd.get("name").textValue());
            if (!pmtd.get("cash_id").isNull()) {
                dsPmtd.setLong("cash_id", pmtd.get("cash_id").longValue());
            }
            if (!pmtd.get("mdrexp").isNull()) {
                dsPmtd.setBigDecimal("mdrexp", pmtd.get("mdrexp").decimalValue());
            }
            if (!pmtd.get("mdracc").isNull()) {
                dsPmtd.setLong("mdracc", pmtd.get("mdracc").longValue());
            }
            if (!pmtd.get("surcexp").isNull()) {
                dsPmtd.setBigDecimal("surcexp", pmtd.get("surcexp").decimalValue());
            }
            if (!pmtd.get("surcacc").isNull()) {
                dsPmtd.setLong("surcacc", pmtd.get("surcacc").longValue());
            }
            if (!pmtd.get("branch_id").isNull()) {
                dsPmtd.setLong("branch_id", pmtd.get("branch_id").longValue());
            }
            if (!pmtd.get("settledays").isNull()) {
                dsPmtd.setInt("settledays", pmtd.get("settledays").intValue());
            }
            // mdrchrg may be absent as well as null, so it is checked for a missing key before
            // isNull.
            if (pmtd.get("mdrchrg") != null && !pmtd.get("mdrchrg").isNull()) {
                dsPmtd.setBigDecimal("mdrchrg", pmtd.get("mdrchrg").decimalValue());
            }
            if (!pmtd.get("active").isNull()) {
                dsPmtd.setBoolean("active", pmtd.get("active").booleanValue());
            }
        }
        dsList.add(dsPmtd);
        
         /////////// DATASET PMTDBRH //////////////////////
        PmtdBrh dbPmtdBrh = PmtdBrh.getInstance();
        DataSet dsPmtdBrh = dbPmtdBrh.getDataSet();
        JsonNode pmtdbrhList = data.get("pmtdbrh");
        for (JsonNode pmtdbrh : pmtdbrhList) {
            // Pmtdbrh rows link a pmtd_id to a branch_id, and both links are optional. Neither
            // pmtd nor pmtdbrh records updated_at or calls setTimestamp.
            dsPmtdBrh.insertRow(false);
            dsPmtdBrh.setLong("id", pmtdbrh.get("id").longValue());
            if (!pmtdbrh.get("pmtd_id").isNull()) {
                dsPmtdBrh.setLong("pmtd_id", pmtdbrh.get("pmtd_id").longValue());
            }
            if (!pmtdbrh.get("branch_id").isNull()) {
                dsPmtdBrh.setLong("branch_id", pmtdbrh.get("branch_id").longValue());
            }
        }
        dsList.add(dsPmtdBrh);

        /////////// DATASET EMPLOYEE //////////////////////
        JsonNode empList = data.get("emp");
        Emp dbEmp = Emp.getInstance();
        DataSet dsEmp = dbEmp.getDataSet();
        for (JsonNode emp : empList) {
            dsEmp.insertRow(false);
            dsEmp.setLong("id", emp.get("id").longValue());
            dsEmp.setString("code", emp.get("code").textValue());
            dsEmp.setString("name", emp.get("name").textValue());
            // address, zipcode, phone, mobile and email are read without null checks. A JSON null
            // gives textValue null, which is passed to setString unchanged.
            dsEmp.setString("address", emp.get("address").textValue());
            dsEmp.setString("zipcode", emp.get("zipcode").textValue());
            dsEmp.setString("phone", emp.get("phone").textValue());
            dsEmp.setString("mobile", emp.get("mobile").textValue());
            dsEmp.setString("email", emp.get("email").textValue());
            dsEmp.setBoolean("active", emp.get("active").booleanValue());
            if (!emp.get("version").isNull()) {
                dsEmp.setLong("version", emp.get("version").longValue());
            }
            if (!emp.get("regency_code").isNull()) {
                dsEmp.setString("regency_code", emp.get("regency_code").textValue());
            }

            DeserializerUtil.setCrtAndUpd(dsEmp, emp);
            setTimestamp(emp.get("updated_at").textValue());
            
        }
        dsList.add(dsEmp);

        // The second batch holds pmtd, pmtdbrh and emp, in that order.
        arrayOfDs = new DataSet[dsList.size()];
        arrayOfDs = dsList.toArray(arrayOfDs);
        DatabaseUtil.saveChanges(arrayOfDs);

        dsList.clear();

        arrayOfDs = new DataSet[dsList.size()];
        arrayOfDs = dsList.toArray(arrayOfDs);
        DatabaseUtil.saveChanges(arrayOfDs);

        dsList.clear();
        
        ////////////////   DATASET USER //////////////////////
        JsonNode usrList = data.get("usr");
        Usr dbUser = Usr.getInstance();
        DataSet dsUser = dbUser.getDataSet();
        // Users are built in the third batch, after the batch holding employees has been saved.
        // login, name, passwd, active, ispos and updated_at are required.
        for (JsonNode usr : usrList) {
            dsUser.insertRow(false);
            dsUser.setLong("id", usr.get("id").longValue());
            dsUser.setString("login", usr.get("login").textValue());
            if (!usr.get("emp_id").isNull()) {
                dsUser.setLong("emp_id", usr.get("emp_id").longValue());
            }
            dsUser.setString("name", usr.get("name").textValue());
            dsUser.setString("passwd", usr.get("passwd").textValue());
            dsUser.setBoolean("active", usr.get("active").booleanValue());
            if (!usr.get("auth_key").isNull()) {
                dsUser.setString("auth_key", usr.get("auth_key").textValue());
            }
            // pin may be missing entirely, so the key is checked before isNull.
            if (usr.get("pin") != null && !usr.get("pin").isNull()) {
                dsUser.setString("pin", usr.get("pin").textValue());
            }
            if (!usr.get("lastlogintime").isNull()) {
                // lastlogintime is parsed with BHelp.getTimestampLocalTimeZone, a different helper
                // from the one cmp uses for its dates.
                Timestamp lastlogintime = BHelp.getTimestampLocalTimeZone(usr.get("lastlogintime").textValue());
                dsUser.setTimestamp("lastlogintime", lastlogintime);
            }
            if (!usr.get("lastloginfrom").isNull()) {
                dsUser.setString("lastloginfrom", usr.get("lastloginfrom").textValue());
            }
            dsUser.setBoolean("ispos", usr.get("ispos").booleanValue());
            if (!usr.get("grp_id").isNull()) {
                dsUser.setLong("grp_id", usr.get("grp_id").longValue());
            }
            DeserializerUtil.setCrtAndUpd(dsUser, usr);

            setTimestamp(usr.get("updated_at").textValue());
            
        }
        dsList.add(dsUser);
        
         ////////////////   DATASET USERSET //////////////////////
        JsonNode usrSetList = data.get("usrset");
        UsrSet dbUserSet = UsrSet.getInstance();
        DataSet dsUserSet = dbUserSet.getDataSet();
        // Usrset rows have no updated_at. usr_id and val are optional, and val is stored as a
        // long. settype is required.
        for (JsonNode usrset : usrSetList) {
            dsUserSet.insertRow(false);
            dsUserSet.setLong("id", usrset.get("id").longValue());
            if (!usrset.get("usr_id").isNull()) {
                dsUserSet.setLong("usr_id", usrset.get("usr_id").longValue());
            }
            if (!usrset.get("val").isNull()) {
                dsUserSet.setLong("val", usrset.get("val").longValue());
            }
            dsUserSet.setString("settype", usrset.get("settype").textValue());
        }
        dsList.add(dsUserSet);
        
        // The third batch holds usr and usrset. The list is not cleared afterwards, but it is
        // local, so nothing is carried into the next call.
        arrayOfDs = new DataSet[dsList.size()];
        arrayOfDs = dsList.toArray(arrayOfDs);
        DatabaseUtil.saveChanges(arrayOfDs);

        // Only status is set on the result. The table data stays in the data sets, and the
        // timestamp is read through getTimestamp.
        return result;
    }

    /**
     * Public and static, so code outside deserialize can fold more values into the same shared
     * field. The folding itself belongs to BHelp.setTimeStamp, which receives the new string and
     * the current value; that value is null on the first call after a reset.
     */
    public static void setTimestamp(String tmpstmp) {
        timestamp = BHelp.setTimeStamp(tmpstmp, timestamp);
    }

    /**
     * Returns whatever the last setTimestamp call left. This is null after a reset when no block
     * has called setTimestamp, so it is meaningful only once deserialize has run.
     */
    public static Timestamp getTimestamp() {
        return timestamp;
    }
}
