/*
 * Builds the upload payload of local sales reps with status RD. The constructor runs the query
 * once. It fills a JSON array of code, name, phone, address and active objects, plus parallel
 * lists of their codes and ids in query row order. covertToModelApi then wraps a chosen array
 * under "srep" as an application/json request body.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.lib.data.BDM;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class SrepSerializer {

    /**
     * The column order matters: positions 0–4 match listApiColumn, and position 5, the id, is kept
     * out of the JSON.
     */
    private static final String QUERY = "SELECT s.code, s.name, s.phone, s.address, s.active ,id FROM srep s WHERE s.status = 'RD'";
    /**
     * Shared by all instances, so it is closed and re-queried on each load.
     */
    private static final QueryDataSet QDS = new QueryDataSet();
    private String listApiColumn[] = new String[]{"code", "name", "phone", "address", "active"};
    private List<Long> listSrepID;
    private List<List<String>> listSrepCodeAll;
    private JSONArray result;

    public SrepSerializer() {
        this.load();
    }

    /*
     * Load all sales reps with status RD into the JSON result,
     * collecting their codes and ids
     * */
    private void load() {
        JSONArray jsonArr = new JSONArray();
        result = new JSONArray();

        // Closing first lets setQuery replace the previous query on this shared dataset.
        if (QDS.isOpen()) {
            QDS.close();
        }

        QDS.setQuery(new QueryDescriptor(BDM.getDefault().getDatabase(), QUERY));
        QDS.open();
        List<String> listSrepCode = new ArrayList<>();
        listSrepCodeAll = new ArrayList<>();
        listSrepID = new ArrayList<>();

        // With no rows, result stays empty and listSrepCodeAll gets no entry.
        if (QDS.getRowCount() > 0) {
            for (int i = 0; i < QDS.getRowCount(); i++) {
                JSONObject jo = new JSONObject();
                JSONArray ga = new JSONArray();

                for (int j = 0; j < QDS.getColumnCount(); j++) {

                    // Column 5 feeds listSrepID, so getID(i) gives the id of the i-th object in
                    // the array.
                    if (j != 5) {
                        if (listApiColumn[j].equalsIgnoreCase("code")) {
                            jo.put(listApiColumn[j], QDS.getString(j));
                            listSrepCode.add(QDS.getString(j));

                        } else if (listApiColumn[j].equalsIgnoreCase("active")) {
                             // active is written as a JSON boolean; the other API columns are
                             // written as strings.
                             jo.put(listApiColumn[j], QDS.getBoolean(j));
                        } else {
                            jo.put(listApiColumn[j], QDS.getString(j));
                        }
                    } else {
                        listSrepID.add(QDS.getLong(j));
                    }
                }
                jsonArr.put(jo);
                QDS.next();
            }

            // All objects are wrapped in one inner array, so result holds a single element, and
            // that element is the array of reps.
            result.put(jsonArr);
            listSrepCodeAll.add(listSrepCode);
        }
        QDS.close();
    }

    public JSONArray getData() {
        return result;
    }

    /*
     * get srep code list from index
     * only index 0 is filled
     */
    public List<String> getSrepCode(int index) {
        // Index 0 is filled only when the query returned rows. Otherwise any index throws
        // IndexOutOfBoundsException.
        return this.listSrepCodeAll.get(index);
    }

    public Long getID(int index) {
        return this.listSrepID.get(index);
    }

    /**
     * The body becomes {"srep": jArray}; the caller chooses which array to pass.
     */
    public RequestBody covertToModelApi(JSONArray jArray) {
       
        JSONObject json = new JSONObject();
        json.put("srep", jArray);

        RequestBody requestBody = RequestBody.create(
            MediaType.parse("application/json"),  json.toString()
        );

        return requestBody;
    }

}
