/*
 * Tests DataUtil's digital goods calls against the test server: the connection ping, paying pulsa
 * and PLN prepaid sales through payDG, the bill inquiry and the status check. setUp inserts one
 * sale with two dgsale rows, each linked to a dgitem of a different type, then loads the item and
 * sale singletons so DataUtil can find rows by trxno. payDG runs in the background and calls the
 * single action given to setAction when it ends, even when the payment failed. The tests then read
 * the dgsale row back through row.
 */
package com.galdenix.cloud.syncengine.client.app;

import static org.junit.jupiter.api.Assertions.*;

import com.galdenix.bee.bl.view.ConsoleMessageView;
import com.galdenix.beepos.bl.DgItem;
import com.galdenix.beepos.bl.DgSale;
import com.galdenix.cloud.syncengine.client.TestDb;
import com.galdenix.cloud.syncengine.client.TestServer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Digital goods: ping, pulsa and PLN prepaid sales paid through payDG, bill inquiry, status check. */
class DataUtilDigitalGoodsTest {

    private static final String DB = "test_pay_dg";

    @BeforeAll
    static void setUp() throws Exception {
        TestDb.fresh(DB);
        TestServer.get();
        try (Connection c = TestDb.admin(DB)) {
            c.createStatement().execute("INSERT INTO sale (id, trxno, totchgamt) VALUES (9100, 'PAYDG-S1', -45000)");
            // PAY-TSEL25 is of type PULSA and PAY-PLN20 of type PLNPRA; the two tests below expect
            // them to take different payment paths.
            c.createStatement().execute("INSERT INTO dgitem (id, dg_code, dg_type, dg_value) VALUES "
                    + "(9101, 'PAY-TSEL25', 'PULSA', 25000), (9102, 'PAY-PLN20', 'PLNPRA', 20000)");
            // The PLN row has an eleven-digit customer code and a dg_value of 20000.75; the PLN
            // test expects the amount stored as 20000.
            c.createStatement().execute("INSERT INTO dgsale (sale_id, trxno, dg_item_id, dg_cust_code1, dg_value, dg_ref2) VALUES "
                    + "(9100, 'PAYDG-P1', 9101, '081299990001', 25000, NULL), "
                    + "(9100, 'PAYDG-T1', 9102, '12345678901', 20000.75, 'PAYDG-R2')");
        }
        DgItem.getInstance().Load();
        DgSale.getInstance().Load();
        // The DgSale class from the bee package is a separate singleton from the beepos one and
        // needs its own load.
        com.galdenix.bee.bl.DgSale.getInstance().Load();
        // The first test swaps in a view that records messages and puts a ConsoleMessageView back
        // when it ends.
        DataUtil.setMessageView(new ConsoleMessageView());
    }

    @Test
    void pingIsTrueAndWithTheServerDownFalseAndThePulsaFailureIsShownAndEndsTheFlow() throws Exception {
        // checkConnectionDG answers synchronously: true while the server is up, false once it is
        // down.
        assertTrue(DataUtil.checkConnectionDG());
        TestServer.down();
        try {
            assertFalse(DataUtil.checkConnectionDG());
            List<String> shown = new CopyOnWriteArrayList<>();
            // Records each message instead of printing it, so the exact list can be compared.
            DataUtil.setMessageView(new ConsoleMessageView() {
                @Override
                public void showMessage(String message, int messageType) {
                    shown.add(message);
                }
            });
            // The customer code set here is the number quoted in the failure message.
            DataUtil.setCustcodeDG("081299990001");
            CountDownLatch done = new CountDownLatch(1);
            DataUtil.setAction(done::countDown);
            // The server is down, so the payment fails, yet the action still runs and releases
            // done.
            DataUtil.payDG("PAYDG-P1");
            assertTrue(TestDb.done(done));
            // Exactly one message is shown on this path, the failure notice with the customer
            // number.
            assertEquals(List.of("Transaksi pulsa No. 081299990001 gagal. Silakan retry di daftar penjualan Digital Goods"), shown);
        } finally {
            // Restored in finally so a failed assertion does not leave the recording view or a
            // stopped server behind for the other tests.
            DataUtil.setMessageView(new ConsoleMessageView());
            TestServer.get();
        }
    }

    @Test
    void pulsaSaleIsSentAndUnpaidAnswerWrittenToItsRow() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        DataUtil.setAction(done::countDown);
        DataUtil.payDG("PAYDG-P1");
        assertTrue(TestDb.done(done));
        // The three columns are joined with '|', so one comparison checks the pending status, the
        // reference and the note.
        assertEquals("PENDING|PAYDG-P1|Transaksi sedang diproses", row("PAYDG-P1", "dgstatus || '|' || dgref1 || '|' || dgsalenote"));
    }

    @Test
    void plnSaleGoesThroughTagihanWithElevenDigitIdAndWholeAmount() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        DataUtil.setAction(done::countDown);
        DataUtil.payDG("PAYDG-T1");
        assertTrue(TestDb.done(done));
        // The eleven-digit code lands in nometer, 20000.75 becomes 20000, the stored dg_ref2 is
        // kept and dgdaya reads 0VA.
        assertEquals("PENDING|12345678901|20000|PAYDG-R2|0VA", row("PAYDG-T1", "dgstatus || '|' || nometer || '|' || dgamount || '|' || dgref2 || '|' || dgdaya"));
    }

    @Test
    void inquiryPutsElevenDigitIdsInCustId1AndOthersInCustId2() {
        // An eleven-digit id such as 12345678901 goes into cust_id1; a twelve-digit one such as
        // 123456789012 goes into cust_id2.
        JSONObject eleven = DataUtil.inqTagihan("PAY-PLN20", "12345678901", "20000").getJSONObject("data");
        assertEquals("12345678901", eleven.getString("cust_id1"));
        assertEquals("UNPAID", eleven.getString("status"));
        JSONObject twelve = DataUtil.inqTagihan("PAY-PLN20", "123456789012", "20000").getJSONObject("data");
        assertEquals("123456789012", twelve.getString("cust_id2"));
        // Passes when cust_id1 is missing or JSON null.
        assertFalse(twelve.has("cust_id1") && !twelve.isNull("cust_id1"));
    }

    @Test
    void statusCheckWritesThePaidStatusOnlyAfterThePaymentIsRecorded() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        DataUtil.setAction(done::countDown);
        DataUtil.payDG("PAYDG-P1");
        assertTrue(TestDb.done(done));
        // The server can mark the sale paid only because payDG above recorded it first.
        assertTrue(TestServer.get().markPaid("PAYDG-P1"));
        // checkStatusDG writes in the background, so the row is polled for SUKSES; the last status
        // read is the failure message.
        DataUtil.checkStatusDG("PAY-TSEL25", "20261214", "081299990001", "PAYDG-P1");
        assertTrue(TestDb.waitFor(() -> "SUKSES".equals(row("PAYDG-P1", "dgstatus"))), row("PAYDG-P1", "dgstatus"));
    }

    /**
     * Reads one expression from the dgsale row with this trxno; expr is pasted into the SQL, only
     * trxno is bound, and a missing row fails the test.
     */
    private static String row(String trxno, String expr) throws Exception {
        try (Connection c = TestDb.admin(DB); PreparedStatement st = c.prepareStatement("SELECT " + expr + " FROM dgsale WHERE trxno = ?")) {
            st.setString(1, trxno);
            try (ResultSet rs = st.executeQuery()) {
                assertTrue(rs.next());
                return rs.getString(1);
            }
        }
    }
}
