/*
 * Reads every logtrans row not yet uploaded, together with the transaction number of the record it
 * refers to, and groups the rows into JSON payloads of about fifty entries. Loading happens once
 * in the constructor through a single static query dataset; the payloads are then read from
 * getData, each keyed by the array of log ids it contains, so callers can tell which rows a
 * payload covers. getError turns any object's declared fields into text and returns its tail
 * field.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.lib.data.BDM;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.openide.util.Exceptions;

public class LogSerializer  {
    
    /**
     * Static and shared by every instance, which is why load closes it first if it is still open.
     */
    private static final QueryDataSet QDS = new QueryDataSet();
    
    /**
     * Each log row is left-joined to the table its reftype names, and the nested CASE picks that
     * table's trxno as refno; a reftype not listed yields a null refno. ORDER BY l.id keeps the
     * batches in id order.
     */
    private static final String QUERY = "SELECT l.id, l.reftype, l.refid, l.created_at, l.created_by, l.status, l.note, "
            + " CASE WHEN l.reftype='SALE' THEN sale.trxno ELSE ("
            + " CASE WHEN l.reftype='SO' THEN so.trxno ELSE ( "
            + " CASE WHEN l.reftype='RCV' THEN rcv.trxno ELSE ( "
            + " CASE WHEN l.reftype='CSTR' THEN cstr.trxno ELSE ( "
            + " CASE WHEN l.reftype='SREQ' THEN sreq.trxno ELSE ("
            + " CASE WHEN l.reftype='POSSES' THEN posses.trxno ELSE ( "
            + " CASE WHEN l.reftype='CADJ' THEN cadj.trxno ELSE "
            + " ( CASE WHEN l.reftype='SADJ' THEN sadj.trxno ELSE "
            + " ( CASE WHEN l.reftype='CHG' THEN chgitem.trxno ELSE ( NULL ) END) END) END) END) END) END) END) END) END AS refno "
            + "FROM logtrans l "
            + "LEFT JOIN cstr ON cstr.id= l.refid AND l.reftype='CSTR' "
            + "LEFT JOIN sale ON sale.id= l.refid AND l.reftype='SALE' "
            + "LEFT JOIN so ON so.id= l.refid AND l.reftype='SO' "
            + "LEFT JOIN rcv ON rcv.id= l.refid AND l.reftype='RCV' "
            + "LEFT JOIN sreq ON sreq.id= l.refid AND l.reftype='SREQ' "
            + "LEFT JOIN posses ON posses.id= l.refid AND l.reftype='POSSES' "
            + "LEFT JOIN cadj ON cadj.id= l.refid AND l.reftype='CADJ' "
            + "LEFT JOIN sadj ON sadj.id= l.refid AND l.reftype='SADJ' "
            + "LEFT JOIN chgitem ON chgitem.id= l.refid AND l.reftype='CHG' "
            + "WHERE isupload IS FALSE ORDER BY l.id";
    
     private final String[] listApiColumn = {
        "trxno","reftype","refno","created_at","created_by","status","note"};
    
    /**
     * Keys are Long arrays, which hash by identity, so a payload can be found again only by
     * iterating the map or by using the same array instance.
     */
    private Map<Long[], JSONObject> result = new HashMap<>();
    
    private final int sizeLimit = 50;
    
    public LogSerializer() {
        load();
    }
    
    private void load() {
        List<Long> logid = new ArrayList<>();
        
        JSONArray jArray = new JSONArray();
        if (QDS.isOpen()) {
            QDS.close();
        }
        
        QDS.setQuery(new QueryDescriptor(BDM.getDefault().getDatabase(), QUERY));
        QDS.open();
        
        if(QDS.getRowCount() > 0) {
            
            for (int i = 0; i < QDS.getRowCount(); i++) {
                
                QDS.goToRow(i);
                
                //create json object
                JSONObject jObject = new JSONObject(); 
                
                // The log id itself is sent under trxno; the referenced transaction's number goes
                // under refno.
                jObject.put("trxno", QDS.getLong("id"));
                jObject.put("reftype", QDS.getString("reftype"));
                jObject.put("refno", QDS.getString("refno"));
                jObject.put("created_at", QDS.getTimestamp("created_at"));
                jObject.put("created_by", QDS.getLong("created_by"));
                jObject.put("status", QDS.getString("status"));
                jObject.put("note", QDS.getString("note"));
                
                logid.add(QDS.getLong("id"));
                
                jArray.put(jObject);
                
                // A batch is closed when the row index is a nonzero multiple of sizeLimit: with
                // 120 rows, batches close at indexes 50 and 100, and the last 19 rows are flushed
                // after the loop.
                if (i == 0 || i % sizeLimit != 0) {
                    
                } else {
                    result.put(listToArray(logid), new JSONObject().put("logtrans", jArray));
                    // The id list can be cleared because listToArray copied it, but the array
                    // needs a new instance because the closed batch's JSONArray is now held in
                    // result.
                    logid.clear();
                    jArray = new JSONArray();
                }

            }
            
            // Flushes the remaining rows; when none are pending nothing is added, so a query with
            // no rows leaves result empty.
            if (logid.size() > 0) {
                result.put(listToArray(logid), new JSONObject().put("logtrans", jArray));
            }
            
        }
        
        QDS.close();
    }
    
    public Long[] listToArray(List<Long> logid) {
        return logid.toArray(new Long[logid.size()]);
    }
    
    public Map getData() {
        return result;
    }
    
    /**
     * Reads the fields declared directly on the object's class, excluding inherited ones, and
     * stores each as text through String.valueOf, so a null field becomes the string null; a field
     * that cannot be read is reported and skipped.
     */
    private JSONObject toJSON(Object object) {
        Class type = object.getClass();
        final JSONObject jsonObject = new JSONObject();
        Field[] fields = type.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                String name = field.getName();
                String value = String.valueOf(field.get(object));
                jsonObject.put(name, value);
            } catch (final SecurityException | IllegalArgumentException | IllegalAccessException | JSONException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return jsonObject;
    }
    
    /**
     * Returns the "tail" field as text, or null when the object has no "tail" field.
     */
    public String getError(Object object) {
        JSONObject jsonObject = toJSON(object);
        if (jsonObject.has("tail")) {
            // Because toJSON stores text, a tail field holding null comes back as the string null
            // rather than as null.
            return toJSON(object).getString("tail");
        }
        return null;
    }
}
