/*
 * Reconciles records from a JSON array with rows of a DataSet matched on a numeric id column, and
 * copies audit fields from a JSON record into the DataSet's current row. getListChangeCode finds
 * ids whose code differs between the two sides. concatCode uses that result to mark a clashing
 * row's code with "-TMP". removeConcateCode then writes every incoming code onto its row. Every
 * lookup goes through locateByLongColumn, which moves the DataSet cursor, so each setString or
 * set* call writes to the row located last.
 */
package com.galdenix.cloud.syncengine.client.util;

import com.borland.dx.dataset.DataRow;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.Locate;
import com.fasterxml.jackson.databind.JsonNode;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class DeserializerUtil {

    
    /**
     * Returns a map with keys "NEW_CODE" and "CHANGE_CODE", each a code-to-id map, or null when no
     * local code differs from its JSON code. Example: local id 5 has "A", and JSON has id 5 as "B"
     * and id 7 as "A", with id 7 absent locally; the result is CHANGE_CODE {A=5} and NEW_CODE
     * {B=5, A=7}.
     */
    public static Map getListChangeCode(
            JsonNode jnList, 
            DataSet ds,
            String codeField,
            String idField,
            String jnCodeField,
            String jnIdField) {

        Map<String, Long> mapChangeCode = new HashMap(); //<Code, ID>
        Map<String, Long> mapNewCode = new HashMap(); //<Code, ID>

        for (JsonNode jn : jnList) {

            // Records whose id is found locally are compared, while records with no local row go
            // straight into mapNewCode; a repeated code overwrites the earlier entry in either
            // map.
            if (locateByLongColumn(ds, idField, jn.get(jnIdField).longValue())) {

                // A local row with a null code is skipped entirely, and codes that differ only in
                // letter case count as unchanged.
                if (!ds.isNull(codeField)) {
                    if (!ds.getString(codeField).equalsIgnoreCase(jn.get(jnCodeField).textValue())) {
                        mapChangeCode.put(ds.getString(codeField), ds.getLong(idField));
                        mapNewCode.put(jn.get(jnCodeField).textValue(), jn.get(jnIdField).longValue());
                    }
                }

            } else {
                mapNewCode.put(jn.get(jnCodeField).textValue(), jn.get(jnIdField).longValue());
            }
        }

        if (!mapChangeCode.isEmpty()) {
            Map<String, Map> listChangeCode = new HashMap();
            listChangeCode.put("NEW_CODE", mapNewCode);
            listChangeCode.put("CHANGE_CODE", mapChangeCode);
            return listChangeCode;
        }
        return null;
    }

    /**
     * add -TMP to codes that clash with a new code
     *
     * @param ds
     * @param listChangeCode
     * @return true if any code got -TMP appended
     */
    public static boolean concatCode(DataSet ds, String codeField, String idField, Map listChangeCode){
        String newCode;
        Long newid;
        boolean isConcatCode = false;
        
        /*
        if map empty data dari json berdasarkan id belum di insert
        jika map tidak kosong berarti data dari json ada yang codenya di ganti
        */
        
        if (listChangeCode != null && !listChangeCode.isEmpty()) {
            Map<String, Long> mapChangeCode = (Map) listChangeCode.get("CHANGE_CODE");
            Map<String, Long> mapNewCode = (Map) listChangeCode.get("NEW_CODE");

            for (Map.Entry<String, Long> entry : mapChangeCode.entrySet()) {
                String oldCode = entry.getKey();
                Long oldId = entry.getValue();

                // Only an old code that some incoming record reuses can clash; newid is the id
                // that record carries.
                if (mapNewCode.containsKey(oldCode)) {
                    newCode = oldCode;
                    newid = mapNewCode.get(oldCode);

                    // When the reusing record is the same row, no clash arises. Tracing the
                    // example above: "A" is reused by id 7, not 5, so if id 7 exists locally its
                    // code becomes "A-TMP".
                    if (!Objects.equals(newid, oldId)) {

                        //jika id code baru sudah ada tambahkan -TMP pada code lama yang id nya tidak sama dengan id baru    
                        
                        if (locateByLongColumn(ds, idField, newid)) {
                            ds.setString(codeField, newCode.concat("-TMP"));
                            isConcatCode = true;
                        }
                    }
                }
            }
        }
        
        return isConcatCode;
    }
    
    /**
     * Positions the cursor on the first row whose column equals value, using a one-column DataRow
     * as the search key, and returns false when no row matches.
     */
    public static boolean locateByLongColumn(DataSet ds, String column, Long value){
        DataRow lookupRow = new DataRow(ds, column);
        lookupRow.setLong(column, value);
        return ds.locate(lookupRow, Locate.FIRST);
    }
    
    /**
     * remove -TMP on code
     *
     * @param jnList
     * @param ds
     */
    public static void removeConcateCode(JsonNode jnList, DataSet ds, String codeField, String idField, String jnCodeField, String jnIdField){
        // Each JSON record's code overwrites the local code of the row with its id, replacing any
        // "-TMP" code set by concatCode; ids with no local row are ignored.
        for (JsonNode jn : jnList) {
            if (locateByLongColumn(ds, idField, jn.get(jnIdField).longValue())) {
                ds.setString(codeField, jn.get(jnCodeField).textValue());
            }
        }
    }
    
    /**
     * Does nothing when the DataSet lacks the column. Otherwise a missing, JSON-null or unparsable
     * value leaves the column assigned-null, and a parsed value is stored as a new Timestamp; like
     * the other set* helpers it locks on the class.
     */
    public static synchronized void setTimeStamp(DataSet ds, JsonNode jn, String column){
        
        if (ds.getColumn(column) == null) {
            return;
        }
        
        if(jn.get(column) == null || jn.get(column).isNull()) {
            ds.setAssignedNull(column);      
        } else {
            Timestamp ts = BHelp.getTimestampLocalTimeZone(jn.get(column).textValue());
            if (ts != null) {
                ds.setTimestamp(column, new Timestamp(ts.getTime()));
            } else {
                ds.setAssignedNull(column);
            }
        }
    }
    
    /**
     * Same rules as setTimeStamp, fixed to updated_at, but the parsed time is passed as epoch
     * milliseconds.
     */
    public static synchronized void setUpdated_at(DataSet ds, JsonNode jn) {
        if (ds.getColumn("updated_at") == null) {
            return;
        }
        
        if(jn.get("updated_at") == null || jn.get("updated_at").isNull()) {
            ds.setAssignedNull("updated_at");      
        } else {
            Timestamp ts = BHelp.getTimestampLocalTimeZone(jn.get("updated_at").textValue());
            if (ts != null) {
                ds.setTimestamp("updated_at", ts.getTime());
            } else {
                ds.setAssignedNull("updated_at");
            }
        }
    }
    
    public static synchronized void setCreated_at(DataSet ds, JsonNode jn) {
        
        if (ds.getColumn("created_at") == null) {
            return;
        }
        
        if(jn.get("created_at") == null || jn.get("created_at").isNull()) {
            ds.setAssignedNull("created_at");      
        } else {
            Timestamp ts = BHelp.getTimestampLocalTimeZone(jn.get("created_at").textValue());
            if (ts != null) {
                ds.setTimestamp("created_at", ts.getTime());
            } else {
                ds.setAssignedNull("created_at");
            }
        }
    }
    
    /**
     * updated_by has no column-presence check, unlike updated_at, and its value is read as a long;
     * setCreated does the same for created_by.
     */
    public static synchronized void setUpdated(DataSet ds, JsonNode jn) {
        if(jn.get("updated_by") == null || jn.get("updated_by").isNull()) {
            ds.setAssignedNull("updated_by");
        } else {
            ds.setLong("updated_by", jn.get("updated_by").longValue());
        }
        setUpdated_at(ds, jn);
    }
    
    public static synchronized void setCreated(DataSet ds, JsonNode jn){
        if(jn.get("created_by") == null || jn.get("created_by").isNull()) {
            ds.setAssignedNull("created_by");
        } else {
            ds.setLong("created_by", jn.get("created_by").longValue());
        }
        setCreated_at(ds, jn);
    }
    
    /**
     * Fills updated_by and updated_at first, then created_by and created_at, all on the current
     * row.
     */
    public static synchronized void setCrtAndUpd(DataSet ds, JsonNode jn){
        setUpdated(ds, jn);
        setCreated(ds, jn);
    }
    
}
