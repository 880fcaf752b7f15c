/*
 * Collects local favorite-button rows for the server and removes them locally once the server
 * confirms them. LoadItemUpload queries the current branch's rows that are new or not yet
 * uploaded. It builds the JSON payload plus two lists, item ids and item codes, whose positions
 * match the payload entries. LoadItemDelete gathers the ids of voided rows. The caller records
 * confirmed ids with setListItemSuccess, and procesDeleteLocalAfterSync then deletes those rows
 * from the favorite dataset. Both load methods reuse one query dataset, so each load replaces the
 * other's rows.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.beepos.bl.ItemFavorit;
import com.galdenix.cloud.syncengine.client.bl.SyncStatus;
import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.JBSQL;
import com.borland.dx.dataset.DataRow;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.Locate;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemFavoriteSerializer {
    private static final SyncStatus syncStatus = SyncStatus.getInstance();
    private final QueryDataSet qds = new QueryDataSet();
    /**
     * Payload built by LoadItemUpload; it is null until that method runs, and getData returns it
     * unchanged.
     */
    private JSONArray JAitems;
    private List<Long> listItemID;
    /**
     * This list is only appended to and never cleared, so ids from repeated LoadItemDelete calls
     * on the same instance accumulate.
     */
    private List<Long> listItemDelete = new ArrayList<>();
    /**
     * Ids the server accepted; setListItemSuccess fills it, and only ClearListItemSuccess empties
     * it.
     */
    private List<Long> listItemSuccess = new ArrayList<>();
    private List<String> listItemCode;
    DataSet dsFav = ItemFavorit.getInstance().getDataSet();

    public void LoadItemUpload() {
        JAitems = new JSONArray();
        StringBuffer sql = new StringBuffer();
        sql.append("select f.item_id, f.favpage, f.favnumber, f.id, f.branch_id, f.updated_at, i.code ");
        sql.append("FROM item_favorite f JOIN item i ON i.id= f.item_id ");
        // The branch filter is the branch.id system property appended to the SQL text; if the
        // property is unset, StringBuffer appends the text "null".
        sql.append("WHERE f.branch_id = ");
        sql.append(System.getProperty("branch.id"));
        sql.append(" AND (f.id is null OR isupload = false)");
        JBSQL.setORDERBY(sql, "f.item_id asc");
        if (qds.isOpen()) {
            qds.close();
        }
        qds.setMetaDataUpdate(0);
        qds.setQuery(new QueryDescriptor(BDM.getDefault().getDatabase(), sql.toString()));
        qds.open();
        qds.setRowId("item_id", true);
        // The id and code lists are recreated on every call, so their indexes always refer to the
        // latest payload.
        listItemID = new ArrayList<>();
        listItemCode = new ArrayList<>();
        if (qds.getRowCount() > 0) {
            for (int i = 0; i < qds.getRowCount(); i++) {
                qds.goToRow(i);
                // Each row is wrapped in its own one-element array, so JAitems is an array of
                // arrays, e.g. [[{"item_id":5,"idx":"3,7","branch_id":2}]].
                JSONObject JOitem = new JSONObject();
                JSONArray ja = new JSONArray();
                long itemid = qds.getLong("item_id");
                // idx is sent in the same "favpage,favnumber" form that ItemFavoriteDeserializer
                // splits when rows come back.
                String idx = String.valueOf(qds.getShort("favpage")) + "," + String.valueOf(qds.getShort("favnumber"));
                long branchid = qds.getLong("branch_id");
                JOitem.put("item_id", itemid);
                JOitem.put("idx", idx);
                JOitem.put("branch_id", branchid);
                ja.put(JOitem);
                JAitems.put(ja);
                listItemID.add(qds.getLong("item_id"));
                listItemCode.add(qds.getString("code"));
            }
        }
    }

    public void LoadItemDelete() {
        StringBuffer sql = new StringBuffer();
        sql.append("select f.item_id, f.favpage, f.favnumber, f.id, f.branch_id, f.updated_at ");
        sql.append("FROM item_favorite f ");
        sql.append("WHERE f.branch_id = ");
        sql.append(System.getProperty("branch.id"));
        sql.append(" AND f.id is not null AND f.isvoid = true");
        JBSQL.setORDERBY(sql, "f.item_id asc");
        if (qds.isOpen()) {
            qds.close();
        }
        qds.setMetaDataUpdate(0);
        qds.setQuery(new QueryDescriptor(BDM.getDefault().getDatabase(), sql.toString()));
        qds.open();
        qds.setRowId("item_id", true);
        if (qds.getRowCount() > 0) {
            for (int i = 0; i < qds.getRowCount(); i++) {
                qds.goToRow(i);
                // Collects the favorite row's own id rather than its item_id, since
                // procesDeleteLocalAfterSync matches rows by id.
                listItemDelete.add(qds.getLong("id"));
            }
        }
    }
    
    /**
     * Each confirmed id is located in the favorite dataset and its row deleted; ids not found are
     * skipped. All deletions are saved together at the end, and the success list is not cleared
     * here.
     */
    public void procesDeleteLocalAfterSync() {
        for (int i=0; i<listItemSuccess.size();i++){
            DataRow lookupRow = new DataRow(dsFav,"id");
            lookupRow.setLong("id", listItemSuccess.get(i));
            if(dsFav.locate(lookupRow, Locate.FIRST)) {
                dsFav.deleteRow();
            }
        }
        dsFav.saveChanges();
    }

    public JSONArray getData() {
        return JAitems;
    }

    /**
     * Wraps a payload as {"items": [...]} and returns the JSON text.
     */
    public String covertToModelApi(JSONArray jArray) {
        JSONObject json = new JSONObject();
        json.put("items", jArray);
        return json.toString();
    }

    /**
     * index follows the payload order from the last LoadItemUpload. A call before any load throws
     * NullPointerException, because the list is still null.
     */
    public Long getItemID(int index) {
        return listItemID.get(index);
    }

    public String getItemCode(int index) {
        return listItemCode.get(index);
    }
    
    public List<Long> getListItemDelete() {
        return listItemDelete;
    }
    
    public long getItemDetele(int index){
        return listItemDelete.get(index);
    }

    public List<Long> getListItemSuccess() {
        return listItemSuccess;
    }
    
    public void setListItemSuccess(long id) {
        listItemSuccess.add(id);
    }
    
    public void ClearListItemSuccess() {
        listItemSuccess.clear();
    }
}
