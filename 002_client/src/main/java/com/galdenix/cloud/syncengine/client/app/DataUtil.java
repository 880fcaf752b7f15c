/*
 * Drives a client-side data sync. dlData turns a mode into an ordered list of endpoint keys and
 * walks it one endpoint at a time. Most endpoints are fetched page by page through Retrofit
 * services wrapped in RxJava, requested on an IO thread and handled on SwingScheduler. Each page
 * body is parsed with Jackson, and the newest timestamp reported by the matching deserializer
 * class is kept; for several endpoints it is written to SyncStatus under a sync key at the end,
 * and SyncHistory gets an OK or ERROR row. All state is static and shared by the steps (page,
 * pagecount, the request map, progress, the flow list and the current subscription), and each step
 * starts the next from its completion callback until dlNext runs the success Action or
 * catchErrorConnection runs the error Action. setAction, setMap and setSaveSyncAt must come before
 * dlData, since reset clears what they set when a run ends; getProgress and cancelSync serve the
 * progress display, and migrateDatabase runs Flyway migrations.
 */
package com.galdenix.cloud.syncengine.client.app;

import com.galdenix.bee.bl.BPDefaultList;
import com.galdenix.bee.bl.Branch_meta;
import com.galdenix.bee.bl.ItemList;
import com.galdenix.bee.bl.Prc;
import com.galdenix.bee.bl.PrcList;
import com.galdenix.bee.bl.Reg;
import com.galdenix.bee.bl.SettingChecker;
import com.galdenix.bee.bl.UsrInfo;
import com.galdenix.bee.bl.exception.DlgError;
import com.galdenix.bee.conf.ProgresBarMgr;
import com.galdenix.cloud.syncengine.client.api.ApiProvider;
import com.galdenix.cloud.syncengine.client.api.ApiProvider_V2;
import com.galdenix.cloud.syncengine.client.api.converter.BpAccountDeserializer_V2;
import com.galdenix.cloud.syncengine.client.api.converter.BpDeserializer_V2;
import com.galdenix.cloud.syncengine.client.api.converter.InitialDeserializer_V2;
import com.galdenix.cloud.syncengine.client.api.converter.InitialUpdateDeserializer_V2;
import com.galdenix.cloud.syncengine.client.api.converter.ItemDeserializer_V2;
import com.galdenix.cloud.syncengine.client.api.converter.ItemUnitDeserializer_V2;
import com.galdenix.cloud.syncengine.client.api.converter.MasterChangeDeserializer;
import com.galdenix.cloud.syncengine.client.api.converter.PriceDeserializer_V2;
import com.galdenix.cloud.syncengine.client.api.converter.PromoDeserializer;
import com.galdenix.cloud.syncengine.client.api.iface.BpService;
import com.galdenix.cloud.syncengine.client.api.iface.InitialService;
import com.galdenix.cloud.syncengine.client.api.iface.ItemService;
import com.galdenix.cloud.syncengine.client.api.iface.MasterChangeService;
import com.galdenix.cloud.syncengine.client.api.iface.PriceService;
import com.galdenix.cloud.syncengine.client.api.iface.PromoService;
import com.galdenix.cloud.syncengine.client.api.iface.UsrInfoService;
import com.galdenix.cloud.syncengine.client.bl.SyncHistory;
import com.galdenix.cloud.syncengine.client.bl.SyncStatus;
import com.galdenix.cloud.syncengine.client.model.BpAccountResult_V2;
import com.galdenix.cloud.syncengine.client.model.BpResult_V2;
import com.galdenix.cloud.syncengine.client.model.DealTypeResult;
import com.galdenix.cloud.syncengine.client.model.InitialResult_V2;
import com.galdenix.cloud.syncengine.client.model.InitialUpdateResult_V2;
import com.galdenix.cloud.syncengine.client.model.ItemBranchResult_V2;
import com.galdenix.cloud.syncengine.client.model.ItemResult_V2;
import com.galdenix.cloud.syncengine.client.model.ItemTaxResult_V2;
import com.galdenix.cloud.syncengine.client.model.ItemUnitResult_V2;
import com.galdenix.cloud.syncengine.client.model.MasterChangeResult;
import com.galdenix.cloud.syncengine.client.model.PageCountReturn;
import com.galdenix.cloud.syncengine.client.model.PriceResult_V2;
import com.galdenix.cloud.syncengine.client.model.PromoMultiResult;
import com.galdenix.cloud.syncengine.client.model.PromoResult;
import com.galdenix.cloud.syncengine.client.model.UsrInfoReturn;
import com.galdenix.cloud.syncengine.client.util.BHelp;
import com.galdenix.cloud.syncengine.client.util.EndPoint;
import com.galdenix.cloud.syncengine.client.util.SyncKeyConstants;
import com.borland.dx.dataset.DataSet;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import okhttp3.ResponseBody;

import org.flywaydb.core.Flyway;
import org.openide.util.Exceptions;

import retrofit2.Call;
import retrofit2.Response;

import rx.schedulers.SwingScheduler;

/**
 * Every member is static, so the class holds the state of just one sync run at a time.
 */
public class DataUtil implements SyncKeyConstants, EndPoint {

    /**
     * Latest RxJava subscription; once it completes, errors or is disposed, isDisposed is true,
     * which is what checkSubscriber and cancelSync test to decide whether a request is in flight.
     */
    private static Disposable subscriber;
    /**
     * Run after the last endpoint finishes; dlNext copies it into a local before reset nulls it.
     */
    private static Action nextFlow_V2;
    /**
     * Run when a request fails or a page cannot be parsed; the one-argument setAction sets it to
     * the same Action as nextFlow_V2.
     */
    private static Action errorFlow_V2;
    /**
     * Error text returned by getProgress while isError or isCancel is set; only
     * catchErrorConnection writes it, so after a cancel it holds whatever the last error left,
     * possibly null.
     */
    private static String errorStatus;
    /**
     * Overall percentage from 0 to 100, built up by addPrecentage across the whole flow; zeroed on
     * error and after the success Action runs.
     */
    private static double progress = 0;
    /**
     * Number of pages for the current endpoint: 1 for single-request endpoints, or the server's
     * count from a page-count request.
     */
    private static int pagecount = 1;
    /**
     * Page being fetched, counting from 1; resetPage sets it to 1, and each completed page
     * increments it until it passes pagecount.
     */
    private static int page = 0;
    /**
     * Share of the 100 percent given to one endpoint: 100 divided by the number of keys in
     * flowList.
     */
    private static double perEndpoint;
    /**
     * An endpoint's share is split 35 for downloading and 65 for inserting. With 12 endpoints and
     * 4 pages, each page adds 8.333/100*35/4 ≈ 0.729 before its request and 8.333/100*65/4 ≈ 1.354
     * after it.
     */
    private static final double downloadData = 35;
    private static final double insertData = 65;
    /**
     * Per-page increments computed by calcPrecentage; they keep their old values when pagecount is
     * not positive.
     */
    private static double downloadValue;
    private static double insertValue;
    private static String progresBarText;
    /**
     * Newest timestamp seen in the current endpoint, stored by saveSyncAt as SYNC_AT; cleared when
     * a run starts and before each following endpoint.
     */
    private static Timestamp timestamp;
    /**
     * While either is set, getProgress reports 0 with errorStatus; calcPrecentage clears both at
     * the start of each endpoint.
     */
    private static boolean isError = false;
    private static boolean isCancel = false;
    /**
     * Endpoint keys of the current run, in run order; filled by setMode and emptied by reset.
     */
    private static List<String> flowList = new ArrayList<>();
    /**
     * Key of the endpoint now running; dlNext looks up its index to find the next key.
     */
    private static String currentDl;
    /**
     * Request parameters of the current call. When mapCustom is non-empty, checkMap replaces this
     * map with a copy of it.
     */
    private static Map<String, Object> map = new HashMap<>();
    /**
     * Shared with the caller: reset calls clear on this very object, so the map the caller passed
     * to setMap is emptied as well.
     */
    private static Map<String, Object> mapCustom = new HashMap<>();
    /**
     * When false, saveSyncAt writes neither SYNC_AT nor the OK history row; reset sets it back to
     * true after each finished, failed or cancelled run.
     */
    private static boolean isSaveSyncAt = true;
    /**
     * Mode passed to the last dlData call, kept even when checkSubscriber refuses that call.
     */
    private static String modeDl; 

    /**
     * Applies pending Flyway migrations to the database whose URL and credentials
     * DataDM.getDefault() reports. Returns true on success; on any exception it prints it, shows a
     * DlgError with its message and returns false.
     */
    public static boolean migrateDatabase() {
        boolean ret;
        String url = DataDM.getDefault().getUrl();
        String user = DataDM.getDefault().getUserName();
        String password = DataDM.getDefault().getPassword();

        try {
            Flyway flyway = Flyway.configure().dataSource(url, user, password).load();
            flyway.migrate();
            ret = true;
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
            new DlgError(ex.getMessage());
            ret = false;
        }
        return ret;
    }

    /**
     * Fetches registration info with a blocking Retrofit call, unlike the asynchronous steps,
     * upserts one UsrInfo row and moves on through dlNext. Its failures reach catchErrorConnection
     * with a null key, so they add no SyncHistory row.
     */
    public static void dlInitialUserInfo() {
        addPrecentage(true);
        System.out.print(page + " usrinfo ");

        try {
            UsrInfo dbusrinfo = UsrInfo.getInstance();
            DataSet dsusrinfo = dbusrinfo.getDataSet();

            UsrInfoService service
                    = ApiProvider.getInstance().createService(UsrInfoService.class);
            Call<UsrInfoReturn> call
                    = service.dlUsrInfo();
            // execute blocks the calling thread until the response arrives.
            Response<UsrInfoReturn> response = call.execute();
            if (response.isSuccessful()) {
                // Updates the row with this registration id if there is one and otherwise inserts
                // it, so repeated syncs keep a single row per id.
                if (!dbusrinfo.locateByStringColumn("regid", response.body().getData().getRegistrasi_id())) {
                    dsusrinfo.insertRow(false);
                    dsusrinfo.setString("regid", response.body().getData().getRegistrasi_id());
                }
                dsusrinfo.setString("cmpname", response.body().getData().getCmpname());
                dsusrinfo.setString("dbname", response.body().getData().getDbname());

                // A save failure is rethrown by catchErrorWrite. The throw leaves this block and
                // reaches the outer catch, which ends the run through catchErrorConnection.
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
                System.out.println(response.toString());
                // The IllegalStateException from catchErrorWrite is caught below and ends the run
                // through catchErrorConnection.
                catchErrorWrite(null);
            }
        } catch (Exception ex) {
            catchErrorConnection(ex, null);
        }
    }

    /**
     * Prepares one endpoint and starts it. Single-request endpoints set pagecount to 1 and start
     * at once. Item, item branch, item tax, unit and price first ask the server for a page count
     * with getpagecount=1 in the map. Only when that request completes do they compute the
     * progress increments, reset page and start the page loop. For these, checkMap(key, true) also
     * loads the endpoint's SyncStatus row, which later checkMap calls and saveSyncAt reuse.
     */
    private static void checkPageCount(String endpoint) {
        switch (endpoint) {
            case "initial":
                progresBarText = "Downloading Initial Data ... ";
                // Set before calcPrecentage, which divides by pagecount, so the increments cover
                // exactly the one request.
                pagecount = 1;
                calcPrecentage();
                dlInitial();
                break;
            case "initialbp":
                progresBarText = "Downloading Mitra Bisnis ... ";
                pagecount = 1;
                calcPrecentage();
                resetPage();
                dlInitialBp();
                break;
            case "initialbpaccount":
                progresBarText = "Downloading Mitra Bisnis Account ... ";
                pagecount = 1;
                calcPrecentage();
                resetPage();
                dlInitialBpAccount();
                break;
            case "initialitem":
                checkMap("ITEM", true);
                progresBarText = "Downloading Item ... ";
                ItemService itemService
                        = ApiProvider_V2.getInstance().createService(ItemService.class);
                subscriber = itemService.dlInitialItemPageCount(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(SwingScheduler.getInstance())
                        .subscribe(result -> {
                            // When status is false, pagecount is left as it was, which may be the
                            // previous endpoint's value; the completion callback still starts the
                            // loop.
                            if (result.getStatus()) {
                                result.getData();
                                pagecount = result.getData();
                            }
                        }, t -> {
                            catchErrorConnection(t, "ITEM");
                        }, () -> {
                            calcPrecentage();
                            resetPage();
                            dlInitialItem();
                        });
                break;
            case "initialitembranch":
                checkMap("ITEM", true);
                progresBarText = "Downloading Item ... ";
                ItemService itemBranchService
                        = ApiProvider_V2.getInstance().createService(ItemService.class);
                subscriber = itemBranchService.dlInitialItemBranchPageCount(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(SwingScheduler.getInstance())
                        .subscribe(result -> {
                            if (result.getStatus()) {
                                result.getData();
                                pagecount = result.getData();
                            }
                        }, t -> {
                            catchErrorConnection(t, "ITEM");
                        }, () -> {
                            calcPrecentage();
                            resetPage();
                            dlInitialItemBranch();
                        });
                break;
            case "initialitemtax":
                checkMap("ITEM", true);
                progresBarText = "Downloading Item Tax ... ";
                ItemService itemTaxService
                        = ApiProvider_V2.getInstance().createService(ItemService.class);
                subscriber = itemTaxService.dlInitialItemTaxPageCount(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(SwingScheduler.getInstance())
                        .subscribe(result -> {
                            if (result.getStatus()) {
                                result.getData();
                                pagecount = result.getData();
                            }
                        }, t -> {
                            catchErrorConnection(t, "ITEM");
                        }, () -> {
                            calcPrecentage();
                            resetPage();
                            dlInitialItemTax();
                        });
                break;
            case "initialunit":
                checkMap("ITEMUNIT", true);
                progresBarText = "Downloading Item Unit ... ";
                ItemService itemUnitService
                        = ApiProvider_V2.getInstance().createService(ItemService.class);
                subscriber = itemUnitService.dlInitialItemUnitPageCount(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(SwingScheduler.getInstance())
                        .subscribe(result -> {
                            if (result.getStatus()) {
                                result.getData();
                                pagecount = result.getData();
                            }
                        }, t -> {
                            catchErrorConnection(t, "ITEMUNIT");
                        }, () -> {
                            calcPrecentage();
                            resetPage();
                            dlInitialItemUnit();
                        });
                break;
            case "initialdealtype":
                progresBarText = "Downloading Item Promo ... ";
                pagecount = 1;
                calcPrecentage();
                resetPage();
                dlInitialDealType();
                break;
            case "initialpromo":
                // Loads the ITEMPROMO SyncStatus row here although no page-count request is made;
                // resetPage then removes the getpagecount entry this adds.
                checkMap("ITEMPROMO", true);
                progresBarText = "Downloading Item Promo ... ";
                pagecount = 1;
                calcPrecentage();
                resetPage();
                dlInitialItemPromo();;
                break;
            case "initialpromomulti":
                // Same preparation as initialpromo, though the promo-multi request sends no map;
                // the ITEMPROMO row loaded here is the one saveSyncAt later updates.
                checkMap("ITEMPROMO", true);
                progresBarText = "Downloading Item Promo ... ";
                pagecount = 1;
                calcPrecentage();
                resetPage();
                dlInitialPromoMulti();;
                break;
            case "price":
                checkMap("PRICE", true);
                progresBarText = "Downloading Item Price ... ";
                PriceService priceService
                        = ApiProvider_V2.getInstance().createService(PriceService.class);
                subscriber = priceService.dlInitialPricePageCount(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(SwingScheduler.getInstance())
                        .subscribe(result -> {
                            if (result.getStatus()) {
                                result.getData();
                                pagecount = result.getData();
                            }
                        }, t -> {
                            catchErrorConnection(t, "PRICE");
                        }, () -> {
                            calcPrecentage();
                            resetPage();
                            dlInitialPrice();
                        });
                break;
            case "masterchange":
                // Loads the MASTERCHANGE row, so dlInitialMasterChange can tell from lastupdate
                // whether this key has synced before.
                checkMap("MASTERCHANGE", true);
                progresBarText = "Downloading Master Change ...";
                pagecount = 1;
                calcPrecentage();
                resetPage();
                dlInitialMasterChange();
                break;
            case "userinfo":
                progresBarText = "Downloading User Info ...";
                pagecount = 1;
                calcPrecentage();
                resetPage();
                dlInitialUserInfo();
                break;
        }
    }

    /**
     * Fetches item branch data page by page. Each call requests the current page, and the
     * completion callback records the timestamp, increments page and calls this method again, so
     * pages run strictly one after another. Past the last page, it reloads the shown item list,
     * stores the ITEM sync time and moves to the next endpoint.
     */
    private static void dlInitialItemBranch() {
        if (page <= pagecount) {
            // Without the page-count flag, checkMap does not reload SyncStatus. lastupdate
            // therefore comes from the row loaded in checkPageCount, and page is set to the
            // current number.
            checkMap("ITEM");
            addPrecentage(true);
            System.out.print(page + " itembranch ");
            ItemService itemService = ApiProvider_V2.getInstance().createService(ItemService.class);
            subscriber = itemService.dlInitialItemBranchFilterBy(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(result -> {
                        // If reading or parsing the body throws, catchErrorWrite rethrows it
                        // inside onNext. RxJava then disposes the subscription and delivers the
                        // error to the callback below, which ends the run.
                        try {
                            ObjectMapper mapper = new ObjectMapper();
                            ItemBranchResult_V2 v = mapper.readValue(result.string(), ItemBranchResult_V2.class);
                        } catch (Exception ex) {
                            catchErrorWrite(ex);
                        }
                    }, t -> {
                        // A network or parse failure logs an ERROR row under ITEM, sets the error
                        // state and runs the error Action; no further pages are requested.
                        catchErrorConnection(t, "ITEM");
                    }, () -> {
                        // The insert share of progress is added only after the page body has been
                        // handled.
                        addPrecentage(false);
                        setTimesStamp(ItemDeserializer_V2.getTimestamp());
                        System.out.println("-> done");
                        // The next call is made from the completion callback and subscribes
                        // asynchronously, so the call stack does not grow with the page count.
                        page++;
                        dlInitialItemBranch();
                    });
        } else if (page > pagecount) {
            // This branch needs page > pagecount; with a pagecount of 0, the loop is skipped and
            // this runs at once.
            ItemList.getInstance().LoadItemShowing();
            saveSyncAt("ITEM");
            dlNext();
        }
    }

    /**
     * Fetches business-partner accounts for the default customer id only. It builds its own map,
     * so lastupdate and page are never sent, and with pagecount 1 it makes one request. Afterwards
     * BPDefaultList is reloaded; a reload failure is printed and the flow continues.
     */
    private static void dlInitialBpAccount() {
        if (page <= pagecount) {
            Map<String, Object> mapID = new HashMap<>();
            mapID.put("bp_id", getBPIDDefault());
            addPrecentage(true);
            System.out.print(page + " bpaccount ");
            BpService bpService = ApiProvider_V2.getInstance().createService(BpService.class);
            subscriber = bpService.dlInitialBpAccountFilterBy(mapID)
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(result -> {
                        try {
                            ObjectMapper mapper = new ObjectMapper();
                            BpAccountResult_V2 v = mapper.readValue(result.string(), BpAccountResult_V2.class);
                        } catch (Exception ex) {
                            catchErrorWrite(ex);
                        }
                    }, t -> {
                        catchErrorConnection(t, "BPACCOUNT");
                    }, () -> {
                        addPrecentage(false);
                        setTimesStamp(BpAccountDeserializer_V2.getTimestamp());
                        System.out.println("-> done");
                        page++;
                        dlInitialBpAccount();
                    });
        } else if (page > pagecount) {
            try {
                BPDefaultList.getInstance().Load();
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
            dlNext();
        }
    }

    /** Default customer of the current branch, falling back to the global CUST_DEFAULT setting. */
    private static Long getBPIDDefault() {
        Long branchDefaultCust;
        // The branch comes from the branch.id system property; a non-empty customer id that is not
        // numeric makes Long.valueOf throw NumberFormatException.
        String branchid = Branch_meta.getInstance().getCustID(System.getProperty("branch.id"));
        if (branchid != null && branchid.length() > 0) {
            branchDefaultCust = Long.valueOf(branchid);
        } else {
            branchDefaultCust = Reg.getInstance().getValueLong("CUST_DEFAULT");
        }
        return branchDefaultCust;
    }

    /**
     * Same one-request pattern as dlInitialBpAccount, for the partners themselves, followed by
     * SettingChecker.setDefaultCustomer once the download ends. No SYNC_AT is stored for BP.
     */
    private static void dlInitialBp() {
        if (page <= pagecount) {
            Map<String, Object> mapID = new HashMap<>();
            mapID.put("bp_id", getBPIDDefault());
            addPrecentage(true);
            System.out.print(page + " bp ");
            BpService bpService = ApiProvider_V2.getInstance().createService(BpService.class);
            subscriber = bpService.dlInitialBpFilterBy(mapID)
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(result -> {
                        try {
                            ObjectMapper mapper = new ObjectMapper();
                            BpResult_V2 v = mapper.readValue(result.string(), BpResult_V2.class);
                        } catch (Exception ex) {
                            catchErrorWrite(ex);
                        }
                    }, t -> {
                        catchErrorConnection(t, "BP");
                    }, () -> {
                        addPrecentage(false);
                        setTimesStamp(BpDeserializer_V2.getTimestamp());
                        System.out.println("-> done");
                        page++;
                        dlInitialBp();
                    });
        } else if (page > pagecount) {
            SettingChecker.setDefaultCustomer();
            dlNext();
        }
    }

    /**
     * Fetches the initial data set in one request without page numbers. checkMap("INITIAL")
     * reloads the INITIAL SyncStatus row, so lastupdate is sent when a previous sync exists.
     */
    private static void dlInitial() {
        checkMap("INITIAL");
        addPrecentage(true);
        System.out.print("initial ");
        InitialService initialService = ApiProvider_V2.getInstance().createService(InitialService.class);
        subscriber = initialService.dlInitialFilterBy(map)
                .subscribeOn(Schedulers.io())
                .observeOn(SwingScheduler.getInstance())
                .subscribe(result -> {
                    try {
                        ObjectMapper mapper = new ObjectMapper();
                        // An empty map means no previous INITIAL sync and no custom map, so the
                        // body is parsed as a full initial result; otherwise it is parsed as an
                        // update result.
                        if (map.isEmpty()) {
                            InitialResult_V2 v = mapper.readValue(result.string(), InitialResult_V2.class);
                        } else {
                            InitialUpdateResult_V2 v = mapper.readValue(result.string(), InitialUpdateResult_V2.class);
                        }
                    } catch (Exception ex) {
                        catchErrorWrite(ex);
                    }
                }, t -> {
                    catchErrorConnection(t, "INITIAL");
                }, () -> {
                    addPrecentage(false);
                    System.out.println("-> done");
                    // Writes SYNC_AT for INITIAL from the full-load deserializer's timestamp when
                    // it has one, else from the update deserializer's. It saves only if one of
                    // them is non-null, and it ignores both isSaveSyncAt and the held timestamp.
                    DataSet ds = SyncStatus.getInstance().getDataSet();
                    ds.setString("SYNC_KEY", "INITIAL");
                    if (InitialDeserializer_V2.getTimestamp() != null) {
                        ds.setTimestamp("SYNC_AT", InitialDeserializer_V2.getTimestamp());
                        ds.saveChanges();
                    } else if (InitialUpdateDeserializer_V2.getTimestamp() != null) {
                        ds.setTimestamp("SYNC_AT", InitialUpdateDeserializer_V2.getTimestamp());
                        ds.saveChanges();
                    }
                    // The OK history row is added even when neither timestamp was available.
                    logSync("INITIAL", "OK");
                    dlNext();
                });

    }

    /**
     * Fetches item pages the same way as dlInitialItemBranch, but records no timestamp and stores
     * no ITEM sync time; after the last page it just moves on.
     */
    private static void dlInitialItem() {
        if (page <= pagecount) {
            checkMap("ITEM");
            addPrecentage(true);
            System.out.print(page + " item ");
            ItemService itemService = ApiProvider_V2.getInstance().createService(ItemService.class);
            subscriber = itemService.dlInitialItemFilterBy(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(result -> {
                        try {
                            ObjectMapper mapper = new ObjectMapper();
                            ItemResult_V2 v = mapper.readValue(result.string(), ItemResult_V2.class);
                        } catch (Exception ex) {
                            catchErrorWrite(ex);
                        }
                    }, t -> {
                        catchErrorConnection(t, "ITEM");
                    }, () -> {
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
     * Item tax pages, handled like the branch loop and finishing the same way, with
     * ItemDeserializer_V2 supplying the timestamp.
     */
    private static void dlInitialItemTax() {
        if (page <= pagecount) {
            checkMap("ITEM");
            addPrecentage(true);
            System.out.print(page + " itemtax ");
            ItemService itemService = ApiProvider_V2.getInstance().createService(ItemService.class);
            subscriber = itemService.dlInitialItemTaxFilterBy(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(result -> {
                        try {
                            ObjectMapper mapper = new ObjectMapper();
                            ItemTaxResult_V2 v = mapper.readValue(result.string(), ItemTaxResult_V2.class);
                        } catch (Exception ex) {
                            catchErrorWrite(ex);
                        }
                    }, t -> {
                        catchErrorConnection(t, "ITEM");
                    }, () -> {
                        addPrecentage(false);
                        setTimesStamp(ItemDeserializer_V2.getTimestamp());
                        System.out.println("-> done");
                        page++;
                        dlInitialItemTax();
                    });
        } else if (page > pagecount) {
            ItemList.getInstance().LoadItemShowing();
            saveSyncAt("ITEM");
            dlNext();
        }
    }

    /**
     * Item unit pages; the newest timestamp from ItemUnitDeserializer_V2 is stored under ITEMUNIT
     * once all pages are in.
     */
    private static void dlInitialItemUnit() {
        if (page <= pagecount) {
            checkMap("ITEMUNIT");
            addPrecentage(true);
            System.out.print(page + " itemunit ");
            ItemService itemService = ApiProvider_V2.getInstance().createService(ItemService.class);
            subscriber = itemService.dlInitialItemUnitFilterBy(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(result -> {
                        try {
                            ObjectMapper mapper = new ObjectMapper();
                            ItemUnitResult_V2 v = mapper.readValue(result.string(), ItemUnitResult_V2.class);
                        } catch (Exception ex) {
                            catchErrorWrite(ex);
                        }
                    }, t -> {
                        catchErrorConnection(t, "ITEMUNIT");
                    }, () -> {
                        addPrecentage(false);
                        setTimesStamp(ItemUnitDeserializer_V2.getTimestamp());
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
     * Downloads deal types once, with the older ApiProvider and no parameters, since pagecount is
     * 1; no timestamp or sync time is kept for them.
     */
    private static void dlInitialDealType() {
        if (page <= pagecount) {
            addPrecentage(true);
            System.out.print(page + " dealtype ");
            PromoService service
                    = ApiProvider.getInstance().createService(PromoService.class);
            subscriber = service.dlDealType()
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(result -> {
                        try {
                            ObjectMapper mapper = new ObjectMapper();
                            DealTypeResult result1 = mapper.readValue(result.string(), DealTypeResult.class);

                        } catch (Exception ex) {
                            catchErrorWrite(ex);
                        }
                    }, t -> {
                        catchErrorConnection(t, "ITEMPROMO");
                    }, () -> {
                        addPrecentage(false);
                        System.out.println("-> done");
                        page++;
                        dlInitialDealType();
                    });
        } else if (page > pagecount) {
            dlNext();
        }
    }

    /**
     * Promo pages, sent with the map, record PromoDeserializer's timestamp per page. The ITEMPROMO
     * sync time is saved by dlInitialPromoMulti, not here.
     */
    private static void dlInitialItemPromo() {
        if (page <= pagecount) {
            checkMap("ITEMPROMO");
            addPrecentage(true);
            System.out.print(page + " itempromo ");
            PromoService service
                    = ApiProvider.getInstance().createService(PromoService.class);
            subscriber = service.dlInitialPromoFilterBy(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(result -> {
                        try {
                            ObjectMapper mapper = new ObjectMapper();
                            PromoResult result1 = mapper.readValue(result.string(), PromoResult.class);

                        } catch (Exception ex) {
                            catchErrorWrite(ex);
                        }
                    }, t -> {
                        catchErrorConnection(t, "ITEMPROMO");
                    }, () -> {
                        addPrecentage(false);
                        setTimesStamp(PromoDeserializer.getTimestamp());
                        System.out.println("-> done");
                        page++;
                        dlInitialItemPromo();
                    });
        } else if (page > pagecount) {
            dlNext();
        }
    }

    /**
     * Downloads multi promos in one parameterless request, then stores the ITEMPROMO sync time.
     */
    private static void dlInitialPromoMulti() {
        if (page <= pagecount) {
            checkMap("ITEMPROMO");
            addPrecentage(true);
            System.out.print(page + " promomulti ");
            PromoService service
                    = ApiProvider.getInstance().createService(PromoService.class);
            subscriber = service.dlInitialPromoMulti()
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(result -> {
                        try {
                            ObjectMapper mapper = new ObjectMapper();
                            PromoMultiResult result1 = mapper.readValue(result.string(), PromoMultiResult.class);

                        } catch (Exception ex) {
                            catchErrorWrite(ex);
                        }
                    }, t -> {
                        catchErrorConnection(t, "ITEMPROMO");
                    }, () -> {
                        addPrecentage(false);
                        System.out.println("-> done");
                        page++;
                        dlInitialPromoMulti();
                    });
        } else if (page > pagecount) {
            // dlNext cleared the held timestamp before this endpoint started, so the value saved
            // is whatever PromoDeserializer reports at this point.
            setTimesStamp(PromoDeserializer.getTimestamp());
            saveSyncAt("ITEMPROMO");
            dlNext();
        }
    }

    /**
     * Price pages; afterwards Prc and PrcList are reloaded, with failures printed and the flow
     * continuing, and the PRICE sync time is stored.
     */
    private static void dlInitialPrice() {
        if (page <= pagecount) {
            checkMap("PRICE");
            addPrecentage(true);
            System.out.print(page + " price ");
            PriceService priceService = ApiProvider_V2.getInstance().createService(PriceService.class);
            subscriber = priceService.dlInitialPriceFilterBy(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(SwingScheduler.getInstance())
                    .subscribe(result -> {
                        try {
                            ObjectMapper mapper = new ObjectMapper();
                            PriceResult_V2 v = mapper.readValue(result.string(), PriceResult_V2.class);
                        } catch (Exception ex) {
                            catchErrorWrite(ex);
                        }
                    }, t -> {
                        catchErrorConnection(t, "PRICE");
                    }, () -> {
                        addPrecentage(false);
                        setTimesStamp(PriceDeserializer_V2.getTimestamp());
                        System.out.println("-> done");
                        page++;
                        dlInitialPrice();
                    });
        } else if (page > pagecount) {
            try {
                Prc.getInstance().Load();
                PrcList.getInstance().Load();
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
            saveSyncAt("PRICE");
            dlNext();
        }
    }

    /**
     * Master-change pages, saved under MASTERCHANGE after the loop. The branch without lastupdate
     * still goes through page++ and the recursive call, so with pagecount 1 it reaches the save
     * step directly.
     */
    private static void dlInitialMasterChange() {
        if (page <= pagecount) {
            checkMap("MASTERCHANGE");
            addPrecentage(true);
            System.out.print(page + " masterchange ");
            // lastupdate is present when a MASTERCHANGE SyncStatus row exists, or, when a custom
            // map is set, when that map contains it.
            if (map.get("lastupdate") != null) {
                MasterChangeService mcService
                        = ApiProvider.getInstance().createService(MasterChangeService.class);
                subscriber = mcService.dlMasterChange(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(SwingScheduler.getInstance())
                        .subscribe(result -> {
                            try {
                                ObjectMapper mapper = new ObjectMapper();
                                MasterChangeResult result1 = mapper.readValue(result.string(), MasterChangeResult.class);

                            } catch (Exception ex) {
                                catchErrorWrite(ex);
                            }
                        }, t -> {
                            catchErrorConnection(t, "MASTERCHANGE");
                        }, () -> {
                            addPrecentage(false);
                            setTimesStamp(MasterChangeDeserializer.getTimestamp());
                            System.out.println("-> done");
                            page++;
                            dlInitialMasterChange();
                        });
            } else {
                // never synced before: nothing to fetch, just mark the current time
                addPrecentage(false);
                Date date = new Date();
                setTimesStamp(new Timestamp(date.getTime()));
                System.out.println("-> done");
                page++;
                dlInitialMasterChange();
            }
        } else if (page > pagecount) {
            saveSyncAt("MASTERCHANGE");
            dlNext();
        }
    }

    /**
     * The same Action runs after success and after failure; getProgress's third element, empty on
     * success and errorStatus on failure, tells them apart.
     */
    public static void setAction(Action action) {
        setAction(action, action);
    }

    /**
     * If a request is in flight, this shows a dialog and throws IllegalStateException. Otherwise
     * the Actions stay set until reset clears them at the end of the run.
     */
    public static void setAction(final Action nextFlow,
            final Action errorFlow) {
        if (checkSubscriber()) {
            nextFlow_V2 = nextFlow;
            errorFlow_V2 = errorFlow;
        }
    }

    /**
     * The map is stored by reference: checkMap copies it before adding page or getpagecount, and
     * reset() clears it when the run ends. While it is non-empty, it replaces the lastupdate
     * lookup, and resetMap keeps it between endpoints.
     */
    public static void setMap(Map<String, Object> map) {
        if (checkSubscriber()) {
            mapCustom = map;
        }
    }

    /**
     * Applies to the next run only, since reset sets it back to true.
     */
    public static void setSaveSyncAt(boolean isSave) {
        if (checkSubscriber()) {
            isSaveSyncAt = isSave;
        }
    }

    /**
     * Starts a sync for SYNCPAKETITEM, INITIAL or SYNCPAKETBP. It clears the leftover map,
     * progress and timestamp, builds flowList and runs its first key.
     */
    public static void dlData(String mode) {
        modeDl = mode;
        if (checkSubscriber()) {
            resetMap();
            resetProgress();
            resetTimesStamp();
            setMode(modeDl);
            dlFirst();
        }
    }

    /**
     * Returns [progress, bar text, ""] normally, or [0.0, bar text, errorStatus] after an error or
     * cancel, until calcPrecentage clears the flags at the next endpoint.
     */
    public static List<Object> getProgress() {
        if (!isError && !isCancel) {
            return Arrays.asList(progress, progresBarText, "");
        } else {
            return Arrays.asList(0.0, progresBarText, errorStatus);
        }
    }

    /**
     * Does nothing unless a request is in flight. Disposing stops the callbacks, so neither Action
     * runs, and getProgress shows 0 through isCancel. Page, map, progress and timestamp are left
     * for the next dlData and checkPageCount to reset.
     */
    public static void cancelSync() {
        if (subscriber != null && !subscriber.isDisposed()) {
            subscriber.dispose();
            isCancel = true;
            reset();
        }
    }

    /**
     * Only the last subscription is examined, so the guard is active while one of a run's requests
     * is in flight. The return value is always true, and refusal is signalled by the exception.
     */
    private static boolean checkSubscriber() {
        boolean ret = true;
        if (subscriber != null && !subscriber.isDisposed()) {
            new com.galdenix.bee.bl.exception.DlgError("Masih ada proses sinkronisasi, coba lagi dalam 10 detik!", 16);
            throw new IllegalStateException("Masih ada proses sinkronisasi, coba lagi dalam 10 detik!");
        }
        return ret;
    }

    /**
     * Exceptions thrown by the Action, including those from a step started through it, are printed
     * and swallowed rather than passed to the caller.
     */
    private static void runAction(final Action action) {
        if (null != action) {
            try {
                action.run();
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    /**
     * Starts the first key through runAction, so an exception while preparing it is printed rather
     * than thrown from dlData.
     */
    private static void dlFirst() {
        currentDl = flowList.get(0);
        runAction(() -> {
            checkPageCount(currentDl);
        });
    }

    /**
     * Advances to the key after currentDl, clearing the request map (unless a custom map is set)
     * and the timestamp, so nothing carries over between endpoints. After the last key, or with an
     * empty list, the run ends with the success Action.
     */
    private static void dlNext() {
        if (!flowList.isEmpty()) {
            int currentIndex = flowList.indexOf(currentDl) + 1;
            if (currentIndex < flowList.size()) {
                resetMap();
                resetTimesStamp();
                currentDl = flowList.get(currentIndex);
                runAction(() -> {
                    checkPageCount(currentDl);
                });
            } else {
                // Copied first because reset nulls nextFlow_V2.
                final Action actionTmp = nextFlow_V2;
                reset();
                runAction(actionTmp);
                // Progress is zeroed only after the Action, so the Action still sees the final
                // percentage through getProgress.
                resetProgress();
            }
        } else {
            final Action actionTmp = nextFlow_V2;
            reset();
            runAction(actionTmp);
            resetProgress();
        }
    }

    /**
     * Appends the keys for a mode to flowList in run order; an unrecognised mode adds nothing.
     */
    private static void setMode(String mode) {
        switch(mode){
            case "SYNCPAKETITEM":
                flowList.add("masterchange");
                flowList.add("initial");
                flowList.add("initialbp");
                flowList.add("initialbpaccount");
                flowList.add("initialitem");
                flowList.add("initialitembranch"); 
                flowList.add("initialunit");
                flowList.add("initialdealtype");
                flowList.add("initialpromo");
                flowList.add("initialpromomulti");
                flowList.add("userinfo");
                flowList.add("price");
                break;
            case "INITIAL":
                flowList.add("initial");
                break;
            case "SYNCPAKETBP":
                flowList.add("initialbp");
                flowList.add("initialbpaccount");
                break;
        }
        // dlNext finds the current key with indexOf, which returns the first match, so a duplicate
        // key would send the run back and repeat endpoints endlessly; distinct keeps each key
        // once.
        flowList = flowList.stream().distinct().collect(Collectors.toList());
    }

    /**
     * Clears run state after success, error or cancel, and notifies the progress observers. It
     * leaves page, pagecount, map and progress alone.
     */
    private static void reset() {
        nextFlow_V2 = null;
        errorFlow_V2 = null;
        mapCustom.clear();
        flowList.clear();
        // setSaveSyncAt goes through checkSubscriber, so this relies on the subscription having
        // already ended or been disposed, as it has in the completion, error and cancel paths.
        setSaveSyncAt(true);
        ProgresBarMgr.getInstance().notifyObserver();
    }

    private static void resetProgress() {
        progress = 0;
    }

    /**
     * Removing getpagecount matters when no custom map is set, because map then keeps its entries
     * between the page-count request and the page requests.
     */
    private static void resetPage() {
        page = 1;
        map.remove("getpagecount");
    }

    /**
     * With a custom map set, map is kept here, but checkMap replaces it with a fresh copy of
     * mapCustom on its next call.
     */
    private static void resetMap() {
        if (mapCustom.isEmpty()) {
            map.clear();
        }
    }

    /**
     * Appends one SyncHistory row with the key, the current time and the status text, and saves it
     * immediately.
     */
    private static void logSync(String SYNC_KEY, String message) {
        SyncHistory history = SyncHistory.getInstance();
        DataSet dsHist = history.getDataSet();
        dsHist.insertRow(false);
        dsHist.setString("SYNC_KEY", SYNC_KEY);
        dsHist.setTimestamp("SYNC_AT", BHelp.getCurrentDateTime());
        dsHist.setString("STATUS", message);
        dsHist.saveChanges();
    }

    /**
     * Updates the SyncStatus row loaded by the last checkMap(key, true) or INITIAL reload.
     * SYNC_KEY is set on the current row, but changes are saved only when a timestamp is held. The
     * OK history row is written either way.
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

    private static void checkMap(String SYNC_KEY) {
        checkMap(SYNC_KEY, false);
    }

    /**
     * Fills the request parameters: last sync time (or the custom map if one was set),
     * plus either the page-count flag or the current page number.
     */
    private static void checkMap(String SYNC_KEY, boolean checkPageCount) {
        // SyncStatus is reloaded only for the page-count step and for INITIAL. Page requests reuse
        // the row loaded then, so checkMap(key, true) must precede them.
        if (checkPageCount || SYNC_KEY.equalsIgnoreCase("INITIAL")) {
            try {
                SyncStatus.getInstance().Load(String.format("SYNC_KEY=%s", BHelp.QuoteSingle(SYNC_KEY)));
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        if (mapCustom.isEmpty()) {
            // No row means the key has never been synced, and lastupdate is left out of map;
            // dlInitial and dlInitialMasterChange test exactly that absence.
            if (SyncStatus.getInstance().getRowCount() != 0) {
                map.put("lastupdate", SyncStatus.getInstance().getFormattedSyncAt());
            }
        } else {
            // map becomes a copy of mapCustom, so later puts stay out of the caller's map.
            map = new HashMap<>(mapCustom);
        }
        // Example: during checkPageCount("initialitem"), map gets getpagecount=1; on page 2 it
        // gets page=2 next to lastupdate. INITIAL gets neither.
        if (checkPageCount) {
            map.put("getpagecount", 1);
        } else if (!checkPageCount && !SYNC_KEY.equalsIgnoreCase("INITIAL")) {
            map.put("page", page);
        }
    }

    /**
     * Starts an endpoint's progress: clears the error and cancel flags and splits the endpoint's
     * share over pagecount pages.
     */
    private static void calcPrecentage() {
        isError = false;
        isCancel = false;
        // With an empty flowList, the whole 100 percent goes to the endpoint; with the 12
        // SYNCPAKETITEM keys, each gets 100/12 ≈ 8.333.
        perEndpoint = (flowList.isEmpty() ? 100 : 100.0 / flowList.size());
        // Guards the division when the server reports no pages; the previous increments are then
        // kept, though no page is fetched.
        if (pagecount > 0) {
            downloadValue = perEndpoint / 100 * downloadData / pagecount;
            insertValue = perEndpoint / 100 * insertData / pagecount;
        }
    }

    /**
     * Adds one page's download or insert share and notifies ProgresBarMgr's observers.
     */
    private static void addPrecentage(Boolean download) {

        if (download) {
            progress += downloadValue;
        } else {
            progress += insertValue;
        }
        ProgresBarMgr.getInstance().notifyObserver();
    }

    /**
     * Always throws, wrapping ex (null when there is no cause). Callers rely on this to leave
     * onNext or their try block so that the error path takes over.
     */
    private static void catchErrorWrite(Exception ex) {
        throw new IllegalStateException(ex);
    }

    /**
     * Ends the run after a failure. With a key, it logs an ERROR row carrying the message; it then
     * logs the throwable at SEVERE on the root logger, zeroes progress, builds errorStatus, clears
     * run state and runs the error Action, which is read before reset nulls it.
     */
    private static void catchErrorConnection(Throwable t, String SYNC_KEY) {
        if (SYNC_KEY != null) {
            logSync(SYNC_KEY, String.format("ERROR: %s", t.getMessage()));
        }
        Logger.getLogger("").log(Level.SEVERE, null, t);
        isError = true;
        resetProgress();
        errorStatus = com.galdenix.lib.BHelp.getExceptionDetail(t);
        // When getExceptionDetail yields an empty string, a fixed message followed by t.toString()
        // is used, so an error is not reported with empty text.
        if (errorStatus.isEmpty()) {
            errorStatus = "Data kosong dari server, coba lagi dalam 5 menit. " + t.toString();
        }
        final Action actionTmp = errorFlow_V2;
        reset();
        runAction(actionTmp);
    }

    /** Keeps the latest timestamp seen; a null value clears it. */
    private static void setTimesStamp(Timestamp tmpstmp) {
        if (tmpstmp != null) {
            if (timestamp == null) {
                timestamp = tmpstmp;
            } else if (timestamp.before(tmpstmp)) {
                // The first stored Timestamp is kept by reference, and later, newer values are
                // copied into it, so that object is changed in place. Example: 10:00 is stored,
                // 09:00 is ignored, and 11:00 moves it to 11:00.
                timestamp.setTime(tmpstmp.getTime());
            }
        } else {
            // A deserializer reporting null on any page discards the newest value so far, and
            // saveSyncAt then skips SYNC_AT.
            timestamp = null;
        }
    }

    /**
     * Returns the held object itself, not a copy.
     */
    public static Timestamp getTimestamp() {
        return timestamp;
    }

    /**
     * Called at the start of a run and before each following endpoint.
     */
    private static void resetTimesStamp() {
        timestamp = null;
    }
}
