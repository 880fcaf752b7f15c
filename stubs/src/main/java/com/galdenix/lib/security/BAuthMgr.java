// Stand-in for the maker's sign-in manager (com.galdenix.lib.security.BAuthMgr).
package com.galdenix.lib.security;

import com.galdenix.lib.data.BDM;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/** The account this installation signs in with, read from the default data module's credsinfo table. */
public class BAuthMgr {

    private static BAuthMgr instance;

    public static synchronized BAuthMgr getDefault() {
        if (instance == null) {
            instance = new BAuthMgr();
        }
        return instance;
    }

    /** The signed-in user name (the account email), null when none is stored. */
    public String getEmail() {
        try (Statement st = BDM.getDefault().getDatabase().getJdbcConnection().createStatement();
                ResultSet rs = st.executeQuery("SELECT username FROM credsinfo")) {
            return rs.next() ? rs.getString(1) : null;
        } catch (SQLException ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }
}
