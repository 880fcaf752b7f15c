/*
 * Keeps one shared, lazily built table object over the sync_status rows, ordered by sync_key, and
 * reads the current row's sync_at timestamp. getInstance creates it through BTableProvider, loads
 * it and registers it as an instance observer. doUpdate drops the shared reference, so the next
 * getInstance builds, loads and registers a fresh one. getFormattedSyncAt and isLatest both treat
 * a null sync_at as no sync recorded.
 */
package com.galdenix.cloud.syncengine.client.bl;

import com.galdenix.bee.bl.InstanceObserver;
import com.galdenix.bee.bl.abstraction.Locatable;
import com.galdenix.bee.conf.InstanceMgr;
import com.galdenix.cloud.syncengine.client.util.BHelp;
import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;
import com.galdenix.lib.data.Column;
import com.galdenix.lib.data.provider.BTableProvider;
import com.galdenix.lib.i18n.LocaleInstance;
import com.borland.dx.dataset.DataRow;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncStatus extends BTable implements InstanceObserver, Locatable {
    private static final Logger LOGGER = LoggerFactory.getLogger(
	SyncStatus.class);
    private static SyncStatus syncStatus;
    private DataRow LookUp;
    private DataRow resultRow;
    private final LocaleInstance l = LocaleInstance.getInstance();
    private final DateFormat formatter = new SimpleDateFormat(
	    "yyyy-MM-dd HH:mm:ss");

    public SyncStatus() {
	super(BDM.getDefault(), "sync_status", "id", "");
	initBTable();
    }

    /**
     * The dataset only exists after createDataSet, so open has to come last.
     */
    private void initBTable() {
	Column cols[] = new Column[]{
	    new Column("id", "id", 5),
	    new Column("sync_key", "SYNC_KEY", 16),
	    new Column("sync_at", "SYNC_AT", 15)
	};

	cols = addAdditionalColumn(cols);
	setOrderBy("sync_key");
	createDataSet(cols);
	dataset.open();
    }

    @Override
    public void Load() throws Exception {
	super.Load(null, orderBy);
    }

    /**
     * A failed Load is only logged, and the instance is still stored, registered and returned,
     * possibly holding no rows.
     */
    public static synchronized SyncStatus getInstance() {
	if (syncStatus == null) {
	    syncStatus = (SyncStatus) BTableProvider.createTable(SyncStatus.class);

	    try {
		syncStatus.Load();
	    } catch (Exception ex) {
		LOGGER.error("", ex);
	    }

	    InstanceMgr.getInstance().addObserver(syncStatus);
	}

	return syncStatus;
    }

    @Override
    public void doUpdate() {
	syncStatus = null;
    }

    /**
     * Returns null rather than an empty string when sync_at is null.
     */
    public String getFormattedSyncAt() {
	if (!dataset.isNull("sync_at")) {
	    return BHelp.formatTimestamp_Download(dataset.getTimestamp("sync_at"));
	}

	return null;
    }
    
    /**
     * True when sync_at is equal to or later than BHelp.getCurrentDateTime(). A sync_at one minute
     * ahead of now gives true, one minute behind gives false, and a null sync_at gives false.
     */
    public boolean isLatest() {
	if (!dataset.isNull("sync_at")) {
	    return dataset.getTimestamp("sync_at").compareTo(BHelp.getCurrentDateTime()) >= 0;
	}

	return false;
    }
}
