/*
 * Shuts down the H2 database on a local server when more than one session is open on it.
 * cekConnection returns early if the database folder is absent. Otherwise it builds a throwaway
 * BDM that reuses DataDM's credentials but points at the TCP server URL, opens it, runs
 * cekSession, and closes it.
 */
package com.galdenix.cloud.syncengine.client.app;

import com.galdenix.bee.conf.PathMgr;
import com.galdenix.lib.data.BDM;
import com.borland.dx.sql.dataset.ConnectionDescriptor;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.io.File;

import org.openide.util.Exceptions;

public class cekBDM {

    public static void cekConnection() {
        String FILEPATH = "dbpos";
        String FILENAME = "beepos_reguler";
        String h2Property = ";WRITE_DELAY=0;";
        File dir = new File(PathMgr.getPathFile() + FILEPATH);
        if (!dir.exists()) {
            return;
        }
        // Database_Open is left empty because the connection is set and opened explicitly below.
        BDM bdm = new BDM() {

            @Override
            protected void Database_Open() {

            }

            @Override
            public String getHostname() {
                return DataDM.getDefault().getHostname();
            }

            @Override
            public String getUserName() {
                return DataDM.getDefault().getUserName();
            }

            @Override
            public String getPassword() {
                return DataDM.getDefault().getPassword();
            }

            @Override
            public String getUrl() {
                String FILEPATH = "dbpos";
                String FILENAME = "beepos_reguler";
                String h2Property = ";WRITE_DELAY=0;";

                // Unlike DataDM's embedded URL, this one connects through the H2 TCP server on
                // localhost.
                return "jdbc:h2:tcp://localhost/" + PathMgr.getPathFile() + FILEPATH
                        + System.getProperty("file.separator") + FILENAME + h2Property;
            }

            @Override
            public String getDbName() {
                return DataDM.getDefault().getDbName();
            }
        };

        bdm.getDatabase().setConnection(new ConnectionDescriptor(bdm.getUrl(), bdm.getUserName(), bdm.getPassword(), false, "org.h2.Driver"));
        try {
            bdm.getDatabase().openConnection();
            cekSession(bdm);
            bdm.getDatabase().closeConnection();
        } catch (Exception e) {
            // After a shutdown, closing can report the database as already closed; that and socket
            // timeouts are swallowed, and other errors are printed.
            if (!(e.toString().contains("Database is already closed") || e.toString().contains("java.net.SocketTimeoutException"))) {
                Exceptions.printStackTrace(e);
            }

        }
    }

    private static void cekSession(BDM bdm) {
        QueryDataSet qds = new QueryDataSet();
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT * FROM INFORMATION_SCHEMA.SESSIONS ");
        if (qds.isOpen()) {
            qds.close();
        }
        qds.setQuery(new QueryDescriptor(bdm.getDatabase(), sql.toString()));
        qds.open();
        // The checking connection counts as one session, so a count above one means another
        // connection is open; H2's SHUTDOWN then closes the database for all sessions.
        if (qds.getRowCount() > 1) {
            bdm.getDatabase().executeStatement("shutdown");
        }
    }

}
