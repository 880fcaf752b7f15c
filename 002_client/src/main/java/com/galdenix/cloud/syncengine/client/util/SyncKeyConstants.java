/*
 * String keys for the data kinds being synced. Fields in an interface are implicitly public static
 * final constants.
 */
package com.galdenix.cloud.syncengine.client.util;

public interface SyncKeyConstants{

    public static final String SYNC_KEY_INITIAL = "INITIAL";
    public static final String SYNC_KEY_BP = "BP";
    public static final String SYNC_KEY_BPACCOUNT = "BPACCOUNT";
    public static final String SYNC_KEY_ITEM = "ITEM";
    public static final String SYNC_KEY_ITEMTAX = "ITEMTAX";
    public static final String SYNC_KEY_ITEMUNIT = "ITEMUNIT";
    public static final String SYNC_KEY_ITEMPROMO = "ITEMPROMO";
    public static final String SYNC_KEY_PRICE = "PRICE";
    public static final String SYNC_KEY_MASTERCHANGE = "MASTERCHANGE";
    /**
     * The two SYNC_P_ keys use the forms "SYNCPAKETITEM" and "SYNCPAKETBP", not the constant
     * names.
     */
    public static final String SYNC_P_ITEMPRICE = "SYNCPAKETITEM";
    public static final String SYNC_P_BP = "SYNCPAKETBP";
}
