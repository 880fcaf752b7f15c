/*
 * Uploads the business-partner items held by a BpSerializer one at a time through
 * BpService.doSync. For each partner the server returns, it rewrites local ids in the BP, address,
 * account and email-meta tables to match the server's ids. execute resets the shared cursor and
 * counters, loads BP and calls runFlow. runFlow sends the item at position, and its completion
 * callback calls nextFlow, which advances position and calls runFlow again, so the chain is driven
 * by subscription completion. Failed items add their codes to listCodeError and increment
 * countError; getCountError and getCodeError report these afterwards.
 */
package com.galdenix.cloud.syncengine.client.job;

import com.galdenix.bee.bl.exception.BeeposExceptionHandler;
import com.galdenix.beepos.bl.BP;
import com.galdenix.beepos.bl.BPAcc;
import com.galdenix.beepos.bl.BPAddress;
import com.galdenix.beepos.bl.EmailMeta;
import com.galdenix.beepos.bl.util.GlobalRefresh;
import com.galdenix.cloud.syncengine.client.api.ApiProvider;
import com.galdenix.cloud.syncengine.client.api.converter.BpSerializer;
import com.galdenix.cloud.syncengine.client.api.iface.BpService;
import com.galdenix.cloud.syncengine.client.app.UploadUtil_V2;
import com.galdenix.cloud.syncengine.client.exception.converter.PKSyncExceptionMessageConverter;
import com.galdenix.cloud.syncengine.client.ui.FrmMain;
import com.borland.dx.dataset.DataRow;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.Locate;

import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.openide.util.Exceptions;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class UploadBpJob implements Job {


    /**
     * Static, so every UploadBpJob instance shares one cursor and one set of counters; execute
     * resets all three at the start of each run.
     */
    private static int position, countError, countSuccess = 0;

    private BpSerializer bps;
    /**
     * Static one-shot callback set by uploadBpNow; execute runs it once after runFlow returns and
     * then clears it.
     */
    private static Action action;

    /**
     * Created fresh in execute, so getCodeError must not be called before the first execute.
     */
    private List<String> listCodeError;

    /**
     * The code reads each DataSet right after a locate call on its owning object, so it relies on
     * that call positioning the matching DataSet's current row.
     */
    static final BP dbBp = BP.getInstance();
    static final DataSet dsBp = dbBp.getDataSet();
    static final BPAcc dbBpAcc = BPAcc.getInstance();
    static final DataSet dsBpAcc = dbBpAcc.getDataSet();
    static final BPAddress dbAddr = BPAddress.getInstance();
    static final DataSet dsAddr = dbAddr.getDataSet();
    static final EmailMeta dbEmailMeta = EmailMeta.getInstance();
    static final DataSet dsEmailMeta = dbEmailMeta.getDataSet();

    /**
     * Runs a full upload outside the scheduler; the action is stored first so that execute can run
     * and clear it.
     */
    public void uploadBpNow(Action action) {
        try {
            UploadBpJob.action = action;
            execute(null);
        } catch (JobExecutionException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Called only from the completion callback, so the next item is sent only after the current
     * one has finished without error.
     */
    private void nextFlow() {
        position++;
        runFlow();
    }

    private void runFlow() {
        // With 3 items, positions 0, 1 and 2 are sent; at position 3 control falls to the else
        // branch.
        if (position < bps.getData().length()) {
            final BpService service = ApiProvider.getInstance().createService(BpService.class);
            // Each element of the serializer data is itself a JSONArray, which is converted to the
            // API model before sending.
            service.doSync(bps.covertToModelApi(bps.getData().getJSONArray(position))).subscribe(response -> {
                final ResponseBody result = response;
                final JSONObject json = new JSONObject(result.string());
                if (json.getBoolean("status")) {
                    final JSONArray ja = json.getJSONArray("data");
                    // One response can cover several partners, and each one is matched locally by
                    // its "code".
                    for (int i = 0; i < ja.length(); i++) {
                        final JSONObject jo = ja.getJSONObject(i);
                        final long bp_id_new = jo.getLong("id");
                        final String code = jo.getString("code");
                        boolean updated_bpaddrid = false;
                        if (dbAddr.locateByLongColumn("bp_id", dbBp.getID(code))) {
                            final JSONArray bpaddrja = jo.getJSONArray("bpaddr");
                            // Only the first "bpaddr" entry is used; an empty array throws a
                            // JSONException, which ends this item through the error callback.
                            final JSONObject bpaddrjo = bpaddrja.getJSONObject(0);
                            final long bpaddr_id_new = bpaddrjo.getLong("id");
                            final long bpaddr_id_old = dsAddr.getLong("id");
                            // When the ids differ, updateIDStatusNotUpload runs first with a save
                            // if it reports true; then the located row's id is set and saved
                            // again.
                            if (bpaddr_id_new != bpaddr_id_old) {
                                updated_bpaddrid = true;
                                boolean isUpdateBpAddr = dbAddr.updateIDStatusNotUpload(bpaddr_id_new);
                                if (isUpdateBpAddr) {
                                    dsAddr.saveChanges();
                                }
                                dsAddr.setLong("id", bpaddr_id_new);
                                dsAddr.saveChanges();
                            }
                            // Email-meta rows are found by the old address id. For example, with
                            // old id 15 and new id 402, rows with reftype "BP" and refid 15
                            // receive the server's ids and refid 402.
                            final DataRow lookupRow = new DataRow(dsEmailMeta, new String[]{"refid", "reftype"});
                            lookupRow.setString("reftype", "BP");
                            lookupRow.setLong("refid", bpaddr_id_old);
                            if (dsEmailMeta.locate(lookupRow, Locate.FIRST)) {
                                final JSONArray bpemailja = bpaddrjo.getJSONArray("email");
                                if (bpemailja.length() > 0) {
                                    for (int j = 0; j < bpemailja.length(); j++) {
                                        if (j > 0 && !dsEmailMeta.locate(lookupRow, Locate.NEXT)) {
                                            break;
                                        }
                                        final JSONObject bpemailjo = bpemailja.getJSONObject(j);
                                        final long emailmeta_id_new = bpemailjo.getLong("id");
                                        dsEmailMeta.setLong("id", emailmeta_id_new);
                                        dsEmailMeta.setLong("refid", bpaddr_id_new);
                                        dbEmailMeta.saveChanges();
                                    }
                                }
                            }
                        }
                        // Accounts follow the same pattern as addresses and use only the first
                        // "bpaccount" entry.
                        if (dbBpAcc.locateByLongColumn("bp_id", dbBp.getID(code))) {
                            final JSONArray bpaccja = jo.getJSONArray("bpaccount");
                            final JSONObject bpaccjo = bpaccja.getJSONObject(0);
                            final long bpacc_id_new = bpaccjo.getLong("id");
                            final long bpacc_id_old = dsBpAcc.getLong("id");
                            if (bpacc_id_new != bpacc_id_old) {
                                updated_bpaddrid = true;
                                boolean isUpdateBpAddr = dbBpAcc.updateIDStatusNotUpload(bpacc_id_new);
                                if (isUpdateBpAddr) {
                                    dsBpAcc.saveChanges();
                                }
                                dsBpAcc.setLong("id", bpacc_id_new);
                                dsBpAcc.saveChanges();
                            }
                        }

                        if (dbBp.locateByStringColumn("code", code)) {
                            final List listLoadBL = new ArrayList();
                            // The refresh list is built before the id changes; it is used only
                            // when updateid is true.
                            GlobalRefresh.generateListLoadBL(listLoadBL, "BP");
                            final long bp_id_old = dsBp.getLong("id");
                            boolean updateid = false;
                            if (bp_id_new != bp_id_old) {
                                updateid = true;
                                boolean isUpdateBp = dbBp.updateIDStatusNotUpload(bp_id_new);
                                if (isUpdateBp) {
                                    dbBp.saveChanges();
                                }
                                dsBp.setLong("id", bp_id_new);
                            }
                            // bpstatusid is cleared for every partner in a successful response,
                            // whether or not its id changed.
                            dsBp.setString("bpstatusid", null);
                            dbBp.saveChanges();
                            if (updateid) {
                                try {
                                    // A refresh failure is printed only, so the row saved above is
                                    // kept.
                                    GlobalRefresh.doRefreshBLAll(listLoadBL);
                                } catch (Exception ex) {
                                    Exceptions.printStackTrace(ex);
                                }
                            }
                        }
                    }
                } else {
                    System.out.println("sync data bp error " + bps.getBpCode(position));
                    // These codes and this count are recorded before the exception is thrown out
                    // of the success handler.
                    listCodeError.addAll(bps.getBpCode(position));
                    countError++;
                    throw BeeposExceptionHandler.getException(new Exception("BP. " + json.getString("message")),
                            PKSyncExceptionMessageConverter.class,
                            UploadUtil_V2.class);
                }
            }, error -> {
                // RxJava does not call onComplete after onError, so nextFlow is not reached and
                // the remaining items are not sent in this run.
                final Throwable t = error;
                Logger.getLogger(FrmMain.class.getName()).log(Level.SEVERE, null, t);
                System.out.println("sync data bp error " + bps.getBpCode(position));
                listCodeError.addAll(bps.getBpCode(position));
                countError++;
            }, () -> nextFlow());

        } else {
            if (countSuccess > 0) {
                try {
                    dbBp.saveChanges();
                } catch (Exception ex) {
                    Exceptions.printStackTrace(ex);
                    System.out.println("sync data bp error " + bps.getBpCode(position));
                    listCodeError.addAll(bps.getBpCode(position));
                    countError++;
                }
            }
        }
    }

    @Override
    public void execute(JobExecutionContext jec) throws JobExecutionException {
        // Resetting the list, cursor and counters here makes each run report only its own
        // failures.
        listCodeError = new ArrayList<>();
        position = 0;
        countError = 0;
        countSuccess = 0;
        this.bps = new BpSerializer();
        if (this.bps.getData().length() != 0) {
            try {
                // A Load failure is printed only, and the upload still proceeds.
                dbBp.Load();
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
            runFlow();
        } else {
            // With no data, only this message and the pending action run.
            System.out.println("BP tidak ada data untuk sinkronisasi");
        }
        if (action != null) {
            try {
                action.run();
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
            action = null;
        }
    }

    public static int getCountError() {
        return countError;
    }

    /**
     * Formats the collected codes with Arrays.toString; for example, codes A01 and B02 give "[A01,
     * B02]".
     */
    public String getCodeError () {
        return Arrays.toString(listCodeError.toArray(new String[listCodeError.size()]));
    }

}
