/*
 * Checks each sync error-message converter on sample exceptions. Messages a converter recognises
 * are rewritten into fixed Indonesian texts, and anything unmatched comes back with its original
 * message. Every call goes through BeeposExceptionHandler.getException with a converter class and
 * a context class. The last test runs SyncMessageConverterClient, whose results match those of the
 * individual converters.
 */
package com.galdenix.cloud.syncengine.client.exception.converter;

import static org.junit.jupiter.api.Assertions.*;

import com.galdenix.bee.bl.exception.BeeposExceptionHandler;
import com.galdenix.bee.bl.exception.converter.ErrorMessageConverter;
import com.galdenix.cloud.syncengine.client.TestDb;
import com.galdenix.cloud.syncengine.client.app.DataUtil;
import com.galdenix.cloud.syncengine.client.app.UploadUtil_V2;

import java.net.SocketTimeoutException;
import java.sql.Connection;

import org.junit.jupiter.api.Test;

class ConvertersTest {

    /**
     * Converts with the given converter, using DataUtil as context, and returns only the resulting
     * message text.
     */
    private static String message(Throwable ex, Class<? extends ErrorMessageConverter> converter) {
        return BeeposExceptionHandler.getException(ex, converter, DataUtil.class).getMessage();
    }

    @Test
    void connectionConverterReplacesNetworkFailuresOnly() {
        // A SocketTimeoutException is replaced by the fixed connection message.
        assertEquals("Koneksi ke server gagal. Periksa koneksi internet lalu coba lagi.",
                message(new SocketTimeoutException("connect timed out"), ConnectionExceptionMessageConverter.class));
        // An IllegalStateException keeps its text even though that text speaks of a failed
        // connection, so the wording alone does not trigger the conversion.
        assertEquals("Failed to connect: Connection refused",
                message(new IllegalStateException("Failed to connect: Connection refused"), ConnectionExceptionMessageConverter.class));
    }

    @Test
    void migrateConverterRecognisesDatabaseInUse() {
        // Only the start of the rewritten message is checked; unrelated text such as "syntax
        // error" passes through unchanged.
        assertTrue(message(new Exception("Database may be already in use: lock"), MigrateDBExceptionMessageConverter.class)
                .startsWith("Database sedang dipakai"));
        assertEquals("syntax error", message(new Exception("syntax error"), MigrateDBExceptionMessageConverter.class));
    }

    @Test
    void foreignKeyConverterNamesTheMissingKey() {
        // A PostgreSQL foreign-key error for a missing item. The key and value from DETAIL
        // reappear as "(item_id)=(42)", and the double space before "belum" is part of the
        // converter's output.
        String pg = "ERROR: insert or update on table \"saled\" violates foreign key constraint \"item_rel_saled\"\n"
                + "  DETAIL:  Key (item_id)=(42) is not present in table \"item\".";
        assertEquals("Data barang (item_id)=(42)  belum ada di server.", message(new Exception(pg), FKSyncExceptionMessageConverter.class));
        String unknown = "ERROR: insert or update on table \"x\" violates foreign key constraint \"other\"";
        // A constraint name the converter does not handle leaves the message exactly as it was.
        assertEquals(unknown, message(new Exception(unknown), FKSyncExceptionMessageConverter.class));
    }

    @Test
    void primaryKeyConverterReportsDuplicateBpAndSalesmanCodes() {
        // With UploadUtil_V2 as context, a message starting "SREP." reports salesman code S01, and
        // one starting "BP." reports member number M001.
        String srep = BeeposExceptionHandler.getException(new Exception("SREP. \n1. Kode: S01 sudah digunakan"),
                PKSyncExceptionMessageConverter.class, UploadUtil_V2.class).getMessage();
        assertEquals("Indikasi Duplicat Salesman !\nKode salesman S01 sudah terdaftar di backoffice.", srep);
        String bp = BeeposExceptionHandler.getException(new Exception("BP. \n1. Nomor Mitra Bisnis #M001 sudah digunakan"),
                PKSyncExceptionMessageConverter.class, UploadUtil_V2.class).getMessage();
        assertTrue(bp.startsWith("Indikasi Duplicat Member !"), bp);
        assertTrue(bp.contains("M001"), bp);
        assertEquals("other", BeeposExceptionHandler.getException(new Exception("other"),
                PKSyncExceptionMessageConverter.class, UploadUtil_V2.class).getMessage());
    }

    @Test
    void otherConverterReadsServerReports() throws Exception {
        // This converter looks item ids up in the database, so item 7 is recreated with code IT9
        // and name Teh.
        TestDb.fresh("test_converters");
        try (Connection c = TestDb.admin("test_converters")) {
            c.createStatement().execute("DELETE FROM item");
            c.createStatement().execute("INSERT INTO item (id, code, name1) VALUES (7, 'IT9', 'Teh')");
        }
        assertEquals("Transaksi tidak memiliki detail penjualan, upload dibatalkan.",
                message(new Exception("Undefined index: saleds"), OtherSyncExceptionMessageConverter.class));
        // The server's JSON report lists inactive ids per column. Id 7 under item_id becomes the
        // line "#7 IT9 - Teh" under an "Item :" heading.
        String inactive = "{\"message\":\"Beberapa data terdeteksi tidak aktif, harap cek data yang tidak aktif atau terhapus berikut\","
                + "\"data\":{\"item_id\":[7]}}";
        String converted = message(new Exception(inactive), OtherSyncExceptionMessageConverter.class);
        assertTrue(converted.startsWith("Beberapa data terdeteksi tidak aktif"), converted);
        assertTrue(converted.contains("Item : \n#7 IT9 - Teh"), converted);
    }

    @Test
    void clientChainsTheSyncConverters() {
        SyncMessageConverterClient client = SyncMessageConverterClient.getInstance();
        // Through the chain, a plain Exception reading "read time out" gets the connection
        // message, and a missing saleds index gets the empty-detail message.
        assertEquals("Koneksi ke server gagal. Periksa koneksi internet lalu coba lagi.",
                BeeposExceptionHandler.getException(new Exception("read time out"), SyncMessageConverterClient.class, UploadUtil_V2.class).getMessage());
        assertEquals("Transaksi tidak memiliki detail penjualan, upload dibatalkan.",
                BeeposExceptionHandler.getException(new IllegalStateException("Undefined index: saleds"), SyncMessageConverterClient.class, UploadUtil_V2.class).getMessage());
        // Text that no converter in the chain matches stays "plain".
        assertEquals("plain", BeeposExceptionHandler.getException(new Exception("plain"), client.getClass(), UploadUtil_V2.class).getMessage());
    }
}
