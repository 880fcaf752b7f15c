/*
 * Parses a paged JSON response of email records (status, total_page, and a data array whose items
 * carry id, refid, reftype and email) and writes the records into the local EmailMeta dataset.
 * Callers set static state before parsing. The mode decides whether deserialize matches incoming
 * ids against stored rows or hands off to deserialize2. setInitialDownload followed by init loads
 * every stored id into a map, so ids known to be absent skip the dataset search; reset returns
 * these settings to their defaults. The page count and the timestamp stay in static fields for the
 * caller to read after each page.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.beepos.bl.BP;
import com.galdenix.beepos.bl.BPAddress;
import com.galdenix.beepos.bl.EmailMeta;
import com.galdenix.beepos.bl.util.DatabaseUtil;
import com.galdenix.beepos.bl.util.QueryUtil;
import com.galdenix.cloud.syncengine.client.model.EmailMetaResult;
import com.galdenix.cloud.syncengine.client.util.BHelp;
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
import java.util.HashMap;
import java.util.Map;

public class EmailMetaDeserializer extends JsonDeserializer<EmailMetaResult> {

    /**
     * Read and written only through setTimestamp and getTimestamp; the parsing methods here do not
     * change it.
     */
    private static Timestamp timestamp;

    /**
     * Set by deserialize2 and exposed through getEmailMeta; in MODE_GET it holds a fresh, unsaved
     * EmailMeta filled from the last page.
     */
    private static EmailMeta dbEmailMeta;
    private static String mode = "MODE_UPDATE_BY_ID";

    public static String MODE_UPDATE_BY_BPID = "MODE_UPDATE_BY_BPID";
    public static String MODE_GET = "MODE_GET";
    public static String MODE_UPDATE_BY_ID = "MODE_UPDATE_BY_ID";

    private static int pagecount;

    private static boolean isInitialDownload = false;
    private static boolean useMap = false;
    
    /**
     * Ids known to be in the emailmeta table while useMap is on; an id missing here is treated as
     * absent without searching the dataset.
     */
    private static Map<Long, Boolean> mapKey = new HashMap<Long, Boolean>();
    
    /**
     * Must run after setInitialDownload(true) to fill mapKey from a full Load of EmailMeta; when
     * that flag is off, the call only clears the map and turns useMap off.
     */
    public static void init() throws Exception {
    	
    	useMap = false;
    	
    	if (isInitialDownload) {
    		useMap = true;
    	}

    	mapKey.clear();
    	if (useMap) {
    		EmailMeta db = EmailMeta.getInstance();
        	db.Load();
        	
        	DataSet ds = db.getDataSet();

        	int count = ds.getRowCount();
        	
        	for (int i=0; i<count; i++) {
        		ds.goToRow(i);
        		Long id = ds.getLong("id");
        		mapKey.put(id, true);
        	}
    	}
    }
    
    /**
     * Puts back the default mode and clears the id map, so later pages search the dataset for each
     * id again.
     */
    public static void reset() {
    	mode = MODE_UPDATE_BY_ID;
    	isInitialDownload = false; //bila lupa set ini ke false lagi setelah initial download
    	useMap = false;
    	mapKey.clear();
    }
    
    public static void setInitialDownload(boolean isInitialDownload) {
    	EmailMetaDeserializer.isInitialDownload = isInitialDownload;
    }
    
    public static int getPageCount() {
        return pagecount;
    }

    @Override
    public EmailMetaResult deserialize(JsonParser parser, DeserializationContext dc) throws IOException, JsonProcessingException {

        // A null or empty mode is handled the same as MODE_UPDATE_BY_ID; every other value goes to
        // deserialize2.
        if (mode == null || mode.equals("") || mode.equals(MODE_UPDATE_BY_ID)) {
            JsonNode node = parser.getCodec().readTree(parser);
            EmailMetaResult result = new EmailMetaResult();

            result.status = node.get("status").booleanValue();

            JsonNode data = node.get("data");

            pagecount = (int) node.get("total_page").longValue();

            ArrayList<DataSet> dsList = new ArrayList<DataSet>();

            // This local shadows the static field, so this path leaves the value returned by
            // getEmailMeta unchanged.
            EmailMeta dbEmailMeta = EmailMeta.getInstance();
            DataSet dsEmailMeta = dbEmailMeta.getDataSet();
            BPAddress dbBPAddr = BPAddress.getInstance();
            BP bpInstance = BP.getInstance();

            long maxIDUpd = 0;
            long lastIDTbl = 0;
            long nextID = 0;

            // The first pass finds the highest id on the whole page before any row is renumbered,
            // so a new id is always above every incoming id; for page ids 5, 9 and 7, maxIDUpd is
            // 9.
            for (JsonNode emailMeta : data) {
                if (emailMeta.get("id").longValue() > maxIDUpd) {
                    maxIDUpd = emailMeta.get("id").longValue();
                }
            }

            for (JsonNode emailMeta : data) {

                Long id = emailMeta.get("id").longValue();
                if (emailMeta.get("id").longValue() > maxIDUpd) {
                    maxIDUpd = emailMeta.get("id").longValue();
                }
                
                boolean isCheckKeyOnDataSet = true;
                
                // With the map on, an id absent from mapKey goes straight to the insert branch.
                // mapKey is updated on each insert and renumber so that later records and pages
                // see the change.
                if (useMap) {
                	if (!mapKey.containsKey(id)) {
                		isCheckKeyOnDataSet = false;
                	}
                }

                // A successful locate makes the found row current; the following reads and the
                // setDataSet call at the end of the loop act on that row.
                if (isCheckKeyOnDataSet && dbEmailMeta.locateByLongColumn("id", emailMeta.get("id").longValue())) {
                    Long refid = dsEmailMeta.getLong("refid");
                    String reftype = dsEmailMeta.getString("reftype");

                    if (reftype != null && reftype.equalsIgnoreCase("BP")) {
                        if (dbBPAddr.locateByLongColumn("id", refid)) {
                            Long bp_id = dbBPAddr.getDataSet().getLong("bp_id");
                            if (bpInstance.locateByLongColumn("id", bp_id)) {
                                String bpstatusid = bpInstance.getString("bpstatusid");
                                if (bpstatusid != null && bpstatusid.equalsIgnoreCase("RD")) {

                                    // The table's last id is queried at most once per page.
                                    // Afterwards lastIDTbl tracks the last id handed out, so two
                                    // renumbers in one page with a table last id of 120 and a page
                                    // maximum of 130 get 131 and then 132.
                                    if (lastIDTbl == 0) {
                                        lastIDTbl = QueryUtil.getLastID("emailmeta");
                                    }

                                    // The new id is above both the table's last id and the highest
                                    // incoming id in the page. For example, with a last id of 120
                                    // and a highest incoming id of 130, the row gets 131.
                                    if (lastIDTbl > maxIDUpd) {
                                        nextID = lastIDTbl + 1;
                                    } else {
                                        nextID = maxIDUpd + 1;
                                    }
                                    lastIDTbl = nextID;

                                    dsEmailMeta.setLong("id", nextID);

                                    if (useMap) {
                                    	mapKey.put(nextID, true);
                                    	mapKey.remove(id);
                                    }
                                    
                                    // After the local row has moved to nextID, the incoming id is
                                    // looked up again. If it is no longer found, a new row is
                                    // inserted under it, so the server record gets its own row and
                                    // the renumbered local row keeps its data.
                                    if (!dbEmailMeta.locateByLongColumn("id", emailMeta.get("id").longValue())) {
                                        dsEmailMeta.insertRow(false);
                                        dsEmailMeta.setLong("id", emailMeta.get("id").longValue());

                                        if (useMap) {
                                        	mapKey.put(id, true);
                                        }
                                    }
                                }
                            }
                        }
                        //keluar pada posisi nya dataset sesuai last query
                    }
                } else { // if not found, insert new one
                    dsEmailMeta.insertRow(false);
                    dsEmailMeta.setLong("id", emailMeta.get("id").longValue());

                    if (useMap) {
                    	mapKey.put(id, true);
                    }
                }
                // Writes the incoming fields onto whichever row is current. That is the newly
                // inserted row, or the located row when it was not renumbered (reftype other than
                // BP, or a BP status other than RD).
                setDataSet(dsEmailMeta, emailMeta);
            }

            dsList.add(dsEmailMeta);

            DataSet[] arrayOfDs = new DataSet[dsList.size()];
            dsList.toArray(arrayOfDs);

            // All rows of the page are saved together in one call, after the loop.
            DatabaseUtil.saveChanges(arrayOfDs);

            return result;
        } else {
            return deserialize2(parser, dc);
        }

    }

    /**
     * A JSON null refid becomes an assigned null rather than 0; reftype and email are copied as
     * text.
     */
    private void setDataSet(DataSet dsEmailMeta, JsonNode emailMeta) {
        if (!emailMeta.get("refid").isNull()) {
            dsEmailMeta.setLong("refid", emailMeta.get("refid").longValue());
        } else {
            dsEmailMeta.setAssignedNull("refid");
        }
        dsEmailMeta.setString("reftype", emailMeta.get("reftype").textValue());
        dsEmailMeta.setString("email", emailMeta.get("email").textValue());
    }

    public static void setTimestamp(String tmpstmp) {
        timestamp = BHelp.setTimeStamp(tmpstmp, timestamp);
    }

    public static Timestamp getTimestamp() {
        return timestamp;
    }

    /**
     * Handles the two other modes. MODE_UPDATE_BY_BPID first moves each matching local id aside
     * with updateIDStatusNotUpload, passing the last id from one call into the next, and saves. It
     * then inserts every incoming record as a new row and saves again. MODE_GET fills an emptied,
     * separate EmailMeta that is never saved. Any other mode returns the status without touching
     * data.
     */
    public EmailMetaResult deserialize2(JsonParser parser, DeserializationContext dc) throws IOException, JsonProcessingException {
        JsonNode node = parser.getCodec().readTree(parser);
        EmailMetaResult result = new EmailMetaResult();

        result.status = ((BooleanNode) node.get("status")).booleanValue();

        JsonNode data = node.get("data");
        pagecount = (int) node.get("total_page").longValue();

        DataSet dsEmailMeta = null;

        boolean doNext = false;

        if (mode.equals(MODE_UPDATE_BY_BPID)) {
            dbEmailMeta = EmailMeta.getInstance();
            dsEmailMeta = dbEmailMeta.getDataSet();
            doNext = true;

            Long last_id = QueryUtil.getLastID("emailmeta");

            for (JsonNode emailmeta : data) {
                last_id = dbEmailMeta.updateIDStatusNotUpload(emailmeta.get("id").longValue(), last_id);
            }
            
            seveChanges(dsEmailMeta);

        } else if (mode.equals(MODE_GET)) {
            dbEmailMeta = new EmailMeta();
            dsEmailMeta = dbEmailMeta.getDataSet();
            dsEmailMeta.deleteAllRows();
            doNext = true;

        }

        // Reached only for an unrecognised mode; in that case dsEmailMeta is still null and the
        // loop below must not run.
        if (!doNext) {
        	return result;
        }
        
        for (JsonNode emailmeta : data) {
            dsEmailMeta.insertRow(false);
            dsEmailMeta.setLong("id", emailmeta.get("id").longValue());
            
            setDataSet(dsEmailMeta, emailmeta);
        }
        if (mode.equals(MODE_UPDATE_BY_BPID)) {
            seveChanges(dsEmailMeta);
        }

        return result;
    }
    
    public static EmailMeta getEmailMeta() {
        return dbEmailMeta;
    }
    
	public static void setMode(String mode) {
		EmailMetaDeserializer.mode = mode;
	}
    
    /**
     * Wraps the single dataset in an array for DatabaseUtil.saveChanges and passes true as its
     * second argument.
     */
    private void seveChanges(DataSet ds) {
        ArrayList<DataSet> dsList = new ArrayList<DataSet>();
        dsList.add(ds);
        
        DataSet[] arrayOfDs = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);

        DatabaseUtil.saveChanges(arrayOfDs, true);
        
        dsList.clear();
    }
    
}
