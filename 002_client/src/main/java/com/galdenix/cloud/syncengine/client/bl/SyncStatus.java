/*
 * Keeps one shared, lazily built table object over sync_status rows keyed by sync_key, and answers
 * questions about the sync_at value of its current row. getInstance creates the table through
 * BTableProvider, loads it, and registers it with InstanceMgr, whose doUpdate call drops the
 * cached copy so the next call reloads it. getFormattedSyncAt and isLatest both read whichever row
 * the dataset cursor is on, so callers must position it first.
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

  private static final Logger LOGGER = LoggerFactory.getLogger(SyncStatus.class);
  private static SyncStatus syncStatus;
  private DataRow LookUp;
  private DataRow resultRow;
  private final LocaleInstance l = LocaleInstance.getInstance();
  /**
   * Pattern gives a 24-hour time, since HH is used rather than hh.
   */
  private final DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  public SyncStatus() {
    super(BDM.getDefault(), "sync_status", "sync_key", "");
    initBTable();
  }

  private void initBTable() {
    Column[] cols = new Column[]{
      new Column("sync_key", "SYNC_KEY", 16),
      new Column("sync_at", "SYNC_AT", 15)
    };

    cols = addAdditionalColumn(cols);
    setOrderBy("sync_key");
    createDataSet(cols);
    dataset.open();
  }

  public void Load() throws Exception {
    super.Load(null, orderBy);
  }

  /**
   * If Load throws, the error is logged and the instance is still cached and returned, possibly
   * without rows.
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
   * Returns null rather than formatting when the current row has no sync_at.
   */
  public String getFormattedSyncAt() {
    if (!dataset.isNull("sync_at")) {
      return formatter.format(dataset.getTimestamp("sync_at"));
    }

    return null;
  }

  /**
   * True when the current row's sync_at is equal to or later than the time from
   * BHelp.getCurrentDateTime; a missing sync_at counts as not latest.
   */
  public boolean isLatest() {
    if (!dataset.isNull("sync_at")) {
      return dataset.getTimestamp("sync_at").compareTo(BHelp.getCurrentDateTime()) >= 0;
    }

    return false;
  }

}
