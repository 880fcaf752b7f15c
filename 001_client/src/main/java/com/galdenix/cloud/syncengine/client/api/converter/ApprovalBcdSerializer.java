/*
 * Builds the JSON body of an approval request from values passed in by the UI. setDataFromUI
 * stores the values and looks up the form description from the object code. ParsingDataPost copies
 * them into the shared parent ObjectNode, and getParentNode returns that node as pretty-printed
 * JSON. Calls must run in that order, or the node holds the previous request's values or none. One
 * instance is shared through getInstance, so both the stored fields and the node carry over
 * between requests.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.beepos.bl.Obj;
import com.galdenix.cloud.syncengine.client.util.ApprovalBcdConstants;
import com.galdenix.lib.dataswing.constants.LibAccessConstants;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class ApprovalBcdSerializer implements LibAccessConstants, ApprovalBcdConstants {
    /**
     * Lazily created by getInstance; the stored fields and the node live as long as this instance.
     */
    private static ApprovalBcdSerializer singleton;
    
    private String approvalID,note,formdesc,objcode,acstype,reason;
    private Long req_usrid;
    private ObjectMapper mapper = new ObjectMapper();
    private JsonNode parentNode = mapper.createObjectNode();

    /**
     * Synchronized so that two threads calling at the same moment cannot each create an instance.
     */
    public static synchronized ApprovalBcdSerializer getInstance(){
        if(singleton == null){
            singleton = new ApprovalBcdSerializer();
        }
        return singleton;
    }
    
    /**
     * Swaps in a fresh mapper and an empty node, so every key put earlier is dropped.
     */
    private void init(){
        mapper = new ObjectMapper();
        parentNode = mapper.createObjectNode();
        
    }
      
    /**
     * Set JSON node data that want to Sent
     */
    public void ParsingDataPost(){
        ((ObjectNode)parentNode).put("approval_id", approvalID);
        ((ObjectNode)parentNode).put("req_user_id", req_usrid);
        ((ObjectNode)parentNode).put("formdesc",formdesc);
        ((ObjectNode)parentNode).put("obj_code",objcode);
        ((ObjectNode)parentNode).put("acstype",acstype);
        ((ObjectNode)parentNode).put("reason", reason);

    }
    /**
     * Get Data and set to JSON node
     * @param approvalID
     * @param usrid
     * @param objcode
     * @param acstype
     * @param reason
     */
    public void setDataFromUI(String approvalID, Long usrid, String objcode,String acstype, String reason){
        // formdesc is not passed in; it comes from Obj's name lookup for objcode, so it follows
        // whatever that lookup returns, null included.
        formdesc=Obj.getInstance().getObjName(objcode);
        this.approvalID = approvalID;
        this.acstype=acstype;
        this.reason= reason;
        req_usrid=usrid;
        this.objcode= objcode;
       
    }
    
    /**
     * Serializes the node as it stands; it also prints the JSON to standard output. Keys put again
     * by ParsingDataPost overwrite their earlier values.
     */
    public String getParentNode() throws JsonProcessingException{
        String jsonString = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(parentNode);
        System.out.println(jsonString);
        return jsonString;
    }
    
    public String getApprovalID(){
        return this.approvalID;
    }
}
