/*
 * Syncs point-rule detail rows page by page into the PoinRuleD dataset, keeping static state
 * across the pages of one run. Callers set the initial-download flag and call init before the
 * first page, and call reset afterwards; init can preload a key set so new rows skip a dataset
 * search. On page 1 the details of rules listed by PoinRuleDeserializer are deleted, then each row
 * is inserted unless an equal (pointrule_id, type, value) row exists. PoinRuleDList is reloaded
 * after the last page, or after a single page that changed data.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.bee.bl.poin.PoinRuleD;
import com.galdenix.bee.bl.poin.PoinRuleDList;
import com.galdenix.beepos.bl.util.DatabaseUtil;
import com.galdenix.cloud.syncengine.client.model.PoinRuleDResult;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.openide.util.Exceptions;

public class PoinRuleDDeserializer extends JsonDeserializer<PoinRuleDResult> {

    /**
     * Holds total_page from the most recent response, read by callers through getPageCount.
     */
    private static int pagecount;
    private static boolean isInitialDownload = false;
    private static boolean useMap = false;
    /**
     * Keys have the form pointrule_id|type|value, so rule 7 of type X with value 100 gives
     * "7|X|100"; only a key's presence matters, since every stored value is true.
     */
    private static Map<String, Boolean> mapKey = new HashMap<>();

    /**
     * The key set is built only when setInitialDownload(true) was called first; otherwise it stays
     * empty and each incoming row is checked against the dataset. When it is built, Load reloads
     * the whole table before it is read.
     */
    public static void init() throws Exception {
        useMap = false;
        if (isInitialDownload) {
            useMap = true;
        }
        mapKey.clear();

        if (useMap) {
            PoinRuleD db = PoinRuleD.getInstance();
            db.Load();
            DataSet ds = db.getDataSet();

            int count = ds.getRowCount();

            for (int i = 0; i < count; i++) {
                ds.goToRow(i);
                String pointrule_id = String.valueOf(ds.getLong("pointrule_id"));
                String type = ds.getString("type");
                String value = String.valueOf(ds.getLong("value"));

                String key = pointrule_id + "|" + type + "|" + value;
                mapKey.put(key, true);
            }
        }
    }

    public static void reset() {
        isInitialDownload = false;
        useMap = false;
        mapKey.clear();
    }

    public static void setInitialDownload(boolean isInitialDownload) {
        PoinRuleDDeserializer.isInitialDownload = isInitialDownload;
    }

    public static int getPageCount() {
        return pagecount;
    }

    @Override
    public PoinRuleDResult deserialize(JsonParser parser, DeserializationContext dc)
            throws IOException, JsonProcessingException {

        JsonNode node = parser.getCodec().readTree(parser);

        PoinRuleDResult result = new PoinRuleDResult();
        result.status = ((BooleanNode) node.get("status")).booleanValue();

        JsonNode list = node.get("data");
        pagecount = (int) node.get("total_page").longValue();
        int page = (int) node.get("page").longValue();

        boolean isUpdateDataPointRuleD = false;

        List<DataSet> dsList = new ArrayList<>();
        PoinRuleD dbPoinRuleD = PoinRuleD.getInstance();
        DataSet dsPoinRuleD = dbPoinRuleD.getDataSet();

        boolean isDelete;
        // Jika update data
        if (page == 1 && dsPoinRuleD.getRowCount() > 0) {
            List<Long> listPointRuleUpdate = PoinRuleDeserializer.getListPointRule();
            if (listPointRuleUpdate != null && !listPointRuleUpdate.isEmpty()) {
                DataRow lookuprow = new DataRow(dsPoinRuleD, "pointrule_id");
                isDelete = false;
                for (Long pointrule_id : listPointRuleUpdate) {
                    lookuprow.setLong("pointrule_id", pointrule_id);
                    // Each locate finds the first remaining detail of this rule and deleteRow
                    // removes it, so the loop ends when the rule has none left. Their keys also
                    // leave the map, so those rows can be inserted again.
                    while (dsPoinRuleD.locate(lookuprow, Locate.FIRST)) {
                        isUpdateDataPointRuleD = true;
                        isDelete = true;

                        // Jika menggunakan map saat initial download
                        if (useMap) {
                            String pointrule_id_string = String.valueOf(dsPoinRuleD.getLong("pointrule_id"));
                            String type = dsPoinRuleD.getString("type");
                            String value = String.valueOf(dsPoinRuleD.getLong("value"));

                            String key = pointrule_id_string + "|" + type + "|" + value;

                            if (mapKey.containsKey(key)) {
                                mapKey.remove(key);
                            }
                        }

                        dsPoinRuleD.deleteRow();
                    }
                }

                // The deletions are saved on their own before any insert, and only when at least
                // one row was removed.
                if (isDelete) {
                    dsList.add(dsPoinRuleD);
                    DataSet[] arrayOfDs = new DataSet[dsList.size()];
                    dsList.toArray(arrayOfDs);
                    DatabaseUtil.saveChanges(arrayOfDs);
                    dsList.clear();
                }
            }
        }

        for (JsonNode data : list) {

            String key = null;

            boolean isCheckKeyOnDataSet = true;
            if (useMap) {
                String pointrule_id = String.valueOf(data.get("pointrule_id").longValue());
                String type = data.get("type").textValue();
                String value = String.valueOf(data.get("value").longValue());

                key = pointrule_id + "|" + type + "|" + value;
                // A key absent from the map is taken to mean no equal row exists, so the dataset
                // locate is skipped; a key in the map is still confirmed with a locate.
                if (!mapKey.containsKey(key)) {
                    isCheckKeyOnDataSet = false;
                }
            }

            DataRow lookupRow = new DataRow(dsPoinRuleD, new String[]{"pointrule_id", "type", "value"});
            lookupRow.setLong("pointrule_id", data.get("pointrule_id").longValue());
            lookupRow.setString("type", data.get("type").textValue());
            if (!data.get("value").isNull()) {
                lookupRow.setLong("value", data.get("value").longValue());
            } else {
                lookupRow.setAssignedNull("value");
            }
            // A found row is left unchanged; existing details are only inserted or, on page 1,
            // deleted, never updated.
            if (isCheckKeyOnDataSet && dsPoinRuleD.locate(lookupRow, Locate.FIRST)) {
                continue;
            }

            dsPoinRuleD.insertRow(false);

            String type = data.get("type").textValue();

            dsPoinRuleD.setLong("pointrule_id", data.get("pointrule_id").longValue());
            dsPoinRuleD.setString("type", type);

            if (!data.get("value").isNull()) {
                dsPoinRuleD.setLong("value", data.get("value").longValue());
            } else {
                dsPoinRuleD.setAssignedNull("value");
            }

            if (useMap) {
                // Recording the new key makes a duplicate later in the run go through locate and
                // be found rather than inserted twice.
                mapKey.put(key, true);
            }
            isUpdateDataPointRuleD = true;
        }

        dsList.add(dsPoinRuleD);
        DataSet[] arrayOfDs = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);
        DatabaseUtil.saveChanges(arrayOfDs);
        dsList.clear();

        // With total_page 1 the list is reloaded only if this page deleted or inserted something;
        // with total_page 3 it is reloaded on page 3 whether or not anything changed, and not on
        // pages 1 or 2.
        if (((pagecount == 1 || pagecount == 0) && isUpdateDataPointRuleD)
                || (page > 1 && page == pagecount)) {
            try {
                PoinRuleDList.getInstance().Load();
            } catch (Exception e) {
                Exceptions.printStackTrace(e);
            }
        }
        return result;
    }
}
