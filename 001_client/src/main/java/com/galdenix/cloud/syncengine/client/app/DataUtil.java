/*
 * Drives the client's download sync as one static, single-run state machine, and also offers
 * standalone server calls for license, transaction validation, cashier monitoring and
 * digital-goods payment. dlData turns a mode into an ordered flowList of endpoint keys. dlFirst
 * and dlNext hand each key to checkPageCount, which sets the progress label, prepares the shared
 * query map and starts the matching dl method. Each paged dl method sends its request on the io
 * scheduler and handles the reply on the Swing scheduler. Its completion callback raises page and
 * calls the method again until page passes pagecount, then records the sync time and calls dlNext.
 * All steps share the static map, mapCustom, page, pagecount, timestamp and progress fields, so
 * only one flow can run; a parse or write error thrown inside onNext ends in catchErrorConnection,
 * which resets the run and runs errorFlow_V2, while a normal end runs nextFlow_V2.
 */
package com.galdenix.cloud.syncengine.client.app;

import com.galdenix.bee.bl.exception.BeeposExceptionHandler;
import com.galdenix.bee.bl.log.sql.LogQuery;
import com.galdenix.bee.bl.poin.PoinRuleList;
import com.galdenix.bee.bl.poin.PoinStock;
import com.galdenix.bee.bl.poin.RedeemItemList;
import com.galdenix.bee.bl.promo.PromoDList;
import com.galdenix.bee.bl.promo.PromoList;
import com.galdenix.bee.bl.view.MessageView;
import com.galdenix.bee.conf.ConfMgr;
import com.galdenix.bee.conf.ProgresBarMgr;
import com.galdenix.beepos.bl.BPAcc;
import com.galdenix.beepos.bl.BPAccList;
import com.galdenix.beepos.bl.BPAddressList;
import com.galdenix.beepos.bl.BPBPType;
import com.galdenix.beepos.bl.BPList;
import com.galdenix.beepos.bl.CredsInfo;
import com.galdenix.beepos.bl.DgItem;
import com.galdenix.beepos.bl.DgSale;
import com.galdenix.beepos.bl.ItemList;
import com.galdenix.beepos.bl.Lisensi;
import com.galdenix.beepos.bl.PkgAssort;
import com.galdenix.beepos.bl.PkgAssortBranch;
import com.galdenix.beepos.bl.PkgAssortD;
import com.galdenix.beepos.bl.PkgAssortList;
import com.galdenix.beepos.bl.Plugin;
import com.galdenix.beepos.bl.PrcList;
import com.galdenix.beepos.bl.SRepList;
import com.galdenix.beepos.bl.Selection;
import com.galdenix.beepos.bl.SelectionD;
import com.galdenix.beepos.bl.UsrInfo;
import com.galdenix.beepos.bl.procedure.fRedeemList;
import com.galdenix.cloud.syncengine.client.api.ApiProvider;
import com.galdenix.cloud.syncengine.client.api.ApiProviderDev;
import com.galdenix.cloud.syncengine.client.api.ApiProvider_V2;
import com.galdenix.cloud.syncengine.client.api.converter.BpAccountDeserializer_V2;
import com.galdenix.cloud.syncengine.client.api.converter.BpAddrDeserializer_V2;
import com.galdenix.cloud.syncengine.client.api.converter.BpBpTypeDeserializer_V2;
import com.galdenix.cloud.syncengine.client.api.converter.BpContDeserializer_V2;
import com.galdenix.cloud.syncengine.client.api.converter.BpDeserializer_V2;
import com.galdenix.cloud.syncengine.client.api.converter.ChannelDeserializer;
import com.galdenix.cloud.syncengine.client.api.converter.EmailMetaDeserializer;
import com.galdenix.cloud.syncengine.client.api.converter.GrpprvDeserializer;
import com.galdenix.cloud.syncengine.client.api.converter.InitialDeserializer_V2;
import com.galdenix.cloud.syncengine.client.api.converter.InitialUpdateDeserializer_V2;
import com.galdenix.cloud.syncengine.client.api.converter.ItemBarcodeDeserializer_V2;
import com.galdenix.cloud.syncengine.client.api.converter.ItemBranchDeserializer_V2;
import com.galdenix.cloud.syncengine.client.api.converter.ItemDeserializer_V2;
import com.galdenix.cloud.syncengine.client.api.converter.ItemPosDeserializer_V2;
import com.galdenix.cloud.syncengine.client.api.converter.ItemPurcTaxDeserializer_V2;
import com.galdenix.cloud.syncengine.client.api.converter.ItemSaleTaxDeserializer_V2;
import com.galdenix.cloud.syncengine.client.api.converter.ItemUnitDeserializer_V2;
import com.galdenix.cloud.syncengine.client.api.converter.MasterChangeDeserializer;
import com.galdenix.cloud.syncengine.client.api.converter.PoinRuleDDeserializer;
import com.galdenix.cloud.syncengine.client.api.converter.PoinRuleDeserializer;
import com.galdenix.cloud.syncengine.client.api.converter.PoinStockDeserializer;
import com.galdenix.cloud.syncengine.client.api.converter.PointStockOutDeserializer;
import com.galdenix.cloud.syncengine.client.api.converter.PriceDeserializer_V2;
import com.galdenix.cloud.syncengine.client.api.converter.PromoDeserializer;
import com.galdenix.cloud.syncengine.client.api.converter.QtyPriceDeserializer;
import com.galdenix.cloud.syncengine.client.api.converter.RcvDeserializer;
import com.galdenix.cloud.syncengine.client.api.converter.RedeemDDeserializer;
import com.galdenix.cloud.syncengine.client.api.converter.RedeemDeserializer;
import com.galdenix.cloud.syncengine.client.api.converter.RedeemItemDeserializer;
import com.galdenix.cloud.syncengine.client.api.converter.SaleDeserializer;
import com.galdenix.cloud.syncengine.client.api.converter.SalesOrderDeserializer;
import com.galdenix.cloud.syncengine.client.api.converter.SrepDeserializer;
import com.galdenix.cloud.syncengine.client.api.converter.StockDeserializer_V2;
import com.galdenix.cloud.syncengine.client.api.converter.TaxDeserializer;
import com.galdenix.cloud.syncengine.client.api.iface.BpService;
import com.galdenix.cloud.syncengine.client.api.iface.ChannelService;
import com.galdenix.cloud.syncengine.client.api.iface.CheckConnectionDGService;
import com.galdenix.cloud.syncengine.client.api.iface.CheckStatusDgService;
import com.galdenix.cloud.syncengine.client.api.iface.GrpprvService;
import com.galdenix.cloud.syncengine.client.api.iface.InitialService;
import com.galdenix.cloud.syncengine.client.api.iface.ItemFavoriteService;
import com.galdenix.cloud.syncengine.client.api.iface.ItemService;
import com.galdenix.cloud.syncengine.client.api.iface.License;
import com.galdenix.cloud.syncengine.client.api.iface.LogCashierService;
import com.galdenix.cloud.syncengine.client.api.iface.LogResetService;
import com.galdenix.cloud.syncengine.client.api.iface.MasterChangeService;
import com.galdenix.cloud.syncengine.client.api.iface.MonitCashierService;
import com.galdenix.cloud.syncengine.client.api.iface.PkgAssortService;
import com.galdenix.cloud.syncengine.client.api.iface.PluginService;
import com.galdenix.cloud.syncengine.client.api.iface.PoinService;
import com.galdenix.cloud.syncengine.client.api.iface.PriceService;
import com.galdenix.cloud.syncengine.client.api.iface.PromoService;
import com.galdenix.cloud.syncengine.client.api.iface.PulsaService;
import com.galdenix.cloud.syncengine.client.api.iface.QtyPriceService;
import com.galdenix.cloud.syncengine.client.api.iface.RcvSercive;
import com.galdenix.cloud.syncengine.client.api.iface.SaleService;
import com.galdenix.cloud.syncengine.client.api.iface.SalesOrderSevice;
import com.galdenix.cloud.syncengine.client.api.iface.SrepService;
import com.galdenix.cloud.syncengine.client.api.iface.StockService;
import com.galdenix.cloud.syncengine.client.api.iface.TagihanService;
import com.galdenix.cloud.syncengine.client.api.iface.TaxService;
import com.galdenix.cloud.syncengine.client.api.iface.TransactionValidationService;
import com.galdenix.cloud.syncengine.client.api.iface.UsrDeviceService;
import com.galdenix.cloud.syncengine.client.api.iface.UsrInfoService;
import com.galdenix.cloud.syncengine.client.bl.SyncHistory;
import com.galdenix.cloud.syncengine.client.bl.SyncStatus;
import com.galdenix.cloud.syncengine.client.exception.converter.ConnectionExceptionMessageConverter;
import com.galdenix.cloud.syncengine.client.exception.converter.MigrateDBExceptionMessageConverter;
import com.galdenix.cloud.syncengine.client.model.BpAccountResult_V2;
import com.galdenix.cloud.syncengine.client.model.BpAddrResult_V2;
import com.galdenix.cloud.syncengine.client.model.BpBpTypeResult_V2;
import com.galdenix.cloud.syncengine.client.model.BpContResult_V2;
import com.galdenix.cloud.syncengine.client.model.BpResult_V2;
import com.galdenix.cloud.syncengine.client.model.ChannelResult;
import com.galdenix.cloud.syncengine.client.model.CheckBpReturn;
import com.galdenix.cloud.syncengine.client.model.CheckConnectionDGReturn;
import com.galdenix.cloud.syncengine.client.model.CheckLicPost;
import com.galdenix.cloud.syncengine.client.model.CheckLicReturn;
import com.galdenix.cloud.syncengine.client.model.CheckStatusDgPost;
import com.galdenix.cloud.syncengine.client.model.CheckStatusDgResult;
import com.galdenix.cloud.syncengine.client.model.EmailMetaResult;
import com.galdenix.cloud.syncengine.client.model.GrpprvResult;
import com.galdenix.cloud.syncengine.client.model.InitialResult_V2;
import com.galdenix.cloud.syncengine.client.model.InitialUpdateResult_V2;
import com.galdenix.cloud.syncengine.client.model.ItemBarcodeResult_V2;
import com.galdenix.cloud.syncengine.client.model.ItemBranchResult_V2;
import com.galdenix.cloud.syncengine.client.model.ItemDgResult_V2;
import com.galdenix.cloud.syncengine.client.model.ItemFavoriteResult;
import com.galdenix.cloud.syncengine.client.model.ItemPosResult_V2;
import com.galdenix.cloud.syncengine.client.model.ItemPurcTaxResult_V2;
import com.galdenix.cloud.syncengine.client.model.ItemResult_V2;
import com.galdenix.cloud.syncengine.client.model.ItemSaleTaxResult_V2;
import com.galdenix.cloud.syncengine.client.model.ItemUnitResult_V2;
import com.galdenix.cloud.syncengine.client.model.LogCashierPost;
import com.galdenix.cloud.syncengine.client.model.MasterChangeResult;
import com.galdenix.cloud.syncengine.client.model.MonitCashierPost;
import com.galdenix.cloud.syncengine.client.model.MonitCashierReturn;
import com.galdenix.cloud.syncengine.client.model.PageCountReturn;
import com.galdenix.cloud.syncengine.client.model.PayTagihanPost;
import com.galdenix.cloud.syncengine.client.model.PayTagihanResult;
import com.galdenix.cloud.syncengine.client.model.PkgAssortDResult;
import com.galdenix.cloud.syncengine.client.model.PkgAssortResult;
import com.galdenix.cloud.syncengine.client.model.PoinRuleDResult;
import com.galdenix.cloud.syncengine.client.model.PoinRuleItemResult;
import com.galdenix.cloud.syncengine.client.model.PoinRuleResult;
import com.galdenix.cloud.syncengine.client.model.PoinStockResult;
import com.galdenix.cloud.syncengine.client.model.PointStockOutResult;
import com.galdenix.cloud.syncengine.client.model.PriceResult_V2;
import com.galdenix.cloud.syncengine.client.model.PromoResult;
import com.galdenix.cloud.syncengine.client.model.PulsaResult;
import com.galdenix.cloud.syncengine.client.model.QtyPriceResult;
import com.galdenix.cloud.syncengine.client.model.RcvResult;
import com.galdenix.cloud.syncengine.client.model.RedeemDResult;
import com.galdenix.cloud.syncengine.client.model.RedeemItemResult;
import com.galdenix.cloud.syncengine.client.model.RedeemResult;
import com.galdenix.cloud.syncengine.client.model.SaleResult;
import com.galdenix.cloud.syncengine.client.model.SalesOrderResult;
import com.galdenix.cloud.syncengine.client.model.SelectionDResult;
import com.galdenix.cloud.syncengine.client.model.SelectionResult;
import com.galdenix.cloud.syncengine.client.model.SrepResult;
import com.galdenix.cloud.syncengine.client.model.StockResult_V2;
import com.galdenix.cloud.syncengine.client.model.TaxResult;
import com.galdenix.cloud.syncengine.client.model.TransactionValidationBulkReturn;
import com.galdenix.cloud.syncengine.client.model.TransactionValidationReturn;
import com.galdenix.cloud.syncengine.client.model.UsrDeviceResult;
import com.galdenix.cloud.syncengine.client.model.UsrInfoReturn;
import com.galdenix.cloud.syncengine.client.model.payPulsaPost;
import com.galdenix.cloud.syncengine.client.util.BHelp;
import com.galdenix.cloud.syncengine.client.util.DGKeyConstants;
import com.galdenix.cloud.syncengine.client.util.EndPoint;
import com.galdenix.cloud.syncengine.client.util.SyncKeyConstants;
import com.borland.dx.dataset.DataRow;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.Locate;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import okhttp3.ResponseBody;

import org.flywaydb.core.Flyway;
import org.json.JSONArray;
import org.json.JSONObject;
import org.openide.util.Exceptions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.schedulers.SwingScheduler;

/**
 * Every member is static, so the class holds one sync run per JVM. A caller configures the run
 * with setAction, setMap, setSaveSyncAt, setDlMode or setInitialDownloadDeserializer and then
 * calls dlData. Each of those setters, and dlData itself, passes through checkSubscriber, which
 * throws IllegalStateException while the last Rx subscription is still live.
 */
public class DataUtil implements SyncKeyConstants, DGKeyConstants, EndPoint {

    /**
     * Disposable of the most recent asynchronous request. Each paged step overwrites it once per
     * page. A value that is non-null and not disposed is what checkSubscriber,
     * checkStatusSubscriber and cancelSync treat as a running sync. Synchronous steps such as
     * dlInitialUserInfo, and the payment helpers, never assign it.
     */
    private static Disposable subscriber;

    /**
     * Action run once the last flow step finishes. It is set through setAction and set to null by
     * reset, which is why dlNext copies it to a local variable before resetting.
     */
    private static Action nextFlow_V2;
    /**
     * Action run by catchErrorConnection after a failed step. dlCheckLisensi also tests it: a
     * license failure runs actionCheckLisensi only when this field is null.
     */
    private static Action errorFlow_V2;
    /**
     * Detail text of the last failure. getProgress returns it as the third element while isError
     * or isCancel is set.
     */
    private static String errorStatus;

    /**
     * Running percentage for the progress bar. addPrecentage raises it, and it goes back to 0 when
     * dlData starts, on every failure and after the final step.
     */
    private static double progress = 0.0D;
    /**
     * Page total of the current endpoint. checkPageCount starts it at 1. After each page the
     * completion handler replaces it with the count the deserializer reports.
     */
    private static int pagecount = 1;
    /**
     * 1-based page cursor of the current endpoint. resetPage sets it to 1 and each completed page
     * raises it; a paged step ends once it exceeds pagecount.
     */
    private static int page;

    /**
     * Share of the 0 to 100 bar given to one endpoint, worked out as 100 divided by the number of
     * flow steps.
     */
    private static double perEndpoint;
    /**
     * Fixed split of an endpoint's share between the download half and the insert half of each
     * page, 35 to 65 percent.
     */
    private static final double downloadData = 35.0D;
    private static final double insertData = 65.0D;
    /**
     * Per-page increments that addPrecentage adds before and after a request. calcPrecentage sets
     * them, and recalcPrecentage sets them again once the real page count is known.
     */
    private static double downloadValue;
    private static double insertValue;

    /**
     * Label that getProgress returns. checkPageCount sets one label per endpoint key.
     */
    private static String progresBarText;
    /**
     * Newest server timestamp seen in the current step, kept by setTimesStamp and written by
     * saveSyncAt. dlData and dlNext clear it before each step, so one endpoint's time never lands
     * on another endpoint's sync key.
     */
    private static Timestamp timestamp;

    /**
     * Set by catchErrorConnection. calcPrecentage clears it, together with isCancel, at the start
     * of every step. While either flag is true, getProgress reports 0 and errorStatus.
     */
    private static boolean isError = false;
    /**
     * Set by cancelSync after it disposes the live subscription.
     */
    private static boolean isCancel = false;

    /**
     * Ordered endpoint keys of the current run, built by setMode and emptied by reset. dlNext
     * finds the current step with indexOf, so each key must appear in the list only once.
     */
    private static List<String> flowList = new ArrayList<>();
    /**
     * Key of the step that is now running. dlNext uses its position in flowList to choose the next
     * step.
     */
    private static String currentDl;

    /**
     * Query parameters sent with each request. checkMap rebuilds them before every page, and some
     * steps add or rename their own keys on top.
     */
    private static Map<String, Object> map = new HashMap<>();
    /**
     * Parameters supplied through setMap. While this map is not empty, checkMap replaces map with
     * a copy of it on every page instead of adding the stored last sync time. resetMap also leaves
     * map untouched between steps while it is set.
     */
    private static Map<String, Object> mapCustom = new HashMap<>();

    /**
     * When false, saveSyncAt neither writes SyncStatus nor adds a history row. reset sets it back
     * to true.
     */
    private static boolean isSaveSyncAt = true;

    /**
     * Mode string of the last accepted dlData call. monitCashier reads it to decide whether to
     * report.
     */
    private static String modeDl;
    /**
     * Result of the last checkConnectionDG call; it is false after any failure.
     */
    private static boolean statusConDG = false;
    /**
     * Customer code quoted in the failure messages of payPulsa and payTagihan. It is set through
     * setCustcodeDG, separately from the values those methods actually send.
     */
    private static String custcodeDG;

    private static boolean statusCashier = false;

    /**
     * Message sink for notices shown to the user. It may be null; checkSubscriber checks for that
     * before showing its message.
     */
    private static MessageView view;

    /**
     * Last failure as converted in catchErrorConnection. reset does not clear it.
     */
    private static Throwable throwable;
    /**
     * When false, addPrecentage and reset skip notifying the progress bar. reset turns it back on,
     * so switching it off lasts for one run.
     */
    private static boolean notifProgress = true;
    /**
     * Action run by dlCheckLisensi when the server rejects the license and no errorFlow_V2 is set.
     */
    private static Action actionCheckLisensi;
    /**
     * Written by setCheckLicense, and set back to true by every setMode call.
     */
    private static boolean checkLicense = true;

    /**
     * Applies pending Flyway migrations to the database that DataDM points at. It either returns
     * true or throws. Any exception from configuration or migration is rethrown after
     * BeeposExceptionHandler converts it with MigrateDBExceptionMessageConverter, so the false
     * initial value of result is never returned.
     */
    public static boolean migrateDatabase() throws Exception {
        try {
            boolean result = false;
            // The URL, user and password are read from DataDM's default instance on each call.
            String url = DataDM.getDefault().getUrl();
            String user = DataDM.getDefault().getUserName();
            String password = DataDM.getDefault().getPassword();

            // Only a data source is configured, so Flyway uses its default migration locations and
            // settings.
            Flyway flyway = Flyway.configure()
                    .dataSource(url, user, password)
                    .load();

            // Flyway applies only migrations not yet recorded in its schema history table. Once
            // the schema is current, a repeated call changes nothing.
            flyway.migrate();

            result = true;
            return result;
        } catch (Exception ex) {
            // Every failure is converted and rethrown, so callers see either true or an exception.
            throw BeeposExceptionHandler.getException(ex,
                    MigrateDBExceptionMessageConverter.class, DataUtil.class);
        }
    }

    /**
     * Guarded by checkSubscriber, so a call made during a running sync throws
     * IllegalStateException instead of being ignored.
     */
    public static void setCheckLicense(boolean checkLicense) {
        if (checkSubscriber()) {
            DataUtil.checkLicense = checkLicense;
        }
    }

    /**
     * Not guarded, so it can be replaced while a sync runs. dlCheckLisensi reads it when the
     * license check fails.
     */
    public static void setActionCheckLisensi(Action actionCheckLisensi) {
        DataUtil.actionCheckLisensi = actionCheckLisensi;
    }

    /**
     * Flow step for the checklicense key. It posts the stored device info and serial number. When
     * the license is accepted, it keeps the local expiry date in step with the server's and moves
     * on with dlNext. A rejected license throws inside onNext; RxJava then disposes the
     * subscription and calls the error consumer, so the step ends through catchErrorConnection and
     * the flow stops there.
     */
    private static void dlCheckLisensi() {
        System.out.print("check lisensi ");
        addPrecentage(true);
        // Device info and serial number come from the stored license record; its dataset ds is
        // later updated in place.
        Lisensi lis = Lisensi.getInstance();
        DataSet ds = lis.getDataSet();
        CheckLicPost checkPost = new CheckLicPost();
        checkPost.setDeviceinfo(lis.getString("deviceinfo"));
        checkPost.setLicense(lis.getString("serial_number"));
        License service = ApiProvider.getInstance()
                .createService(License.class);
        // The request runs on an io thread and the callbacks on the Swing scheduler, so the
        // dataset writes below happen on the Swing thread.
        DataUtil.subscriber = service.postCheckLic(checkPost, "PHPSTORM")
                .subscribeOn(Schedulers.io())
                .observeOn(SwingScheduler.getInstance())
                .subscribe(
                        value -> {
                            Response<CheckLicReturn> response = (Response<CheckLicReturn>) value;
                            // Only an HTTP 200 reply is examined; Retrofit's Response.toString
                            // includes the status as code=200. Any other status is only printed,
                            // and the step still completes and continues the flow.
                            if (response.toString().contains("code=200")) {
                                // A non-successful response and a false status both count as a
                                // rejected license.
                                if (!response.isSuccessful() || !((CheckLicReturn) response
                                        .body()).getData().getStatus()) {
                                    try {
                                        // actionCheckLisensi runs only when no error flow is
                                        // registered. Otherwise catchErrorConnection runs
                                        // errorFlow_V2 for the exception thrown next.
                                        if (DataUtil.errorFlow_V2 == null) {
                                            DataUtil.actionCheckLisensi.run();
                                        }
                                    } catch (Exception ex) {
                                        Exceptions.printStackTrace(ex);
                                    }
                                    // Throwing here routes control to the error consumer below.
                                    // The server's detail text is appended after a line break.
                                    throw new Exception(
                                            "Maaf Lisensi Beepos Anda Telah Berakhir. Silahkan Kontak Sales Kami\n"
                                            + ((CheckLicReturn) response
                                                    .body()).getData().getData());
                                }
                                String exp = ((CheckLicReturn) response
                                        .body()).getData().getExpdate();
                                // The server sends the expiry as yyyy-MM-dd. It is parsed to
                                // midnight in the default time zone and wrapped as a
                                // java.sql.Date.
                                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                                boolean save = false;
                                try {
                                    Date expDate = new Date(sdf1.parse(exp).getTime());
                                    // Only a changed date is written, so a matching expiry causes
                                    // no save and no log entry. An unparseable date is printed and
                                    // also leaves save false.
                                    if (!expDate.equals(ds.getDate("expdate"))) {
                                        ds.setDate("expdate", expDate);
                                        save = true;
                                    }
                                } catch (ParseException ex) {
                                    Exceptions.printStackTrace(ex);
                                }
                                if (save) {
                                    // A successful write is followed by an EDIT entry in the audit
                                    // log, keyed by the license row id.
                                    ds.saveChanges();
                                    LogQuery logQuery = new LogQuery();
                                    logQuery.createLog(LogQuery.EDIT, LogQuery.LISENSI, ds.getLong("id"));
                                }
                                System.out.println("LICENSE STILL RUNNING");
                            } else {
                                System.out.println("tidak ada respon dari server");
                            }
                        },
                        value -> {
                            // Transport failures end the flow. Because the key is null, no
                            // SyncHistory row is written.
                            catchErrorConnection((Throwable) value, null);
                        },
                        () -> {
                            // Runs only when onNext did not throw, so a rejected license never
                            // reaches dlNext.
                            addPrecentage(false);
                            System.out.println("-> done");

                            dlNext();
                        });
    }

    /**
     * License check that runs outside the sync flow. It uses a plain Retrofit Call with enqueue
     * and never touches subscriber, so checkSubscriber does not block it and it does not block a
     * sync. A rejected license runs the given action and nothing else. An accepted license
     * refreshes the stored expiry date the same way dlCheckLisensi does, then sets DestroyJob's
     * destroy flag.
     */
    public static void checkLisensi(final Action action) {
        Lisensi lis = Lisensi.getInstance();
        final DataSet ds = lis.getDataSet();
        License service = ApiProvider.getInstance()
                .createService(License.class);
        CheckLicPost checkPost = new CheckLicPost();
        checkPost.setDeviceinfo(lis.getString("deviceinfo"));
        checkPost.setLicense(lis.getString("serial_number"));
        Call<CheckLicReturn> checkLicReturn = service.postCheckLic(checkPost);
        checkLicReturn.enqueue(new Callback<CheckLicReturn>() {
            @Override
            public void onResponse(Call<CheckLicReturn> call, Response<CheckLicReturn> response) {
                // As in dlCheckLisensi, only a status line containing code=200 is examined; any
                // other status is only printed.
                if (response.toString().contains("code=200")) {
                    if (!response.isSuccessful() || !response.body().getData().getStatus()) {
                        try {
                            // Exceptions from the action are printed and not rethrown, so the
                            // callback always returns normally.
                            action.run();
                        } catch (Exception ex) {
                            Exceptions.printStackTrace(ex);
                        }
                    } else {
                        String exp = response.body().getData().getExpdate();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        boolean save = false;
                        try {
                            Date expDate = new Date(sdf.parse(exp).getTime());
                            if (!expDate.equals(ds.getDate("expdate"))) {
                                ds.setDate("expdate", expDate);
                                save = true;
                            }
                        } catch (ParseException ex) {
                            Exceptions.printStackTrace(ex);
                        }
                        if (save) {
                            ds.saveChanges();
                            LogQuery logQuery = new LogQuery();
                            logQuery.createLog(LogQuery.EDIT, LogQuery.LISENSI, ds.getLong("id"));
                        }
                        // Runs on every accepted check, whether or not the expiry date changed.
                        DestroyJob.getInstance();
                        DestroyJob.setDestroy(true);
                        System.out.println("LICENSE STILL RUNNING");
                    }
                } else {
                    System.out.println("tidak ada respon dari server");
                }
            }

            @Override
            public void onFailure(Call<CheckLicReturn> call, Throwable t) {
                // Network failures are only printed and the action is not run, so an unreachable
                // server is handled differently from a rejected license.
                System.out.println("onFailure: " + t);
            }
        });
    }

    /**
     * Asks the server to validate several sale numbers at once. The call uses execute on the
     * caller's thread and blocks until the server answers. The whole list travels under the single
     * key trxno. It returns the response body, or null when the status is not 2xx or an
     * IOException occurs.
     */
    public static TransactionValidationBulkReturn CheckSaleBulk(List<String> listTrxNo) {
        TransactionValidationBulkReturn dataReturn = null;
        try {
            // This local map shadows the static map field, so the shared request parameters of a
            // running sync are untouched.
            Map<String, List<String>> map = new HashMap<>();
            map.put("trxno", listTrxNo);
            TransactionValidationService service = ApiProvider.getInstance()
                    .createService(TransactionValidationService.class);
            Call<TransactionValidationBulkReturn> call = service.doValidateSaleBulk(map);
            Response<TransactionValidationBulkReturn> response = call.execute();
            if (response.isSuccessful()) {
                dataReturn = response.body();
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        return dataReturn;
    }

    /**
     * Same request shape as CheckSaleBulk, sent to the bulk sales-order validation endpoint. It
     * blocks the calling thread and returns null on a non-2xx status or an I/O failure.
     */
    public static TransactionValidationBulkReturn CheckSOBulk(List<String> listTrxNo) {
        TransactionValidationBulkReturn dataReturn = null;
        try {
            Map<String, List<String>> map = new HashMap<>();
            map.put("trxno", listTrxNo);
            TransactionValidationService service = ApiProvider.getInstance()
                    .createService(TransactionValidationService.class);
            Call<TransactionValidationBulkReturn> call = service.doValidateSOBulk(map);
            Response<TransactionValidationBulkReturn> response = call.execute();
            if (response.isSuccessful()) {
                dataReturn = response.body();
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        return dataReturn;
    }

    /**
     * Blocking single validation for a sales order. The raw map is sent as given, so its keys must
     * already match what the endpoint reads. Returns null on a non-2xx status or an I/O failure.
     */
    public static TransactionValidationReturn CheckSO(Map map) {
        TransactionValidationReturn dataReturn = null;
        try {
            TransactionValidationService service = ApiProvider.getInstance()
                    .createService(TransactionValidationService.class);
            Call<TransactionValidationReturn> call = service.dovalidatesoby(map);
            Response<TransactionValidationReturn> response = call.execute();
            if (response.isSuccessful()) {
                dataReturn = response.body();
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        return dataReturn;
    }

    /**
     * Blocking validation through dovalidatesreqby using the caller's map. Returns null when the
     * status is not 2xx or the call fails with IOException.
     */
    public static TransactionValidationReturn CheckSreq(Map map) {
        TransactionValidationReturn dataReturn = null;
        try {
            TransactionValidationService service = ApiProvider.getInstance()
                    .createService(TransactionValidationService.class);
            Call<TransactionValidationReturn> call = service.dovalidatesreqby(map);
            Response<TransactionValidationReturn> response = call.execute();
            if (response.isSuccessful()) {
                dataReturn = response.body();
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        return dataReturn;
    }

    /**
     * Blocking single validation for a sale, with the same null rules as CheckSO.
     */
    public static TransactionValidationReturn CheckSale(Map map) {
        TransactionValidationReturn dataReturn = null;
        try {
            TransactionValidationService service = ApiProvider.getInstance()
                    .createService(TransactionValidationService.class);
            Call<TransactionValidationReturn> call = service.dovalidatesaleby(map);
            Response<TransactionValidationReturn> response = call.execute();
            if (response.isSuccessful()) {
                dataReturn = response.body();
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        return dataReturn;
    }

    /**
     * Blocking check through dovalidatebpby that reduces the reply to its status flag. A non-2xx
     * status and an IOException both yield false, so false does not tell a negative answer apart
     * from a failed call.
     */
    public static boolean CheckBp(Map map) {
        boolean status;
        try {
            TransactionValidationService service = ApiProvider.getInstance()
                    .createService(TransactionValidationService.class);
            Call<CheckBpReturn> call = service.dovalidatebpby(map);
            Response<CheckBpReturn> response = call.execute();
            if (response.isSuccessful()) {
                status = response.body().getStatus();
            } else {
                status = false;
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
            status = false;
        }
        return status;
    }

    /**
     * Same pattern as CheckBp, sent through dovalidatesrepby and reusing CheckBpReturn for the
     * reply.
     */
    public static boolean CheckSrep(Map map) {
        boolean status;
        try {
            TransactionValidationService service = ApiProvider.getInstance()
                    .createService(TransactionValidationService.class);
            Call<CheckBpReturn> call = service.dovalidatesrepby(map);
            Response<CheckBpReturn> response = call.execute();
            if (response.isSuccessful()) {
                status = response.body().getStatus();
            } else {
                status = false;
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
            status = false;
        }
        return status;
    }

    /**
     * Switches into initial-download mode the same 22 deserializer classes that resetDeserializer
     * resets. Because checkSubscriber rejects the call during a run, it must be made before
     * dlData. The flags stay set until reset clears them at the end, failure or cancel of that
     * run.
     */
    public static void setInitialDownloadDeserializer() {
        if (DataUtil.checkSubscriber()) {
            TaxDeserializer.setInitialDownload(true);
            ChannelDeserializer.setInitialDownload(true);
            BpDeserializer_V2.setInitialDownload(true);
            BpBpTypeDeserializer_V2.setInitialDownload(true);
            BpAddrDeserializer_V2.setInitialDownload(true);
            EmailMetaDeserializer.setInitialDownload(true);
            BpAccountDeserializer_V2.setInitialDownload(true);
            ItemDeserializer_V2.setInitialDownload(true);
            ItemBranchDeserializer_V2.setInitialDownload(true);
            ItemPosDeserializer_V2.setInitialDownload(true);
            ItemSaleTaxDeserializer_V2.setInitialDownload(true);
            ItemUnitDeserializer_V2.setInitialDownload(true);
            ItemBarcodeDeserializer_V2.setInitialDownload(true);
            PromoDeserializer.setInitialDownload(true);
            PoinRuleDeserializer.setInitialDownload(true);
            PoinRuleDDeserializer.setInitialDownload(true);
            RedeemDeserializer.setInitialDownload(true);
            RedeemDDeserializer.setInitialDownload(true);
            RedeemItemDeserializer.setInitialDownload(true);
            PoinStockDeserializer.setInitialDownload(true);
            PriceDeserializer_V2.setInitialDownload(true);
            QtyPriceDeserializer.setInitialDownload(true);
        }

    }

    /**
     * Called from reset after every finished, failed or cancelled run. Besides resetting the 22
     * classes that setInitialDownloadDeserializer flags, it returns SrepDeserializer to
     * update-by-id mode with no code list, which undoes setDlMode for SREP.
     */
    private static void resetDeserializer() {
        SrepDeserializer.setMode(SrepDeserializer.MODE_UPDATE_BY_ID);
        SrepDeserializer.setListCode(null);

        TaxDeserializer.reset();
        ChannelDeserializer.reset();
        BpDeserializer_V2.reset();
        BpBpTypeDeserializer_V2.reset();
        BpAddrDeserializer_V2.reset();
        EmailMetaDeserializer.reset();
        BpAccountDeserializer_V2.reset();
        ItemDeserializer_V2.reset();
        ItemBranchDeserializer_V2.reset();
        ItemPosDeserializer_V2.reset();
        ItemSaleTaxDeserializer_V2.reset();
        ItemUnitDeserializer_V2.reset();
        ItemBarcodeDeserializer_V2.reset();
        PromoDeserializer.reset();
        PoinRuleDeserializer.reset();
        PoinRuleDDeserializer.reset();
        RedeemDeserializer.reset();
        RedeemDDeserializer.reset();
        RedeemItemDeserializer.reset();
        PoinStockDeserializer.reset();
        PriceDeserializer_V2.reset();
        QtyPriceDeserializer.reset();
    }

    /**
     * Passes a download mode to deserializers before dlData. Only the keys SYNCPAKETBP2 and SREP
     * have any effect; every other mode string is ignored. The modeDl parameter shadows the static
     * field of the same name, and this method leaves that field unchanged.
     */
    public static void setDlMode(String mode, String modeDl) {
        if (DataUtil.checkSubscriber()) {
            // SYNCPAKETBP2 applies the mode to all five deserializers used by the business-partner
            // steps of that flow.
            if (mode.equals("SYNCPAKETBP2")) {
                BpDeserializer_V2.setMode(modeDl);
                BpAddrDeserializer_V2.setMode(modeDl);
                BpBpTypeDeserializer_V2.setMode(modeDl);
                BpAccountDeserializer_V2.setMode(modeDl);
                EmailMetaDeserializer.setMode(modeDl);
            } else if (mode.equals("SREP")) {
                SrepDeserializer.setMode(modeDl);
            }
        }
    }

    /**
     * Blocking connectivity probe. It stores the server's status flag in statusConDG and returns
     * it, or false on a non-2xx status or an IOException.
     */
    public static boolean checkConnectionDG() {
        try {
            CheckConnectionDGService service = ApiProvider.getInstance().createService(CheckConnectionDGService.class);
            Call<CheckConnectionDGReturn> call = service.checkConnectionDG();
            Response<CheckConnectionDGReturn> response = call.execute();
            if (response.isSuccessful()) {
                // A 2xx reply takes its status from the body; every other outcome sets false.
                statusConDG = response.body().getStatus();
            } else {
                statusConDG = false;
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
            statusConDG = false;
        }
        return statusConDG;
    }

    /**
     * Retries payment for a stored digital-goods sale. It looks up the first DgSale row with the
     * given trxno, copies it into resultrow, reads the item type and dispatches on it. If the
     * trxno is missing, or the type is not PULSA, TFPULSA or PLNPRA, nothing happens, so no
     * payment call is made and nextFlow_V2 does not run.
     */
    public static void payDG(String trxno) {
        DataSet dsDgSale = DgSale.getInstance().getDataSet();
        // The lookup row carries only the trxno column, so matching is on that column alone.
        DataRow lookuprow = new DataRow(dsDgSale, new String[]{"trxno"});
        DataRow resultrow = new DataRow(dsDgSale);
        lookuprow.setString("trxno", trxno);
        if (dsDgSale.lookup(lookuprow, resultrow, Locate.FIRST)) {
            // Both the item type and the product code come from DgItem, using the row's
            // dg_item_id.
            String type = DgItem.getInstance().getType(resultrow.getLong("dg_item_id"));
            // PULSA and TFPULSA send the same request; only PLNPRA goes to payTagihan.
            switch (type) {
                case "PULSA":
                    payPulsa(DgItem.getInstance().getCode(resultrow.getLong("dg_item_id")),
                            resultrow.getString("dg_cust_code1"), trxno);
                    break;
                case "TFPULSA":
                    payPulsa(DgItem.getInstance().getCode(resultrow.getLong("dg_item_id")),
                            resultrow.getString("dg_cust_code1"), trxno);
                    break;
                case "PLNPRA":
                    // dg_value is cut to its whole part, so 20500.75 is sent as 20500. trxno goes
                    // as ref1 and dg_ref2 as ref2.
                    payTagihan(DgItem.getInstance().getCode(resultrow.getLong("dg_item_id")),
                            resultrow.getString("dg_cust_code1"),
                            resultrow.getBigDecimal("dg_value").toBigInteger().toString(), trxno,
                            resultrow.getString("dg_ref2"));
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Sends a mobile top-up request through ApiProviderDev. The caller's flow continues either
     * way, because both the error handler and the completion handler run nextFlow_V2. The method
     * does not assign subscriber, so it does not block checkSubscriber.
     */
    public static void payPulsa(String productcode, String mobile, String ref1) {
        payPulsaPost ppp = new payPulsaPost();
        ppp.setProduct_code(productcode);
        ppp.setMobile(mobile);
        ppp.setRef1(ref1);
        PulsaService service = ApiProviderDev.getInstance().createService(PulsaService.class);
        service.post(ppp).subscribeOn(Schedulers.io())
                .observeOn(SwingScheduler.getInstance())
                .subscribe(
                        value -> {
                            // The reply is only parsed here. A parse failure is printed, and the
                            // completion handler still runs.
                            ResponseBody result = (ResponseBody) value;
                            try {
                                ObjectMapper mapper = new ObjectMapper();
                                PulsaResult result1 = mapper.readValue(
                                        result.string(), PulsaResult.class);

                            } catch (Exception ex) {
                                Exceptions.printStackTrace(ex);
                            }
                        },
                        value -> {
                            Throwable t = (Throwable) value;
                            Exceptions.printStackTrace(t);
                            // The message quotes custcodeDG, which must be set through
                            // setCustcodeDG beforehand; the mobile number sent above is not part
                            // of it.
                            getMessageView().showMessage("Transaksi pulsa No. " + custcodeDG + " gagal. Silakan retry di daftar penjualan Digital Goods", 12);
                            runAction(nextFlow_V2);
                        },
                        () -> {
                            runAction(nextFlow_V2);
                        });

    }

    /**
     * Blocking bill inquiry. The length of custid picks the field: an id of exactly 11 characters
     * goes in cust_id1, any other length in cust_id2. The reply body is turned back into JSON text
     * with Jackson and wrapped in org.json. The result is an empty JSONObject when the status is
     * not 2xx or the call fails with IOException.
     */
    public static JSONObject inqTagihan(String productcode, String custid, String amount) {
        JSONObject jsonObj = new JSONObject();
        try {
            PayTagihanPost ptp = new PayTagihanPost();
            // Example: a 12-character id skips cust_id1 and is sent as cust_id2.
            if (custid.length() == 11) {
                ptp.setCust_id1(custid);
            } else {
                ptp.setCust_id2(custid);
            }
            ptp.setProduct_code(productcode);
            ptp.setAmount(amount);

            TagihanService service = ApiProviderDev.getInstance().createService(TagihanService.class);
            Call<Object> call = service.inq(ptp);
            Response<Object> response = call.execute();
            if (response.isSuccessful()) {
                // The body is typed Object, so Jackson re-serialises it before org.json can read
                // it.
                String jsonparse = new ObjectMapper().writeValueAsString(response.body());
                jsonObj = new JSONObject(jsonparse);
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        return jsonObj;
    }

    /**
     * Sends a bill payment, choosing cust_id1 or cust_id2 as inqTagihan does, and runs nextFlow_V2
     * from both the error handler and the completion handler. No subscribeOn or observeOn is set,
     * so the callbacks run on whatever thread the service's observable emits on.
     */
    public static void payTagihan(String productcode, String custid, String amount, String ref1, String ref2) {

        PayTagihanPost ptp = new PayTagihanPost();
        ptp.setProduct_code(productcode);
        if (custid.length() == 11) {
            ptp.setCust_id1(custid);
        } else {
            ptp.setCust_id2(custid);
        }
        ptp.setAmount(amount);
        // When payDG calls this method, ref1 is the sale's trxno.
        ptp.setRef1(ref1);
        ptp.setRef2(ref2);

        TagihanService service = ApiProviderDev.getInstance().createService(TagihanService.class);
        service.pay(ptp)
                .subscribe(
                        value -> {
                            ResponseBody result = (ResponseBody) value;
                            try {
                                System.out.println(result.toString());
                                ObjectMapper mapper = new ObjectMapper();
                                PayTagihanResult result1 = mapper.readValue(
                                        result.string(), PayTagihanResult.class);
                            } catch (Exception ex) {
                                Exceptions.printStackTrace(ex);
                            }
                        },
                        value -> {
                            Throwable t = (Throwable) value;
                            Exceptions.printStackTrace(t);
                            // custcodeDG must be set beforehand through setCustcodeDG; the custid
                            // sent is not used in this message.
                            getMessageView().showMessage("Transaksi PLNPra IDPel " + custcodeDG + " gagal. Silakan Retry di daftar penjualan Digital Goods", 12);
                            runAction(nextFlow_V2);
                        },
                        () -> {
                            runAction(nextFlow_V2);
                        });
    }

    /**
     * Queries the status of a digital-goods transaction and only prints the reply. Only an onNext
     * consumer is supplied, so an error from the call has no local handler and goes to RxJava's
     * global error handling.
     */
    public static void checkStatusDG(String product_code, String date, String custid, String ref1) {
        CheckStatusDgPost csdg = new CheckStatusDgPost();
        csdg.setProduct_code(product_code);
        csdg.setDate(date);
        csdg.setCustid(custid);
        csdg.setRef1(ref1);
        CheckStatusDgService service = ApiProviderDev.getInstance().createService(CheckStatusDgService.class);
        service.post(csdg).subscribeOn(Schedulers.io())
                .observeOn(SwingScheduler.getInstance())
                .subscribe(
                        value -> {
                            ResponseBody result = (ResponseBody) value;
                            // A ResponseBody can be read only once, so its text is kept in body
                            // for the final print.
                            String body = null;
                            try {
                                body = result.string();
                                System.out.println(result.toString());
                                ObjectMapper mapper = new ObjectMapper();
                                CheckStatusDgResult result1 = mapper.readValue(
                                        body, CheckStatusDgResult.class);
                            } catch (Exception ex) {
                                Exceptions.printStackTrace(ex);
                            }
                            System.out.println(product_code + " product-code!" + date + custid + " -> " + body);
                        });
    }

    /**
     * Posts a cashier log entry with the user id and the current date-time text, then prints the
     * reply on the Swing thread. Like checkStatusDG, it supplies only an onNext consumer.
     */
    public static void logCashier(Long usr_id) {
        String timeFinish = BHelp.getCurrentDateTime().toString();
        LogCashierPost lcp = new LogCashierPost();
        lcp.setUsr_id(usr_id);
        lcp.setDate(timeFinish);
        LogCashierService logService = ApiProvider.getInstance().createService(LogCashierService.class);
        logService.postLog(lcp).subscribeOn(Schedulers.io())
                .observeOn(SwingScheduler.getInstance())
                .subscribe(
                        value -> {
                            ResponseBody result = (ResponseBody) value;
                            // ResponseBody.string can throw IOException; the Rx consumer is
                            // allowed to throw it.
                            System.out.println(timeFinish + " log!" + usr_id + " -> " + result.string());
                        });
    }

    /**
     * Reports the end of a download for this cashier. It runs only when the cashier.id system
     * property is set and the last mode was SYNCALL or SYNCPAKETTANPABP. dlNext calls it after the
     * final step, so the blocking execute below runs on the thread that called dlNext.
     */
    public static void monitCashier() {
        if (System.getProperty("cashier.id") != null) {
            if (modeDl.equals("SYNCALL") || modeDl.equals("SYNCPAKETTANPABP")) {
                try {
                    Long cashier_id = Long.valueOf(System.getProperty("cashier.id"));
                    DataSet dsCreds = CredsInfo.getInstance().getDataSet();
                    // The finish time is formatted with its time zone by BHelp and sent as
                    // last_downdate.
                    String timeFinish = BHelp.formatTimestamp_TimeZone(BHelp.getCurrentDateTime());

                    MonitCashierPost mcp = new MonitCashierPost();
                    // Client credentials are read from the stored credentials row and sent in the
                    // request body.
                    mcp.setClient_id(dsCreds.getString("client_id"));
                    mcp.setClient_secret(dsCreds.getString("client_secret"));
                    mcp.setCashier_id(cashier_id);
                    mcp.setLast_downdate(timeFinish);
                    MonitCashierService monitservice = ApiProvider.getInstance().createService(MonitCashierService.class);
                    Call<MonitCashierReturn> call = monitservice.postMonitCashier(mcp);
                    Response<MonitCashierReturn> response = call.execute();
                    if (response.isSuccessful()) {
                        String msg = response.body().getMessage();
                        System.out.println(timeFinish + " monit download -> " + msg);
                    }
                } catch (IOException ex) {
                    // Only IOException is caught. The reply message is printed only when the
                    // status is 2xx.
                    Exceptions.printStackTrace(ex);
                }
            }
        }
    }

    /**
     * Blocking form of the cashier post without last_downdate, using the stored client
     * credentials. Returns the body, or null on a non-2xx status or an I/O failure.
     */
    public static MonitCashierReturn ActiveCashier(Long cashier_id) {
        MonitCashierReturn dataReturn = null;
        try {
            DataSet dsCreds = CredsInfo.getInstance().getDataSet();

            MonitCashierPost mcp = new MonitCashierPost();
            mcp.setClient_id(dsCreds.getString("client_id"));
            mcp.setClient_secret(dsCreds.getString("client_secret"));
            mcp.setCashier_id(cashier_id);

            MonitCashierService monitservice = ApiProvider.getInstance().createService(MonitCashierService.class);
            Call<MonitCashierReturn> call = monitservice.postMonitCashier(mcp);
            Response<MonitCashierReturn> response = call.execute();
            if (response.isSuccessful()) {
                dataReturn = response.body();
            }

        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        return dataReturn;
    }

    /**
     * Blocking fetch of cashier data. It returns the data array only for an HTTP 200 reply whose
     * status field is true. Every other case, including JSON errors, returns an empty JSONArray.
     */
    public static JSONArray dataCashier() {
        JSONArray data = new JSONArray();
        try {
            MonitCashierService service = ApiProvider.getInstance().createService(MonitCashierService.class);
            Call<ResponseBody> call = service.getDataCashier();
            Response<ResponseBody> response = call.execute();
            // As in the license checks, the HTTP 200 status is detected from Response.toString.
            if (response.toString().contains("code=200")) {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    boolean status = json.getBoolean("status");
                    if (status) {

                        data = json.getJSONArray("data");

                    }
                } catch (Exception ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        }
        return data;
    }

    /**
     * Single-request step for userdevice. page is printed but not changed, and there is no page
     * loop. The completion handler adds the insert share and moves on with dlNext.
     */
    public static void dlInitialUserDevice() {
        addPrecentage(true);
        System.out.print(page + " usrdevice ");
        UsrDeviceService usrdevService = ApiProvider.getInstance().createService(UsrDeviceService.class);
        DataUtil.subscriber = usrdevService.dlUsrDevice()
                .subscribeOn(Schedulers.io())
                .observeOn(SwingScheduler.getInstance())
                .subscribe(
                        value -> {
                            ResponseBody result = (ResponseBody) value;
                            try {
                                ObjectMapper mapper = new ObjectMapper();
                                UsrDeviceResult result1 = mapper.readValue(
                                        result.string(), UsrDeviceResult.class);
                            } catch (Exception ex) {
                                // catchErrorWrite always throws, so a parse failure leaves onNext
                                // here and reaches the error consumer.
                                catchErrorWrite(ex);
                                ex.printStackTrace();
                            }
                        },
                        value -> {
                            catchErrorConnection((Throwable) value, null);
                        },
                        () -> {
                            addPrecentage(false);
                            System.out.println("-> done");
                            dlNext();
                        });
    }

    /**
     * Synchronous step for userinfo. It blocks the current thread, upserts the user-info row by
     * registration id, then continues with dlNext. Failures leave by throwing. An IOException goes
     * straight to catchErrorConnection. A save failure or a non-2xx reply goes through
     * catchErrorWrite, whose IllegalStateException is caught by checkPageCount and passed to
     * catchErrorConnection with no sync key.
     */
    public static void dlInitialUserInfo() {
        addPrecentage(true);
        System.out.print(page + " usrinfo ");
        try {
            UsrInfo dbusrinfo = UsrInfo.getInstance();
            DataSet dsusrinfo = dbusrinfo.getDataSet();
            UsrInfoService service = ApiProvider.getInstance()
                    .createService(UsrInfoService.class);
            Call<UsrInfoReturn> call = service.dlUsrInfo();
            Response<UsrInfoReturn> response = call.execute();
            if (response.isSuccessful()) {
                // locateByStringColumn moves to an existing row with the same regid. A new row is
                // inserted only when none exists, so repeated syncs update one row.
                if (!dbusrinfo.locateByStringColumn("regid",
                        response.body().getData().getRegistrasi_id())) {
                    dsusrinfo.insertRow(false);
                    dsusrinfo.setString("regid", response.body().getData().getRegistrasi_id());
                }
                // These writes apply to whichever row is current after the locate or the insert.
                dsusrinfo.setString("cmpname", response.body().getData().getCmpname());
                dsusrinfo.setString("dbname", response.body().getData().getDbname());
                try {
                    dsusrinfo.saveChanges();
                } catch (Exception ex) {
                    catchErrorWrite(ex);
                    ex.printStackTrace();
                }
                System.out.println("-> done");
                addPrecentage(false);
                dlNext();
            } else {
                // A non-2xx status prints the response and raises IllegalStateException with a
                // null cause through catchErrorWrite.
                System.out.println(response.toString());
                catchErrorWrite(null);
            }
        } catch (IOException ex) {
            catchErrorConnection(ex, null);
        }
    }

    /**
     * Prepares and starts the step for one flow key. Most cases follow the same order: checkMap
     * with true reloads the SyncStatus row for the key that saveSyncAt later writes, then the
     * label is set, pagecount is set to 1, calcPrecentage gives page 1 the full share, resetPage
     * drops the getpagecount flag that checkMap just added, and the step starts. The real page
     * count is learned only from page 1's reply. An exception thrown while starting ends in
     * catchErrorConnection with no sync key. An unknown key does nothing, so the flow stops
     * without running either action.
     */
    private static void checkPageCount(String endpoint) {
        try {
            switch (endpoint) {
                // logreset takes its last update from ensureLogResetStatus instead of checkMap;
                // that method creates the LOGRESET row on first use.
                case "logreset":
                    progresBarText = "Pengecekan Log Reset ...";
                    pagecount = 1;
                    calcPrecentage();
                    resetPage();
                    ensureLogResetStatus("LOGRESET");
                    dlLogReset();
                    break;
                case "masterchange":
                    checkMap("MASTERCHANGE", true);
                    progresBarText = "Downloading Master Change ...";
                    pagecount = 1;
                    calcPrecentage();
                    resetPage();
                    dlInitialMasterChange();
                    break;
                // initial has no resetPage and no SyncStatus reload here. dlInitial calls checkMap
                // with the INITIAL key, which reloads the row on its own and never adds a page
                // parameter.
                case "initial":
                    progresBarText = "Downloading Initial Data ... ";
                    pagecount = 1;
                    calcPrecentage();
                    dlInitial();
                    break;
                case "grpprv":
                    checkMap("GRPPRV", true);
                    progresBarText = "Downloading Hak Akses Grup ... ";
                    pagecount = 1;
                    calcPrecentage();
                    resetPage();
                    dlInitialGrpprv();
                    break;
                case "initialtax":
                    checkMap("TAX", true);
                    progresBarText = "Downloading Initial Tax ... ";
                    pagecount = 1;
                    calcPrecentage();
                    resetPage();
                    // Each deserializer is initialised just before its first page is requested.
                    TaxDeserializer.init();
                    dlInitialTax();
                    break;
                case "channel":
                    checkMap("CHANNEL", true);
                    progresBarText = "Downloading Channel ... ";
                    pagecount = 1;
                    calcPrecentage();
                    resetPage();
                    ChannelDeserializer.init();
                    dlChannel();
                    break;
                // All five business-partner keys read the BP sync status, and only
                // dlInitialBpAccount saves it.
                case "initialbp":
                    checkMap("BP", true);
                    progresBarText = "Downloading Mitra Bisnis ... ";
                    pagecount = 1;
                    calcPrecentage();
                    resetPage();
                    BpDeserializer_V2.init();
                    dlInitialBp();
                    break;
                case "initialbpbptype":
                    checkMap("BP", true);
                    progresBarText = "Downloading Tipe Mitra Bisnis ... ";
                    pagecount = 1;
                    calcPrecentage();
                    resetPage();
                    BpBpTypeDeserializer_V2.init();
                    dlInitialBpBpType();
                    break;
                case "initialbpaccount":
                    checkMap("BP", true);
                    progresBarText = "Downloading Akun Mitra Bisnis ... ";
                    pagecount = 1;
                    calcPrecentage();
                    resetPage();
                    BpAccountDeserializer_V2.init();
                    dlInitialBpAccount();
                    break;
                case "initialbpaddr":
                    checkMap("BP", true);
                    progresBarText = "Downloading Alamat Mitra Bisnis ... ";
                    pagecount = 1;
                    calcPrecentage();
                    resetPage();
                    BpAddrDeserializer_V2.init();
                    dlInitialBpAddr();
                    break;
                case "initialemailmeta":
                    checkMap("BP", true);
                    progresBarText = "Downloading Email Meta... ";
                    pagecount = 1;
                    calcPrecentage();
                    resetPage();
                    EmailMetaDeserializer.init();
                    dlInitialEmailMeta();
                    break;
                case "initialitem":
                    checkMap("ITEM", true);
                    progresBarText = "Downloading Produk ... ";
                    pagecount = 1;
                    calcPrecentage();
                    resetPage();
                    ItemDeserializer_V2.init();
                    dlInitialItem();
                    break;
                case "initialitembranch":
                    checkMap("ITEM", true);
                    progresBarText = "Downloading Produk Cabang ... ";
                    pagecount = 1;
                    calcPrecentage();
                    resetPage();
                    ItemBranchDeserializer_V2.init();
                    dlInitialItemBranch();
                    break;
                case "initialitempurctax":
                    checkMap("ITEMPURCTAX", true);
                    progresBarText = "Downloading Pajak Pembelian Produk ... ";
                    pagecount = 1;
                    calcPrecentage();
                    resetPage();
                    dlInitialItemPurcTax();
                    break;
                case "initialitemsaletax":
                    checkMap("ITEMSALETAX", true);
                    progresBarText = "Downloading Pajak Penjualan Produk ... ";
                    pagecount = 1;
                    calcPrecentage();
                    resetPage();
                    ItemSaleTaxDeserializer_V2.init();
                    dlInitialItemSaleTax();
                    break;
                case "initialunit":
                    checkMap("ITEMUNIT", true);
                    progresBarText = "Downloading Satuan Produk ... ";
                    pagecount = 1;
                    calcPrecentage();
                    resetPage();
                    ItemUnitDeserializer_V2.init();
                    dlInitialItemUnit();
                    break;
                case "initialitembarcode":
                    checkMap("ITEMBARCODE", true);
                    progresBarText = "Downloading Barcode Produk ... ";
                    pagecount = 1;
                    calcPrecentage();
                    resetPage();
                    ItemBarcodeDeserializer_V2.init();
                    dlInitialItemBarcode();
                    break;
                case "initialitempos":
                    checkMap("ITEMPOS", true);
                    progresBarText = "Downloading Produk POS ... ";
                    pagecount = 1;
                    calcPrecentage();
                    resetPage();
                    ItemPosDeserializer_V2.init();
                    dlInitialItemPos();
                    break;
                case "initialpromo":
                    checkMap("ITEMPROMO", true);
                    progresBarText = "Downloading Promo Produk ... ";
                    pagecount = 1;
                    calcPrecentage();
                    resetPage();
                    PromoDeserializer.init();
                    dlInitialItemPromo();
                    break;
                case "poinrule":
                    checkMap("POINRULE", true);
                    progresBarText = "Downloading Poin ...";
                    pagecount = 1;
                    calcPrecentage();
                    resetPage();
                    PoinRuleDeserializer.init();
                    dlPointRule();
                    break;
                case "poinruled":
                    checkMap("POINRULE", true);
                    progresBarText = "Downloading Poin ...";
                    pagecount = 1;
                    calcPrecentage();
                    resetPage();
                    PoinRuleDDeserializer.init();
                    dlPointRuleD();
                    break;
                case "redeem":
                    checkMap("REDEEM", true);
                    progresBarText = "Downloading Poin ...";
                    pagecount = 1;
                    calcPrecentage();
                    resetPage();
                    RedeemDeserializer.init();
                    dlRedeem();
                    break;
                case "redeemd":
                    checkMap("REDEEM", true);
                    progresBarText = "Downloading Poin ...";
                    pagecount = 1;
                    calcPrecentage();
                    resetPage();
                    RedeemDDeserializer.init();
                    dlRedeemD();
                    break;
                case "redeemitem":
                    checkMap("REDEEM", true);
                    progresBarText = "Downloading Poin ...";
                    pagecount = 1;
                    calcPrecentage();
                    resetPage();
                    RedeemItemDeserializer.init();
                    dlRedeemItem();
                    break;
                case "pointstockin":
                    checkMap("POINTSTOCKIN", true);
                    progresBarText = "Downloading Poin ...";
                    pagecount = 1;
                    calcPrecentage();
                    resetPage();
                    dlPoinStockIn();
                    break;
                case "pointstockout":
                    checkMap("POINTSTOCKOUT", true);
                    progresBarText = "Downloading Poin ...";
                    pagecount = 1;
                    calcPrecentage();
                    resetPage();

                    // Without caller parameters, the point stock out deserializer supplies its own
                    // parameters, which are merged into map. checkMap keeps existing keys when
                    // mapCustom is empty, so these keys, including any pointcardno, reach
                    // dlPoinStockOut; without pointcardno that step sends no request.
                    if (mapCustom == null || mapCustom.isEmpty()) {
                        Map<String, Object> mapParam = PointStockOutDeserializer.getMapParamsPointStockOut(null);
                        if (mapParam != null) {
                            for (Map.Entry<String, Object> entry : mapParam.entrySet()) {
                                String key = entry.getKey();
                                Object obj = entry.getValue();
                                map.put(key, obj);
                            }
                        }
                    }

                    // The stock out partner update list is cleared before the download, so the
                    // recalculation at the end of dlPoinStockOut uses only ids gathered in this
                    // run.
                    PointStockOutDeserializer.clearListPoinStockOutBpUpdate();
                    dlPoinStockOut();
                    break;
                // Plugin checks make no checkMap call; dlCheckPlugin adds the plugin code to map
                // itself.
                case "checkpluginpoin":
                    progresBarText = "Cek Plugin Poin ...";
                    pagecount = 1;
                    calcPrecentage();
                    resetPage();
                    dlCheckPlugin("POINT");
                    break;
                case "checkpluginitembranch":
                    progresBarText = "Cek Plugin Produk Cabang ...";
                    pagecount = 1;
                    calcPrecentage();
                    resetPage();
                    dlCheckPlugin("ITEMBRANCH");
                    break;
                case "price":
                    checkMap("PRICE", true);
                    progresBarText = "Downloading Harga Produk ... ";
                    pagecount = 1;
                    calcPrecentage();
                    resetPage();
                    PriceDeserializer_V2.init();
                    dlInitialPrice();
                    break;
                case "qtyprice":
                    checkMap("QTYPRICE", true);
                    progresBarText = "Downloading Qty Pricing... ";
                    pagecount = 1;
                    calcPrecentage();
                    resetPage();
                    QtyPriceDeserializer.init();
                    dlQtyPrice();
                    break;
                case "stock":
                    checkMap("STOCK", true);
                    progresBarText = "Downloading Stok Produk ... ";
                    pagecount = 1;
                    calcPrecentage();
                    resetPage();
                    dlInitialStock();
                    break;
                case "sale":
                    progresBarText = "Downloading Sale ...";
                    pagecount = 1;
                    calcPrecentage();
                    resetPage();
                    dlInitialSale();
                    break;
                case "so":
                    progresBarText = "Downloading Sales Order ...";
                    pagecount = 1;
                    calcPrecentage();
                    resetPage();
                    dlInitialSalesOrder();
                    break;
                case "rcv":
                    progresBarText = "Downloading Rcv ...";
                    pagecount = 1;
                    calcPrecentage();
                    resetPage();
                    dlInitialRcv();
                    break;
                case "initialsrep":
                    checkMap("SREP", true);
                    progresBarText = "Downloading Salesman ... ";
                    pagecount = 1;
                    calcPrecentage();
                    resetPage();
                    dlInitialSrep();
                    break;
                // checklicense leaves page unchanged, since dlCheckLisensi does not page.
                case "checklicense":
                    progresBarText = "Check Lisensi ... ";
                    pagecount = 1;
                    calcPrecentage();
                    dlCheckLisensi();
                    break;
                case "initialbpcont":
                    checkMap("BPCONT", true);
                    progresBarText = "Downloading Mitra Bisnis Contact... ";
                    // Without caller parameters, the page count is fetched first through
                    // ApiProvider_V2, using the getpagecount flag that checkMap just put in map.
                    // Progress shares are worked out only after the count is known, so
                    // dlInitialBpCont never needs recalcPrecentage. pagecount is replaced only
                    // when the count reply has status true.
                    if (mapCustom.isEmpty()) {
                        BpService bpContService = ApiProvider_V2.getInstance().createService(BpService.class);
                        DataUtil.subscriber = bpContService.dlInitialBpContPageCount(map)
                                .subscribeOn(Schedulers.io())
                                .observeOn(SwingScheduler.getInstance())
                                .subscribe(
                                        value -> {
                                            PageCountReturn result = (PageCountReturn) value;
                                            if (result.getStatus()) {
                                                result.getData();
                                                pagecount = result.getData();
                                            }
                                        },
                                        value -> {
                                            // A failed count request ends the run and writes a
                                            // BPCONT error row.
                                            catchErrorConnection((Throwable) value, "BPCONT");
                                        },
                                        () -> {
                                            calcPrecentage();
                                            resetPage();
                                            dlInitialBpCont();
                                        });
                    } else {
                        // With caller parameters, a single page is requested and no page key is
                        // sent.
                        pagecount = 1;
                        calcPrecentage();
                        resetPage();
                        dlInitialBpCont(false);
                    }
                    break;
                case "initialitemdg":
                    checkMap("ITEM", true);
                    progresBarText = "Downloading Item ... ";
                    pagecount = 1;
                    calcPrecentage();
                    resetPage();
                    dlInitialItemDg();
                    break;
                case "selection":
                    progresBarText = "Downloading Item Package ... ";
                    pagecount = 1;
                    calcPrecentage();
                    resetPage();
                    dlSelection();
                    break;
                case "selectiond":
                    progresBarText = "Downloading Item Package ... ";
                    pagecount = 1;
                    calcPrecentage();
                    resetPage();
                    dlSelectionD();
                    break;
                case "pkgassort":
                    progresBarText = "Downloading Item Package ... ";
                    pagecount = 1;
                    calcPrecentage();
                    resetPage();
                    dlPkgAssort();
                    break;
                case "pkgassortd":
                    progresBarText = "Downloading Item Package ... ";
                    pagecount = 1;
                    calcPrecentage();
                    resetPage();
                    dlPkgAssortD();
                    break;
                case "pkgassortbranch":
                    progresBarText = "Downloading Item Package ... ";
                    pagecount = 1;
                    calcPrecentage();
                    resetPage();
                    dlPkgAssortBranch();
                    break;
                case "itemfavorite":
                    checkMap("ITEMFAVORIT", true);
                    progresBarText = "Downloading Item Favorite... ";
                    pagecount = 1;
                    calcPrecentage();
                    resetPage();
                    dlInitialItemFavorite();
                    break;
                case "userdevice":
                    progresBarText = "Downloading User Device ...";
                    pagecount = 1;
                    calcPrecentage();
                    resetPage();
                    dlInitialUserDevice();
                    break;
                case "userinfo":
                    progresBarText = "Downloading User Info ...";
                    pagecount = 1;
                    calcPrecentage();
                    resetPage();
                    dlInitialUserInfo();
                    break;
                case "poinruleitem":
                    checkMap("POINRULE", true);
                    progresBarText = "Downloading Poin ...";
                    pagecount = 1;
                    calcPrecentage();
                    resetPage();
                    dlPointRuleItem();
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            // The null key means failures while starting a step are not written to SyncHistory.
            catchErrorConnection(ex, null);
        }
    }

    /**
     * Single-request step for the initial data. checkMap with the INITIAL key reloads that sync
     * row and adds lastupdate only when a row exists and no caller map is set.
     */
    private static void dlInitial() {
        checkMap("INITIAL");
        addPrecentage(true);
        System.out.print("initial ");
        InitialService initialService = ApiProvider.getInstance().createService(InitialService.class);
        DataUtil.subscriber = initialService.dlInitialFilterBy(map)
                .subscribeOn(Schedulers.io())
                .observeOn(SwingScheduler.getInstance())
                .subscribe(
                        value -> {
                            ResponseBody result = (ResponseBody) value;
                            try {
                                ObjectMapper mapper = new ObjectMapper();
                                // An empty map means there is no earlier INITIAL sync and no
                                // caller parameters, so the full InitialResult_V2 shape is read;
                                // otherwise the update shape is read. Example: a first install has
                                // no INITIAL row, sends no parameters and receives the full form.
                                if (map.isEmpty()) {
                                    InitialResult_V2 v2 = mapper.readValue(
                                            result.string(), InitialResult_V2.class);
                                } else {
                                    InitialUpdateResult_V2 v2 = mapper.readValue(
                                            result.string(), InitialUpdateResult_V2.class);

                                }

                            } catch (Exception ex) {
                                catchErrorWrite(ex);
                            }
                        },
                        value -> {
                            // A failed request writes an INITIAL error row to SyncHistory before
                            // the run resets.
                            catchErrorConnection((Throwable) value, "INITIAL");
                        },
                        () -> {
                            System.out.println("-> done");
                            // The timestamp comes from the deserializer that matches the shape
                            // read above. If the full-shape timestamp is null, the update
                            // deserializer's value is tried, and saveSyncAt runs only when one of
                            // them is non-null.
                            if (map.isEmpty() && InitialDeserializer_V2.getTimestamp() != null) {
                                setTimesStamp(InitialDeserializer_V2.getTimestamp());
                                saveSyncAt("INITIAL");
                            } else if (InitialUpdateDeserializer_V2.getTimestamp() != null) {
                                setTimesStamp(InitialUpdateDeserializer_V2.getTimestamp());
                                saveSyncAt("INITIAL");
                            }
                            if (page == 1 && pagecount > 1) {
                                recalcPrecentage();
                            }
                            addPrecentage(false);
                            // Runs once the initial data is stored and before the next step
                            // starts.
                            ConfMgr.getConfig().validateCashierCode();
                            dlNext();
                        });
    }

    /**
     * Paged download of group privileges, and the pattern the other paged steps follow. Each call
     * sends one page. The completion handler takes the timestamp and page count from
     * GrpprvDeserializer's static getters, adds the insert share, raises page and calls the method
     * again. The call returns right after subscribing, so the repeat runs through Swing callbacks
     * and the stack does not grow. Example: with pagecount 3, pages 1 to 3 are requested, and the
     * fourth call saves GRPPRV and calls dlNext.
     */
    private static void dlInitialGrpprv() throws Exception {
        if (page <= pagecount) {
            // Adds lastupdate from the loaded SyncStatus row, or the caller's map, plus the
            // current page number.
            checkMap("GRPPRV");
            // The download share is added before the request and the insert share after it
            // completes.
            addPrecentage(true);
            System.out.print(page + " grpprv ");
            GrpprvService grpprvservice = ApiProvider.getInstance().createService(GrpprvService.class);
            // subscribeOn runs the HTTP call on an io thread, and observeOn hands every callback
            // to the Swing scheduler. Parsing, dataset writes and the start of the next page
            // therefore all happen on that one thread.
            DataUtil.subscriber = grpprvservice.dlInitialGrpprvFilterBy(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(
                            value -> {
                                ResponseBody result = (ResponseBody) value;
                                try {
                                    ObjectMapper mapper = new ObjectMapper();
                                    GrpprvResult result1 = mapper.readValue(
                                            result.string(), GrpprvResult.class);
                                } catch (Exception ex) {
                                    // A parse or write failure is rethrown by catchErrorWrite
                                    // inside onNext. RxJava disposes the subscription and calls
                                    // the error consumer below, so completion never runs for that
                                    // page.
                                    catchErrorWrite(ex);
                                }
                            },
                            value -> {
                                // The GRPPRV key makes catchErrorConnection write an error row to
                                // SyncHistory before resetting the flow.
                                catchErrorConnection((Throwable) value, "GRPPRV");
                            },
                            () -> {
                                // setTimesStamp keeps the newest page time, and setPagecount can
                                // raise or lower the page total after any page.
                                setTimesStamp(GrpprvDeserializer.getTimestamp());
                                setPagecount(GrpprvDeserializer.getPageCount());
                                // Page 1 was counted with the full share before the real count was
                                // known. When there are more pages, recalcPrecentage spreads a
                                // reduced share over them.
                                if (page == 1 && pagecount > 1) {
                                    recalcPrecentage();
                                }
                                addPrecentage(false);
                                System.out.println("-> done");
                                // The next call checks the raised page against the possibly
                                // updated pagecount.
                                page++;
                                dlInitialGrpprv();
                            });
        } else if (page > pagecount) {
            // The sync time is saved only after every page succeeded. A failed page leaves the
            // stored time unchanged, so the next run asks again from the older time.
            saveSyncAt("GRPPRV");
            dlNext();
        }
    }

    /**
     * Paged tax download following the dlInitialGrpprv pattern. TaxDeserializer supplies the
     * timestamp and page count, and TAX is the sync key.
     */
    private static void dlInitialTax() {
        if (page <= pagecount) {
            checkMap("TAX");
            addPrecentage(true);
            System.out.print(page + " intial tax ");
            TaxService TaxService = ApiProvider.getInstance().createService(TaxService.class);
            DataUtil.subscriber = TaxService.dlInitialFilterBy(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(
                            value -> {
                                ResponseBody result = (ResponseBody) value;
                                try {
                                    ObjectMapper mapper = new ObjectMapper();
                                    TaxResult result1 = mapper.readValue(
                                            result.string(), TaxResult.class);
                                } catch (Exception ex) {
                                    catchErrorWrite(ex);
                                }
                            },
                            value -> {
                                catchErrorConnection((Throwable) value, "TAX");
                            },
                            () -> {
                                setTimesStamp(TaxDeserializer.getTimestamp());
                                setPagecount(TaxDeserializer.getPageCount());
                                if (page == 1 && pagecount > 1) {
                                    recalcPrecentage();
                                }
                                addPrecentage(false);
                                System.out.println("-> done");
                                page++;
                                dlInitialTax();
                            });
        } else if (page > pagecount) {
            saveSyncAt("TAX");
            dlNext();
        }
    }

    /**
     * Paged channel download on the same pattern; the CHANNEL sync time is saved at the end.
     */
    private static void dlChannel() {
        if (page <= pagecount) {
            checkMap("CHANNEL");
            addPrecentage(true);
            System.out.print(page + " channel ");
            ChannelService initialService = ApiProvider.getInstance().createService(ChannelService.class);
            DataUtil.subscriber = initialService.dlChannelFilterBy(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(
                            value -> {
                                ResponseBody result = (ResponseBody) value;
                                try {
                                    ObjectMapper mapper = new ObjectMapper();
                                    ChannelResult result1 = mapper.readValue(
                                            result.string(), ChannelResult.class);
                                } catch (Exception ex) {
                                    catchErrorWrite(ex);
                                }
                            },
                            value -> {
                                catchErrorConnection((Throwable) value, "CHANNEL");
                            },
                            () -> {
                                setTimesStamp(ChannelDeserializer.getTimestamp());
                                setPagecount(ChannelDeserializer.getPageCount());
                                if (page == 1 && pagecount > 1) {
                                    recalcPrecentage();
                                }
                                addPrecentage(false);
                                System.out.println("-> done");
                                page++;
                                dlChannel();
                            });
        } else if (page > pagecount) {
            saveSyncAt("CHANNEL");
            dlNext();
        }
    }

    /**
     * Paged business-partner download. It takes no timestamp and saves no sync time. The BP sync
     * time is written only by dlInitialBpAccount, which reads BpDeserializer_V2's timestamp, so
     * when the BP mode runs this step alone no BP time is saved.
     */
    private static void dlInitialBp() {
        if (page <= pagecount) {
            checkMap("BP");
            addPrecentage(true);
            System.out.print(page + " bp ");
            BpService bpService = ApiProvider.getInstance().createService(BpService.class);
            DataUtil.subscriber = bpService.dlInitialBpFilterBy(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(
                            value -> {
                                ResponseBody result = (ResponseBody) value;
                                try {
                                    ObjectMapper mapper = new ObjectMapper();
                                    BpResult_V2 v2 = mapper.readValue(
                                            result.string(), BpResult_V2.class);

                                } catch (Exception ex) {
                                    catchErrorWrite(ex);
                                }
                            },
                            value -> {
                                catchErrorConnection((Throwable) value, "BP");
                            },
                            () -> {
                                // Only the page count is taken here; the timestamp stays in
                                // BpDeserializer_V2 until dlInitialBpAccount reads it.
                                setPagecount(BpDeserializer_V2.getPageCount());
                                if (page == 1 && pagecount > 1) {
                                    recalcPrecentage();
                                }
                                addPrecentage(false);
                                System.out.println("-> done");
                                page++;
                                dlInitialBp();
                            });
        } else if (page > pagecount) {
            dlNext();
        }
    }

    /**
     * Partner type pages. Like dlInitialBp, this step saves nothing and uses the BP key for
     * parameters and errors.
     */
    private static void dlInitialBpBpType() {
        if (page <= pagecount) {
            checkMap("BP");
            addPrecentage(true);
            System.out.print(page + " bptype ");
            BpService bpService = ApiProvider.getInstance().createService(BpService.class);
            DataUtil.subscriber = bpService.dlInitialBpBpTypeFilterBy(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(
                            value -> {
                                ResponseBody result = (ResponseBody) value;
                                try {
                                    ObjectMapper mapper = new ObjectMapper();
                                    BpBpTypeResult_V2 v2 = mapper.readValue(
                                            result.string(), BpBpTypeResult_V2.class);

                                } catch (Exception ex) {
                                    catchErrorWrite(ex);
                                }
                            },
                            value -> {
                                catchErrorConnection((Throwable) value, "BP");
                            },
                            () -> {
                                setPagecount(BpBpTypeDeserializer_V2.getPageCount());
                                if (page == 1 && pagecount > 1) {
                                    recalcPrecentage();
                                }
                                addPrecentage(false);
                                System.out.println("-> done");
                                page++;
                                dlInitialBpBpType();
                            });
        } else if (page > pagecount) {
            dlNext();
        }
    }

    /**
     * Partner address pages, following the same rules as dlInitialBpBpType.
     */
    private static void dlInitialBpAddr() {
        if (page <= pagecount) {
            checkMap("BP");
            addPrecentage(true);
            System.out.print(page + " bpaddr ");
            BpService bpService = ApiProvider.getInstance().createService(BpService.class);
            DataUtil.subscriber = bpService.dlInitialBpAddrFilterBy(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(
                            value -> {
                                ResponseBody result = (ResponseBody) value;
                                try {
                                    ObjectMapper mapper = new ObjectMapper();
                                    BpAddrResult_V2 v2 = mapper.readValue(
                                            result.string(), BpAddrResult_V2.class);
                                } catch (Exception ex) {
                                    catchErrorWrite(ex);
                                }
                            },
                            value -> {
                                catchErrorConnection((Throwable) value, "BP");
                            },
                            () -> {
                                setPagecount(BpAddrDeserializer_V2.getPageCount());
                                if (page == 1 && pagecount > 1) {
                                    recalcPrecentage();
                                }
                                addPrecentage(false);
                                System.out.println("-> done");
                                page++;
                                dlInitialBpAddr();
                            });
        } else if (page > pagecount) {
            dlNext();
        }
    }

    /**
     * Email meta pages, fetched through BpService and filtered with the BP sync time. No sync time
     * is saved here.
     */
    private static void dlInitialEmailMeta() {
        if (page <= pagecount) {
            checkMap("BP");
            addPrecentage(true);
            System.out.print(page + " emailmeta ");
            BpService emailMetaService = ApiProvider.getInstance().createService(BpService.class);
            DataUtil.subscriber = emailMetaService.dlEmailMetaFilterBy(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(
                            value -> {
                                ResponseBody result = (ResponseBody) value;
                                try {
                                    ObjectMapper mapper = new ObjectMapper();
                                    EmailMetaResult result1 = mapper.readValue(
                                            result.string(), EmailMetaResult.class);
                                } catch (Exception ex) {
                                    catchErrorWrite(ex);
                                }
                            },
                            value -> {
                                catchErrorConnection((Throwable) value, "BP");
                            },
                            () -> {
                                setPagecount(EmailMetaDeserializer.getPageCount());
                                if (page == 1 && pagecount > 1) {
                                    recalcPrecentage();
                                }
                                addPrecentage(false);
                                System.out.println("-> done");
                                page++;
                                dlInitialEmailMeta();
                            });
        } else if (page > pagecount) {
            dlNext();
        }
    }

    /**
     * Last step of the partner group in every mode that runs the whole group. Its timestamp comes
     * from BpDeserializer_V2, whose static value was set during the initialbp step, so it relies
     * on deserializer state that reset clears only at the end of the run. After the last page it
     * reloads the cached partner lists and saves the BP sync time.
     */
    private static void dlInitialBpAccount() {
        if (page <= pagecount) {
            checkMap("BP");
            addPrecentage(true);
            System.out.print(page + " bpaccount ");
            BpService bpService = ApiProvider.getInstance().createService(BpService.class);
            DataUtil.subscriber = bpService.dlInitialBpAccountFilterBy(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(
                            value -> {
                                ResponseBody result = (ResponseBody) value;
                                try {
                                    ObjectMapper mapper = new ObjectMapper();
                                    BpAccountResult_V2 v2 = mapper.readValue(
                                            result.string(), BpAccountResult_V2.class);
                                } catch (Exception ex) {
                                    catchErrorWrite(ex);
                                }
                            },
                            value -> {
                                catchErrorConnection((Throwable) value, "BP");
                            },
                            () -> {
                                // The timestamp is re-read on every page, while the page count
                                // comes from the account deserializer.
                                setTimesStamp(BpDeserializer_V2.getTimestamp());
                                setPagecount(BpAccountDeserializer_V2.getPageCount());
                                if (page == 1 && pagecount > 1) {
                                    recalcPrecentage();
                                }
                                addPrecentage(false);
                                System.out.println("-> done");
                                page++;
                                dlInitialBpAccount();
                            });
        } else if (page > pagecount) {
            // A reload failure is printed, and the sync time is still saved.
            try {
                BPList.getInstance().Load();
                BPAccList.getInstance().Load();
                BPAddressList.getInstance().Load();
                BPBPType.getInstance().Load();
                BPAcc.getInstance().Load();
            } catch (Exception e) {
                Exceptions.printStackTrace(e);
            }
            saveSyncAt("BP");
            dlNext();
        }
    }

    /**
     * Paged product download with no timestamp and no saved sync time. dlInitialItemBranch saves
     * the ITEM time using ItemDeserializer_V2's timestamp, so in the ITEM mode, where this step
     * runs alone, no ITEM time is saved.
     */
    private static void dlInitialItem() {
        if (page <= pagecount) {
            checkMap("ITEM");
            addPrecentage(true);
            System.out.print(page + " item ");
            ItemService itemService = ApiProvider.getInstance().createService(ItemService.class);
            DataUtil.subscriber = itemService.dlInitialItemFilterBy(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(
                            value -> {
                                ResponseBody result = (ResponseBody) value;
                                try {
                                    ObjectMapper mapper = new ObjectMapper();
                                    ItemResult_V2 result1 = mapper.readValue(
                                            result.string(), ItemResult_V2.class);

                                } catch (Exception ex) {
                                    catchErrorWrite(ex);
                                }
                            },
                            value -> {
                                catchErrorConnection((Throwable) value, "ITEM");
                            },
                            () -> {
                                setPagecount(ItemDeserializer_V2.getPageCount());
                                if (page == 1 && pagecount > 1) {
                                    recalcPrecentage();
                                }
                                addPrecentage(false);
                                System.out.println("-> done");
                                page++;
                                dlInitialItem();
                            });
        } else if (page > pagecount) {
            dlNext();
        }
    }

    /**
     * Product-branch pages. The timestamp is read from ItemDeserializer_V2, which was set during
     * the initialitem step, while the page count comes from ItemBranchDeserializer_V2. The ITEM
     * sync time is saved after the last page.
     */
    private static void dlInitialItemBranch() {
        if (page <= pagecount) {
            checkMap("ITEM");
            addPrecentage(true);
            System.out.print(page + " itembranch ");
            ItemService itemService = ApiProvider.getInstance().createService(ItemService.class);
            DataUtil.subscriber = itemService.dlInitialItemBranchFilterBy(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(
                            value -> {
                                ResponseBody result = (ResponseBody) value;
                                try {
                                    ObjectMapper mapper = new ObjectMapper();
                                    ItemBranchResult_V2 result1 = mapper.readValue(
                                            result.string(), ItemBranchResult_V2.class);

                                } catch (Exception ex) {
                                    catchErrorWrite(ex);
                                }
                            },
                            value -> {
                                catchErrorConnection((Throwable) value, "ITEM");
                            },
                            () -> {
                                setTimesStamp(ItemDeserializer_V2.getTimestamp());
                                setPagecount(ItemBranchDeserializer_V2.getPageCount());
                                if (page == 1 && pagecount > 1) {
                                    recalcPrecentage();
                                }
                                addPrecentage(false);
                                System.out.println("-> done");
                                page++;
                                dlInitialItemBranch();
                            });
        } else if (page > pagecount) {
            saveSyncAt("ITEM");
            dlNext();
        }
    }

    /**
     * Purchase-tax pages, using their own deserializer timestamp and the ITEMPURCTAX key.
     */
    private static void dlInitialItemPurcTax() {
        if (page <= pagecount) {
            checkMap("ITEMPURCTAX");
            addPrecentage(true);
            System.out.print(page + " itempurctax ");
            ItemService itemService = ApiProvider.getInstance().createService(ItemService.class);
            DataUtil.subscriber = itemService.dlInitialItemPurcTaxFilterBy(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(
                            value -> {
                                ResponseBody result = (ResponseBody) value;
                                try {
                                    ObjectMapper mapper = new ObjectMapper();
                                    ItemPurcTaxResult_V2 result1 = mapper.readValue(
                                            result.string(), ItemPurcTaxResult_V2.class);

                                } catch (Exception ex) {
                                    catchErrorWrite(ex);
                                }
                            },
                            value -> {
                                catchErrorConnection((Throwable) value, "ITEMPURCTAX");
                            },
                            () -> {
                                setTimesStamp(ItemPurcTaxDeserializer_V2.getTimestamp());
                                setPagecount(ItemPurcTaxDeserializer_V2.getPageCount());
                                if (page == 1 && pagecount > 1) {
                                    recalcPrecentage();
                                }
                                addPrecentage(false);
                                System.out.println("-> done");
                                page++;
                                dlInitialItemPurcTax();
                            });
        } else if (page > pagecount) {
            saveSyncAt("ITEMPURCTAX");
            dlNext();
        }
    }

    /**
     * Sale-tax pages, saved under ITEMSALETAX.
     */
    private static void dlInitialItemSaleTax() {
        if (page <= pagecount) {
            checkMap("ITEMSALETAX");
            addPrecentage(true);
            System.out.print(page + " itemsaletax ");
            ItemService itemService = ApiProvider.getInstance().createService(ItemService.class);
            DataUtil.subscriber = itemService.dlInitialItemSaleTaxFilterBy(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(
                            value -> {
                                ResponseBody result = (ResponseBody) value;
                                try {
                                    ObjectMapper mapper = new ObjectMapper();
                                    ItemSaleTaxResult_V2 result1 = mapper.readValue(
                                            result.string(), ItemSaleTaxResult_V2.class);

                                } catch (Exception ex) {
                                    catchErrorWrite(ex);
                                }
                            },
                            value -> {
                                catchErrorConnection((Throwable) value, "ITEMSALETAX");
                            },
                            () -> {
                                setTimesStamp(ItemSaleTaxDeserializer_V2.getTimestamp());
                                setPagecount(ItemSaleTaxDeserializer_V2.getPageCount());
                                if (page == 1 && pagecount > 1) {
                                    recalcPrecentage();
                                }
                                addPrecentage(false);
                                System.out.println("-> done");
                                page++;
                                dlInitialItemSaleTax();
                            });
        } else if (page > pagecount) {
            saveSyncAt("ITEMSALETAX");
            dlNext();
        }
    }

    /**
     * Unit pages, saved under ITEMUNIT.
     */
    private static void dlInitialItemUnit() {
        if (page <= pagecount) {
            checkMap("ITEMUNIT");
            addPrecentage(true);
            System.out.print(page + " itemunit ");
            ItemService itemService = ApiProvider.getInstance().createService(ItemService.class);
            DataUtil.subscriber = itemService.dlInitialItemUnitFilterBy(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(
                            value -> {
                                ResponseBody result = (ResponseBody) value;
                                try {
                                    ObjectMapper mapper = new ObjectMapper();
                                    ItemUnitResult_V2 result1 = mapper.readValue(
                                            result.string(), ItemUnitResult_V2.class);

                                } catch (Exception ex) {
                                    catchErrorWrite(ex);
                                }
                            },
                            value -> {
                                catchErrorConnection((Throwable) value, "ITEMUNIT");
                            },
                            () -> {
                                setTimesStamp(ItemUnitDeserializer_V2.getTimestamp());
                                setPagecount(ItemUnitDeserializer_V2.getPageCount());
                                if (page == 1 && pagecount > 1) {
                                    recalcPrecentage();
                                }
                                addPrecentage(false);
                                System.out.println("-> done");
                                page++;
                                dlInitialItemUnit();
                            });
        } else if (page > pagecount) {
            saveSyncAt("ITEMUNIT");
            dlNext();
        }
    }

    /**
     * Barcode pages, saved under ITEMBARCODE.
     */
    private static void dlInitialItemBarcode() {
        if (page <= pagecount) {
            checkMap("ITEMBARCODE");
            addPrecentage(true);
            System.out.print(page + " itembarcode ");
            ItemService itemService = ApiProvider.getInstance().createService(ItemService.class);
            DataUtil.subscriber = itemService.dlInitialItemBarcodeFilterBy(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(
                            value -> {
                                ResponseBody result = (ResponseBody) value;
                                try {
                                    ObjectMapper mapper = new ObjectMapper();
                                    ItemBarcodeResult_V2 result1 = mapper.readValue(
                                            result.string(), ItemBarcodeResult_V2.class);

                                } catch (Exception ex) {
                                    catchErrorWrite(ex);
                                }
                            },
                            value -> {
                                catchErrorConnection((Throwable) value, "ITEMBARCODE");
                            },
                            () -> {
                                setTimesStamp(ItemBarcodeDeserializer_V2.getTimestamp());
                                setPagecount(ItemBarcodeDeserializer_V2.getPageCount());
                                if (page == 1 && pagecount > 1) {
                                    recalcPrecentage();
                                }
                                addPrecentage(false);
                                System.out.println("-> done");
                                page++;
                                dlInitialItemBarcode();
                            });
        } else if (page > pagecount) {
            saveSyncAt("ITEMBARCODE");
            dlNext();
        }
    }

    /**
     * Product POS pages. After the last page, the list of shown items is reloaded before the
     * ITEMPOS time is saved.
     */
    private static void dlInitialItemPos() {
        if (page <= pagecount) {
            checkMap("ITEMPOS");
            addPrecentage(true);
            System.out.print(page + " itempos ");
            ItemService itemService = ApiProvider.getInstance().createService(ItemService.class);
            DataUtil.subscriber = itemService.dlInitialItemPosFilterBy(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(
                            value -> {
                                ResponseBody result = (ResponseBody) value;
                                try {
                                    ObjectMapper mapper = new ObjectMapper();
                                    ItemPosResult_V2 result1 = mapper.readValue(
                                            result.string(), ItemPosResult_V2.class);

                                } catch (Exception ex) {
                                    catchErrorWrite(ex);
                                }
                            },
                            value -> {
                                catchErrorConnection((Throwable) value, "ITEMPOS");
                            },
                            () -> {
                                setTimesStamp(ItemPosDeserializer_V2.getTimestamp());
                                setPagecount(ItemPosDeserializer_V2.getPageCount());
                                if (page == 1 && pagecount > 1) {
                                    recalcPrecentage();
                                }
                                addPrecentage(false);
                                System.out.println("-> done");
                                page++;
                                dlInitialItemPos();
                            });
        } else if (page > pagecount) {
            ItemList.getInstance().LoadItemShowing();
            saveSyncAt("ITEMPOS");
            dlNext();
        }
    }

    /**
     * Promo pages. After the last page both promo lists are reloaded, the detail list first. A
     * reload failure is printed and does not stop the flow.
     */
    private static void dlInitialItemPromo() {
        if (page <= pagecount) {
            checkMap("ITEMPROMO");
            addPrecentage(true);
            System.out.print(page + " itempromo ");
            PromoService service = ApiProvider.getInstance().createService(PromoService.class);
            DataUtil.subscriber = service.dlInitialPromoFilterBy(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(
                            value -> {
                                ResponseBody result = (ResponseBody) value;
                                try {
                                    ObjectMapper mapper = new ObjectMapper();
                                    PromoResult result1 = mapper.readValue(
                                            result.string(), PromoResult.class);

                                } catch (Exception ex) {
                                    catchErrorWrite(ex);
                                }
                            },
                            value -> {
                                catchErrorConnection((Throwable) value, "ITEMPROMO");
                            },
                            () -> {
                                setTimesStamp(PromoDeserializer.getTimestamp());
                                setPagecount(PromoDeserializer.getPageCount());
                                if (page == 1 && pagecount > 1) {
                                    recalcPrecentage();
                                }
                                addPrecentage(false);
                                System.out.println("-> done");
                                page++;
                                dlInitialItemPromo();
                            });
        } else if (page > pagecount) {
            try {
                PromoDList.getInstance().Load();
                PromoList.getInstance().Load();
            } catch (Exception e) {
                Exceptions.printStackTrace(e);
            }

            saveSyncAt("ITEMPROMO");
            dlNext();
        }
    }

    /**
     * Point rule header pages, with no timestamp and no sync time. dlPointRuleD saves POINRULE
     * using PoinRuleDeserializer's timestamp.
     */
    private static void dlPointRule() {
        if (page <= pagecount) {
            checkMap("POINRULE");
            addPrecentage(true);
            System.out.print(page + " poinrule ");
            PoinService poinService = ApiProvider.getInstance().createService(PoinService.class);
            DataUtil.subscriber = poinService.dlRuleFilterBy(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(
                            value -> {
                                ResponseBody result = (ResponseBody) value;
                                try {
                                    ObjectMapper mapper = new ObjectMapper();
                                    PoinRuleResult result1 = mapper.readValue(
                                            result.string(), PoinRuleResult.class);
                                } catch (Exception ex) {
                                    catchErrorWrite(ex);
                                }
                            },
                            value -> {
                                catchErrorConnection((Throwable) value, "POINRULE");
                            },
                            () -> {
                                setPagecount(PoinRuleDeserializer.getPageCount());
                                if (page == 1 && pagecount > 1) {
                                    recalcPrecentage();
                                }
                                addPrecentage(false);
                                System.out.println("-> done");
                                page++;
                                dlPointRule();
                            });
        } else if (page > pagecount) {
            dlNext();
        }
    }

    /**
     * Point rule detail pages. The timestamp is taken from the header deserializer on every page.
     * After the last page, the rule list is reloaded and POINRULE is saved.
     */
    private static void dlPointRuleD() {
        if (page <= pagecount) {
            checkMap("POINRULE");
            addPrecentage(true);
            System.out.print(page + " poinruled ");
            PoinService poinService = ApiProvider.getInstance().createService(PoinService.class);
            DataUtil.subscriber = poinService.dlRuleDFilterBy(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(
                            value -> {
                                ResponseBody result = (ResponseBody) value;
                                try {
                                    ObjectMapper mapper = new ObjectMapper();
                                    PoinRuleDResult result1 = mapper.readValue(
                                            result.string(), PoinRuleDResult.class);
                                } catch (Exception ex) {
                                    catchErrorWrite(ex);
                                }
                            },
                            value -> {
                                catchErrorConnection((Throwable) value, "POINRULE");
                            },
                            () -> {
                                setTimesStamp(PoinRuleDeserializer.getTimestamp());
                                setPagecount(PoinRuleDDeserializer.getPageCount());
                                if (page == 1 && pagecount > 1) {
                                    recalcPrecentage();
                                }
                                addPrecentage(false);
                                System.out.println("-> done");
                                page++;
                                dlPointRuleD();
                            });
        } else if (page > pagecount) {
            try {
                PoinRuleList.getInstance().Load();
            } catch (Exception e) {
                Exceptions.printStackTrace(e);
            }
            saveSyncAt("POINRULE");
            dlNext();
        }
    }

    /**
     * Redeem header pages; the REDEEM time is saved later by dlRedeemItem.
     */
    private static void dlRedeem() {
        if (page <= pagecount) {
            checkMap("REDEEM");
            addPrecentage(true);
            System.out.print(page + " redeem ");
            PoinService poinService = ApiProvider.getInstance().createService(PoinService.class);
            DataUtil.subscriber = poinService.dlRedeemFilterBy(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(
                            value -> {
                                ResponseBody result = (ResponseBody) value;
                                try {
                                    ObjectMapper mapper = new ObjectMapper();
                                    RedeemResult result1 = mapper.readValue(
                                            result.string(), RedeemResult.class);

                                } catch (Exception ex) {
                                    catchErrorWrite(ex);
                                }
                            },
                            value -> {
                                catchErrorConnection((Throwable) value, "REDEEM");
                            },
                            () -> {
                                setPagecount(RedeemDeserializer.getPageCount());
                                if (page == 1 && pagecount > 1) {
                                    recalcPrecentage();
                                }
                                addPrecentage(false);
                                System.out.println("-> done");
                                page++;
                                dlRedeem();
                            });
        } else if (page > pagecount) {
            dlNext();
        }
    }

    /**
     * Redeem detail pages; nothing is saved.
     */
    private static void dlRedeemD() {
        if (page <= pagecount) {
            checkMap("REDEEM");
            addPrecentage(true);
            System.out.print(page + " redeemd ");
            PoinService poinService = ApiProvider.getInstance().createService(PoinService.class);
            DataUtil.subscriber = poinService.dlRedeemDFilterBy(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(
                            value -> {
                                ResponseBody result = (ResponseBody) value;
                                try {
                                    ObjectMapper mapper = new ObjectMapper();
                                    RedeemDResult result1 = mapper.readValue(
                                            result.string(), RedeemDResult.class);

                                } catch (Exception ex) {
                                    catchErrorWrite(ex);
                                }
                            },
                            value -> {
                                catchErrorConnection((Throwable) value, "REDEEM");
                            },
                            () -> {
                                setPagecount(RedeemDDeserializer.getPageCount());
                                if (page == 1 && pagecount > 1) {
                                    recalcPrecentage();
                                }
                                addPrecentage(false);
                                System.out.println("-> done");
                                page++;
                                dlRedeemD();
                            });
        } else if (page > pagecount) {
            dlNext();
        }
    }

    /**
     * Redeem item pages, the last step of the redeem group. Its timestamp comes from
     * RedeemDeserializer, which was set during the redeem step, and REDEEM is saved after the last
     * page.
     */
    private static void dlRedeemItem() {
        if (page <= pagecount) {
            checkMap("REDEEM");
            addPrecentage(true);
            System.out.print(page + " redeemitem ");
            PoinService poinService = ApiProvider.getInstance().createService(PoinService.class);
            DataUtil.subscriber = poinService.dlRedeemItemFilterBy(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(
                            value -> {
                                ResponseBody result = (ResponseBody) value;
                                try {
                                    ObjectMapper mapper = new ObjectMapper();
                                    RedeemItemResult result1 = mapper.readValue(
                                            result.string(), RedeemItemResult.class);

                                } catch (Exception ex) {
                                    catchErrorWrite(ex);
                                }
                            },
                            value -> {
                                catchErrorConnection((Throwable) value, "REDEEM");
                            },
                            () -> {
                                setTimesStamp(RedeemDeserializer.getTimestamp());
                                setPagecount(RedeemItemDeserializer.getPageCount());
                                if (page == 1 && pagecount > 1) {
                                    recalcPrecentage();
                                }
                                addPrecentage(false);
                                System.out.println("-> done");
                                page++;
                                dlRedeemItem();
                            });
        } else if (page > pagecount) {
            // the redeem item list is only reloaded when fRedeemList has a partner selected
            try {
                if (fRedeemList.getBpid() != null) {
                    RedeemItemList.getInstance().loadDataSet(0, new String[]{"ITEM"}, true);
                }
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }

            saveSyncAt("REDEEM");
            dlNext();
        }
    }

    /**
     * Paged point stock in download. map may carry keys meant for both point stock steps, so
     * before each page the stock-out keys are dropped and the stock-in update time is renamed.
     * Example: a caller map {pointcardno: C, lastupdate_pointstockin: T1,
     * lastupdate_pointstockout: T2} is sent as {latsupdate: T1, page: 1}.
     */
    private static void dlPoinStockIn() {
        if (page <= pagecount) {
            checkMap("POINTSTOCKIN");

            // These edits repeat on every page because checkMap copies the caller's map again each
            // time.
            if (map.containsKey("pointcardno")) {
                map.remove("pointcardno");
            }

            if (map.containsKey("lastupdate_pointstockin")) {
                map.put("latsupdate", map.get("lastupdate_pointstockin"));
                map.remove("lastupdate_pointstockin");
            }

            if (map.containsKey("lastupdate_pointstockout")) {
                map.remove("lastupdate_pointstockout");
            }

            addPrecentage(true);
            System.out.print(page + " poinstockin ");
            PoinService poinService = ApiProvider.getInstance().createService(PoinService.class);
            DataUtil.subscriber = poinService.dlPointStockInFilterBy(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(
                            value -> {
                                ResponseBody result = (ResponseBody) value;
                                try {
                                    ObjectMapper mapper = new ObjectMapper();
                                    PoinStockResult result1 = mapper.readValue(
                                            result.string(), PoinStockResult.class);

                                } catch (Exception ex) {
                                    catchErrorWrite(ex);
                                }
                            },
                            value -> {
                                catchErrorConnection((Throwable) value, "POINTSTOCKIN");
                            },
                            () -> {
                                // Timestamp and page count come from PoinStockDeserializer. That
                                // class also holds the partner ids that dlPoinStockOut later
                                // recalculates.
                                setTimesStamp(PoinStockDeserializer.getTimestamp());
                                setPagecount(PoinStockDeserializer.getPageCount());
                                if (page == 1 && pagecount > 1) {
                                    recalcPrecentage();
                                }
                                addPrecentage(false);
                                System.out.println("-> done");
                                page++;
                                dlPoinStockIn();
                            });
        } else if (page > pagecount) {
            saveSyncAt("POINTSTOCKIN");
            dlNext();
        }
    }

    /**
     * Entry point for the first call and for each call after a real request; it allows the sync
     * time to be saved at the end.
     */
    private static void dlPoinStockOut() {
        dlPoinStockOut(true);
    }

    /**
     * Paged point stock out download that mirrors dlPoinStockIn's key edits: bp_id and the
     * stock-in time are dropped, and the stock-out time is sent as latsupdate. When map has no
     * pointcardno, no request is made. The page is counted as done and the method calls itself
     * with saveSyncAt false, so with one page it ends without saving POINTSTOCKOUT. After the last
     * page, point stock is recalculated for the partner ids both stock deserializers collected,
     * and then dlNext runs.
     */
    private static void dlPoinStockOut(boolean saveSyncAt) {
        if (page <= pagecount) {
            checkMap("POINTSTOCKOUT");
            if (map.containsKey("bp_id")) {
                map.remove("bp_id");
            }

            if (map.containsKey("lastupdate_pointstockout")) {
                map.put("latsupdate", map.get("lastupdate_pointstockout"));
                map.remove("lastupdate_pointstockout");
            }

            if (map.containsKey("lastupdate_pointstockin")) {
                map.remove("lastupdate_pointstockin");
            }

            System.out.print(page + " poinstockout ");

            // Both progress halves are added at once, so the bar still advances for the skipped
            // page.
            if (!map.containsKey("pointcardno")) {
                addPrecentage(true);
                addPrecentage(false);
                System.out.println("-> done");
                page++;
                dlPoinStockOut(false);
            } else {
                addPrecentage(true);
                System.out.print(page + " poinstockout ");
                PoinService poinService = ApiProvider.getInstance().createService(PoinService.class);
                DataUtil.subscriber = poinService.dlPointStockOutFilterBy(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(SwingScheduler.getInstance())
                        .subscribe(
                                value -> {
                                    ResponseBody result = (ResponseBody) value;
                                    try {
                                        ObjectMapper mapper = new ObjectMapper();
                                        PointStockOutResult result1 = mapper.readValue(
                                                result.string(), PointStockOutResult.class);

                                    } catch (Exception ex) {
                                        catchErrorWrite(ex);
                                    }
                                },
                                value -> {
                                    catchErrorConnection((Throwable) value, "POINTSTOCKOUT");
                                },
                                () -> {
                                    setTimesStamp(PointStockOutDeserializer.getTimestamp());
                                    setPagecount(PointStockOutDeserializer.getPageCount());
                                    if (page == 1 && pagecount > 1) {
                                        recalcPrecentage();
                                    }
                                    addPrecentage(false);
                                    System.out.println("-> done");
                                    page++;
                                    // The no-argument form is called after a real request, so
                                    // saving at the end is allowed again.
                                    dlPoinStockOut();
                                });
            }
        } else if (page > pagecount) {
            try {
                List<Long> listPoinStockInBpUpdate = PoinStockDeserializer.getListPointStockInBpUpdate();
                List<Long> listPoinStockOutBpUpdate = PointStockOutDeserializer.getListPoinStockOutBpUpdate();

                // Recalculates point stock for every partner id gathered from the stock in and
                // stock out replies of this run.
                PoinStock.getInstance().recaclPointStockMultiBp(listPoinStockInBpUpdate, listPoinStockOutBpUpdate, false);
            } catch (Exception ex) {
                // A recalculation failure is reported through catchErrorConnection under the
                // POINTSTOCKOUT key.
                catchErrorConnection(ex, "POINTSTOCKOUT");
            }

            if (saveSyncAt) {
                saveSyncAt("POINTSTOCKOUT");
            }

            dlNext();
        }
    }

    /**
     * Single-request step that asks whether the plugin with the given code is installed and stores
     * the answer in the Plugin table. The code is added to the map that dlNext has just cleared.
     * No timestamp is set during this step, so saveSyncAt writes no SYNC_AT and only adds the
     * CHECKPLUGIN history row.
     */
    private static void dlCheckPlugin(final String code) {
        map.put("code", code);
        addPrecentage(true);
        System.out.print("checkplugin ");
        PluginService initialService = ApiProvider.getInstance().createService(PluginService.class);
        DataUtil.subscriber = initialService.dlCheckPluginFilterBy(map)
                .subscribeOn(Schedulers.io())
                .observeOn(SwingScheduler.getInstance())
                .subscribe(
                        value -> {
                            ResponseBody result = (ResponseBody) value;
                            try {
                                JSONObject Json = new JSONObject(result.string());
                                // A reply without plugin_status makes getBoolean throw, and
                                // catchErrorWrite turns that into the step's error.
                                boolean plugin_status = Json.getBoolean("plugin_status");
                                Plugin dbPlugin = Plugin.getInstance();
                                DataSet dsPlugin = dbPlugin.getDataSet();
                                // An existing row is saved only when its flag changed. A missing
                                // row is inserted and saved.
                                if (dbPlugin.locateByStringColumn("code", code)) {
                                    boolean isInsatalledOld = dsPlugin.getBoolean("isinstalled");
                                    dsPlugin.setBoolean("isinstalled", plugin_status);
                                    if (isInsatalledOld != plugin_status) {
                                        dsPlugin.saveChanges();
                                    }
                                } else {
                                    dsPlugin.insertRow(false);
                                    dsPlugin.setString("code", code);
                                    dsPlugin.setBoolean("isinstalled", plugin_status);
                                    dsPlugin.saveChanges();
                                }
                            } catch (Exception ex) {
                                catchErrorWrite(ex);
                            }
                        },
                        value -> {
                            catchErrorConnection((Throwable) value, "CHECKPLUGIN");
                        },
                        () -> {
                            if (code.equals("ITEMBRANCH")) {
                                ItemList.getInstance().LoadItemShowing();
                            }
                            addPrecentage(false);
                            System.out.println("-> done");
                            saveSyncAt("CHECKPLUGIN");
                            dlNext();
                        });
    }

    /**
     * Price pages. After the last page, PRICE is saved and the price list reloaded inside one try
     * block, so a save failure skips the reload, is printed, and the flow still continues.
     */
    private static void dlInitialPrice() {
        if (page <= pagecount) {
            checkMap("PRICE");
            addPrecentage(true);
            System.out.print(page + " price ");
            PriceService priceService = ApiProvider.getInstance().createService(PriceService.class);
            DataUtil.subscriber = priceService.dlInitialPriceFilterBy(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(
                            value -> {
                                ResponseBody result = (ResponseBody) value;
                                try {
                                    ObjectMapper mapper = new ObjectMapper();
                                    PriceResult_V2 result1 = mapper.readValue(
                                            result.string(), PriceResult_V2.class);
                                } catch (Exception ex) {
                                    catchErrorWrite(ex);
                                }
                            },
                            value -> {
                                catchErrorConnection((Throwable) value, "PRICE");
                            },
                            () -> {
                                setTimesStamp(PriceDeserializer_V2.getTimestamp());
                                setPagecount(PriceDeserializer_V2.getPageCount());
                                if (page == 1 && pagecount > 1) {
                                    recalcPrecentage();
                                }
                                addPrecentage(false);
                                System.out.println("-> done");
                                page++;
                                dlInitialPrice();
                            });
        } else if (page > pagecount) {
            try {
                saveSyncAt("PRICE");
                PrcList.getInstance().Load();
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
            dlNext();
        }
    }

    /**
     * Quantity price pages. QtyPriceDeserializer.checkData runs once after the last page, before
     * QTYPRICE is saved.
     */
    private static void dlQtyPrice() throws Exception {
        if (page <= pagecount) {
            checkMap("QTYPRICE");
            addPrecentage(true);
            System.out.print(page + " qtyprice ");
            QtyPriceService qtypriceservice = ApiProvider.getInstance().createService(QtyPriceService.class);
            DataUtil.subscriber = qtypriceservice.dlQtyPriceFilterBy(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(
                            value -> {
                                ResponseBody result = (ResponseBody) value;
                                try {
                                    ObjectMapper mapper = new ObjectMapper();
                                    QtyPriceResult result1 = mapper.readValue(
                                            result.string(), QtyPriceResult.class);
                                } catch (Exception ex) {
                                    catchErrorWrite(ex);
                                }
                            },
                            value -> {
                                catchErrorConnection((Throwable) value, "QTYPRICE");
                            },
                            () -> {
                                setTimesStamp(QtyPriceDeserializer.getTimestamp());
                                setPagecount(QtyPriceDeserializer.getPageCount());
                                if (page == 1 && pagecount > 1) {
                                    recalcPrecentage();
                                }
                                addPrecentage(false);
                                System.out.println("-> done");
                                page++;
                                dlQtyPrice();
                            });
        } else if (page > pagecount) {
            QtyPriceDeserializer.checkData();
            saveSyncAt("QTYPRICE");
            dlNext();
        }
    }

    /**
     * Stock pages, saved under STOCK, on the dlInitialGrpprv pattern.
     */
    private static void dlInitialStock() {
        if (page <= pagecount) {
            checkMap("STOCK");
            addPrecentage(true);
            System.out.print(page + " stock ");
            StockService stockService = ApiProvider.getInstance().createService(StockService.class);
            DataUtil.subscriber = stockService.dlInitialStockFilterBy(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(
                            value -> {
                                ResponseBody result = (ResponseBody) value;
                                try {
                                    ObjectMapper mapper = new ObjectMapper();
                                    StockResult_V2 result1 = mapper.readValue(
                                            result.string(), StockResult_V2.class);
                                } catch (Exception ex) {
                                    catchErrorWrite(ex);
                                }
                            },
                            value -> {
                                catchErrorConnection((Throwable) value, "STOCK");
                            },
                            () -> {
                                setTimesStamp(StockDeserializer_V2.getTimestamp());
                                setPagecount(StockDeserializer_V2.getPageCount());
                                if (page == 1 && pagecount > 1) {
                                    recalcPrecentage();
                                }
                                addPrecentage(false);
                                System.out.println("-> done");
                                page++;
                                dlInitialStock();
                            });
        } else if (page > pagecount) {
            saveSyncAt("STOCK");
            dlNext();
        }
    }

    /**
     * Single-request step for logreset. If the reply's status is true, its data array is not empty
     * and the cashier.id system property is set, a marker exception is raised and wrapped in a
     * RuntimeException, so it reaches the error consumer with the marker message still present as
     * the cause. Other parse failures go through catchErrorWrite. Nothing here calls saveSyncAt,
     * so within this class the LOGRESET time is written only when ensureLogResetStatus creates the
     * row.
     */
    private static void dlLogReset() {
        addPrecentage(true);
        System.out.println("logreset ");
        // The printed map holds the lastupdate that ensureLogResetStatus put there.
        System.out.println("lastupdate: " + map.toString());
        LogResetService service = ApiProvider.getInstance().createService(LogResetService.class);
        DataUtil.subscriber = service.getLogReset(map)
                .subscribeOn(Schedulers.io())
                .observeOn(SwingScheduler.getInstance())
                .subscribe(
                        value -> {
                            ResponseBody result = (ResponseBody) value;
                            try {
                                JSONObject json = new JSONObject(result.string());
                                System.out.println("json reset: " + json.toString());
                                boolean status = json.getBoolean("status");

                                if (status) {
                                    JSONArray data = json.getJSONArray("data");
                                    if (data.length() > 0) {
                                        if (System.getProperty("cashier.id") != null) {
                                            throw new Exception("ForceLogoutReset");
                                        }
                                    }
                                }

                            } catch (Exception ex) {
                                // The marker is recognised by its message, so catchErrorWrite's
                                // IllegalStateException wrapper is not used for it.
                                if (ex.getMessage() != null && ex.getMessage().equals("ForceLogoutReset")) {
                                    throw new RuntimeException(ex);
                                } else {
                                    catchErrorWrite(ex);
                                }
                            }
                        },
                        value -> {
                            // The lowercase logreset key is the one written to the error history
                            // row.
                            catchErrorConnection((Throwable) value, "logreset");
                        },
                        () -> {
                            addPrecentage(false);
                            System.out.println("-> done");
                            dlNext();
                        });
    }

    /**
     * Master change pages, saved under MASTERCHANGE on the same pattern as dlInitialGrpprv.
     */
    private static void dlInitialMasterChange() {
        if (page <= pagecount) {
            checkMap("MASTERCHANGE");
            addPrecentage(true);
            System.out.print(page + " masterchange ");
            MasterChangeService mcService = ApiProvider.getInstance().createService(MasterChangeService.class);
            DataUtil.subscriber = mcService.dlMasterChange(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(
                            value -> {
                                ResponseBody result = (ResponseBody) value;
                                try {
                                    ObjectMapper mapper = new ObjectMapper();
                                    MasterChangeResult result1 = mapper.readValue(
                                            result.string(), MasterChangeResult.class);
                                } catch (Exception ex) {
                                    catchErrorWrite(ex);
                                }
                            },
                            value -> {
                                catchErrorConnection((Throwable) value, "MASTERCHANGE");
                            },
                            () -> {
                                setTimesStamp(MasterChangeDeserializer.getTimestamp());
                                setPagecount(MasterChangeDeserializer.getPageCount());
                                if (page == 1 && pagecount > 1) {
                                    recalcPrecentage();
                                }
                                addPrecentage(false);
                                System.out.println("-> done");
                                page++;
                                dlInitialMasterChange();
                            });
        } else if (page > pagecount) {
            saveSyncAt("MASTERCHANGE");
            dlNext();
        }
    }

    /**
     * Sale pages. The deserializer is told the current page before each request. No timestamp or
     * sync time is recorded, and the dlSALE key is used for both parameters and error history.
     */
    private static void dlInitialSale() {
        if (page <= pagecount) {
            checkMap("dlSALE");
            SaleDeserializer.setCurrentPage(page);
            SaleService saleservice = ApiProvider.getInstance().createService(SaleService.class);
            addPrecentage(true);
            DataUtil.subscriber = saleservice.dlInitialSaleFilterBy(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(
                            value -> {
                                ResponseBody result = (ResponseBody) value;
                                try {
                                    ObjectMapper mapper = new ObjectMapper();
                                    SaleResult result1 = mapper.readValue(
                                            result.string(), SaleResult.class);

                                } catch (Exception ex) {
                                    catchErrorWrite(ex);
                                }
                            },
                            value -> {
                                catchErrorConnection((Throwable) value, "dlSALE");
                            },
                            () -> {

                                setPagecount(SaleDeserializer.getPageCount());
                                if (page == 1 && pagecount > 1) {
                                    recalcPrecentage();
                                }
                                addPrecentage(false);
                                System.out.println("-> done");
                                page++;
                                dlInitialSale();
                            });
        } else if (page > pagecount) {
            dlNext();
        }
    }

    /**
     * Sales order pages, following the same rules as dlInitialSale under the dlSO key.
     */
    private static void dlInitialSalesOrder() {
        if (page <= pagecount) {
            checkMap("dlSO");

            SalesOrderDeserializer.setCurrentPage(page);

            SalesOrderSevice soservice = ApiProvider.getInstance().createService(SalesOrderSevice.class);
            addPrecentage(true);
            DataUtil.subscriber = soservice.dlInitialSOFilterBy(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(
                            value -> {
                                ResponseBody result = (ResponseBody) value;
                                try {
                                    ObjectMapper mapper = new ObjectMapper();
                                    SalesOrderResult result1 = mapper.readValue(
                                            result.string(), SalesOrderResult.class);
                                } catch (Exception ex) {
                                    catchErrorWrite(ex);
                                }
                            },
                            value -> {
                                catchErrorConnection((Throwable) value, "dlSO");
                            },
                            () -> {

                                setPagecount(SalesOrderDeserializer.getPageCount());
                                if (page == 1 && pagecount > 1) {
                                    recalcPrecentage();
                                }
                                addPrecentage(false);
                                System.out.println("-> done");
                                page++;
                                dlInitialSalesOrder();
                            });
        } else if (page > pagecount) {
            dlNext();
        }
    }

    /**
     * Receipt pages for sales orders; in the dlSO mode this step runs after so. Starting from the
     * dlSO parameters, it moves trxno to refno, adds reftype SO and active true, and drops bp_id,
     * isnotpaid and isdraft. Example: {trxno: X, bp_id: 5, page: 1} becomes {refno: X, reftype:
     * SO, active: true, page: 1}.
     */
    private static void dlInitialRcv() {
        if (page <= pagecount) {
            checkMap("dlSO");

            RcvSercive rcvservice = ApiProvider.getInstance().createService(RcvSercive.class);
            // remove returns null when trxno is absent, and refno is then sent as null.
            Object obj = map.remove("trxno");
            map.put("refno", obj);
            map.put("reftype", "SO");
            map.put("active", true);
            map.remove("bp_id");
            map.remove("isnotpaid");
            map.remove("isdraft");
            addPrecentage(true);
            DataUtil.subscriber = rcvservice.dlInitialRcvFilterBy(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(
                            value -> {
                                ResponseBody result = (ResponseBody) value;
                                try {
                                    ObjectMapper mapper = new ObjectMapper();
                                    RcvResult result1 = mapper.readValue(
                                            result.string(), RcvResult.class);
                                } catch (Exception ex) {
                                    catchErrorWrite(ex);
                                }
                            },
                            value -> {
                                catchErrorConnection((Throwable) value, "dlSO");
                            },
                            () -> {

                                setPagecount(RcvDeserializer.getPageCount());
                                if (page == 1 && pagecount > 1) {
                                    recalcPrecentage();
                                }
                                addPrecentage(false);
                                System.out.println("-> done");
                                page++;
                                dlInitialRcv();
                            });
        } else if (page > pagecount) {
            dlNext();
        }
    }

    /**
     * Salesman pages. After the last page, the salesman list is reloaded and SREP is saved.
     * setDlMode with SREP sets the mode SrepDeserializer uses for these replies.
     */
    private static void dlInitialSrep() {
        if (page <= pagecount) {
            checkMap("SREP");
            addPrecentage(true);
            System.out.print(page + " srep ");
            SrepService srepService = ApiProvider.getInstance().createService(SrepService.class);
            DataUtil.subscriber = srepService.dlInitialSrepFilterBy(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(
                            value -> {
                                ResponseBody result = (ResponseBody) value;
                                try {
                                    ObjectMapper mapper = new ObjectMapper();
                                    SrepResult result1 = mapper.readValue(
                                            result.string(), SrepResult.class);
                                } catch (Exception ex) {
                                    catchErrorWrite(ex);
                                }
                            },
                            value -> {
                                catchErrorConnection((Throwable) value, "SREP");
                            },
                            () -> {
                                setTimesStamp(SrepDeserializer.getTimestamp());
                                setPagecount(SrepDeserializer.getPageCount());
                                if (page == 1 && pagecount > 1) {
                                    recalcPrecentage();
                                }
                                addPrecentage(false);
                                System.out.println("-> done");
                                page++;
                                dlInitialSrep();
                            });
        } else if (page > pagecount) {
            try {
                SRepList.getInstance().Load();
            } catch (Exception e) {
                Exceptions.printStackTrace(e);
            }
            saveSyncAt("SREP");
            dlNext();
        }
    }

    /**
     * Default entry point, which sends the page number with every request.
     */
    private static void dlInitialBpCont() {
        dlInitialBpCont(true);
    }

    /**
     * Business partner contact pages, fetched through ApiProvider_V2. pagecount was fixed in
     * checkPageCount, so pages neither update it nor call recalcPrecentage. usingPageParamas is
     * false when a caller map is set, and then no page key is added. The timestamp from
     * BpContDeserializer_V2 is saved under BPCONT at the end.
     */
    private static void dlInitialBpCont(boolean usingPageParamas) {
        if (page <= pagecount) {
            checkMap("BPCONT", false, usingPageParamas);
            addPrecentage(true);
            System.out.print(page + " bpcont ");
            BpService bpService = ApiProvider_V2.getInstance().createService(BpService.class);
            DataUtil.subscriber = bpService.dlInitialBpContFilterBy(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(
                            value -> {
                                ResponseBody result = (ResponseBody) value;
                                try {
                                    ObjectMapper mapper = new ObjectMapper();
                                    BpContResult_V2 v2 = mapper.readValue(
                                            result.string(), BpContResult_V2.class);

                                } catch (Exception ex) {
                                    catchErrorWrite(ex);
                                }
                            },
                            value -> {
                                catchErrorConnection((Throwable) value, "BPCONT");
                            },
                            () -> {
                                addPrecentage(false);
                                setTimesStamp(BpContDeserializer_V2.getTimestamp());
                                System.out.println("-> done");
                                page++;
                                dlInitialBpCont(usingPageParamas);
                            });
        } else if (page > pagecount) {
            saveSyncAt("BPCONT");
            dlNext();
        }
    }

    /**
     * Digital-goods item pages, fetched through ApiProvider_V2. pagecount is never updated from
     * the reply, so with the 1 set in checkPageCount this is a single request. Nothing is saved.
     */
    private static void dlInitialItemDg() {
        if (page <= pagecount) {
            checkMap("ITEM");
            addPrecentage(true);
            System.out.print(page + " itemdg ");
            ItemService itemService = ApiProvider_V2.getInstance().createService(ItemService.class);
            DataUtil.subscriber = itemService.dlInitialItemDgFilterBy(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(
                            value -> {
                                ResponseBody result = (ResponseBody) value;
                                try {
                                    ObjectMapper mapper = new ObjectMapper();
                                    ItemDgResult_V2 result1 = mapper.readValue(
                                            result.string(), ItemDgResult_V2.class);

                                } catch (Exception ex) {
                                    catchErrorWrite(ex);
                                }
                            },
                            value -> {
                                catchErrorConnection((Throwable) value, "ITEM");
                            },
                            () -> {
                                addPrecentage(false);
                                System.out.println("-> done");
                                page++;
                                dlInitialItemDg();
                            });
        } else if (page > pagecount) {
            dlNext();
        }
    }

    //PKG Assort
    private static void dlSelection() {
        // Sends one request with no parameters, since pagecount stays 1 and checkMap is not
        // called. Afterwards Selection.doUpdate runs before dlNext. All package steps report
        // errors under PKGASSORT.
        if (page <= pagecount) {
            addPrecentage(true);
            System.out.print(page + " selection ");
            PkgAssortService service = ApiProvider.getInstance().createService(PkgAssortService.class);
            DataUtil.subscriber = service.dlSelection()
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(
                            value -> {
                                ResponseBody result = (ResponseBody) value;
                                try {
                                    ObjectMapper mapper = new ObjectMapper();
                                    SelectionResult result1 = mapper.readValue(
                                            result.string(), SelectionResult.class);
                                } catch (Exception ex) {
                                    catchErrorWrite(ex);
                                }
                            },
                            value -> {
                                catchErrorConnection((Throwable) value, "PKGASSORT");
                            },
                            () -> {
                                addPrecentage(false);
                                System.out.println("-> done");
                                page++;
                                dlSelection();
                            });
        } else if (page > pagecount) {
            Selection.getInstance().doUpdate();
            dlNext();
        }
    }

    /**
     * Selection detail: the same single request, followed by SelectionD.doUpdate.
     */
    private static void dlSelectionD() {
        if (page <= pagecount) {
            addPrecentage(true);
            System.out.print(page + " selectionD ");
            PkgAssortService service = ApiProvider.getInstance().createService(PkgAssortService.class);
            DataUtil.subscriber = service.dlSelectionD()
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(
                            value -> {
                                ResponseBody result = (ResponseBody) value;
                                try {
                                    ObjectMapper mapper = new ObjectMapper();
                                    SelectionDResult result1 = mapper.readValue(
                                            result.string(), SelectionDResult.class);

                                } catch (Exception ex) {
                                    catchErrorWrite(ex);
                                }
                            },
                            value -> {
                                catchErrorConnection((Throwable) value, "PKGASSORT");
                            },
                            () -> {
                                addPrecentage(false);
                                System.out.println("-> done");
                                page++;
                                dlSelectionD();
                            });
        } else if (page > pagecount) {
            SelectionD.getInstance().doUpdate();
            dlNext();
        }
    }

    /**
     * Package header step; once it ends, both PkgAssort and PkgAssortList are updated.
     */
    private static void dlPkgAssort() {
        if (page <= pagecount) {
            addPrecentage(true);
            System.out.print(page + " pkgassort ");
            PkgAssortService service = ApiProvider.getInstance().createService(PkgAssortService.class);
            DataUtil.subscriber = service.dlPkgAssort()
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(
                            value -> {
                                ResponseBody result = (ResponseBody) value;
                                try {
                                    ObjectMapper mapper = new ObjectMapper();
                                    PkgAssortResult result1 = mapper.readValue(
                                            result.string(), PkgAssortResult.class);
                                } catch (Exception ex) {
                                    catchErrorWrite(ex);
                                }
                            },
                            value -> {
                                catchErrorConnection((Throwable) value, "PKGASSORT");
                            },
                            () -> {
                                addPrecentage(false);
                                System.out.println("-> done");
                                page++;
                                dlPkgAssort();
                            });
        } else if (page > pagecount) {
            PkgAssort.getInstance().doUpdate();
            PkgAssortList.getInstance().doUpdate();
            dlNext();
        }
    }

    /**
     * Package detail step, followed by PkgAssortD.doUpdate.
     */
    private static void dlPkgAssortD() {
        if (page <= pagecount) {
            addPrecentage(true);
            System.out.print(page + " pkgassortD ");
            PkgAssortService service = ApiProvider.getInstance().createService(PkgAssortService.class);
            DataUtil.subscriber = service.dlPkgAssortD()
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(
                            value -> {
                                ResponseBody result = (ResponseBody) value;
                                try {
                                    ObjectMapper mapper = new ObjectMapper();
                                    PkgAssortDResult result1 = mapper.readValue(
                                            result.string(), PkgAssortDResult.class);

                                } catch (Exception ex) {
                                    catchErrorWrite(ex);
                                }
                            },
                            value -> {
                                catchErrorConnection((Throwable) value, "PKGASSORT");
                            },
                            () -> {
                                addPrecentage(false);
                                System.out.println("-> done");
                                page++;
                                dlPkgAssortD();
                            });
        } else if (page > pagecount) {
            PkgAssortD.getInstance().doUpdate();
            dlNext();
        }
    }

    /**
     * Single request. The completion handler adds the insert share, and once page passes 1,
     * PkgAssortBranch.doUpdate runs before dlNext.
     */
    private static void dlPkgAssortBranch() {
        if (page <= pagecount) {
            addPrecentage(true);
            System.out.print(page + " pkgassortbranch ");
            PkgAssortService service = ApiProvider.getInstance().createService(PkgAssortService.class);
            DataUtil.subscriber = service.dlPkgAssortBranch()
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(
                            value -> {
                                ResponseBody result = (ResponseBody) value;
                                try {
                                    ObjectMapper mapper = new ObjectMapper();
                                } catch (Exception ex) {
                                    catchErrorWrite(ex);
                                }
                            },
                            value -> {
                                catchErrorConnection((Throwable) value, "PKGASSORT");
                            },
                            () -> {
                                addPrecentage(false);
                                System.out.println("-> done");
                                page++;
                                dlPkgAssortBranch();
                            });
        } else if (page > pagecount) {
            PkgAssortBranch.getInstance().doUpdate();
            dlNext();
        }
    }

    /**
     * Favorite item pages. The request carries no parameters, and the saved sync time is the local
     * clock when a page completes rather than a server value.
     */
    private static void dlInitialItemFavorite() {
        if (page <= pagecount) {
            addPrecentage(true);
            System.out.print(page + " Item Favorit ");
            ItemFavoriteService itemService = ApiProvider.getInstance().createService(ItemFavoriteService.class);
            DataUtil.subscriber = itemService.dlInitialItemFavorite()
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(
                            value -> {
                                ResponseBody result = (ResponseBody) value;
                                try {
                                    ObjectMapper mapper = new ObjectMapper();
                                    ItemFavoriteResult result1 = mapper.readValue(
                                            result.string(), ItemFavoriteResult.class);

                                } catch (Exception ex) {
                                    catchErrorWrite(ex);
                                }
                            },
                            value -> {
                                catchErrorConnection((Throwable) value, "ITEMFAVORIT");
                            },
                            () -> {
                                addPrecentage(false);
                                // The current local time is taken as the step's timestamp.
                                java.util.Date date = new java.util.Date();
                                setTimesStamp(new Timestamp(date.getTime()));
                                System.out.println("-> done");
                                page++;
                                dlInitialItemFavorite();
                            });
        } else if (page > pagecount) {
            saveSyncAt("ITEMFAVORIT");
            dlNext();
        }
    }

    /**
     * Point rule item pages. The timestamp is read from PoinRuleDeserializer once, after the last
     * page, and saved under POINRULE.
     */
    private static void dlPointRuleItem() {
        if (page <= pagecount) {
            checkMap("POINRULE");
            addPrecentage(true);
            System.out.print(page + " poinruleitem ");
            PoinService poinService = ApiProvider.getInstance().createService(PoinService.class);
            DataUtil.subscriber = poinService.dlRuleItemFilterBy(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(
                            value -> {
                                ResponseBody result = (ResponseBody) value;
                                try {
                                    ObjectMapper mapper = new ObjectMapper();
                                    PoinRuleItemResult result1 = mapper.readValue(
                                            result.string(), PoinRuleItemResult.class);
                                } catch (Exception ex) {
                                    catchErrorWrite(ex);
                                }
                            },
                            value -> {
                                catchErrorConnection((Throwable) value, "POINRULE");
                            },
                            () -> {
                                addPrecentage(false);
                                System.out.println("-> done");
                                page++;
                                dlPointRuleItem();
                            });
        } else if (page > pagecount) {
            setTimesStamp(PoinRuleDeserializer.getTimestamp());
            saveSyncAt("POINRULE");
            dlNext();
        }
    }

    /**
     * One action serves as both the success continuation and the failure continuation.
     */
    public static void setAction(Action action) {
        setAction(action, action);
    }

    /**
     * Guarded by checkSubscriber. reset clears both actions at the end of each run, so they must
     * be set again before every dlData.
     */
    public static void setAction(Action nextFlow, Action errorFlow) {
        if (DataUtil.checkSubscriber()) {
            nextFlow_V2 = nextFlow;
            errorFlow_V2 = errorFlow;
        }
    }

    /**
     * Stores the caller's map object itself, not a copy. reset calls clear on it at the end of the
     * run, which empties the caller's map too. While the map is not empty, every checkMap replaces
     * the request parameters with its contents.
     */
    public static void setMap(Map<String, Object> map) {
        if (DataUtil.checkSubscriber()) {
            mapCustom = map;
        }
    }

    /**
     * Lets a run skip writing sync times and history rows; reset restores true afterwards.
     */
    public static void setSaveSyncAt(boolean isSave) {
        if (DataUtil.checkSubscriber()) {
            isSaveSyncAt = isSave;
        }
    }

    /**
     * Starts a run. After the guard it clears leftover parameters unless a caller map is set, sets
     * progress to zero, clears the timestamp, builds flowList for the mode and starts the first
     * key. An unrecognised mode leaves flowList empty, and dlFirst's get(0) then throws
     * IndexOutOfBoundsException to the caller.
     */
    public static void dlData(String mode) {
        if (DataUtil.checkSubscriber()) {
            // Assigned after the guard, so a rejected call leaves the running flow's mode.
            modeDl = mode;
            resetMap();
            resetProgress();
            resetTimesStamp();
            setMode(modeDl);
            dlFirst();
        }
    }

    /**
     * Returns the live list. setMode replaces it with a new list object, so a reference taken
     * before dlData does not see the new run.
     */
    public static List<String> getFlowList() {
        return flowList;
    }

    /**
     * During a normal run it returns progress, the label and an empty detail. After an error or a
     * cancel it returns 0.0, the label and errorStatus, until calcPrecentage clears the flags at
     * the start of another step.
     */
    public static List<Object> getProgress() {
        if (!isError && !isCancel) {
            return Arrays.asList(progress, progresBarText, "");
        }
        return Arrays.asList(0.0, progresBarText, errorStatus);
    }

    /**
     * Disposes the running subscription, after which RxJava delivers no further callbacks: no
     * completion, no dlNext, and neither action runs. reset then clears the flow. With no live
     * subscription, for example during a synchronous step, nothing happens.
     */
    public static void cancelSync() {
        if (DataUtil.subscriber != null && !DataUtil.subscriber.isDisposed()) {
            DataUtil.subscriber.dispose();
            isCancel = true;
            reset();
        }
    }

    /**
     * Returns true when idle. Otherwise it shows the message when a view is set and throws
     * IllegalStateException. It never returns false, so callers depend on the exception.
     */
    private static boolean checkSubscriber() {
        if (DataUtil.subscriber != null && !DataUtil.subscriber.isDisposed()) {
            if (DataUtil.getMessageView() != null) {
                DataUtil.getMessageView().showMessage("Masih ada proses sinkronisasi, coba lagi dalam 10 detik!", 16);
            }
            throw new IllegalStateException("Masih ada proses sinkronisasi, coba lagi dalam 10 detik!");
        }

        return true;
    }

    /**
     * Non-throwing form of the same test: returns true when no live subscription exists.
     */
    public static boolean checkStatusSubscriber() {
        if (DataUtil.subscriber != null && !DataUtil.subscriber.isDisposed()) {
            return false;
        }
        return true;
    }

    public static void setMessageView(MessageView view) {
        DataUtil.view = view;
    }

    public static MessageView getMessageView() {
        return view;
    }

    /**
     * Runs the action if there is one, and prints any exception instead of rethrowing it, so a
     * failing continuation cannot break the Rx callback that invoked it.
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
     * Requires a non-empty flowList. The first key is started through runAction, so any exception
     * escaping the step start is printed.
     */
    private static void dlFirst() {
        currentDl = flowList.get(0);
        runAction(() -> {
            checkPageCount(currentDl);
        });
    }

    /**
     * Moves the run forward from completion callbacks. It finds the current key with indexOf and
     * starts the one after it, clearing parameters and timestamp in between. Example: with
     * [masterchange, initial, initialtax] and currentDl set to initial, index 1 + 1 = 2 starts
     * initialtax; after initialtax, 3 equals the size and the run finishes.
     */
    private static void dlNext() {
        if (!flowList.isEmpty()) {
            int currentIndex = flowList.indexOf(currentDl) + 1;
            if (currentIndex < flowList.size()) {
                // Parameters and timestamp are cleared between steps so one endpoint's filter and
                // time do not carry into the next; a caller map is kept.
                resetMap();
                resetTimesStamp();
                currentDl = flowList.get(currentIndex);
                runAction(() -> {
                    checkPageCount(currentDl);
                });
            } else {
                // Finishing order: report the download, copy nextFlow_V2 because reset sets it to
                // null, reset, run the copy, then set progress to zero.
                monitCashier();
                Action actionTmp = nextFlow_V2;
                reset();
                runAction(actionTmp);
                resetProgress();
            }
        } else {
            // An empty list finishes the same way, but without the cashier report.
            Action actionTmp = nextFlow_V2;
            reset();
            runAction(actionTmp);
            resetProgress();
        }

    }

    /**
     * Appends the endpoint keys for a mode in run order. SYNCPAKETBP and SYNCPAKETBP2 add the same
     * list; only setDlMode treats SYNCPAKETBP2 differently. An unknown mode adds nothing.
     */
    private static void setMode(String mode) {
        switch (mode) {
            case "SYNCALL":
                // Each group keeps its saving step last. initialbpaccount saves BP after the other
                // partner keys, initialitembranch saves ITEM after initialitem, poinruled saves
                // POINRULE after poinrule, and redeemitem saves REDEEM after redeem and redeemd.
                flowList.add("logreset");
                flowList.add("masterchange");
                flowList.add("initial");
                flowList.add("grpprv");
                flowList.add("initialtax");
                flowList.add("channel");
                flowList.add("initialbp");
                flowList.add("initialbpbptype");
                flowList.add("initialbpaddr");
                flowList.add("initialemailmeta");
                flowList.add("initialbpaccount");
                flowList.add("checkpluginitembranch");
                flowList.add("initialitem");
                flowList.add("initialitembranch");
                flowList.add("initialitempos");
                flowList.add("initialitemsaletax");
                flowList.add("initialunit");
                flowList.add("initialitembarcode");
                flowList.add("initialpromo");
                flowList.add("poinrule");
                flowList.add("poinruled");
                flowList.add("redeem");
                flowList.add("redeemd");
                flowList.add("redeemitem");
                flowList.add("pointstockin");
                flowList.add("pointstockout");
                flowList.add("price");
                flowList.add("qtyprice");
                flowList.add("checkpluginpoin");
                break;
            case "SYNCPAKETINITIALANDBP":
                flowList.add("masterchange");
                flowList.add("initial");
                flowList.add("initialtax");
                flowList.add("channel");
                flowList.add("initialbp");
                flowList.add("initialbpbptype");
                flowList.add("initialbpaddr");
                flowList.add("initialemailmeta");
                flowList.add("initialbpaccount");
                break;
            case "SYNCPAKETBP":
                flowList.add("initialbp");
                flowList.add("initialbpbptype");
                flowList.add("initialbpaddr");
                flowList.add("initialemailmeta");
                flowList.add("initialbpaccount");
                break;
            case "SYNCPAKETTANPABP":
                flowList.add("masterchange");
                flowList.add("initial");
                flowList.add("initialtax");
                flowList.add("channel");
                flowList.add("initialitem");
                flowList.add("initialitembranch");
                flowList.add("initialitempos");
                flowList.add("initialitemsaletax");
                flowList.add("initialunit");
                flowList.add("initialitembarcode");
                flowList.add("initialpromo");
                flowList.add("poinrule");
                flowList.add("poinruled");
                flowList.add("redeem");
                flowList.add("redeemd");
                flowList.add("redeemitem");
                flowList.add("pointstockin");
                flowList.add("pointstockout");
                flowList.add("price");
                flowList.add("checkpluginpoin");
                break;
            case "INITIAL":
                flowList.add("masterchange");
                flowList.add("initial");
                flowList.add("initialtax");
                flowList.add("checkpluginpoin");
                break;
            case "BP":
                flowList.add("initialbp");
                break;
            case "BPCONT":
                flowList.add("initialbpcont");
                break;
            case "BPBPTYPE":
                flowList.add("initialbpbptype");
                break;
            case "BPADDR":
                flowList.add("initialbpaddr");
                break;
            case "BPACCOUNT":
                flowList.add("initialbpaccount");
                break;
            case "ITEM":
                flowList.add("initialitem");
                break;
            case "ITEMDG":
                flowList.add("initialitemdg");
                break;
            case "ITEMTAX":
                flowList.add("initialitemsaletax");
                break;
            case "ITEMUNIT":
                flowList.add("initialunit");
                break;
            case "PRICE":
                flowList.add("price");
                break;
            case "STOCK":
                flowList.add("stock");
                break;
            case "dlSO":
                flowList.add("so");
                flowList.add("rcv");
                break;
            case "dlSALE":
                flowList.add("sale");
                break;
            case "SYNCPAKETBP2":
                flowList.add("initialbp");
                flowList.add("initialbpbptype");
                flowList.add("initialbpaddr");
                flowList.add("initialemailmeta");
                flowList.add("initialbpaccount");
                break;
            case "SREP":
                flowList.add("initialsrep");
                break;
            case "SYNCPAKETPOINSTOCK":
                flowList.add("pointstockin");
                flowList.add("pointstockout");
                break;
            default:
                break;
        }

        // Every run starts with checkLicense set back to true.
        checkLicense = true;
        // Removes repeated keys while keeping first-occurrence order. dlNext finds its position
        // with indexOf, so a key listed twice would send the run back to that key's first position
        // and repeat the steps after it.
        flowList = flowList.stream().distinct().collect(Collectors.toList());
    }

    /**
     * Clears per-run configuration after a finish, a failure or a cancel. setSaveSyncAt passes
     * through checkSubscriber, so this works only once the current subscription is disposed. That
     * holds inside Rx completion and error callbacks and after cancelSync's dispose. page,
     * pagecount, timestamp and throwable are left for the next step or run to overwrite.
     */
    private static void reset() {
        nextFlow_V2 = null;
        errorFlow_V2 = null;
        // Empties the map object the caller handed to setMap.
        mapCustom.clear();
        flowList.clear();
        setSaveSyncAt(true);
        // Deserializer modes and flags return to their defaults for the next run.
        resetDeserializer();

        // When progress notices are off, the final notice is skipped too; notices are then turned
        // back on.
        if (notifProgress) {
            ProgresBarMgr.getInstance().notifyObserver();
        }
        setNotifProgress(true);
    }

    private static void resetProgress() {
        progress = 0.0D;
    }

    /**
     * Drops the count flag so later requests send a page number instead.
     */
    private static void resetPage() {
        page = 1;
        map.remove("getpagecount");
    }

    /**
     * Keeps map when a caller map is set, because checkMap overwrites map from it anyway.
     */
    private static void resetMap() {
        if (mapCustom.isEmpty()) {
            map.clear();
        }
    }

    /**
     * Appends one SyncHistory row per call, stamped with the current date-time. Messages longer
     * than 1000 characters are cut: 1500 characters become the first 1000 plus the 14-character
     * suffix, 1014 in all. A null message is stored as it is.
     */
    private static void logSync(String SYNC_KEY, String message) {
        SyncHistory history = SyncHistory.getInstance();
        DataSet dsHist = history.getDataSet();
        dsHist.insertRow(false);
        dsHist.setString("SYNC_KEY", SYNC_KEY);
        dsHist.setTimestamp("SYNC_AT", BHelp.getCurrentDateTime());
        if (message != null && message.length() > 1000) {
            message = message.substring(0, 1000) + "...(truncated)";
        }
        dsHist.setString("STATUS", message);
        dsHist.saveChanges();
    }

    /**
     * Writes the step's time to the SyncStatus row that is currently loaded, which
     * checkPageCount's checkMap call loaded for this key. SYNC_AT is written and saved only when a
     * timestamp was gathered. The OK history row is added in either case, unless isSaveSyncAt is
     * false.
     */
    private static void saveSyncAt(String SYNC_KEY) {
        if (isSaveSyncAt) {
            DataSet ds = SyncStatus.getInstance().getDataSet();
            ds.setString("SYNC_KEY", SYNC_KEY);
            if (getTimestamp() != null) {
                ds.setTimestamp("SYNC_AT", getTimestamp());
                ds.saveChanges();
            }
            logSync(SYNC_KEY, "OK");
        }
    }

    /**
     * Per-page form: no reload, and the page number is added.
     */
    private static void checkMap(String SYNC_KEY) {
        checkMap(SYNC_KEY, false);
    }

    /**
     * Form used by checkPageCount; it always allows the page key when not counting.
     */
    private static void checkMap(String SYNC_KEY, boolean checkPageCount) {
        checkMap(SYNC_KEY, checkPageCount, true);
    }

    /**
     * Rebuilds the request parameters. It reloads the SyncStatus row for the key when counting or
     * when the key is INITIAL. Without a caller map it adds lastupdate from that row when one
     * exists and keeps other keys. With a caller map it clears map and copies the caller's
     * entries, so the stored time is not added. Finally it adds getpagecount 1 when counting, and
     * otherwise page, unless the key is INITIAL or checkPage is false. Example: page 2 of TAX
     * without a caller map gives {lastupdate: stored time, page: 2}.
     */
    private static void checkMap(String SYNC_KEY, boolean checkPageCount, boolean checkPage) {
        if (checkPageCount || SYNC_KEY.equalsIgnoreCase("INITIAL")) {
            try {
                // QuoteSingle wraps the key for the filter text. A load failure is printed, and
                // the previously loaded row stays current.
                SyncStatus.getInstance().Load(String.format("SYNC_KEY=%s", BHelp.QuoteSingle(SYNC_KEY)));
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }

        if (mapCustom.isEmpty()) {
            if (SyncStatus.getInstance().getRowCount() != 0) {
                // The stored time is sent in the format getFormattedSyncAt produces.
                map.put("lastupdate", SyncStatus.getInstance().getFormattedSyncAt());
            }
        } else {
            map.clear();
            for (Map.Entry<String, Object> entry : mapCustom.entrySet()) {
                String key = entry.getKey();
                Object obj = entry.getValue();
                map.put(key, obj);
            }
        }

        if (checkPageCount) {
            map.put("getpagecount", 1);
        } else {
            if (!checkPageCount && !SYNC_KEY.equalsIgnoreCase("INITIAL") && checkPage) {
                map.put("page", page);
            }
        }
    }

    /**
     * Handles only the LOGRESET key. It loads that row, creates it with the current time when none
     * exists and reloads, then puts the row's formatted time into map as lastupdate. When that
     * time is empty or anything fails, it falls back to the current time formatted for download.
     * Example: on a first run the row is created, so the first request asks for resets since that
     * moment.
     */
    private static void ensureLogResetStatus(String syncKey) {
        if (syncKey == null || !syncKey.equalsIgnoreCase("LOGRESET")) {
            return;
        }

        SyncStatus syncStatus = SyncStatus.getInstance();
        boolean isLoadedSuccessfully = false;
        try {
            syncStatus.Load(String.format("SYNC_KEY=%s", BHelp.QuoteSingle(syncKey)));
            isLoadedSuccessfully = true;
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        }

        try {
            // The row is created only when the load itself succeeded and found no row.
            if (isLoadedSuccessfully && syncStatus.getRowCount() == 0) {
                DataSet ds = syncStatus.getDataSet();
                ds.setString("SYNC_KEY", syncKey);
                ds.setTimestamp("SYNC_AT", BHelp.getCurrentDateTime());
                ds.saveChanges();
                syncStatus.Load(String.format("SYNC_KEY=%s", BHelp.QuoteSingle(syncKey)));
            }

            String lastUpdate = syncStatus.getFormattedSyncAt();
            if (lastUpdate == null || lastUpdate.isEmpty()) {
                lastUpdate = BHelp.formatTimestamp_Download(BHelp.getCurrentDateTime());
            }
            map.put("lastupdate", lastUpdate);
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
            // An existing lastupdate is kept after a failure; only a missing one is filled with
            // the current time.
            if (!map.containsKey("lastupdate")) {
                map.put("lastupdate", BHelp.formatTimestamp_Download(BHelp.getCurrentDateTime()));
            }
        }
    }

    /**
     * Runs at the start of each step. Each endpoint gets 100 divided by the flow length, split 35
     * to 65 between the download and insert halves over pagecount pages. Example: the INITIAL mode
     * has 4 keys, so perEndpoint is 25, and with one page the increments are 8.75 and 16.25. It
     * also clears isError and isCancel. A pagecount of 0 or less keeps the earlier increments.
     */
    private static void calcPrecentage() {
        isError = false;
        isCancel = false;
        if (flowList.isEmpty()) {
            perEndpoint = 100.0D;
        } else {
            perEndpoint = 100.0D / flowList.size();
        }

        if (pagecount > 0) {
            downloadValue = (perEndpoint / 100.0D * 35.0D) / pagecount;
            insertValue = (perEndpoint / 100.0D * 65.0D) / pagecount;
        }
    }

    /**
     * Called after page 1 when the reply shows more pages. It takes 65 percent of the endpoint's
     * share and splits it 35 to 65 over pagecount. Example: perEndpoint 25 and pagecount 5 give 25
     * × 0.65 × 0.35 / 5 = 1.1375 per download and 25 × 0.65 × 0.65 / 5 = 2.1125 per insert.
     */
    private static void recalcPrecentage() {
        if (flowList.isEmpty()) {
            perEndpoint = 100.0D;
        } else {
            perEndpoint = 100.0D / flowList.size();
        }

        if (pagecount > 0) {
            downloadValue = (perEndpoint / 100.0D * 65.0D / 100.0D * 35.0D) / pagecount;
            insertValue = (perEndpoint / 100.0D * 65.0D / 100.0D * 65.0D) / pagecount;
        }
    }

    /**
     * Adds one half-page increment and notifies the progress bar when notices are on; getProgress
     * is where observers read the value.
     */
    private static void addPrecentage(Boolean download) {
        if (download) {
            progress += downloadValue;
        } else {
            progress += insertValue;
        }
        if (notifProgress) {
            ProgresBarMgr.getInstance().notifyObserver();
        }
    }

    /**
     * Always throws an IllegalStateException wrapping ex, which may be null. Inside an onNext
     * consumer this sends RxJava to the error consumer. In synchronous code it propagates to
     * checkPageCount's catch.
     */
    private static void catchErrorWrite(Exception ex) {
        throw new IllegalStateException(ex);
    }

    /**
     * Single failure path for the flow. It converts the error for getThrowable, adds an error
     * history row when a key is given, logs to the root logger, sets isError, sets progress to
     * zero and builds errorStatus. It then copies errorFlow_V2, resets the run and runs the copy,
     * so the flow never continues after an error.
     */
    private static void catchErrorConnection(Throwable t, String SYNC_KEY) {
        throwable = BeeposExceptionHandler.getException(t,
                ConnectionExceptionMessageConverter.class, DataUtil.class);
        if (SYNC_KEY != null) {
            logSync(SYNC_KEY, String.format("ERROR: %s", t.getMessage()));
        }
        // The raw throwable, not the converted one, is logged at SEVERE level.
        Logger.getLogger("").log(Level.SEVERE, null, t);
        isError = true;
        resetProgress();
        errorStatus = com.galdenix.lib.BHelp.getExceptionDetail(t);
        // An empty detail is replaced by the retry message followed by the exception's toString.
        if (errorStatus.isEmpty()) {
            errorStatus = "Data kosong dari server, coba lagi dalam 5 menit. "
                    .concat(t.toString());
        }
        Action actionTmp = errorFlow_V2;
        reset();
        runAction(actionTmp);
    }

    /**
     * Takes the page count the deserializer reported. Example: a reply giving 0 makes page 2
     * exceed it after the increment, so the step ends after one request.
     */
    public static void setPagecount(int pagecount) {
        DataUtil.pagecount = pagecount;
    }

    /**
     * Keeps the latest non-null time of a step, and a null clears what was gathered. Example:
     * pages reporting 10:00, 09:00 and 11:00 leave 11:00, while a null on the last page leaves
     * nothing, so saveSyncAt writes no SYNC_AT. The first Timestamp is kept by reference and later
     * values are copied into it with setTime, so that object changes as well.
     */
    private static void setTimesStamp(Timestamp tmpstmp) {
        if (tmpstmp != null) {
            if (timestamp == null) {
                timestamp = tmpstmp;
            } else if (timestamp.before(tmpstmp)) {
                timestamp.setTime(tmpstmp.getTime());

            }
        } else {
            timestamp = null;
        }
    }

    public static Timestamp getTimestamp() {
        return timestamp;
    }

    private static void resetTimesStamp() {
        timestamp = null;
    }

    public static void setCustcodeDG(String custcodeDG) {
        DataUtil.custcodeDG = custcodeDG;
    }

    private static void resetThrowable() {
        throwable = null;
    }

    /**
     * Last converted failure. reset does not clear it, so it remains after a later successful run.
     */
    public static Throwable getThrowable() {
        return throwable;
    }

    /**
     * Not guarded. reset turns notices back on at the end of each run.
     */
    public static void setNotifProgress(boolean notifProgress) {
        DataUtil.notifProgress = notifProgress;
    }

    public static String getModeDl() {
        return modeDl;
    }

}
