/*
 * Short codes paired with Indonesian action labels such as open, create, delete and print, shared
 * as interface String constants.
 */
package com.galdenix.cloud.syncengine.client.util;

public interface ApprovalBcdConstants {
    String ENB = "Akses";
    String OPN = "Buka";
    String NEW = "Buat";
    String DEL = "Hapus";
    String UPD = "Perbarui";
    String PRN = "Cetak";
    String VOI = "Void";
    String CHK = "Cek";
    String APR = "Aprove";
    String EDIT = "Edit";
    String REPRN = "Cetak Ulang";
    String REOPN = "Buka Kembali";
}
