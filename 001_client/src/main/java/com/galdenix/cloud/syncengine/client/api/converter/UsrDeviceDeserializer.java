/*
 * Replaces the local user-device table with the list in a JSON response. It empties the UsrDevice
 * dataset, writes one row per element of "data" keyed by id, and saves the result through
 * DatabaseUtil.saveChanges.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.beepos.bl.Usr;
import com.galdenix.beepos.bl.UsrDevice;
import com.galdenix.beepos.bl.util.DatabaseUtil;
import com.galdenix.cloud.syncengine.client.model.UsrDeviceResult;
import com.borland.dx.dataset.DataSet;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;

import java.io.IOException;
import java.util.ArrayList;

public class UsrDeviceDeserializer extends JsonDeserializer<UsrDeviceResult> {

    @Override
    public UsrDeviceResult deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        JsonNode node = p.getCodec().readTree(p);
        UsrDeviceResult result = new UsrDeviceResult();
        // "status" must be a JSON boolean, or the cast throws ClassCastException.
        result.status = ((BooleanNode) node.get("status")).booleanValue();
        
        JsonNode data = node.get("data");
                
        ArrayList<DataSet> dsList = new ArrayList<>();
        UsrDevice dbUsrDevice = UsrDevice.getInstance();
        com.borland.dx.dataset.DataSet dsusrdevice = dbUsrDevice.getDataSet();
        // Every row is deleted first, so the dataset ends up holding only the received devices.
        dsusrdevice.deleteAllRows();
        
        for (JsonNode usrdevice : data) {

            // The locate can only find rows inserted earlier in this loop, so a repeated id
            // overwrites that row instead of adding a second one.
            if (!dbUsrDevice.locateByLongColumn("id", usrdevice.get("id").longValue())) {
                dsusrdevice.insertRow(false);
                dsusrdevice.setLong("id", usrdevice.get("id").longValue());
            }
            dsusrdevice.setLong("usr_id", usrdevice.get("usr_id").longValue());
            dsusrdevice.setString("deviceid", usrdevice.get("deviceid").textValue());
            dsusrdevice.setString("devicename", usrdevice.get("devicename").textValue());            
        }
        
        dsList.add(dsusrdevice);

        DataSet[] arrayOfDs = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);

        DatabaseUtil.saveChanges(arrayOfDs);
        return result;
    }

    private String getLogin(Long id) {
        String login = "";
        Usr dbusr = Usr.getInstance();
        login = dbusr.getLogin(id);
        return login;
    }
}
