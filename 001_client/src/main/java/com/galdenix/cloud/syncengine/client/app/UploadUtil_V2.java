/*
 * Runs an ordered list of upload steps against a remote sync API, writing the ids the server
 * assigns back into local datasets and keeping a percentage for a progress bar. upload(mode)
 * checks that no request is running, clears per-run state, lets setMode turn the mode into step
 * names, and starts the first step through CheckPageCount. CheckPageCount counts the pages for a
 * step and starts that step's upload method. Each upload method sends one page, moves on to the
 * next page from its callbacks, and calls uploadNext when it runs out of pages. uploadNext then
 * starts the next step, or at the end reports to the cashier monitor and runs the success Action.
 * All state is static and shared by one run, so setAction has to come before upload.
 */
package com.galdenix.cloud.syncengine.client.app;

import com.galdenix.bee.bl.exception.BeeposExceptionHandler;
import com.galdenix.bee.bl.log.sql.LogQuery;
import com.galdenix.bee.bl.log.sql.LogQueryUtil;
import com.galdenix.bee.bl.poin.PoinCard;
import com.galdenix.bee.bl.view.MessageView;
import com.galdenix.bee.conf.PathMgr;
import com.galdenix.bee.conf.ProgresBarMgr;
import com.galdenix.beepos.bl.BP;
import com.galdenix.beepos.bl.BPAcc;
import com.galdenix.beepos.bl.BPAccList;
import com.galdenix.beepos.bl.BPAddress;
import com.galdenix.beepos.bl.BPAddressList;
import com.galdenix.beepos.bl.BPList;
import com.galdenix.beepos.bl.CredsInfo;
import com.galdenix.beepos.bl.EmailMeta;
import com.galdenix.beepos.bl.ItemFavorit;
import com.galdenix.beepos.bl.Lisensi;
import com.galdenix.beepos.bl.LogTrans;
import com.galdenix.beepos.bl.SRep;
import com.galdenix.beepos.bl.SRepList;
import com.galdenix.beepos.bl.util.GlobalRefresh;
import com.galdenix.cloud.syncengine.client.api.ApiProvider;
import com.galdenix.cloud.syncengine.client.api.ApiProviderPort;
import com.galdenix.cloud.syncengine.client.api.converter.BpSerializer;
import com.galdenix.cloud.syncengine.client.api.converter.ItemFavoriteSerializer;
import com.galdenix.cloud.syncengine.client.api.converter.LogSerializer;
import com.galdenix.cloud.syncengine.client.api.converter.PoinStockSerializer;
import com.galdenix.cloud.syncengine.client.api.converter.SrepSerializer;
import com.galdenix.cloud.syncengine.client.api.iface.BpService;
import com.galdenix.cloud.syncengine.client.api.iface.ItemFavoriteService;
import com.galdenix.cloud.syncengine.client.api.iface.LogService;
import com.galdenix.cloud.syncengine.client.api.iface.MonitCashierService;
import com.galdenix.cloud.syncengine.client.api.iface.SrepService;
import com.galdenix.cloud.syncengine.client.api.iface.SyncService;
import com.galdenix.cloud.syncengine.client.api.iface.UploadDatabaseService;
import com.galdenix.cloud.syncengine.client.bl.SyncStatus;
import com.galdenix.cloud.syncengine.client.exception.converter.ConnectionExceptionMessageConverter;
import com.galdenix.cloud.syncengine.client.exception.converter.PKSyncExceptionMessageConverter;
import com.galdenix.cloud.syncengine.client.exception.converter.SyncMessageConverterClient;
import com.galdenix.cloud.syncengine.client.model.Batch;
import com.galdenix.cloud.syncengine.client.model.BatchFactory;
import com.galdenix.cloud.syncengine.client.model.BatchTable;
import com.galdenix.cloud.syncengine.client.model.CheckHashCodePost;
import com.galdenix.cloud.syncengine.client.model.DelItemFavoriteReturn;
import com.galdenix.cloud.syncengine.client.model.MonitCashierPost;
import com.galdenix.cloud.syncengine.client.model.MonitCashierReturn;
import com.galdenix.cloud.syncengine.client.util.BHelp;
import com.galdenix.cloud.syncengine.client.util.EndPoint;
import com.galdenix.cloud.syncengine.client.util.JSonUtil;
import com.galdenix.cloud.syncengine.client.util.SyncDataUtil;
import com.galdenix.cloud.syncengine.client.util.SyncKeyConstants;
import com.galdenix.lib.data.BDM;
import com.galdenix.lib.security.BAuthMgr;
import com.borland.dx.dataset.DataRow;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.Locate;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import okio.BufferedSink;

import org.json.JSONArray;
import org.json.JSONObject;
import org.openide.util.Exceptions;

import retrofit2.Call;
import retrofit2.Response;

import rx.schedulers.SwingScheduler;

/**
 * Every member is static, so the process holds one upload run at a time. checkSubscriber refuses
 * to start a second run while the stored subscriber is still active.
 */
public class UploadUtil_V2 implements SyncKeyConstants, EndPoint {

    /**
     * Handle of the request most recently started. checkSubscriber and checkStatusSubscriber treat
     * null or disposed as idle, and cancelSync disposes it.
     */
    private static Disposable subscriber;
    private static BpSerializer bpSerializer;
    private static ItemFavoriteSerializer itemfavSerializer;
    private static LogSerializer logSerializer;
    private static SrepSerializer srepSerializer;
    private static PoinStockSerializer poinStockSerializer;
    /**
     * page is the index of the next chunk, id or batch for the current step, and pagecount is how
     * many there are. A step's loop hands over to uploadNext once page reaches pagecount.
     */
    private static int page, pagecount;
    /**
     * Number of distinct steps in the run. Each step owns 100 / flowsize percent of the bar, e.g.
     * 33.33 for the three steps of UPLOADSALE.
     */
    private static double flowsize;
    /**
     * Overall percentage that getProgress returns. The step loops raise it by increments, while
     * ProgressRequestBody sets it directly as file bytes are written during the database upload.
     */
    private static double progress = 0.0;
    private static String progresBarText;
    /**
     * Detail text and converted throwable of the last recorded failure. getProgress returns them
     * in place of the percentage while isError is set.
     */
    private static String errorStatus;
    private static Throwable errorStatusThrowable;
    private static boolean isError = false;

    /**
     * Split of each step's share between sending a page (80) and applying its reply (20). Together
     * they make the whole share.
     */
    private static final double uploadData = 80;
    private static final double insertData = 20;
    /**
     * Per-page increments derived by calcPrecentage from the step share, the split above and
     * pagecount.
     */
    private static double uploadValue;
    private static double insertValue;
    /**
     * Batch ids for the sale and poin steps. Index page selects the batch sent next.
     */
    private static Long[] batchID;
    /**
     * Codes or ids of records that failed. The bp, srep and deleteitemfav steps clear it when they
     * start, so it holds failures from the latest of those steps plus anything added later in the
     * run.
     */
    private static List<String> listCodeError = new ArrayList<>();
    /**
     * Item favorite model and its dataset, fetched once at class load. uploadItemFav locates rows
     * in this dataset.
     */
    static final ItemFavorit dbItemFav = ItemFavorit.getInstance();
    static final DataSet dsItemFav = dbItemFav.getDataSet();
    /**
     * Name of the running step. uploadNext looks up its position in flowList to pick the step that
     * follows.
     */
    private static String currentUpload;
    /**
     * Ordered, duplicate-free step names for the current run. reset clears it.
     */
    private static List<String> flowList = new ArrayList<>();
    /**
     * Success and error callbacks of the current run. reset nulls both before either is run.
     */
    private static Action nextFlow_V2;
    private static Action errorFlow_V2;
    /**
     * Inputs to uploadDB, set through setDataUpload and cleared once the file upload completes.
     */
    private static String hashcode;
    private static String note;
    private static boolean isCancel = false;
    private static String filename;
    private static boolean isHashed = false;
    private static MessageView view;
    private static LogQuery logQuery = new LogQuery();
    private static LogQuery logQueryBatch = new LogQuery();
    /**
     * Throwable handed to the error Action. catchError sets it just before that action runs and
     * clears it right after, so getThrowable returns it only inside the action.
     */
    private static Throwable throwable_tmp;

    public static String ERROR_RETRY = "ERROR_RETRY";
    public static String ERROR_SUCCESS = "ERROR_SUCCESS";
    /**
     * When true, uploadNext posts to the cashier monitor after the last step. reset sets it back
     * to true, so setMonitCashier(false) lasts for one run.
     */
    private static boolean monitCashier = Boolean.TRUE;

    /**
     * Bp ids and transaction numbers taken from the poin cards of sale batches uploaded in this
     * run, each kept once. doAfterUploadSale passes them to the poin stock update after the last
     * batch.
     */
    private static List<Long> listBpPoincardUpload = new ArrayList<>();
    private static List<String> listPoincardUpload = new ArrayList<>();

    /**
     * Sets only the success action. Unlike the two-argument form, it does not check for a running
     * request and leaves errorFlow_V2 as it was.
     */
    public static void setAction(Action success) {
        nextFlow_V2 = success;
    }

    /**
     * A null action is skipped. An exception thrown by the action is printed instead of rethrown,
     * so it cannot break out into the reactive callback that called this method.
     */
    private static void runAction(Action action) {
        if (null != action) {
            try {
                action.run();
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    /**
     * Needed before an UPLOADDATABASE run, since uploadDB builds the multipart request from these
     * three values.
     */
    public static void setDataUpload(String hash, String problem, String fileName) {
        hashcode = hash;
        note = problem;
        filename = fileName;
    }

    /**
     * checkSubscriber returns true or throws IllegalStateException, so a call made while a request
     * is still active ends with that exception rather than with the return below.
     */
    public static void upload(String mode) {
        if (!checkSubscriber()) {
            return;
        }

        //reset data
        progress = 0.0;
        isError = false;
        errorStatus = "";
        throwable_tmp = null;
        listBpPoincardUpload.clear();
        listPoincardUpload.clear();

        // A mode setMode does not know adds no step. If flowList is then empty, flowList.get(0) in
        // uploadFirst throws IndexOutOfBoundsException.
        setMode(mode);
        uploadFirst();
    }

    /**
     * Appends the step names for the mode, then drops repeats and keeps the first occurrence's
     * order. For example, UPLOADSALE gives [uploadbp, uploadsrep, uploadsale] and flowsize 3, and
     * UPLOADITEMFAV gives deleteitemfav before uploaditemfav, which the second step relies on.
     */
    private static void setMode(String mode) {
        switch (mode) {
            case "UPLOADBP":
                flowList.add("uploadbp");
                break;
            case "UPLOADSALE":
                flowList.add("uploadbp");
                flowList.add("uploadsrep");
                flowList.add("uploadsale");
                break;
            case "UPLOADITEMFAV":
                flowList.add("deleteitemfav");
                flowList.add("uploaditemfav");
                break;
            case "UPLOADDATABASE":
                flowList.add("uploaddb");
                break;
            case "UPLOASREP":
                flowList.add("uploadsrep");
                break;
            case "UPLOADPOIN":
                flowList.add("uploadpoin");
                break;
        }
        flowList = flowList.stream().distinct().collect(Collectors.toList());
        flowsize = flowList.size();
    }

    /**
     * The first step runs through runAction, so an exception raised while the step starts is
     * printed rather than thrown to the caller of upload.
     */
    private static void uploadFirst() {
        currentUpload = flowList.get(0);
        runAction(() -> CheckPageCount(currentUpload));
    }

    /**
     * Called by each step when its pages are done. indexOf finds the finished step reliably
     * because setMode keeps step names unique.
     */
    private static void uploadNext() {
        if (!flowList.isEmpty()) {

            int currentIndex = flowList.indexOf(currentUpload) + 1;
            if (currentIndex < flowList.size()) {
                currentUpload = flowList.get(currentIndex);
                runAction(() -> CheckPageCount(currentUpload));
            } else {
                // The monitor post goes out only after the final step, before the success action
                // runs.
                if (monitCashier) {
                    monitCashier();
                }
                // The action is copied before reset, because reset nulls nextFlow_V2. It runs
                // after step list and callbacks are cleared.
                Action actionTmp = nextFlow_V2;
                reset();
                runAction(actionTmp);
            }
        } else {
            Action actionTmp = nextFlow_V2;
            reset();
            runAction(actionTmp);
        }
    }

    //jika page = 0 dan datesize 0 maka akan mentrigger insert langung progress dengan + 100/flowsize
    public static void CheckPageCount(String mode) {
        switch (mode) {
            case "uploadbp":
                progresBarText = "Uploading Mitra Bisnis ... ";
                bpSerializer = new BpSerializer();
                // bpSerializer.getData() is an array of pages, each a JSONArray of records, so
                // pagecount counts pages rather than records.
                pagecount = bpSerializer.getData().length();
                // Local tables are loaded only when there is something to send, so the locate
                // calls in uploadBp work against current rows.
                if (pagecount > 0) {
                    try {
                        BP dbBp = BP.getInstance();
                        BPAcc dbBpAcc = BPAcc.getInstance();
                        BPAddress dbAddr = BPAddress.getInstance();
                        EmailMeta dbEmailMeta = EmailMeta.getInstance();
                        dbBp.Load();
                        dbBpAcc.Load();
                        dbAddr.Load();
                        dbEmailMeta.Load();
                    } catch (Exception ex) {
                        Exceptions.printStackTrace(ex);
                    }
                }
                page = 0;
                // page is reset before the increments are computed. With pagecount 0,
                // calcPrecentage keeps the previous values and uploadBp's empty branch fills in
                // the share.
                calcPrecentage();
                if (!listCodeError.isEmpty()) {
                    listCodeError.clear();
                }
                System.out.print("Case BP ");
                uploadBp();
                break;
            case "uploadsrep":
                progresBarText = "Uploading Salesman ... ";
                srepSerializer = new SrepSerializer();
                pagecount = srepSerializer.getData().length();
                if (pagecount > 0) {
                    try {
                        SRep dbSrep = SRep.getInstance();
                        dbSrep.Load();
                    } catch (Exception ex) {
                        Exceptions.printStackTrace(ex);
                    }
                }
                page = 0;
                calcPrecentage();
                if (!listCodeError.isEmpty()) {
                    listCodeError.clear();
                }
                System.out.print("Case Srep ");
                uploadSrep();
                break;
            case "uploadsale":

                progresBarText = "Uploading Sale ... ";

                // A null result from the factory counts as zero batches, so uploadSale goes
                // straight to its empty branch.
                batchID = BatchFactory.getInstance().getBatchID();

                if (batchID != null) {
                    pagecount = batchID.length;
                } else {
                    pagecount = 0;
                }
                page = 0;
                calcPrecentage();
                System.out.print("Case Sale ");
                uploadSale();
                break;
            // No mode in setMode adds uploadlog, so this case runs only when CheckPageCount is
            // called with it directly.
            case "uploadlog":
                progresBarText = "Uploading Log ... ";
                logSerializer = new LogSerializer();
                pagecount = logSerializer.getData().size();
                Map data = logSerializer.getData();
                page = 0;
                pagecount = data.size();
                calcPrecentage();
                // The iterator is passed down so each recursive uploadLog call takes the next
                // entry. Map order decides the order of upload.
                Iterator<Map.Entry<Long[], JSONObject>> iterator = data.entrySet().iterator();
                System.out.print("Case Log ");
                if (pagecount > 0) {
                    try {
                        LogTrans.getInstance().Load();
                    } catch (Exception ex) {
                        Exceptions.printStackTrace(ex);
                    }
                }

                uploadLog(iterator);
                break;
            case "deleteitemfav":
                progresBarText = "Deleting Item Favorite ... ";
                // A new serializer is built here and reused by the uploaditemfav case, which calls
                // LoadItemUpload on the same instance. deleteitemfav therefore has to run first in
                // the same flow.
                itemfavSerializer = new ItemFavoriteSerializer();
                itemfavSerializer.LoadItemDelete();
                pagecount = itemfavSerializer.getListItemDelete().size();
                page = 0;
                calcPrecentage();
                if (!listCodeError.isEmpty()) {
                    listCodeError.clear();
                }
                deleteItemFavorite();
                break;
            case "uploaditemfav":
                progresBarText = "Uploading Item Favorite ... ";
                itemfavSerializer.LoadItemUpload();
                pagecount = itemfavSerializer.getData().length();
                page = 0;
                calcPrecentage();

                try {
                    dbItemFav.Load();
                } catch (Exception ex) {
                    Exceptions.printStackTrace(ex);
                }
                uploadItemFav();
                break;
            case "uploaddb":
                progresBarText = "Uploading Data ... ";
                // uploadDB only subscribes; the upload runs on the io scheduler and moves on to
                // uploadNext when the file has been sent or has failed.
                uploadDB();
                break;
            case "uploadpoin":
                progresBarText = "Uploading Poin ... ";
                // The poin step sends a single batch id. The factory's stored id is cleared at
                // once so the same id is not returned to a later call, and the batch goes through
                // the sale upload path.
                batchID = BatchFactory.getInstance().getSingleBatchID();
                BatchFactory.setBatchID(null);
                if (batchID != null) {
                    pagecount = batchID.length;
                } else {
                    pagecount = 0;
                }
                page = 0;
                calcPrecentage();
                System.out.print("Case poin ");
                uploadSale();
                break;
        }
    }

    /**
     * Sends one page per call. The upload share is added before sending. The reply's server ids
     * are written into the bp, account, address and email rows. On completion the insert share is
     * added, page is increased, and this method runs again. Once page reaches pagecount, the list
     * models are reloaded, or the empty-step share is added, and uploadNext starts the next step.
     */
    private static void uploadBp() {
        if (page < pagecount) {
            addPrecentage(Boolean.TRUE);
            BpService service = ApiProvider.getInstance().createService(BpService.class);
            Disposable sent = service.doSync(bpSerializer.covertToModelApi(bpSerializer.getData().getJSONArray(page)))
                    .subscribe(result -> {

                        // The reply is read as JSON with a boolean status plus data, a list of
                        // saved records, and data_err, an error object. Either of the last two may
                        // be null.
                        JSONObject json = new JSONObject(result.string());

                        if (json.getBoolean("status")) {
                            // Status true but no data and an error object means the whole page was
                            // refused. The exception thrown here goes to the error callback below.
                            if (json.isNull("data") && !json.isNull("data_err")) {
                                JSONObject err = json.getJSONObject("data_err");
                                throw BeeposExceptionHandler.getException(new Exception("BP. " + err.getString("message")), PKSyncExceptionMessageConverter.class, UploadUtil_V2.class);
                            }

                            if (!json.isNull("data")) {
                                JSONArray ja = json.getJSONArray("data");

                                BP dbBp = BP.getInstance();
                                DataSet dsBp = dbBp.getDataSet();

                                BPAcc dbBpAcc = BPAcc.getInstance();
                                DataSet dsBpAcc = dbBpAcc.getDataSet();

                                BPAddress dbAddr = BPAddress.getInstance();
                                DataSet dsAddr = dbAddr.getDataSet();

                                EmailMeta dbEmailMeta = EmailMeta.getInstance();
                                DataSet dsEmailMeta = dbEmailMeta.getDataSet();

                                // For each saved record, the server id and code are read. The
                                // local rows are found by code.
                                for (int i = 0; i < ja.length(); i++) {

                                    JSONObject jo = ja.getJSONObject(i);
                                    long bp_id_new = jo.getLong("id");
                                    String code = jo.getString("code");

                                    //bpaddr
                                    if (dbAddr.locateByLongColumn("bp_id", dbBp.getID(code))) {

                                        JSONArray bpaddrja = jo.getJSONArray("bpaddr");
                                        // Only the first address in the reply is used, paired with
                                        // the one address row located for this bp.
                                        JSONObject bpaddrjo = bpaddrja.getJSONObject(0);
                                        long bpaddr_id_new = bpaddrjo.getLong("id");
                                        long bpaddr_id_old = dsAddr.getLong("id");
                                        // When the ids differ, updateIDStatusNotUpload is asked
                                        // about the new id first, and pending address and email
                                        // changes are saved when it reports true. The row then
                                        // takes the new id. For example, local 17 and server 2043
                                        // give an address row with id 2043.
                                        if (bpaddr_id_new != bpaddr_id_old) {
                                            boolean isUpdateBpAddr = dbAddr.updateIDStatusNotUpload(bpaddr_id_new);
                                            if (isUpdateBpAddr) {
                                                dsAddr.saveChanges();
                                                dsEmailMeta.saveChanges();
                                            }
                                            dsAddr.setLong("id", bpaddr_id_new);
                                            dsAddr.saveChanges();
                                        }
                                        //email
                                        DataRow lookupRow = new DataRow(dsEmailMeta, new String[]{"refid", "reftype"});
                                        // The lookup row holds the old address id and is reused on
                                        // every pass. The first pass searches from the top and
                                        // each later pass searches forward from the row just
                                        // handled, so each email row is reached once.
                                        lookupRow.setString("reftype", "BP");
                                        lookupRow.setLong("refid", bpaddr_id_old);

                                        // A null or empty email array leaves the local email rows
                                        // untouched.
                                        boolean isEmailNull = bpaddrjo.isNull("email");
                                        if (!isEmailNull) {
                                            JSONArray bpemailja = bpaddrjo.getJSONArray("email");
                                            if (bpemailja.length() > 0) {
                                                for (int j = 0; j < bpemailja.length(); j++) {

                                                    // Pairing is by position: the j-th email in the
                                                    // reply updates the j-th local row that matches. If
                                                    // the reply has three emails but only two local rows
                                                    // match, the third locate fails and that email is
                                                    // skipped.
                                                    if (dsEmailMeta.locate(lookupRow, j == 0 ? Locate.FIRST : Locate.NEXT)) {
                                                        JSONObject bpemailjo = bpemailja.getJSONObject(j);
                                                        long emailmeta_id_new = bpemailjo.getLong("id");
                                                        long emailmeta_id_old = dsEmailMeta.getLong("id");
                                                        if (emailmeta_id_new != emailmeta_id_old) {
                                                            boolean isUpdateEmailMeta = dbEmailMeta.updateIDStatusNotUpload(emailmeta_id_new);
                                                            if (isUpdateEmailMeta) {
                                                                dsEmailMeta.saveChanges();
                                                            }
                                                            dsEmailMeta.setLong("id", emailmeta_id_new);
                                                            // Besides taking its new id, the email row is
                                                            // pointed at the new address id, so it follows the
                                                            // address row changed above.
                                                            dsEmailMeta.setLong("refid", bpaddr_id_new);
                                                            dsEmailMeta.saveChanges();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    //bpacc
                                    if (dbBpAcc.locateByLongColumn("bp_id", dbBp.getID(code))) {

                                        JSONArray bpaccja = jo.getJSONArray("bpaccount");
                                        JSONObject bpaccjo = bpaccja.getJSONObject(0);
                                        long bpacc_id_new = bpaccjo.getLong("id");
                                        long bpacc_id_old = dsBpAcc.getLong("id");
                                        if (bpacc_id_new != bpacc_id_old) {
                                            boolean isUpdateBpAddr = dbBpAcc.updateIDStatusNotUpload(bpacc_id_new);
                                            if (isUpdateBpAddr) {
                                                dsBpAcc.saveChanges();
                                            }
                                            dsBpAcc.setLong("id", bpacc_id_new);
                                            dsBpAcc.saveChanges();
                                        }
                                    }

                                    //bp
                                    if (dbBp.locateByStringColumn("code", code)) {
                                        // The list of dependent models is built before any change.
                                        // It is refreshed only when the bp id actually changed, so
                                        // that the loaded models pick up the new id.
                                        List listLoadBL = new ArrayList();
                                        GlobalRefresh.generateListLoadBL(listLoadBL, "BP");

                                        long bp_id_old = dsBp.getLong("id");
                                        boolean updateid = false;
                                        if (bp_id_new != bp_id_old) {
                                            updateid = true;
                                            boolean isUpdateBp = dbBp.updateIDStatusNotUpload(bp_id_new);
                                            if (isUpdateBp) {
                                                dbBp.saveChanges();
                                            }
                                            dsBp.setLong("id", bp_id_new);
                                        }
                                        // bpstatusid is cleared and saved for every matched bp,
                                        // whether or not its id changed.
                                        dsBp.setString("bpstatusid", null);
                                        dbBp.saveChanges();

                                        if (updateid) {
                                            try {
                                                GlobalRefresh.doRefreshBLAll(listLoadBL);
                                            } catch (Exception ex) {
                                                Exceptions.printStackTrace(ex);
                                            }
                                        }
                                    }
                                }

                                // A partial result is handled here: the records in data have
                                // already been written locally, and the error for the rest still
                                // sends this page to the error callback.
                                if (!json.isNull("data_err")) {
                                    JSONObject err = json.getJSONObject("data_err");
                                    throw BeeposExceptionHandler.getException(new Exception("BP. " + err.getString("message")), PKSyncExceptionMessageConverter.class, UploadUtil_V2.class);
                                }
                            }
                        } else {
                            // Status false carries the whole reply text as the exception message.
                            throw new IllegalStateException(json.toString());
                        }
                    }, (t) -> {
                        if (errorFlow_V2 != null) {
                            catchError(BeeposExceptionHandler.getException(t, ConnectionExceptionMessageConverter.class, UploadUtil_V2.class));
                        } else {
                            doOnError("uploadbp", null, t);
                        }
                    }, () -> {
                        System.out.println("sync bp -> done");
                        addPrecentage(Boolean.FALSE);
                        page++;
                        uploadBp();
                    });
            // The request completes inside subscribe, where the chain may already have stored a
            // later upload that is still running; that one is kept.
            if (subscriber == null || subscriber.isDisposed()) {
                subscriber = sent;
            }
        } else if (page >= pagecount) {

            // After the last page, the list models are reloaded so that they show the ids written
            // above.
            if (pagecount != 0) {
                try {
                    BPList.getInstance().Load();
                    BPAccList.getInstance().Load();
                    BPAddressList.getInstance().Load();
                } catch (Exception e) {
                    Exceptions.printStackTrace(e);
                }
            } else {
                addPrecentageEmptyData();
                System.out.println("BP tidak ada data untuk sinkronisasi");
            }
            uploadNext();
        }
    }

    /**
     * Internal callers pass a null status, which records the failure and skips the page.
     * ERROR_SUCCESS and ERROR_RETRY both take back the upload share added for the page and restart
     * the step through CheckPageCount, which sets page to 0 and reads the data again. Modes other
     * than the three tested here are ignored.
     */
    public static void doOnError(String mode, String status, Throwable t) {
        if (mode.equals("uploadbp")) {
            if (status != null && status.equalsIgnoreCase(ERROR_SUCCESS)) {
                //remove progress
                subtractPrecentage(Boolean.TRUE);
                //sucess
                CheckPageCount("uploadbp");
            } else if (status != null && status.equalsIgnoreCase(ERROR_RETRY)) {
                //remove progress
                subtractPrecentage(Boolean.TRUE);
                //retry
                CheckPageCount("uploadbp");
            } else {
                isError = true;
                setErrorStatus(t);
                Logger.getLogger("").log(Level.SEVERE, null, t);
                // getBpCode(page) yields every code in the failed page, so all of them are added
                // to listCodeError.
                System.out.println("sync bp " + bpSerializer.getBpCode(page) + " -> fail");
                listCodeError.addAll(bpSerializer.getBpCode(page));
                addPrecentage(Boolean.FALSE);
                page++;
                uploadBp();
            }
        } else if (mode.equals("uploadsrep")) {
            if (status != null && status.equalsIgnoreCase(ERROR_SUCCESS)) {
                //remove progress
                subtractPrecentage(Boolean.TRUE);
                //sucess
                CheckPageCount("uploadsrep");
            } else if (status != null && status.equalsIgnoreCase(ERROR_RETRY)) {
                //remove progress
                subtractPrecentage(Boolean.TRUE);
                //retry
                CheckPageCount("uploadsrep");
            } else {
                isError = true;
                setErrorStatus(t);
                Logger.getLogger("").log(Level.SEVERE, null, t);
                System.out.println("sync srep  " + srepSerializer.getSrepCode(page) + " -> fail");
                listCodeError.addAll(srepSerializer.getSrepCode(page));
                addPrecentage(Boolean.FALSE);
                page++;
                uploadSrep();
            }
        } else if (mode.equals("uploadsale")) {
            // No page change is made here, because doAfterUploadSale increases page and carries
            // the sale loop on.
            isError = true;
            setErrorStatus(t);
            Logger.getLogger("").log(Level.SEVERE, null, t);
            doAfterUploadSale();
        }

    }

    /**
     * Works like uploadBp with a single table. Each returned record is matched to a local salesman
     * by code. When the id differs, the row takes the server id, its status is cleared, and
     * dependent models are refreshed.
     */
    private static void uploadSrep() {
        if (page < pagecount) {
            addPrecentage(Boolean.TRUE);
            SrepService service = ApiProvider.getInstance().createService(SrepService.class);
            Disposable sent = service.doSyncResBody(srepSerializer.covertToModelApi(srepSerializer.getData().getJSONArray(page)))
                    .subscribe(result -> {
                        JSONObject Json = new JSONObject(result.string());

                        if (Json.getBoolean("status")) {
                            if (Json.isNull("data") && !Json.isNull("data_err")) {
                                JSONObject err = Json.getJSONObject("data_err");
                                throw BeeposExceptionHandler.getException(new Exception("SREP. " + err.getString("message")), PKSyncExceptionMessageConverter.class, UploadUtil_V2.class);
                            }

                            if (!Json.isNull("data")) {
                                JSONArray jaData = Json.getJSONArray("data");
                                SRep dbSrep = SRep.getInstance();
                                DataSet dsSrep = dbSrep.getDataSet();
                                List listLoadBL = new ArrayList();
                                GlobalRefresh.generateListLoadBL(listLoadBL, "SREP");

                                for (int i = 0; i < jaData.length(); i++) {
                                    JSONObject joData = jaData.getJSONObject(i);
                                    // A fresh lookup row is built for each record, and each search
                                    // starts from the first row.
                                    DataRow lookupRow = new DataRow(dsSrep, new String[]{"code"});
                                    lookupRow.setString("code", joData.getString("code"));
                                    if (dsSrep.locate(lookupRow, Locate.FIRST)) {
                                        long id_new = joData.getLong("id");
                                        long id_old = dsSrep.getLong("id");
                                        boolean updateid = false;
                                        if (id_new != id_old) {
                                            updateid = true;
                                            boolean isUpdateSrep = dbSrep.updateIDStatusNotUpload(id_new);
                                            if (isUpdateSrep) {
                                                dbSrep.saveChanges();
                                            }
                                            dsSrep.setLong("id", id_new);
                                        }
                                        // status is cleared and saved for every matched salesman,
                                        // whether or not its id changed.
                                        dsSrep.setString("status", null);
                                        dbSrep.saveChanges();
                                        if (updateid) {
                                            try {
                                                GlobalRefresh.doRefreshBLAll(listLoadBL);
                                            } catch (Exception ex) {
                                                Exceptions.printStackTrace(ex);
                                            }
                                        }
                                    }
                                }

                                if (!Json.isNull("data_err")) {
                                    JSONObject err = Json.getJSONObject("data_err");
                                    throw BeeposExceptionHandler.getException(new Exception("SREP. " + err.getString("message")), PKSyncExceptionMessageConverter.class, UploadUtil_V2.class);
                                }
                            }
                        } else {
                            throw new IllegalStateException(Json.toString());
                        }
                    }, (t) -> {
                        if (errorFlow_V2 != null) {
                            catchError(BeeposExceptionHandler.getException(t, ConnectionExceptionMessageConverter.class, UploadUtil_V2.class));
                        } else {
                            doOnError("uploadsrep", null, t);
                        }
                    }, () -> {
                        System.out.println("sync srep -> done");
                        addPrecentage(Boolean.FALSE);
                        page++;
                        uploadSrep();
                    });
            if (subscriber == null || subscriber.isDisposed()) {
                subscriber = sent;
            }

        } else if (page >= pagecount) {
            if (pagecount != 0) {
                try {
                    SRepList.getInstance().Load();
                } catch (Exception ex) {
                    Exceptions.printStackTrace(ex);
                }
            } else {
                System.out.println("Salesman tidak ada data untuk sinkronisasi");
                addPrecentageEmptyData();
            }
            uploadNext();
        }
    }

    /**
     * Each page is one batch id. The batch is serialised to JSON and posted. The network call runs
     * on the io scheduler and callbacks come back on the SwingScheduler instance, so the dataset
     * writes below happen there.
     */
    private static void uploadSale() {
        if (page < pagecount) {
            try {
                Batch batch = BatchFactory.getReadyToUploadBatch(batchID[page]);
                if (null != batch) {
                    ObjectMapper objectMapper = JSonUtil.getMapper();
                    String jsonString = null;
                    // The upload share is added only once a batch was found for the id.
                    addPrecentage(Boolean.TRUE);
                    jsonString = objectMapper.writeValueAsString(batch);
                    System.out.println(jsonString);

                    RequestBody requestBody = okhttp3.RequestBody.create(MediaType.parse("application/json"), jsonString);
                    SyncService service = ApiProvider.getInstance().createService(SyncService.class);
                    subscriber = service.doSync(requestBody)
                            .subscribeOn(Schedulers.io())
                            .observeOn(SwingScheduler.getInstance())
                            .subscribe(result -> {
                                try {
                                    JSONObject json = new JSONObject(result.string());
                                    System.out.println(json.toString());

                                    // A false status is converted with the sync message converter
                                    // and sent to the error callback. The finally block below is
                                    // not reached in that case.
                                    if (!json.getBoolean("status")) {
                                        throw BeeposExceptionHandler.getException(new IllegalStateException(json.toString()), SyncMessageConverterClient.class, UploadUtil_V2.class);
                                    }
                                    try {
                                        // The batch row is first marked SYNCED through BatchTable,
                                        // with the server id taken from data, or null when data is
                                        // absent.
                                        boolean isBatchUpdated = Boolean.FALSE;
                                        try {
                                            BatchTable table = new BatchTable();
                                            table.Load("id=" + batch.getId());
                                            Long sid = null;
                                            if (!json.isNull("data")) {
                                                sid = json.getLong("data");
                                            }
                                            table.updateSyncStatus("SYNCED", sid);
                                            isBatchUpdated = true;
                                        } catch (Exception ex) {

                                        }

                                        /*workaroud query manual */
                                        if (!isBatchUpdated) {
                                            Connection dbConnection = BDM.getDefault().getDatabase().getJdbcConnection();
                                            PreparedStatement ps = null;
                                            String sql = String.format("UPDATE batch SET sync_status= %s, sync_at=%s, sid=%s where id = %s;",
                                                    "'SYNCED'", "'" + BHelp.getCurrentDateTime() + "'", json.getLong("data"), batch.getId());
                                            ps = dbConnection.prepareStatement(sql);
                                            ps.executeUpdate();
                                            ps.close();
                                            logQueryBatch.createLog(LogQuery.NEW, LogQuery.BATCH, batch.getId());
                                        }

                                    } catch (Exception ex) {
                                        throw new IllegalStateException(ex);
                                    } finally {
                                        PoinCard poinCard = batch.getPoinCard();
                                        DataSet dsPoinCard = poinCard.getDataSet();
                                        int rowCount = dsPoinCard.getRowCount();
                                        if (rowCount > 0) {
                                            for (int i = 0; i < rowCount; i++) {
                                                dsPoinCard.goToRow(i);
                                                String trxno = dsPoinCard.getString("trxno");
                                                Long bp_id = dsPoinCard.getLong("bp_id");
                                                if (!listBpPoincardUpload.contains(bp_id)) {
                                                    listBpPoincardUpload.add(bp_id);
                                                }
                                                if (!listPoincardUpload.contains(trxno)) {
                                                    listPoincardUpload.add(trxno);
                                                }
                                                dsPoinCard.setBigDecimal("qty_upload", BigDecimal.ZERO);
                                            }
                                            poinCard.saveChanges();

                                            LogQueryUtil logQueryUtil = new LogQueryUtil();
                                            // A second pass logs a qty_upload update for every
                                            // poin card row, after the changes are saved.
                                            for (int i = 0; i < rowCount; i++) {
                                                dsPoinCard.goToRow(i);
                                                Long poincard_id = dsPoinCard.getLong("id");
                                                logQueryUtil.logUpdate("pointcard", "id", poincard_id, "qty_upload");
                                            }
                                        }
                                    }

                                } catch (Exception ex) {
                                    // Any failure is wrapped, so it reaches the error callback
                                    // instead of escaping onNext.
                                    throw new IllegalStateException(ex);
                                }
                            }, (t) -> {
                                if (errorFlow_V2 != null) {
                                    catchError(BeeposExceptionHandler.getException(t, ConnectionExceptionMessageConverter.class, UploadUtil_V2.class));
                                } else {
                                    doOnError("uploadsale", null, t);
                                }
                            }, () -> {
                                System.out.println("sync sale " + batchID[page] + " -> done");
                                doAfterUploadSale();
                            });
                }
            } catch (Exception ex) {
                isError = true;
                setErrorStatus(ex);
                Logger.getLogger("").log(Level.SEVERE, null, ex);
                doAfterUploadSale();
            }
        } else if (page >= pagecount) {
            if (pagecount == 0) {
                System.out.println("Sale tidak ada data untuk sinkronisasi");
                addPrecentageEmptyData();
            }
            uploadNext();
        }
    }

    /**
     * Moves the sale loop to the next batch. After the last batch (page + 1 >= pagecount, e.g.
     * page 2 of 3), if any poin cards were collected, the poin stock update runs first. actFinish
     * is passed as both its success and its failure callback, so the loop goes on either way.
     * Otherwise the loop moves on at once.
     */
    private static void doAfterUploadSale() {
        boolean isUpdatePoinStock = false;
        if ((page + 1) >= pagecount && !listBpPoincardUpload.isEmpty()) {
            isUpdatePoinStock = true;
            Action actFinish = () -> {
                addPrecentage(Boolean.FALSE);
                page++;
                uploadSale();
            };
            SyncDataUtil.updatePoinStock_MultiBP(listBpPoincardUpload, listPoincardUpload, actFinish, actFinish, false);
        }
        if (!isUpdatePoinStock) {
            addPrecentage(Boolean.FALSE);
            page++;
            uploadSale();
        }
    }

    /**
     * Each entry maps an array of log row ids to one JSON payload. On a true status, each of those
     * rows is marked isupload, saved, and logged as edited. A failure is recorded and the next
     * entry is sent. This step never checks errorFlow_V2.
     */
    private static void uploadLog(Iterator iterator) {
        if (page < pagecount) {

            // page and the iterator advance together, so the page < pagecount check keeps next()
            // from running past the end.
            Map.Entry<Long[], JSONObject> entry = (Map.Entry<Long[], JSONObject>) iterator.next();
            LogTrans logtrans = LogTrans.getInstance();
            DataSet dsLogtrans = logtrans.getDataSet();
            addPrecentage(Boolean.TRUE);
            LogService service = ApiProvider.getInstance().createService(LogService.class);
            subscriber = service.doSync(entry.getValue().toString(), "PHPSTORM")
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(result -> {
                        JSONObject json = new JSONObject(result.string());
                        if (json.getBoolean("status")) {
                            for (Long data : entry.getKey()) {
                                if (logtrans.locateByLongColumn("id", data)) {
                                    dsLogtrans.setBoolean("isupload", true);
                                }
                            }
                            logtrans.saveChanges();
                            for (Long data : entry.getKey()) {
                                logQuery.createLog(LogQuery.EDIT, LogQuery.LOGTRANS, data);
                            }
                        } else {
                            // The exception message is whatever logSerializer.getError makes of
                            // the reply text.
                            throw new IllegalStateException(logSerializer.getError(json.toString()));
                        }
                    }, (t) -> {
                        isError = true;
                        setErrorStatus(t);
                        Logger.getLogger("").log(Level.SEVERE, null, t);
                        System.out.println("sync log fail");
                        addPrecentage(Boolean.FALSE);
                        page++;
                        uploadLog(iterator);
                    }, () -> {
                        System.out.println("sync log " + page + " -> done");
                        addPrecentage(Boolean.FALSE);
                        page++;
                        uploadLog(iterator);
                    });
        } else if (page >= pagecount) {
            if (pagecount == 0) {
                System.out.println("Log tidak ada data untuk sinkronisasi");
                addPrecentageEmptyData();
            }
            uploadNext();
        }
    }

    /**
     * Sends one delete per call using a blocking Retrofit execute on the calling thread. Ids the
     * server confirms go into the serializer's success list. Failures add the id to listCodeError.
     * Each outcome increases page and calls this method again, one nested call per id.
     */
    public static void deleteItemFavorite() {
        if (page < pagecount) {
            try {
                Long id = (Long) itemfavSerializer.getListItemDelete().get(page);
                addPrecentage(Boolean.TRUE);

                ItemFavoriteService itemFavService = ApiProvider.getInstance().createService(ItemFavoriteService.class);
                Call<DelItemFavoriteReturn> call = itemFavService.deleteItemFavorite(id);
                Response<DelItemFavoriteReturn> response = call.execute();

                if (response.isSuccessful()) {
                    // request successful (status code 200, 201)
                    if (response.body().getStatus()) {
                        System.out.println("sync delete item favorit " + itemfavSerializer.getListItemDelete().get(page) + " -> done");
                        addPrecentage(Boolean.FALSE);
                        page++;
                        itemfavSerializer.setListItemSuccess(id);
                        deleteItemFavorite();
                    } else {
                        isError = true;
                        errorStatus = String.valueOf(response.body());
                        System.out.println("sync delete item favorit " + id + " -> fail");
                        listCodeError.add(String.valueOf(id));
                        addPrecentage(Boolean.FALSE);
                        page++;
                        deleteItemFavorite();
                    }
                } else {
                    // response received but request not successful (like 400,401,403 etc)
                    isError = true;
                    errorStatus = String.valueOf(response.body());
                    Logger.getLogger("").log(Level.SEVERE, null, response.body());
                    System.out.println("sync delete item favorit " + itemfavSerializer.getListItemDelete().get(page) + " -> fail");
                    listCodeError.add(String.valueOf(itemfavSerializer.getListItemDelete().get(page)));
                    addPrecentage(Boolean.FALSE);
                    page++;
                    deleteItemFavorite();
                }
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
                isError = true;
                setErrorStatus(ex);
                Logger.getLogger("").log(Level.SEVERE, null, ex);
                System.out.println("sync delete item favorit " + itemfavSerializer.getListItemDelete().get(page) + " -> fail");
                listCodeError.add(String.valueOf(itemfavSerializer.getListItemDelete().get(page)));
                addPrecentage(Boolean.FALSE);
                page++;
                deleteItemFavorite();
            }

        } else if (page >= pagecount) {
            // Local rows are deleted only for ids the server confirmed, and the success list is
            // cleared afterwards. The else branch covers both an empty list and a list where no
            // delete succeeded.
            if (pagecount != 0 && itemfavSerializer.getListItemSuccess().size() > 0) {
                itemfavSerializer.procesDeleteLocalAfterSync();
                itemfavSerializer.ClearListItemSuccess();
            } else {
                System.out.println("(Del) Item Favorit tidak ada data untuk sinkronisasi");
                addPrecentageEmptyData();
            }
            uploadNext();
        }
    }

    /**
     * Sends the page of item favorites loaded in CheckPageCount. The reply's data is parsed back
     * from its toString form, each row is matched by item and branch, and it gets the server id,
     * an updated_at time and isupload. A failure records the item code and goes on with the next
     * page.
     */
    private static void uploadItemFav() {
        if (page < pagecount) {
            addPrecentage(Boolean.TRUE);
            ItemFavoriteService service = ApiProvider.getInstance().createService(ItemFavoriteService.class);
            subscriber = service.postItemFavorite(itemfavSerializer.covertToModelApi(itemfavSerializer.getData().getJSONArray(page)), "PHPSTORM")
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(result -> {
                        if (result.getStatus()) {
                            // The data's toString writes entries with '=', which is replaced by
                            // ':' so org.json can parse it. For example, [{id=5, item_id=9}]
                            // becomes [{id:5, item_id:9}]. Every '=' is replaced, including any
                            // inside values.
                            String varresult = result.getData().toString().replace("=", ":");
                            JSONArray ja = new JSONArray(varresult);

                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jo = ja.getJSONObject(i);
                                DataRow lookuprow = new DataRow(dsItemFav, new String[]{"item_id", "branch_id"});
                                // The branch comes from the branch.id system property. If it is
                                // missing, Long.valueOf throws and the error callback handles this
                                // page.
                                lookuprow.setLong("branch_id", Long.valueOf(System.getProperty("branch.id")));
                                lookuprow.setLong("item_id", jo.getLong("item_id"));
                                if (dsItemFav.locate(lookuprow, Locate.FIRST)) {
                                    long id_new = jo.getLong("id");
                                    long id_old = dsItemFav.getLong("id");
                                    if (id_new != id_old) {
                                        boolean isUpdateItemFav = dbItemFav.updateIDStatusNotUpload(id_new);
                                        if (isUpdateItemFav) {
                                            dbItemFav.saveChanges();
                                        }
                                        // Local rows go through updateIDStatusNotUpload with the
                                        // new id before the row's own id is replaced, as in the
                                        // other steps.
                                        dsItemFav.setLong("id", jo.getLong("id"));
                                    }
                                    dsItemFav.setTimestamp("updated_at", BHelp.getCurrentDateTime());
                                    dsItemFav.setBoolean("isupload", true);
                                    dbItemFav.saveChanges();
                                }
                            }
                        } else {
                            throw new IllegalStateException(result.getData().toString());
                        }
                    }, (t) -> {
                        isError = true;
                        setErrorStatus(t);
                        Logger.getLogger("").log(Level.SEVERE, null, t);
                        System.out.println("sync upload item favorit " + itemfavSerializer.getItemID(page) + " -> fail");
                        listCodeError.add(itemfavSerializer.getItemCode(page));
                        addPrecentage(Boolean.FALSE);
                        page++;
                        uploadItemFav();
                    }, () -> {
                        System.out.println("sync upload item favorit " + itemfavSerializer.getItemID(page) + " -> done");
                        addPrecentage(Boolean.FALSE);
                        page++;
                        uploadItemFav();
                    });
        } else if (page >= pagecount) {
            if (pagecount == 0) {
                System.out.println("(Up) Item Favorit tidak ada data untuk sinkronisasi");
                addPrecentageEmptyData();
            }
            uploadNext();
        }
    }

    /**
     * Subscribes without a scheduler and returns isHashed as soon as subscribe returns. The result
     * reflects the server reply only if the call finished inside subscribe; otherwise it is the
     * false set on entry.
     */
    public static boolean checkHashCode(String hashcode) {
        isHashed = false;
        CheckHashCodePost post = new CheckHashCodePost();
        post.setHash(hashcode);
        UploadDatabaseService service = ApiProviderPort.getInstance().createService(UploadDatabaseService.class);
        service.validateHash(post)
                .subscribe(result -> {
                    isHashed = result.getStatus();
                }, (t) -> {
                    throw new IllegalStateException(t.toString());
                });
        return isHashed;
    }

    /**
     * Sends the file named in setDataUpload from PathMgr's folder as a multipart part, with hash,
     * account email, company name, problem note, device name and serial number as text fields.
     * ProgressRequestBody drives the bar while bytes are written. Completion clears the upload
     * inputs and goes to uploadNext. An error is recorded and also goes on to uploadNext.
     */
    public static void uploadDB() {
        File file = new File(PathMgr.getPathFile() + filename);
        ProgressRequestBody fileBody = new ProgressRequestBody(file);
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", file.getName(), fileBody);

        RequestBody hash = RequestBody.create(MediaType.parse("text/plain"), hashcode);
        RequestBody email = RequestBody.create(MediaType.parse("text/plain"), BAuthMgr.getDefault().getEmail());
        RequestBody cmpname = RequestBody.create(MediaType.parse("text/plain"), Lisensi.getInstance().getDataSet().getString("cmpname"));
        RequestBody problem = RequestBody.create(MediaType.parse("text/plain"), note);
        // The device name is the fixed prefix BPD, a hyphen, and the license row's deviceinfo
        // value.
        String deviceName = "BPD" + "-" + Lisensi.getInstance().getDataSet().getString("deviceinfo");
        RequestBody devicename = RequestBody.create(MediaType.parse("text/plain"), deviceName);
        RequestBody serialnumber = RequestBody.create(MediaType.parse("text/plain"), Lisensi.getInstance().getDataSet().getString("serial_number"));

        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("hash", hash);
        map.put("email", email);
        map.put("cmp_name", cmpname);
        map.put("problem", problem);
        map.put("device_name", devicename);
        map.put("serial_number", serialnumber);

        UploadDatabaseService service = ApiProviderPort.getInstance().createService(UploadDatabaseService.class);
        subscriber = service.upload(map, filePart).subscribeOn(Schedulers.io())
                .observeOn(SwingScheduler.getInstance())
                .subscribe(result -> {
                    System.out.println(result.toString());
                    System.out.println(result.getStatus());
                    System.out.println(result.getData());

                }, (t) -> {
                    isError = true;
                    setErrorStatus(t);
                    uploadNext();
                }, () -> {
                    hashcode = null;
                    note = null;
                    filename = null;
                    uploadNext();
                });
    }

    /**
     * Posts the cashier id and the finish time to the monitor with a blocking execute. The id
     * comes from the credentials row when one exists, else from the cashier.id system property.
     * The reply message is only printed. Only IOException is caught here, so other exceptions go
     * to the caller of uploadNext.
     */
    public static void monitCashier() {
        try {
            DataSet dsCreds = CredsInfo.getInstance().getDataSet();
            Long cashier_id;
            if (dsCreds.getRowCount() > 0) {
                cashier_id = dsCreds.getLong("cashier_id");
            } else {
                cashier_id = Long.valueOf(System.getProperty("cashier.id"));
            }
            String timeFinish = BHelp.formatTimestamp_TimeZone(BHelp.getCurrentDateTime());
            MonitCashierPost mcp = new MonitCashierPost();
            mcp.setClient_id(dsCreds.getString("client_id"));
            mcp.setClient_secret(dsCreds.getString("client_secret"));
            mcp.setCashier_id(cashier_id);
            mcp.setLast_syncdate(timeFinish);

            MonitCashierService monitservice = ApiProvider.getInstance().createService(MonitCashierService.class);
            Call<MonitCashierReturn> call = monitservice.postMonitCashier(mcp);
            Response<MonitCashierReturn> response = call.execute();
            if (response.isSuccessful()) {
                String msg = response.body().getMessage();
                System.out.println(timeFinish + " monit upload -> " + msg);

            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }

    }

    /**
     * Example: flowsize 3 gives perFlow 33.33. With pagecount 4, uploadValue = 0.3333 * 80 / 4 =
     * 6.67 and insertValue = 0.3333 * 20 / 4 = 1.67, so four full pages add 33.33. pagecount 0
     * leaves both values unchanged.
     */
    private static void calcPrecentage() {
        double perFlow = 100 / flowsize;
        if (pagecount > 0) {
            uploadValue = (((perFlow / 100) * uploadData) / pagecount);
            insertValue = (((perFlow / 100) * insertData) / pagecount);
        }
    }

    /**
     * A step with nothing to send is counted as one page and gets its full share at once. With
     * three steps that is 26.67 + 6.67 = 33.33.
     */
    private static void addPrecentageEmptyData() {
        pagecount = 1;
        calcPrecentage();
        progress += (uploadValue + insertValue);
        ProgresBarMgr.getInstance().notifyObserver();
    }

    /**
     * Each page adds the upload share before its request and the insert share after its reply, so
     * the bar moves twice per page.
     */
    private static void addPrecentage(boolean upload) {
        if (upload) {
            progress += uploadValue;
        } else {
            progress += insertValue;
        }
        ProgresBarMgr.getInstance().notifyObserver();
    }

    /**
     * Disposing the active request stops its callbacks, so no later page or step is started. reset
     * then drops the remaining steps and both actions without running them.
     */
    public static void cancelSync() {
        subscriber.dispose();
        isCancel = Boolean.TRUE;
        reset();
    }

    /**
     * Takes back the upload share that was added before a page is restarted, so the bar is not
     * counted twice.
     */
    private static void subtractPrecentage(boolean upload) {
        if (upload) {
            progress -= uploadValue;
        } else {
            progress -= insertValue;
        }
        ProgresBarMgr.getInstance().notifyObserver();
    }

    /**
     * Clears steps, callbacks and poin lists. subscriber, progress, page, error state and
     * listCodeError are kept, so getProgress and getCodeError still report the finished run.
     */
    private static void reset() {
        nextFlow_V2 = null;
        errorFlow_V2 = null;
        flowList.clear();
        listBpPoincardUpload.clear();
        listPoincardUpload.clear();
        monitCashier = Boolean.TRUE;
        ProgresBarMgr.getInstance().notifyObserver();
    }

    /**
     * Has to be called before upload to affect that run, since reset restores true at the end of
     * every run.
     */
    public static void setMonitCashier(boolean monitCashier) {
        UploadUtil_V2.monitCashier = monitCashier;
    }

    /**
     * Same test as checkSubscriber but without the message or exception: true means no request is
     * active.
     */
    public static boolean checkStatusSubscriber() {
        if (subscriber == null) {
            return Boolean.TRUE;
        } else if (subscriber.isDisposed()) {
            return Boolean.TRUE;
        } else {
            return Boolean.FALSE;
        }
    }

    /**
     * Returns true when idle. Otherwise it shows the message with type 16 on the view, if a view
     * is set, and throws IllegalStateException, so it never returns false.
     */
    private static boolean checkSubscriber() {
        if (subscriber == null) {
            return Boolean.TRUE;
        } else if (subscriber.isDisposed()) {
            return Boolean.TRUE;
        } else {
            if (getMessageView() != null) {
                getMessageView().showMessage("Masih ada proses sinkronisasi, coba lagi dalam 10 detik!", 16);
            }
            throw new IllegalStateException("Masih ada proses sinkronisasi, coba lagi dalam 10 detik!");
        }

    }

    public static void setMessageView(MessageView view) {
        UploadUtil_V2.view = view;
    }

    public static MessageView getMessageView() {
        return UploadUtil_V2.view;
    }

    /**
     * For example, failures B01 and B02 give "[B01, B02]". An empty list gives "[]".
     */
    public static String getCodeError() {
        return Arrays.toString(listCodeError.toArray(new String[listCodeError.size()]));
    }

    public static boolean isError() {
        return isError;
    }

    /*
    return  (List)
                0 = progress
                1 = current upload
                2 = error 
                3 = trowable
    * */
    public static List<Object> getProgress() {
        if (isError) {
            return Arrays.asList(0.0, progresBarText, errorStatus, errorStatusThrowable);
        }
        return Arrays.asList(progress, progresBarText, "", null);
    }

    /**
     * The detail text is shown to the user. The throwable is converted with the connection message
     * converter.
     */
    private static void setErrorStatus(Throwable t) {
        errorStatus = com.galdenix.lib.BHelp.getExceptionDetail(t);
        errorStatusThrowable = (BeeposExceptionHandler.getException(t, ConnectionExceptionMessageConverter.class, UploadUtil_V2.class));
    }

    /**
     * A null ts leaves SYNC_AT unchanged. When the locate fails, the key is written into the
     * dataset's current row. Any exception is printed and the flow carries on through uploadNext.
     */
    private static void saveSyncAt(String SYNC_KEY, Timestamp ts) {
        /* setiap kali sinkronisasi update sync_at */
        try {
            if (SyncStatus.getInstance().locateByStringColumn("SYNC_KEY", "UPLOADITEMFAV")) {
                DataSet ds = SyncStatus.getInstance().getDataSet();
                if (ts != null) {
                    ds.setTimestamp("SYNC_AT", ts);
                    ds.saveChanges();
                }
            } else { // mngkn blm ketemu si settingannya
                DataSet ds = SyncStatus.getInstance().getDataSet();
                ds.setString("SYNC_KEY", SYNC_KEY);
                if (ts != null) {
                    ds.setTimestamp("SYNC_AT", ts);
                    ds.saveChanges();
                }
            }
        } catch (Exception e) {
            Exceptions.printStackTrace(e);
            uploadNext();
        }

    }

    /**
     * The busy check throws before anything is assigned. A non-null errorFlow makes the bp, srep
     * and sale error callbacks end the run through catchError instead of skipping the page.
     */
    public static void setAction(Action success, Action errorFlow) {
        if (!checkSubscriber()) {
            return;
        }
        UploadUtil_V2.nextFlow_V2 = success;
        UploadUtil_V2.errorFlow_V2 = errorFlow;
    }

    /**
     * Does nothing without an error action. Otherwise it parks the throwable for getThrowable,
     * clears the run, runs the action, then clears the throwable again.
     */
    private static void catchError(Throwable t) {
        // catch error untuk mode manual saja
        if (errorFlow_V2 != null) {
            throwable_tmp = t;
            Action actionTmp = errorFlow_V2;
            reset();
            runAction(actionTmp);
            resetThrowable_Tmp();
        }
    }

    public static Throwable getThrowable() {
        return throwable_tmp;
    }

    private static void resetThrowable_Tmp() {
        throwable_tmp = null;
    }

    public static String getCurrentUpload() {
        return currentUpload;
    }

    /**
     * Request body that streams a file in 2048-byte chunks and sets the outer progress to the
     * percentage of bytes written after each chunk, in place of the per-page increments.
     */
    public static class ProgressRequestBody extends RequestBody {

        private File mFile;
        private static final int DEFAULT_BUFFER_SIZE = 2048;

        public ProgressRequestBody(final File file) {
            mFile = file;
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("multipart/form-data");
        }

        @Override
        public long contentLength() throws IOException {
            // The declared length is the file size at the time of the call.
            return mFile.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Held as a double so the percentage below is not cut off by integer division. For a
            // 4096-byte file, the first 2048-byte chunk gives 100 / 4096 * 2048 = 50.
            final double fileLength = mFile.length();

            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            // The stream is closed in the finally block even if a write to the sink fails. A
            // zero-length file writes nothing and leaves progress as it was.
            FileInputStream in = new FileInputStream(mFile);
            double uploaded = 0;
            double max = 100;
            try {
                int read;

                while ((read = in.read(buffer)) != -1) {
                    uploaded += read;
                    sink.write(buffer, 0, read);
                    progress = (max / fileLength) * uploaded;
                    ProgresBarMgr.getInstance().notifyObserver();
                }

            } finally {
                in.close();
            }
        }
    }
}
