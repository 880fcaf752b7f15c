/*
 * Starts point-stock syncing when the POINT plugin is installed. It downloads point-stock changes
 * for business partners through DataUtil and uploads point batches built by spCreate_Batch through
 * UploadUtil_V2. Callers pass Action callbacks that run on success or failure, and a failure's
 * cause is left in the static field t for getThrowable to read. All public methods are static
 * synchronized, so calls are serialized on the class, but the second uploadPoinStock hands its
 * work to a new thread and returns before that thread finishes.
 */
package com.galdenix.cloud.syncengine.client.util;

import com.galdenix.beepos.bl.Plugin;
import com.galdenix.beepos.bl.procedure.spCreate_Batch;
import com.galdenix.cloud.syncengine.client.api.converter.PointStockOutDeserializer;
import com.galdenix.cloud.syncengine.client.app.DataUtil;
import com.galdenix.cloud.syncengine.client.app.UploadUtil_V2;
import com.galdenix.cloud.syncengine.client.bl.SyncStatus;
import com.galdenix.cloud.syncengine.client.model.BatchFactory;

import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.openide.util.Exceptions;

public class SyncDataUtil {
    /**
     * Holds the last failure seen by any method and is never reset, so it can hold an error from
     * an earlier call. It is set before actionError runs, so that callback can read it through
     * getThrowable.
     */
    private static Throwable t;
    /**
     * Shared record that Load fills for one SYNC_KEY at a time; each download reloads it.
     */
    private static SyncStatus syncStatus = new SyncStatus();
    
    /**
     * A null or zero id, or id 1, gives a null list, which makes updatePoinStock_MultiBP skip the
     * download and run only actionSuccess. No point cards are passed, so the stock-out branch is
     * taken.
     */
    public static synchronized void updatePoinStock(Long bp_id, Action actionSuccess,Action actionError){
        List<Long> listBp = null;
        
        if (!com.galdenix.lib.BHelp.isNullOrZero(bp_id) && !com.galdenix.lib.BHelp.compare(bp_id, new Long(1))) {
            listBp = new ArrayList();
            listBp.add(bp_id);
        }
        updatePoinStock_MultiBP(listBp, null, actionSuccess, actionError, true);
    }
    
     /**
     * updatePoinStock sync poinstock dari server ke local
     *
     * @param listBp, listPointcard, actionSuccess, actionError
     */
    public static synchronized void updatePoinStock_MultiBP(
            final List<Long> listBp, 
            final List<String> listPointcard, 
            final Action actionSuccess, 
            final Action actionError,
            final boolean notifProgress
    ){
        
        Map map = null;        

        try {
            // With the plugin missing or no partners, nothing is fetched and only actionSuccess
            // runs.
            if (Plugin.getInstance().isInstalled("POINT") && listBp != null && !listBp.isEmpty()) {

                syncStatus.Load(String.format("SYNC_KEY=%s", BHelp.QuoteSingle("POINTSTOCKIN")));
                
                map = new HashMap();
                
                JSONArray jABp = new JSONArray();
                for (Long bp_id : listBp) {
                    jABp.put(bp_id);
                }
                                
                map.put("bp_id", jABp);

                // The last-update parameter is sent only when a previous sync time exists, so a
                // first sync omits it.
                if (syncStatus.getFormattedSyncAt() != null) {
                    map.put("lastupdate_pointstockin", syncStatus.getFormattedSyncAt());
                }
                
                if (listPointcard != null && !listPointcard.isEmpty()) {
                    JSONArray jAPointcard = new JSONArray();
                    for (String pointcadrno : listPointcard) {
                        // Each card number is wrapped in single quotes and the JSON text is then
                        // stripped of double quotes: cards A1 and B2 become ['A1','B2'].
                        jAPointcard.put("'" + pointcadrno + "'");
                    }
                    if (jAPointcard != null && jAPointcard.length() > 0) {
                        map.put("pointcardno", jAPointcard.toString().replace("\"", ""));
                    }
                }else{
                    
                    // Reloading syncStatus replaces the POINTSTOCKIN record, whose time was
                    // already copied into map above.
                    syncStatus.Load(String.format("SYNC_KEY=%s", BHelp.QuoteSingle("POINTSTOCKOUT")));
                    
                    if (syncStatus.getFormattedSyncAt() != null) {
                        map.put("lastupdate_pointstockout", syncStatus.getFormattedSyncAt());
                    }
                    
                    // When no cards are given, the card list comes from PointStockOutDeserializer
                    // for the same partners; a null result leaves pointcardno out.
                    Map<String, Object> mapTmp = PointStockOutDeserializer.getMapParamsPointStockOut(listBp);
                    if (mapTmp != null) {
                        map.put("pointcardno", mapTmp.get("pointcardno"));
                    }
                }

                // The callbacks are registered before dlData starts. On error, the entry at index
                // 2 of DataUtil's progress list becomes the message of the stored Throwable.
                DataUtil.setAction(
                        () -> {
                            if (actionSuccess != null) {
                                actionSuccess.run();
                            }
                        },
                        () -> {
                            t = new Exception(DataUtil.getProgress().get(2).toString());
                            if (actionError != null) {
                                actionError.run();
                            }
                        });

                if (map != null) {
                    DataUtil.setMap(map);
                    // Passes false to setSaveSyncAt for this download.
                    DataUtil.setSaveSyncAt(false);
                    DataUtil.setNotifProgress(notifProgress);
                }
                
                DataUtil.dlData("SYNCPAKETPOINSTOCK");
            } else {
                if (actionSuccess != null) {
                    actionSuccess.run();
                }
            }
        } catch (Exception ex) {
            // Errors raised here, including any from actionSuccess, are stored and passed to
            // actionError; an exception thrown by actionError itself is only printed.
            t = ex;
            if (actionError != null) {
                try {
                    actionError.run();
                } catch (Exception ex1) {
                    Exceptions.printStackTrace(ex1);
                }
            }
        }
        
    }
    
    /**
     * uploadPoinStock upload poinstock berdasarkan reftype
     *
     * @param reftype, refid, bp_id, actionSuccess, actionError
     */
    public static synchronized void uploadPoinStock(final String reftype, final Long refid, final Long bp_id, final Action actionSuccess,final Action actionError) {
        // bp_id gates the upload as in updatePoinStock: null, zero or 1 skips straight to
        // actionSuccess. Subscriber status is checked before building batches, before registering
        // the callback and before uploading. A busy check throws, so the catch block reports it
        // through t and actionError.
        try {
            if (Plugin.getInstance().isInstalled("POINT") && !com.galdenix.lib.BHelp.isNullOrZero(bp_id) && !com.galdenix.lib.BHelp.compare(bp_id, new Long(1))) {
                if (!UploadUtil_V2.checkStatusSubscriber()) {
                    throw new Exception("Masih ada proses sinkronisasi");
                }
                
                // A null or empty batch list means there is nothing to upload, which counts as
                // success.
                List<Long> batchid = spCreate_Batch.manualExecute(reftype, refid);
                if (batchid != null && !batchid.isEmpty()) {
                    
                    if (!UploadUtil_V2.checkStatusSubscriber()) {
                        throw new Exception("Masih ada proses sinkronisasi");
                    }
                    
                    UploadUtil_V2.setAction(
                            () -> {
                                // One callback handles both outcomes, choosing by
                                // UploadUtil_V2.isError; the error text comes from index 2 of its
                                // progress list.
                                if (UploadUtil_V2.isError()) {
                                    t = new Exception(UploadUtil_V2.getProgress().get(2).toString());
                                    if (actionError != null) {
                                        actionError.run();
                                    }
                                } else {
                                    if (actionSuccess != null) {
                                        actionSuccess.run();
                                    }
                                }
                            });
                    
                    BatchFactory.setBatchID(batchid);
                    UploadUtil_V2.setMonitCashier(false);
                    
                    if (!UploadUtil_V2.checkStatusSubscriber()) {
                        throw new Exception("Masih ada proses sinkronisasi");
                    }
                    
                    UploadUtil_V2.upload("UPLOADPOIN");
                } else {
                    if (actionSuccess != null) {
                        actionSuccess.run();
                    }
                }
            } else {
                if (actionSuccess != null) {
                    actionSuccess.run();
                }
            }
        } catch (Exception ex) {
            t = ex;
            if (actionError != null) {
                try {
                    actionError.run();
                } catch (Exception ex1) {
                    Exceptions.printStackTrace(ex1);
                }
            }
        }
    }
    
    /**
     * Variant with no callbacks. After the same plugin, bp_id and status checks, it starts a
     * thread that repeats the status checks, builds batches and uploads them. The lock covers only
     * starting the thread, and failures inside the thread are printed but not stored in t.
     */
    public static synchronized void uploadPoinStock(final String reftype, final Long refid, final Long bp_id) {     
        if (Plugin.getInstance().isInstalled("POINT") && !com.galdenix.lib.BHelp.isNullOrZero(bp_id) && !com.galdenix.lib.BHelp.compare(bp_id, new Long(1)) && UploadUtil_V2.checkStatusSubscriber()) {
            Thread thread = new Thread() {
                @Override
                public void run() {                    
                    if (UploadUtil_V2.checkStatusSubscriber()) {
                        try {                            
                            List<Long> batchid = spCreate_Batch.manualExecute(reftype, refid);
                            if (batchid != null && !batchid.isEmpty() && UploadUtil_V2.checkStatusSubscriber()) {                                

                                BatchFactory.setBatchID(batchid);
                                UploadUtil_V2.setMonitCashier(false);
                                if (UploadUtil_V2.checkStatusSubscriber()) {
                                    UploadUtil_V2.upload("UPLOADPOIN");
                                }
                            }
                        } catch (Exception ex) {
                            Exceptions.printStackTrace(ex);                            
                        }                        
                    }                    
                }
            };
            thread.start();
        }
    }

    /**
     * Returns the last stored failure, or null if none has occurred yet.
     */
    public static synchronized Throwable getThrowable() {
        return t;
    }
}
