/*
 * Turns a page of promotion records from a sync response into inserts or updates on the local
 * Promo dataset, rebuilds each promotion's detail rows in PromoD, and saves both together. Static
 * state links the pages of one run: setInitialDownload and then init must come before the first
 * page, so that on an initial download the ids and codes already stored are preloaded into maps
 * that replace per-row dataset lookups. reset clears that state afterwards. Incoming codes may
 * first be written with a "-TMP" suffix and then restored by setCode, either before the only save
 * or in a second save. Callers read back the page total and the update stamp through the static
 * getters.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.bee.bl.abstraction.Locatable;
import com.galdenix.bee.bl.promo.Promo;
import com.galdenix.bee.bl.promo.PromoD;
import com.galdenix.beepos.bl.util.DatabaseUtil;
import com.galdenix.cloud.syncengine.client.model.PromoResult;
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
import java.util.Map;

public class PromoDeserializer extends JsonDeserializer<PromoResult> {
    
    /**
     * Update stamp folded in by setTimestamp for every record of every page; it is static, so it
     * outlives a single deserialize call and is not cleared by reset.
     */
    private static Timestamp timestamp = null;
    /**
     * Page total from the last response that carried total_page; a response without it keeps the
     * earlier value.
     */
    private static int pagecount = 0;
    private static boolean isInitialDownload = false;
    /**
     * True only between an init during an initial download and reset; it switches lookups to
     * mapKey and mapCode and limits the -TMP suffix to clashing or changed codes.
     */
    private static boolean useMap = false;
    /**
     * Ids known to be stored locally, seeded by init and extended as rows are inserted; a miss
     * lets an insert skip the dataset locate.
     */
    private static Map<Long,Boolean> mapKey= new HashMap<>();
    /**
     * Codes already stored or received on earlier pages; an inserted row whose code is already
     * here gets the -TMP suffix.
     */
    private static Map<String,Boolean> mapCode= new HashMap<>();
    /**
     * Ids on the current page that were given a -TMP code, so that with useMap setCode rewrites
     * only these; it is emptied at the start and end of each deserialize.
     */
    private static Map<Long,Boolean> mapKey_CodeConcatTmp = new HashMap<>();
    
    /**
     * Must run after setInitialDownload, because it reads isInitialDownload to decide useMap. When
     * useMap is on, it loads the whole Promo table and walks every row to seed mapKey with ids and
     * mapCode with codes; otherwise the maps are only cleared.
     */
    public static void init() throws Exception{
        useMap = false;
        if(isInitialDownload){
            useMap = true;
        }
        mapKey.clear();
        mapCode.clear();
        if(useMap){
            Promo db = Promo.getInstance();
            db.Load();
            DataSet ds = db.getDataSet();
            int count = ds.getRowCount();
            for(int i = 0 ; i< count;i++){
                ds.goToRow(i);                
                Long id = ds.getLong("id");
                String code = ds.getString("code");
                mapKey.put(id, true);
                mapCode.put(code, true);
            }
        }
    }
    /**
     * Ends a run, so later syncs go back to locating each row in the dataset.
     */
    public static void reset(){
        isInitialDownload = false;
        useMap = false;
        mapKey.clear();
        mapCode.clear();
    }
    public static void setInitialDownload(boolean isInitialDownload) {
        PromoDeserializer.isInitialDownload = isInitialDownload;
    }
        
    public static int getPageCount(){
        return pagecount;
    }

    /**
     * Reads the whole response as a tree, then for each record decides insert or update, copies
     * the fields, rebuilds the detail rows and records the update stamp. After the loop it settles
     * the codes and saves Promo and PromoD in one call. The status node must be a JSON boolean,
     * since it is cast to BooleanNode.
     */
    @Override
    public PromoResult deserialize(JsonParser parser, DeserializationContext dc)
			throws IOException, JsonProcessingException {
        
        JsonNode node = parser.getCodec().readTree(parser);
        PromoResult result = new PromoResult();
        result.status = ((BooleanNode)node.get("status")).booleanValue();
        JsonNode data = node.get("data");
        if(node.get("total_page")!=null){
            pagecount  = (int) node.get("total_page").longValue();
        }
        ArrayList<DataSet> dsList = new ArrayList<>();
        Promo dbPromo = Promo.getInstance();
        DataSet dsPromo = dbPromo.getDataSet();
        PromoD dbPromoD = PromoD.getInstance();
        DataSet dsPromoD = dbPromoD.getDataSet();
        DataRow lookuprow = new DataRow(dsPromoD, "promo_id");
        
        // Set when an existing row holds a different code than the one received; it makes the real
        // codes go out in a second save, after a first save with suffixed codes.
        boolean isChangeCode = false;
        
        mapKey_CodeConcatTmp.clear();
        for (JsonNode promo : data) {
            Long id = promo.get("id").longValue();
            String code = promo.get("code").textValue();
            boolean isInsert = false;
            boolean isCheckKeyOnDataSet = true;
            // Starts true, so without the maps every record is looked up in the dataset and every
            // code is first written with the -TMP suffix; with the maps both are narrowed below.
            boolean isCodeConcatTmp = true;
            if(useMap){
                isCodeConcatTmp = false;
                // An id absent from mapKey is not stored locally, so the dataset locate is skipped
                // and the record is inserted directly.
                if(!mapKey.containsKey(id)){
                    isCheckKeyOnDataSet = false;
                }
            }
            // A successful locate leaves the found row current and the setters below update it;
            // otherwise a new row is inserted and becomes current.
            if(!isCheckKeyOnDataSet || !dbPromo.locateByLongColumn("id",promo.get("id").longValue())) {
                isInsert = true;
                dsPromo.insertRow(false);                
                dsPromo.setLong("id", promo.get("id").longValue());
                if(useMap){
                    mapKey.put(id, true);
                    // A new row reusing a code that is already taken is suffixed; for example,
                    // code PROMO1 is written as PROMO1-TMP until setCode runs.
                    if(mapCode.containsKey(code)){
                        isCodeConcatTmp = true;
                    }
                }
            }            
            // Null codes are skipped, and a difference only in letter case does not count as a
            // change.
            if(!dsPromo.isNull("code") && !dsPromo.getString("code").equalsIgnoreCase(promo.get("code").textValue())){
                isChangeCode = true;
                if(useMap){
                    isCodeConcatTmp = true;
                }
            }
            // Ids recorded here get their real code back in setCode when useMap is on.
            if(isCodeConcatTmp){
                dsPromo.setString("code",code.concat("-TMP"));
                if(useMap){
                    mapKey_CodeConcatTmp.put(id, true);
                }
            }else{
                dsPromo.setString("code",code);
            }
            dsPromo.setString("type",promo.get("type").textValue());
            if(!promo.get("rabat_id").isNull()){
                dsPromo.setLong("rabat_id",promo.get("rabat_id").longValue());
            }else{
                dsPromo.setAssignedNull("rabat_id");
            }
            dsPromo.setString("name", promo.get("name").textValue());
            dsPromo.setBoolean("isactive", promo.get("isactive").booleanValue());
            dsPromo.setBoolean("isbranch", promo.get("isbranch").booleanValue());
            dsPromo.setBoolean("isperiode", promo.get("isperiode").booleanValue());

            if(!promo.get("startdate").isNull()){
                dsPromo.setDate("startdate", BHelp.getDateWithoutTimeZone(promo.get("startdate").textValue()));
                dsPromo.setDate("enddate", BHelp.getDateWithoutTimeZone(promo.get("enddate").textValue()));
            }else{
                dsPromo.setDate("startdate",null);
                dsPromo.setDate("enddate",null);
            }

            dsPromo.setBoolean("istime", promo.get("istime").booleanValue());

            if(!promo.get("starttime").isNull()){
                dsPromo.setTime("starttime", BHelp.getTimeWithoutTimeZone(promo.get("starttime").textValue()));
                dsPromo.setTime("endtime", BHelp.getTimeWithoutTimeZone(promo.get("endtime").textValue()));
            }else{
                dsPromo.setTime("starttime",null);
                dsPromo.setTime("endtime",null);
            }
            dsPromo.setBoolean("isdow", promo.get("isdow").booleanValue());
            dsPromo.setBoolean("isbpgrp1", promo.get("isbpgrp1").booleanValue());
            dsPromo.setString("reqrtype", promo.get("reqrtype").textValue());
            dsPromo.setString("offertype", promo.get("offertype").textValue());
            dsPromo.setBoolean("isminamt", promo.get("isminamt").booleanValue());
            // In these fields a missing amount or quantity falls back to zero, while a missing id
            // or limit is stored as an assigned null.
            if(!promo.get("minamt").isNull()){
                dsPromo.setBigDecimal("minamt", promo.get("minamt").decimalValue());
            }else{
                dsPromo.setBigDecimal("minamt", BigDecimal.ZERO);
            }
            dsPromo.setBoolean("isseatlimit", promo.get("isseatlimit").booleanValue());
            if(!promo.get("seatlimit").isNull()){
                dsPromo.setInt("seatlimit", promo.get("seatlimit").intValue());
            }else{
                dsPromo.setAssignedNull("seatlimit");
            }
            dsPromo.setString("seatlimit_type", promo.get("seatlimit_type").textValue());
            dsPromo.setBoolean("istargetitem", promo.get("istargetitem").booleanValue());
            dsPromo.setBoolean("istargetitgrp1", promo.get("istargetitgrp1").booleanValue());
            dsPromo.setBoolean("istargetbrand", promo.get("istargetbrand").booleanValue());
            dsPromo.setBoolean("istargetvendor", promo.get("istargetvendor").booleanValue());
            if(!promo.get("vendor_id").isNull()){
                dsPromo.setLong("vendor_id", promo.get("vendor_id").longValue());
            }else{
                dsPromo.setAssignedNull("vendor_id");
            }
            dsPromo.setBoolean("ispersonallimit", promo.get("ispersonallimit").booleanValue());
            if(!promo.get("personallimit").isNull()){
                dsPromo.setInt("personallimit", promo.get("personallimit").intValue());
            }else{
                dsPromo.setAssignedNull("personallimit");
            }
            dsPromo.setString("personallimit_type", promo.get("personallimit_type").textValue());
            dsPromo.setBoolean("ispayment", promo.get("ispayment").booleanValue());
            dsPromo.setString("payment_type", promo.get("payment_type").textValue());
            dsPromo.setBoolean("isminqty", promo.get("isminqty").booleanValue());
            if(!promo.get("minqty").isNull()){
                dsPromo.setBigDecimal("minqty", promo.get("minqty").decimalValue());
            }else{
                dsPromo.setBigDecimal("minqty", BigDecimal.ZERO);
            }
            dsPromo.setBoolean("isminqtymultiply", promo.get("isminqtymultiply").booleanValue());
            dsPromo.setBoolean("ismaxqty", promo.get("ismaxqty").booleanValue());
            dsPromo.setBigDecimal("maxqty", promo.get("maxqty").decimalValue());
            dsPromo.setShort("priority", promo.get("priority").shortValue());
            dsPromo.setBoolean("isdealsameitem", promo.get("isdealsameitem").booleanValue());
            dsPromo.setBoolean("isotheritem", promo.get("isotheritem").booleanValue());
            dsPromo.setBoolean("isallitem", promo.get("isallitem").booleanValue());
            dsPromo.setBoolean("isbonusitem", promo.get("isbonusitem").booleanValue());
            dsPromo.setBoolean("iskupon", promo.get("iskupon").booleanValue());
            dsPromo.setBoolean("ispoint", promo.get("ispoint").booleanValue());
            dsPromo.setBoolean("isluckyprize", promo.get("isluckyprize").booleanValue());
            if(!promo.get("deal_qty").isNull()){
                dsPromo.setBigDecimal("deal_qty", promo.get("deal_qty").decimalValue());
            }else{
                dsPromo.setBigDecimal("deal_qty", BigDecimal.ZERO);
            }
            dsPromo.setBoolean("ispriceoveride", promo.get("ispriceoveride").booleanValue());
            if(!promo.get("item_price").isNull()){
                dsPromo.setBigDecimal("item_price", promo.get("item_price").decimalValue());
            }else{
                dsPromo.setBigDecimal("item_price", BigDecimal.ZERO);
            }
            dsPromo.setBoolean("isdiskon", promo.get("isdiskon").booleanValue());
            dsPromo.setString("item_discexp", promo.get("item_discexp").textValue());
            if(!promo.get("custpoint_id").isNull()){
                dsPromo.setLong("custpoint_id", promo.get("custpoint_id").longValue());
            }else{
                dsPromo.setAssignedNull("custpoint_id");
            }
            if(!promo.get("prize_every").isNull()){
                dsPromo.setInt("prize_every", promo.get("prize_every").intValue());
            }else{
                dsPromo.setAssignedNull("prize_every");
            }
            if(!promo.get("note").isNull() && promo.get("note").textValue().length()>0){
                dsPromo.setString("promodisp", promo.get("note").textValue()); //USE NOTE WHEN NOTE NOT NULL AND LENGTH MORE THAN 0
            }else{
                dsPromo.setString("promodisp", promo.get("name").textValue());
            }
            dsPromo.setBoolean("ismulti", promo.get("ismulti").booleanValue());
            dsPromo.setBoolean("isvoid", promo.get("isvoid").booleanValue());
            dsPromo.setBoolean("apply_after_minlimit", promo.get("apply_after_minlimit").booleanValue());
            dsPromo.setBoolean("use_product_condition", promo.get("use_product_condition").booleanValue());
            dsPromo.setString("target_reward", promo.get("target_reward").textValue());
            dsPromo.setString("target_bpgrp1", promo.get("target_bpgrp1").textValue());
            dsPromo.setBoolean("ispmtd", promo.get("ispmtd").booleanValue());
            dsPromo.setBoolean("istargetallitem", promo.get("istargetallitem").booleanValue());
            dsPromo.setString("inv_discexp", promo.get("inv_discexp").textValue());
            dsPromo.setString("promo_cat", promo.get("promo_cat").textValue());
            dsPromo.setString("note", promo.get("note").textValue());

            //do query for detail
            //A. delete detail
            Long promo_id = promo.get("id").longValue();
            // Old detail rows are removed unless this is an initial download and the promotion was
            // just inserted, in which case the delete pass is skipped. Locate is repeated from the
            // first match until no row for this promo_id is left.
            if(!isInitialDownload || (isInitialDownload && !isInsert)){
                lookuprow.setLong("promo_id",promo_id);
                while(dsPromoD.locate(lookuprow,Locate.FIRST)){
                    dsPromoD.deleteRow();
                }
            }
            //B. add new detail row            
            setPromoD(promo_id,"BPGRP1",promo.get("bpgrp1_id"));
            setPromoD(promo_id,"BRANCH",promo.get("branch_id"));
            setPromoD(promo_id,"BRAND",promo.get("brand_id"));
            setPromoD(promo_id,"DEAL_ITEM",promo.get("deal_item_id"));
            setPromoD(promo_id,"ITEM",promo.get("item_id"));
            setPromoD(promo_id,"ITEMGRP1",promo.get("itemgrp1_id"));
            setPromoD(promo_id,"PMTD",promo.get("pmtd_id"));
            setPromoD(promo_id,"DOWEXP",promo.get("dowexp"));

            // Creation and update fields come from DeserializerUtil, and this record's updated_at
            // is merged into the static timestamp.
            DeserializerUtil.setCrtAndUpd(dsPromo, promo);
            setTimestamp(promo.get("updated_at").textValue());
        }
        // With no code change, the real codes are written before the only save, so the -TMP suffix
        // never reaches that save.
        if(!isChangeCode){
            setCode(data, dbPromo, dsPromo);
        }
        dsList.add(dsPromo);
        dsList.add(dsPromoD);
        DataSet[] arrayOfDs = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);
        // One save covers the promotions and their details together.
        DatabaseUtil.saveChanges(arrayOfDs);
        dsList.clear();
        // With a code change, the first save stored suffixed codes; setCode now writes the real
        // ones, and a second save of Promo follows only if at least one row was found.
        if(isChangeCode){
            boolean isEdit = setCode(data, dbPromo, dsPromo);
            if(isEdit){
                dsList.add(dsPromo);
                arrayOfDs = new DataSet[dsList.size()];
                dsList.toArray(arrayOfDs);
                DatabaseUtil.saveChanges(arrayOfDs);
                dsList.clear();
            }
        }
        
        // This page's codes are recorded only after saving, so later pages treat them as taken.
        if(useMap){
            for(JsonNode jn: data){
                mapCode.put(jn.get("code").textValue(), true);
            }
        }
        
        mapKey_CodeConcatTmp.clear();
        return result;
    }
    /**
     * Locates each record's row by id and writes the code back exactly as received, returning true
     * if any row was changed. With useMap, only ids listed in mapKey_CodeConcatTmp are touched;
     * without it, every record in data is rewritten. Each write lands on the row the locate left
     * current.
     */
    private static boolean setCode(JsonNode data,Locatable db, DataSet ds){
        boolean isEdit = false;
        if(useMap){
            if(!mapKey_CodeConcatTmp.isEmpty()){
                for(JsonNode jn: data){
                    Long id = jn.get("id").longValue();
                    if(mapKey_CodeConcatTmp.containsKey(id)){
                        if(db.locateByLongColumn("id", id)){
                            ds.setString("code",jn.get("code").textValue());
                            isEdit = true;
                        }
                    }
                }
            }
        }else{
            for(JsonNode jn: data){
                if(db.locateByLongColumn("id",jn.get("id").longValue())){
                    ds.setString("code",jn.get("code").textValue());
                    isEdit = true;
                }
            }
        }
        return isEdit;
    }
    /**
     * Passes the current value to BHelp.setTimeStamp, so how successive stamps are combined is
     * decided there.
     */
    public static void setTimestamp(String tmpstmp)    {
        timestamp = BHelp.setTimeStamp(tmpstmp, timestamp);
    }

    public static Timestamp getTimestamp() {
        return timestamp;
    }

    /**
     * Adds one PromoD row per element of jnData with the given promo_id and type. DOWEXP elements
     * are used as the value themselves, while every other type reads the value field of an object.
     */
    private void setPromoD(Long promo_id,String type,JsonNode jnData){
        //B. add new row
        if(!jnData.isNull()){
            PromoD dbPromoD = PromoD.getInstance();
            DataSet dsPromoD = dbPromoD.getDataSet();
            for(JsonNode data:jnData){
                dsPromoD.insertRow(false);
                dsPromoD.setLong("promo_id", promo_id);
                dsPromoD.setString("type", type);
                //DOWEXP entries are plain values, not objects
                if(type.equals("DOWEXP")){
                    dsPromoD.setLong("value", data.longValue());
                }else{
                    dsPromoD.setLong("value", data.get("value").longValue());
                }
            }
        }
    }
}
