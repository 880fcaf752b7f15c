/*
 * Keeps one shared, lazily built table object over the sync_history rows, with four columns and
 * ordered by id. getInstance builds it through BTableProvider, loads every row, and registers it
 * with InstanceMgr as an observer. When InstanceMgr calls doUpdate, the cached reference is
 * dropped, so the next getInstance call builds and loads a fresh table.
 */
package com.galdenix.cloud.syncengine.client.bl;

import com.galdenix.bee.bl.InstanceObserver;
import com.galdenix.bee.conf.InstanceMgr;
import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;
import com.galdenix.lib.data.Column;
import com.galdenix.lib.data.provider.BTableProvider;
import com.galdenix.lib.i18n.LocaleInstance;
import com.borland.dx.dataset.DataRow;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncHistory extends BTable implements InstanceObserver {

  private static final Logger logger = LoggerFactory.getLogger(SyncHistory.class);
  private static SyncHistory history;
  private DataRow LookUp;
  private DataRow resultRow;
  private final LocaleInstance l = LocaleInstance.getInstance();

  public SyncHistory() {
    super(BDM.getDefault(), "sync_history", "id", "");
    initBTable();
  }

  /**
   * Columns must be listed and the order set before createDataSet, and the dataset is opened here
   * so rows can be read as soon as construction ends.
   */
  private void initBTable() {
    Column[] cols = new Column[] {
      new Column("id", "id", 5),
      new Column("sync_key", "sync_key", 16),
      new Column("sync_at", "sync_at", 15),
      new Column("status", "status", 16)
    };
    // Lets the base table append its own extra columns after the four declared here.
    cols = addAdditionalColumn(cols);
    setOrderBy("id");
    createDataSet(cols);
    dataset.open();
  }

  public void Load() throws Exception {
    super.Load(null, orderBy);
  }

  /**
   * A failed Load is only logged, so callers still get a cached, registered instance that may hold
   * no rows.
   */
  public static synchronized SyncHistory getInstance() {
    if (history == null) {
      history = (SyncHistory) BTableProvider.createTable(SyncHistory.class);
      try {
        history.Load();
      } catch (Exception ex) {
        logger.error("", ex);
      }

      InstanceMgr.getInstance().addObserver(history);
    }

    return history;
  }

  @Override
  public void doUpdate() {
    // Clearing the static reference makes the next getInstance create, load and register a new
    // table.
    history = null;
  }

}
