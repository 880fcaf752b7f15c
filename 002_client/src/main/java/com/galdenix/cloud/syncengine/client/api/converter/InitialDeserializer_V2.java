/*
 * Turns the initial-sync JSON reply into rows of local business datasets and writes them to the
 * database in three saves. deserialize walks the "data" object one section at a time in a fixed
 * order. Each section fills one DataSet, and the object that owns that dataset is passed to its
 * class's setSingleton. Lookup lambdas over datasets that are already filled let later sections
 * turn server ids into stored codes. Reg, currency, company, group, price level, brand, model,
 * item group, branch and branch meta rows are saved together first, then employees, then users,
 * because user rows look up employees. While reading, setTimestamp keeps the newest updated_at in
 * static state, which getTimestamp returns once deserialize has finished.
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
import com.galdenix.bee.bl.Item;
import com.galdenix.bee.bl.Model;
import com.galdenix.bee.bl.PrcLvl;
import com.galdenix.bee.bl.Reg;
import com.galdenix.bee.bl.Usr;
import com.galdenix.bee.bl.function.DataSetFinder;
import com.galdenix.cloud.syncengine.client.model.InitialResult_V2;
import com.galdenix.lib.data.BDM;
import com.borland.dx.dataset.DataSet;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.openide.util.Exceptions;

/**
 * Apart from the plain-date formatter, this class keeps no per-instance state. The
 * newest-timestamp fields are static, so every instance and every call shares them.
 */
public class InitialDeserializer_V2 extends JsonDeserializer<InitialResult_V2>{

    /**
     * Parses plain dates for the company startdate and vatregdate columns. If a value fails to
     * parse, the stack trace is printed and that column is left unset.
     */
    private final DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Parses updated_at values, which carry a date and a time. Only setTimestamp uses it.
     */
    private final static SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Holds the value most recently parsed by setTimestamp. If a parse fails, it keeps the earlier
     * value.
     */
    private static Date parsedTimeStamp ;
    /**
     * The newest updated_at seen in the current reply. It is null until the first valid value
     * arrives, and deserialize clears it at the start of each call.
     */
    private static java.sql.Timestamp timestamp;
    
    @Override
    public InitialResult_V2 deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {
        // Reads the whole reply into a tree in memory before any row is built.
        JsonNode rootNode = jp.getCodec().readTree(jp);
        final InitialResult_V2 ret = new InitialResult_V2();
        // "status" must be a JSON boolean, or the cast throws. If the key is missing, get returns
        // null and booleanValue throws NullPointerException.
        ret.status = ((BooleanNode)rootNode.get("status")).booleanValue();
        // Every section read below must be present under "data". A missing key gives null, and
        // looping over null throws NullPointerException.
        JsonNode dataNode = rootNode.get("data");

       
        // Collects the datasets for the next saveChanges batch. It is cleared after the first two
        // saves.
        final ArrayList<DataSet> dsList = new ArrayList<>();
        // Resets the running maximum so getTimestamp reflects only this reply.
        timestamp = null;

        final JsonNode regList = dataNode.get("reg");
        final Reg dbReg = new Reg();
        final DataSet dsReg = dbReg.getDataSet();
        for (JsonNode regNode: regList) {
            // Adds a new row that becomes current, so the set calls that follow fill that row.
            dsReg.insertRow(false);
            dsReg.setString("modulid", regNode.get("modul_code").textValue());
            dsReg.setString("regid", regNode.get("code").textValue());
            dsReg.setString("regdesc", regNode.get("name").textValue());
            dsReg.setString("regval",regNode.get("value").textValue());
            dsReg.setBoolean("isvisible",regNode.get("isvisible").booleanValue());
            setTimestamp(regNode.get("updated_at").textValue());
        }
            // The Reg holder is registered before its rows are saved. The save happens later, in
            // the first batch.
            Reg.setSingleton(dbReg);
            dsList.add(dsReg);

        
        
        // The employee dataset is created and registered now, but it stays empty until after the
        // first save. empFinder searches it when user rows are built.
        final Emp dbEmp = new Emp();
        final DataSet dsEmp = dbEmp.getDataSet();
            Emp.setSingleton(dbEmp);
        
       
        final Usr dbUser = new Usr();
        final DataSet dsUser = dbUser.getDataSet();

        // Returns the equivColumnName value of the first dsEmp row whose column equals
        // searchValue, or null when no row matches. A one-column search row drives lookup with
        // Locate.FIRST, and the saved row position is restored on both paths. The crc, bpgrp,
        // prcLvl, itGrp1, brand and item finders below follow the same pattern over their own
        // datasets.
        final DataSetFinder empFinder = (column, searchValue, equivColumnName) -> {
            com.borland.dx.dataset.DataRow searchRow = new com.borland.dx.dataset.DataRow(dsEmp, column);
            com.borland.dx.dataset.DataRow foundRow = new com.borland.dx.dataset.DataRow(dsEmp);
            int oldBookmark = dsEmp.getRow();
            searchRow.setVariant(column, searchValue);
            if (dsEmp.lookup(searchRow, foundRow, com.borland.dx.dataset.Locate.FIRST)) {
                dsEmp.goToRow(oldBookmark);
                return (String) foundRow.getString(equivColumnName);
                
            } else {
                dsEmp.goToRow(oldBookmark);
                return null;
            }
        };
        Usr.setSingleton(dbUser);
        
        // Both instances are fetched after the setSingleton calls above. emp is later given
        // empFinder to resolve user emp_id values.
        final Emp emp = Emp.getInstance();
        final Usr usr = Usr.getInstance();
        final JsonNode crcList = dataNode.get("crc");
        final Crc dbCrc = new Crc();
        final DataSet dsCrc = dbCrc.getDataSet();
        for (JsonNode crcNode: crcList) {
            dsCrc.insertRow(false);
            dsCrc.setLong("id", crcNode.get("id").longValue());
            dsCrc.setString("crcid", crcNode.get("code").textValue());
            dsCrc.setString("crcname", crcNode.get("name").textValue());
            dsCrc.setString("crcsymbol", crcNode.get("symbol").textValue());
            dsCrc.setString("crcsymbol", crcNode.get("symbol").textValue());
            // excrate and fisrate must arrive as JSON strings. For a numeric node, textValue
            // returns null and the BigDecimal constructor throws.
            dsCrc.setBigDecimal("excrate", new BigDecimal(crcNode.get("excrate").textValue()));
            dsCrc.setBigDecimal("fisrate", new BigDecimal(crcNode.get("fisrate").textValue()));
            dsCrc.setString("ratetype", crcNode.get("ratetype").textValue());
            dsCrc.setBoolean("isdefault", crcNode.get("isdefault").booleanValue());
            dsCrc.setBoolean("active", crcNode.get("active").booleanValue());
                setTimestamp(crcNode.get("updated_at").textValue());
        }
        Crc.setSingleton(dbCrc);        
        dsList.add(dsCrc);
        
        final JsonNode cmpList = dataNode.get("cmp");
        final Cmp dbCmp = new Cmp();
        final DataSet dsCmp = dbCmp.getDataSet();
        // Searches only the currency rows filled above. The company loop uses it, so the crc
        // section must be read before the cmp section.
        final DataSetFinder crcFinder = (column, searchValue, equivColumnName) -> {
            com.borland.dx.dataset.DataRow searchRow = new com.borland.dx.dataset.DataRow(dsCrc, column);
            com.borland.dx.dataset.DataRow foundRow = new com.borland.dx.dataset.DataRow(dsCrc);
            int oldBookmark = dsCrc.getRow();
            searchRow.setVariant(column, searchValue);
            if (dsCrc.lookup(searchRow, foundRow, com.borland.dx.dataset.Locate.FIRST)) {
                dsCrc.goToRow(oldBookmark);
                return (String) foundRow.getString(equivColumnName);
                
            } else {
                dsCrc.goToRow(oldBookmark);
                return null;
            }
        };
        
        final Crc crc = Crc.getInstance();
        for (JsonNode cmpNode: cmpList) {
            dsCmp.insertRow(false);
            dsCmp.setString("cityid", cmpNode.get("city_code").textValue());
            // Passes the server crc_id and crcFinder to Crc.getCrcId, and stores the result as the
            // company's crcid.
            dsCmp.setString("crcid", crc.getCrcId(cmpNode.get("crc_id").longValue(), crcFinder));
            dsCmp.setString("cmpname", cmpNode.get("name").textValue());
            // Optional fields that are JSON null are skipped, which leaves their columns unset.
            // The key itself must still be present, because get returns null for a missing key and
            // isNull would then throw.
            if(!cmpNode.get("address").isNull())
            dsCmp.setString("cmpaddr", cmpNode.get("address").textValue());
            if(!cmpNode.get("phone").isNull())
            dsCmp.setString("phone", cmpNode.get("phone").textValue());
            if(!cmpNode.get("fax").isNull())
            dsCmp.setString("fax", cmpNode.get("fax").textValue()); 
            if(!cmpNode.get("zipcode").isNull())
            dsCmp.setString("zipcode", cmpNode.get("zipcode").textValue()); 
            // A startdate that fails to parse is printed and left unset, and the row is kept
            // anyway. Company rows never call setTimestamp, so their updated_at does not count
            // toward the maximum.
            try {
                dsCmp.setDate("startdate", new java.sql.Date(formatter.parse(cmpNode.get("startdate").textValue()).getTime()));
            } catch (ParseException ex) {
                Exceptions.printStackTrace(ex);
            }
            if(!cmpNode.get("fiscalyear").isNull())
            dsCmp.setShort("fiscalyear", cmpNode.get("fiscalyear").shortValue());
            
            if(!cmpNode.get("ownername").isNull())
            dsCmp.setString("ownername", cmpNode.get("ownername").textValue());
            if(!cmpNode.get("ownertaxregno").isNull())
            dsCmp.setString("ownertaxregno", cmpNode.get("ownertaxregno").textValue());
            if(!cmpNode.get("formserno").isNull())
            dsCmp.setString("formserno", cmpNode.get("formserno").textValue());
            if(!cmpNode.get("taxregno").isNull())
            dsCmp.setString("taxregno", cmpNode.get("taxregno").textValue());
            if(!cmpNode.get("vatregno").isNull())
            dsCmp.setString("vatregno", cmpNode.get("vatregno").textValue());
            // vatregdate is optional. When present, it is parsed the same way as startdate, with
            // the same print-and-skip handling on failure.
            if(!cmpNode.get("vatregdate").isNull()){
                try {
                    dsCmp.setDate("vatregdate", new java.sql.Date(formatter.parse(cmpNode.get("vatregdate").textValue()).getTime()));
                } catch (ParseException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
        dsList.add(dsCmp);
        Cmp.setSingleton(dbCmp);
       
        final JsonNode bpGrp1List = dataNode.get("bpgrp1");
        final BPGrp dbBPGrp = new BPGrp();
        final DataSet dsBPGrp = dbBPGrp.getDataSet();
        final DataSetFinder bpgrpFinder = (column, searchValue, equivColumnName) -> {
            com.borland.dx.dataset.DataRow searchRow = new com.borland.dx.dataset.DataRow(dsBPGrp, column);
            com.borland.dx.dataset.DataRow foundRow = new com.borland.dx.dataset.DataRow(dsBPGrp);
            int oldBookmark = dsBPGrp.getRow();
            searchRow.setVariant(column, searchValue);
            if (dsBPGrp.lookup(searchRow, foundRow, com.borland.dx.dataset.Locate.FIRST)) {
                dsBPGrp.goToRow(oldBookmark);
                return (String) foundRow.getString(equivColumnName);
                
            } else {
                dsBPGrp.goToRow(oldBookmark);
                return null;
            }
        };
        // Each group row stores the server id next to its code, name and level, and feeds
        // updated_at into the running maximum.
        for (JsonNode bpgrp1Node: bpGrp1List) {
            dsBPGrp.insertRow(false);
            dsBPGrp.setLong("id", bpgrp1Node.get("id").longValue());
            dsBPGrp.setString("bpgrpid", bpgrp1Node.get("code").textValue());
            dsBPGrp.setString("bpgrpdesc", bpgrp1Node.get("name").textValue());
            dsBPGrp.setShort("bpgrplvl", bpgrp1Node.get("level").shortValue());
                setTimestamp(bpgrp1Node.get("updated_at").textValue());
        }
        BPGrp.setSingleton(dbBPGrp);
        dsList.add(dsBPGrp);
        
        
        final JsonNode prcLevelList = dataNode.get("pricelevel");
        final PrcLvl dbPrcLvl = new PrcLvl();
        final DataSet dsPrcLvl = dbPrcLvl.getDataSet();
        // Price level rows keep id, code and name, and update the running maximum.
        for (JsonNode prcLevelNode: prcLevelList) {
            dsPrcLvl.insertRow(false);
            dsPrcLvl.setLong("id", prcLevelNode.get("id").longValue());
            dsPrcLvl.setString("prclvlid", prcLevelNode.get("code").textValue());
            dsPrcLvl.setString("prclvldesc", prcLevelNode.get("name").textValue());
                setTimestamp(prcLevelNode.get("updated_at").textValue());
        }
        PrcLvl.setSingleton(dbPrcLvl);
        dsList.add(dsPrcLvl);

        
          
         // The BPDefault dataset is created here, and its holder is registered further down.
         final BPDefault dbBp = new BPDefault();
         final DataSet dsBPDefault = dbBp.getDataSet();
         
            final DataSetFinder prcLvlFinder = (column, searchValue, equivColumnName) -> {
            com.borland.dx.dataset.DataRow searchRow = new com.borland.dx.dataset.DataRow(dsPrcLvl, column);
            com.borland.dx.dataset.DataRow foundRow = new com.borland.dx.dataset.DataRow(dsPrcLvl);
            int oldBookmark = dsPrcLvl.getRow();
            searchRow.setVariant(column, searchValue);
            if (dsPrcLvl.lookup(searchRow, foundRow, com.borland.dx.dataset.Locate.FIRST)) {
                dsPrcLvl.goToRow(oldBookmark);
                return (String) foundRow.getString(equivColumnName);
                
            } else {
                dsPrcLvl.goToRow(oldBookmark);
                return null;
            }
        };
        final PrcLvl prcLvl= PrcLvl.getInstance();
        BPDefault.setSingleton(dbBp);

        
        final BPDefault bipede = BPDefault.getInstance();
        
        final JsonNode brandList = dataNode.get("brand");
        final Brand dbBrand = new Brand();
        final DataSet dsBrand = dbBrand.getDataSet();
        // Brand rows keep id, active flag, code and name, and update the running maximum.
        for(JsonNode brandNode : brandList){
            dsBrand.insertRow(false);
            dsBrand.setLong("id", brandNode.get("id").longValue());
            dsBrand.setBoolean("active", brandNode.get("active").booleanValue());
            dsBrand.setString("brandid", brandNode.get("code").textValue());
            dsBrand.setString("brandname", brandNode.get("name").textValue());
                setTimestamp(brandNode.get("updated_at").textValue());
        }
        Brand.setSingleton(dbBrand);
        dsList.add(dsBrand);
        
        final JsonNode modelList = dataNode.get("model");
        final Model dbModel = new Model();
        final DataSet dsModel = dbModel.getDataSet();
        // Model rows store only code and name. No id column is set for them.
        for(JsonNode modelNode : modelList){
            dsModel.insertRow(false);
            dsModel.setString("modelid", modelNode.get("code").textValue());
            dsModel.setString("modelname", modelNode.get("name").textValue());
                setTimestamp(modelNode.get("updated_at").textValue());
        }
        Model.setSingleton(dbModel);
        dsList.add(dsModel);
        
        final JsonNode itGrp1List = dataNode.get("itemgroup1");
        final ItGrp dbItGrp = new ItGrp();
        final DataSet dsItGrp = dbItGrp.getDataSet();
        // Searches dsItGrp, so it only sees item group rows already inserted by the loop below. A
        // parent that appears after its child in the JSON array is not there to be found.
        final DataSetFinder itGrp1Finder = (column, searchValue, equivColumnName) -> {
            com.borland.dx.dataset.DataRow searchRow = new com.borland.dx.dataset.DataRow(dsItGrp, column);
            com.borland.dx.dataset.DataRow foundRow = new com.borland.dx.dataset.DataRow(dsItGrp);
            int oldBookmark = dsItGrp.getRow();
            searchRow.setVariant(column, searchValue);
            if (dsItGrp.lookup(searchRow, foundRow, com.borland.dx.dataset.Locate.FIRST)) {
                dsItGrp.goToRow(oldBookmark);
                return (String) foundRow.getString(equivColumnName);
                
            } else {
                dsItGrp.goToRow(oldBookmark);
                return null;
            }
        };
        // This instance is taken before ItGrp.setSingleton(dbItGrp) runs. The parent lookup in the
        // loop and the doUpdate call after it both go through this instance.
        final ItGrp itgrp = ItGrp.getInstance();
        for (JsonNode itGrp1Node: itGrp1List) {
            dsItGrp.insertRow(false);
            dsItGrp.setLong("id", itGrp1Node.get("id").longValue());
            dsItGrp.setString("itgrpid", itGrp1Node.get("code").textValue());
            dsItGrp.setString("itgrpname", itGrp1Node.get("name").textValue());
            dsItGrp.setString("itemtype_code", itGrp1Node.get("itemtype_code").textValue());
            dsItGrp.setBoolean("active", itGrp1Node.get("active").booleanValue()); 
            // A JSON null up_id leaves upitgrpid unset. Otherwise the parent's server id and
            // itGrp1Finder go to getItGrpId.
            if(!itGrp1Node.get("up_id").isNull())
            dsItGrp.setString("upitgrpid",itgrp.getItGrpId(itGrp1Node.get("up_id").longValue(), itGrp1Finder));
            dsItGrp.setShort("itgrplvl", itGrp1Node.get("level").shortValue());
                setTimestamp(itGrp1Node.get("updated_at").textValue());
        }
        // doUpdate runs on the instance fetched before the loop, and only after every item group
        // row has been inserted.
        itgrp.doUpdate();
        ItGrp.setSingleton(dbItGrp);
        dsList.add(dsItGrp);
        
       // Records the shortened branch codes already used in this reply, so a repeat can be
       // detected.
       ArrayList<String> listbranchid = new ArrayList<>();
        final JsonNode branchList = dataNode.get("branch");
        final Branch dbBranch = new Branch();
        final DataSet dsBranch = dbBranch.getDataSet();
        for (JsonNode branchNode: branchList) {
            dsBranch.insertRow(false);
            dsBranch.setLong("id", branchNode.get("id").longValue());           
            String branchid = branchNode.get("code").textValue();
            // longer branch codes are shortened to their last 3 characters, which must stay unique
            if(branchid.length() > 3 ){
                // Keeps the last three characters. For example, "BR-017" becomes "017", and a
                // later "XY-017" also gives "017". That second case hits the throw below.
                String InputBranch = branchid.substring(branchid.length() - 3, branchid.length());                
                // A repeat throws IllegalStateException. This happens before the first
                // saveChanges, so nothing from this reply is saved, although the holders
                // registered so far have already been set.
                if(!listbranchid.isEmpty() && listbranchid.contains(InputBranch)){
                   
                    throw new IllegalStateException("3 digit terakhir kode cabang ada yang sama.\nSilahkan edit kode cabang pada aplikasi backend app.backend-one.example / app.backend-two.example\n");                   
                }else{
                    dsBranch.setString("branchid", InputBranch);
                    listbranchid.add(InputBranch);
                }
            }
            else 
                dsBranch.setString("branchid", branchid);
            // Codes of three characters or fewer are stored unchanged and are not added to
            // listbranchid.
            dsBranch.setString("branchname", branchNode.get("name").textValue());
                setTimestamp(branchNode.get("updated_at").textValue());
        }
        Branch.setSingleton(dbBranch);
        dsList.add(dsBranch);
        
        
        final JsonNode branchmetaList = dataNode.get("branch_meta");
        final Branch_meta dbBranch_meta = new Branch_meta();
        final DataSet dsBranch_meta = dbBranch_meta.getDataSet();
        // Branch meta rows use the branch's id as their id, and do not touch the running
        // timestamp.
        for (JsonNode branchmetaNode: branchmetaList) {
            dsBranch_meta.insertRow(false);
             dsBranch_meta.setLong("id", branchmetaNode.get("branch_id").longValue());
            dsBranch_meta.setString("code", branchmetaNode.get("code").textValue());
            dsBranch_meta.setString("val", branchmetaNode.get("value").textValue());
            // id_string holds the same branch_id in decimal text. For example, 42 is stored as
            // "42".
            dsBranch_meta.setString("id_string", String.valueOf(branchmetaNode.get("branch_id").longValue()));
        }
            Branch_meta.setSingleton(dbBranch_meta);
            dsList.add(dsBranch_meta);

       
       DataSetFinder brandFinder = (column, searchValue, equivColumnName) -> {
            com.borland.dx.dataset.DataRow searchRow = new com.borland.dx.dataset.DataRow(dsBrand, column);
            com.borland.dx.dataset.DataRow foundRow = new com.borland.dx.dataset.DataRow(dsBrand);
            int oldBookmark = dsBrand.getRow();
            searchRow.setVariant(column, searchValue);
            if (dsBrand.lookup(searchRow, foundRow, com.borland.dx.dataset.Locate.FIRST)) {
                dsBrand.goToRow(oldBookmark);
                return (String) foundRow.getString(equivColumnName);
                
            } else {
                dsBrand.goToRow(oldBookmark);
                return null;
            }
        };
        Map<String,String> itGrpRepo = new HashMap<>();
        final Brand brand = Brand.getInstance();
        
        // The first save covers every dataset collected so far, from reg through branch_meta, in a
        // single saveChanges call.
        DataSet[] arrayOfDs = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);
        BDM.getDefault().getDatabase().saveChanges(arrayOfDs, true);
        dsList.clear();
        
        final JsonNode empList = dataNode.get("emp");
        // Employee rows go into the dataset registered earlier. Every field is read without an
        // isNull guard, so a JSON null gives a null textValue.
        for (JsonNode empNode: empList) {
            dsEmp.insertRow(false);
            dsEmp.setLong("id", empNode.get("id").longValue());
            dsEmp.setString("empid", empNode.get("code").textValue());
            dsEmp.setString("empname", empNode.get("name").textValue());
            dsEmp.setString("addr", empNode.get("address").textValue());
            dsEmp.setString("zipcode", empNode.get("zipcode").textValue());
            dsEmp.setString("phone", empNode.get("phone").textValue());
            dsEmp.setString("mobile", empNode.get("mobile").textValue());
            dsEmp.setString("email", empNode.get("email").textValue());
            dsEmp.setBoolean("active", empNode.get("active").booleanValue());
            setTimestamp(empNode.get("updated_at").textValue());
        }
        // The second batch holds only the employee dataset. It is saved before users are read, so
        // the employee rows are in place when empFinder runs for user rows.
        dsList.add(dsEmp);
        
        final Item dbItem = new Item();
        final DataSet dsItem = dbItem.getDataSet();
        final DataSetFinder itemFinder = (column, searchValue, equivColumnName) -> {
            com.borland.dx.dataset.DataRow searchRow = new com.borland.dx.dataset.DataRow(dsItem, column);
            com.borland.dx.dataset.DataRow foundRow = new com.borland.dx.dataset.DataRow(dsItem);
            int oldBookmark = dsItem.getRow();
            searchRow.setVariant(column, searchValue);
            if (dsItem.lookup(searchRow, foundRow, com.borland.dx.dataset.Locate.FIRST)) {
                dsItem.goToRow(oldBookmark);
                return (String) foundRow.getString(equivColumnName);
                
            } else {
                dsItem.goToRow(oldBookmark);
                return null;
            }
        };
       arrayOfDs = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);
        BDM.getDefault().getDatabase().saveChanges(arrayOfDs, true);
        dsList.clear();
        
        final JsonNode usrList = dataNode.get("usr");
        for (JsonNode userNode: usrList) {
            dsUser.insertRow(false);
            dsUser.setString("usrid", userNode.get("login").textValue());
            if(!userNode.get("emp_id").isNull())
            dsUser.setString("empid", emp.getEmpId(userNode.get("emp_id").longValue(), empFinder));
            dsUser.setString("usrname", userNode.get("name").textValue());
            dsUser.setString("passwd", userNode.get("passwd").textValue());
            // The server sends an active flag, while the local column stores the opposite,
            // "disabled".
            dsUser.setBoolean("disabled", !userNode.get("active").booleanValue());
            dsUser.setLong("id", userNode.get("id").longValue());
            // auth_key may be JSON null but must be present. pin, below, may also be missing
            // altogether.
            if(!userNode.get("auth_key").isNull()){
                dsUser.setString("auth_key", userNode.get("auth_key").textValue());
            }
            if(userNode.get("pin")!= null && !userNode.get("pin").isNull()){
                dsUser.setString("pin", userNode.get("pin").textValue());
            }
                
                setTimestamp(userNode.get("updated_at").textValue());
        }
        dsList.add(dsUser);
        // The third save writes only the user dataset.
        arrayOfDs = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);
        BDM.getDefault().getDatabase().saveChanges(arrayOfDs, true);
        
        // ret carries only the status flag. The data itself is in the saved datasets and the
        // registered holders.
        return ret;
        
    }
    // keeps the latest updated_at seen so far; an empty value resets it
    public static void setTimestamp(String tmpstmp) {
        // A value that fails to parse is printed and leaves the maximum unchanged. An empty value,
        // by contrast, discards the maximum gathered from earlier rows.
        if(tmpstmp != null && tmpstmp.length() > 0 ){

            try {
                parsedTimeStamp =FORMATTER.parse(tmpstmp);
                // The first valid value creates the Timestamp object. Later, newer values update
                // that same object in place.
                if ( timestamp == null) {
                    timestamp = new java.sql.Timestamp(parsedTimeStamp.getTime());
                } else if (timestamp.before(parsedTimeStamp)){
                    // The maximum only moves forward. A value equal to or earlier than the current
                    // maximum changes nothing.
                    timestamp.setTime(parsedTimeStamp.getTime());
                }

            }catch (ParseException ex) {
                Exceptions.printStackTrace(ex);
                
            }
        }else{
            timestamp = null;
        }
            

    }
    
    /**
     * Returns the live object, not a copy, so a later setTimestamp call can still move a value
     * that was returned earlier. It is null before the first valid value of a reply, or after an
     * empty updated_at has reset it.
     */
    public static Timestamp getTimestamp() {
        return timestamp ;
        
    }
    
}
