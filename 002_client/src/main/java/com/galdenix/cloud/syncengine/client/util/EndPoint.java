/*
 * Groups string names for the initial loads and for master changes. Fields in an interface are
 * implicitly public static final, so each one is a shared constant.
 */
package com.galdenix.cloud.syncengine.client.util;

public interface EndPoint {

    public String INITIAL = "initial";
    public String INITIALBP = "initialbp";
    public String INITIALBPACCOUNT = "initialbpaccount";
    public String INITIALITEM = "initialitem";
    public String INITIALITEMBRANCH = "initialitembranch";
    public String INITIALITEMTAX = "initialitemtax";
    /**
     * Several values do not repeat the constant name, for example "initialunit", "price" and
     * "userinfo", so callers must use the values as they stand.
     */
    public String INITIALITEMUNIT = "initialunit";
    public String INITIALDEALTYPE = "initialdealtype";
    public String INITIALPROMO = "initialpromo";
    public String INITIALPROMOMULTI = "initialpromomulti";
    public String INITIALPRICE = "price";
    public String MASTERCHANGE = "masterchange";
    public String INITIALUSERINFO = "userinfo";
    
}
