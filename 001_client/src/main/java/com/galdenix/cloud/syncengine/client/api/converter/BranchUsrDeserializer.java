/*
 * Handles the branch-user response by replacing the whole local branch-user table with the users
 * in its data array, then returns only the status flag.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.beepos.bl.BranchUsr;
import com.galdenix.cloud.syncengine.client.model.BranchUsrResult;
import com.borland.dx.dataset.DataSet;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;

import java.io.IOException;
import java.util.ArrayList;

import org.openide.util.Exceptions;

public class BranchUsrDeserializer extends JsonDeserializer<BranchUsrResult> {

    @Override
    public BranchUsrResult deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {
        JsonNode node = jp.getCodec().readTree(jp);

        BranchUsrResult result = new BranchUsrResult();
        // status must be a JSON boolean node; the cast fails for any other node type.
        result.status = ((BooleanNode) node.get("status")).booleanValue();
        JsonNode data = node.get("data");
        ArrayList<DataSet> dsList = new ArrayList();
        JsonNode dataList = data;
        BranchUsr dbBranchUsr = new BranchUsr();
        DataSet dsBranchUsr = dbBranchUsr.getDataSet();
        // Every stored row is deleted and saved before the new ones are inserted, so users absent
        // from the response are removed. A failure here is printed and the inserts still run.
        try{
            dbBranchUsr.Load();
            dsBranchUsr.deleteAllRows();
            dbBranchUsr.saveChanges();
        }catch (Exception e){
            Exceptions.printStackTrace(e);
        }
        for (JsonNode branchusr : dataList) {
            dsBranchUsr.insertRow(false);
            // usr_id and branch_id are read through toString, which gives the digits of a numeric
            // node.
            dsBranchUsr.setLong("id", Long.valueOf(branchusr.get("usr_id").toString()));     
            dsBranchUsr.setString("branch_id", branchusr.get("branch_id").toString());
            dsBranchUsr.setString("login", branchusr.get("login").textValue());
            dsBranchUsr.setString("name", branchusr.get("name").textValue());
            dsBranchUsr.setString("pin", branchusr.get("pin").textValue());            
        }
        // One save writes all inserted rows. A failure is printed, not thrown, so the caller still
        // gets the status.
        try{
            dbBranchUsr.saveChanges();
        }catch (Exception e){
            Exceptions.printStackTrace(e);
        }
        return result;

    }


}
