/*
 * Status words for a sync run. Note that SYNC_GAGAL holds "ERROR".
 */
package com.galdenix.cloud.syncengine.client.util;

public interface SyncKeyStatus{
    public static final String SYNC_SUKSES = "SUKSES";
    public static final String SYNC_ON_PROSES = "PROSES";
    public static final String SYNC_GAGAL = "ERROR";
    public static final String SYNC_NO_DATA = "NO_DATA";
    public static final String SYNC_CANCEL = "CANCEL";
}
