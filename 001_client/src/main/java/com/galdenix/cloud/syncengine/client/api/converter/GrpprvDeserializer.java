/*
 * Upserts group privilege rows from a paged JSON response into the GrpPrv dataset. Rows are
 * matched on the compound key grp_id, obj_code and acstype. For each record it inserts a new row
 * with that key when none matches, then sets enabled, acsval and updated_at on the current row.
 * The whole page is saved at once. total_page is kept for getPageCount, and the timestamp is
 * cleared at the start of each page and then folded over each record's updated_at, so it reflects
 * only the last parsed page.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.beepos.bl.GrpPrv;
import com.galdenix.beepos.bl.util.DatabaseUtil;
import com.galdenix.cloud.syncengine.client.model.GrpprvResult;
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

public class GrpprvDeserializer extends JsonDeserializer<GrpprvResult> {

	private static Timestamp timestamp;
    /**
     * Starts at 1 so that getPageCount has a value before the first response is parsed.
     */
    private static int pagecount=1;

    public static int getPageCount() {
        return pagecount;
    }
    
	@Override
	public GrpprvResult deserialize(JsonParser p, DeserializationContext ctxt)
			throws IOException, JsonProcessingException {
        JsonNode node = p.getCodec().readTree(p);
        GrpprvResult result = new GrpprvResult();
        // The cast requires status to be a JSON boolean node; any other node type throws a
        // ClassCastException.
        result.status = ((BooleanNode) node.get("status")).booleanValue();
        
        pagecount = (int) node.get("total_page").longValue();
        
        JsonNode data = node.get("data");
        
        timestamp = null;
		
		ArrayList<DataSet> dsList = new ArrayList<DataSet>();

        GrpPrv dbGroupPrv = GrpPrv.getInstance();
        DataSet dsGroupPrv = dbGroupPrv.getDataSet();

        String[] columns = {"grp_id","obj_code","acstype"};
        
        // One key list is reused for all records and cleared first, so each lookup uses exactly
        // three values in the order given by columns.
        List<Object> listKeyGrpPrvMeta = new ArrayList<Object>();
		for (JsonNode groupPrv : data) {
			Long grp_id = groupPrv.get("grp_id").longValue();
			String obj_code = groupPrv.get("obj_code").textValue();
			String acstype = groupPrv.get("acstype").textValue();
			if(!listKeyGrpPrvMeta.isEmpty()){
				listKeyGrpPrvMeta.clear();
			}
			listKeyGrpPrvMeta.add(grp_id);
			listKeyGrpPrvMeta.add(obj_code);
			listKeyGrpPrvMeta.add(acstype);
			// When the locate succeeds, that row becomes current and only its non-key fields are
			// updated below.
			if (!dbGroupPrv.locateByColumn(columns, listKeyGrpPrvMeta)) {
				dsGroupPrv.insertRow(false);
				dsGroupPrv.setLong("grp_id", grp_id);
				dsGroupPrv.setString("obj_code",obj_code);
				dsGroupPrv.setString("acstype",acstype);
			}
			
			dsGroupPrv.setBoolean("enabled", groupPrv.get("enabled").booleanValue());
			// A JSON null acsval is stored as a null string instead of the text of the null node.
			if (!groupPrv.get("acsval").isNull()) {
				dsGroupPrv.setString("acsval", groupPrv.get("acsval").textValue());
			}else{
				dsGroupPrv.setString("acsval", null);
			}
			
			DeserializerUtil.setUpdated_at(dsGroupPrv, groupPrv);
			setTimestamp(groupPrv.get("updated_at").textValue());
		
		}
		
        dsList.add(dsGroupPrv);
        

        DataSet[] arrayOfDs = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);
        
        DatabaseUtil.saveChanges(arrayOfDs);

        return result;
		
	}
	
	public static void setTimestamp(String tmpstmp){
		timestamp = BHelp.setTimeStamp(tmpstmp, timestamp);
	}
	
	public static Timestamp getTimestamp(){
		return timestamp;
	}

}
