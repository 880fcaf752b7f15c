/*
 * Start-up runs in a fixed order. The default BDM is set first. The PostgreSQL check then creates
 * the role or database if either is missing, and migrations run after it. One console view goes to
 * each component before any job starts. The window opens last, on the AWT event thread.
 */
package com.galdenix.cloud.syncengine.client.app;

import com.galdenix.bee.bl.view.ConsoleMessageView;
import com.galdenix.bee.bl.view.MessageView;
import com.galdenix.cloud.syncengine.client.job.InitialJob;
import com.galdenix.cloud.syncengine.client.job.UploadJob;
import com.galdenix.cloud.syncengine.client.ui.FrmMain;
import com.galdenix.cloud.syncengine.client.util.GopayCloud;
import com.galdenix.lib.data.BDM;

/**
 * Starts the client on its own: the database and its schema, the host's console message view, the
 * scheduled jobs and the test window.
 */
public class AppLauncher {

    public static void main(String[] args) throws Exception {
        BDM.setDefault(new DataDM());
        DBUtil.cekConnectionPG();
        DataUtil.migrateDatabase();

        MessageView view = new ConsoleMessageView();
        CloudSyncEngineClientView.setMessageView(view);
        DataUtil.setMessageView(view);
        UploadUtil_V2.setMessageView(view);
        InitialJob.setMessageView(view);
        UploadJob.setMessageView(view);
        GopayCloud.setMessageView(view);

        JobMgr.startBatchJob();
        JobMgr.startUploadJob();
        JobMgr.startInitialUpdateJob();
        JobMgr.startStockAndPriceJob();
        // The licence job gets a callback that shows this message at level 1 on the console view.
        JobMgr.startLisensiJob(() -> view.showMessage("Maaf, lisensi Anda telah berakhir. Silahkan kontak sales kami", 1));

        java.awt.EventQueue.invokeLater(() -> new FrmMain().setVisible(true));
    }
}
