/*
 * Drives MidtransCloudManager's charge, checkStatus, cancelPayment and refundPayment against
 * TestServer. It reuses GopayCloudTest.cart so both gateways see the same sale. setUp seeds
 * partner 9201 with an address carrying a phone and an email row tied to that address, then
 * reloads the BP, BPAddress and EmailMeta caches so charges can fill customer_details. Each call
 * returns an Observable of the raw reply; data blocks for it and unwraps the data field on success
 * or returns the whole reply on refusal. charge rejects a bad amount by throwing at once, while
 * status, cancel and refund report refusal in the reply's status field.
 */
package com.galdenix.cloud.syncengine.client.util;

import static org.junit.jupiter.api.Assertions.*;

import com.borland.dx.dataset.DataSet;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galdenix.beepos.bl.BP;
import com.galdenix.beepos.bl.BPAddress;
import com.galdenix.beepos.bl.EmailMeta;
import com.galdenix.beepos.bl.MidtransRecoverable;
import com.galdenix.beepos.bl.SaleTrans;
import com.galdenix.cloud.syncengine.client.TestDb;
import com.galdenix.cloud.syncengine.client.TestServer;

import io.reactivex.Observable;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.sql.Connection;

import okhttp3.ResponseBody;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Midtrans QRIS: charge (item lines, adjustment, down payment, amount checks), status, cancel, refund. */
class MidtransCloudManagerTest {

    private static final String DB = "test_pay_midtrans";
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @BeforeAll
    static void setUp() throws Exception {
        TestDb.fresh(DB);
        TestServer.get();
        try (Connection c = TestDb.admin(DB)) {
            c.createStatement().execute("INSERT INTO bp (id, code, name) VALUES (9201, 'PAYGP-M1', 'Budi Santoso')");
            c.createStatement().execute("INSERT INTO bpaddr (id, bp_id, phone) VALUES (9211, 9201, '0812777001')");
            c.createStatement().execute("INSERT INTO emailmeta (email, refid, reftype) VALUES ('budi@contoh.id', 9211, 'BP')");
        }
        BP.getInstance().Load();
        BPAddress.getInstance().Load();
        EmailMeta.getInstance().Load();
    }

    /**
     * Wraps the cart as a MidtransRecoverable. The master row gets the order id, and the QRIS
     * transaction number is "QR-" plus that id, which appears in payment line names and in the
     * log.
     */
    private static MidtransRecoverable qris(SaleTrans cart, String orderId) {
        cart.getDataSetMaster().setString("midtrans_order_id", orderId);
        return new MidtransRecoverable() {
            public DataSet getDataSetMaster() {
                return cart.getDataSetMaster();
            }

            public String getTrxNo_PaymentQris() {
                return "QR-" + orderId;
            }
        };
    }

    private static JsonNode data(Observable<ResponseBody> call) throws Exception {
        JsonNode reply = MAPPER.readTree(call.blockingFirst().string());
        // On a refused call the whole reply is returned, so callers can assert that its status is
        // false.
        return reply.get("status").asBoolean() ? reply.get("data") : reply;
    }

    @Test
    void fullChargeSendsCartLinesWithAdjustmentAndStaysPendingUntilCancelled() throws Exception {
        SaleTrans cart = GopayCloudTest.cart("PAYMT-1");
        MidtransCloudManager mgr = new MidtransCloudManager();
        // 45000.60 is charged as total 45001, rounded to a whole number.
        JsonNode sent = data(mgr.charge(qris(cart, "PAYMT-O1"), cart, new BigDecimal("45000.60")));
        assertEquals("qris|PAYMT-O1|45001", sent.get("type").asText() + "|" + sent.get("order_id").asText() + "|" + sent.get("total").asText());
        // Every detail line goes out, including the item-less note at price 0, and Roti Bakar's
        // 5000.90 × 1.5 goes out as 5001 × 2. The lines then sum to 40000 + 0 + 10002 = 50002, so
        // an ADJUSTMENT line of 45001 − 50002 = −5001 brings them back to the total.
        assertEquals("[{\"id\":\"1\",\"price\":20000,\"quantity\":2,\"name\":\"Kopi Susu\"},"
                + "{\"id\":\"2\",\"price\":0,\"quantity\":1,\"name\":\"Catatan: tanpa gula\"},"
                + "{\"id\":\"3\",\"price\":5001,\"quantity\":2,\"name\":\"Roti Bakar\"},"
                + "{\"id\":\"ADJUSTMENT\",\"price\":-5001,\"quantity\":1,\"name\":\"Pajak/Diskon/Penyesuaian\"}]", sent.get("item_details").toString());
        assertEquals("{\"first_name\":\"Budi Santoso\",\"phone\":\"0812777001\",\"email\":\"budi@contoh.id\"}", sent.get("customer_details").toString());

        String id = sent.get("transaction_id").asText();
        assertEquals("pending", data(mgr.checkStatus(id)).get("transaction_status").asText());
        // Refund before payment is refused; the charge stays pending and can still be cancelled.
        assertFalse(data(mgr.refundPayment(withTransaction(cart, id), "Batal")).get("status").asBoolean());
        assertEquals("cancel", data(mgr.cancelPayment(id)).get("transaction_status").asText());
    }

    @Test
    void downPaymentAndSplitRestAreSentAsOnePaymentLine() throws Exception {
        MidtransCloudManager mgr = new MidtransCloudManager();
        SaleTrans dp = GopayCloudTest.cart("PAYMT-2");
        // A charge of 10000 on the 45000.60 cart goes out as one PAYMENT line, a down payment
        // (Uang Muka) for the QRIS number, instead of item lines.
        JsonNode sent = data(mgr.charge(qris(dp, "PAYMT-O2"), dp, new BigDecimal("10000")));
        assertEquals("[{\"id\":\"PAYMENT\",\"price\":10000,\"quantity\":1,\"name\":\"Uang Muka QR-PAYMT-O2\"}]", sent.get("item_details").toString());

        SaleTrans split = GopayCloudTest.cart("PAYMT-3");
        DataSet paid = split.getDataSetDetail(2);
        // A received amount of 20000 already in payment set 2 turns the charge into a rest payment
        // (Sisa pembayaran). It is one PAYMENT line priced at the charged amount rounded, 45001,
        // not 45001 minus 20000.
        paid.insertRow(false);
        paid.setBigDecimal("rcvamt", new BigDecimal("20000"));
        sent = data(mgr.charge(qris(split, "PAYMT-O3"), split, new BigDecimal("45000.60")));
        assertEquals("[{\"id\":\"PAYMENT\",\"price\":45001,\"quantity\":1,\"name\":\"Sisa pembayaran QR-PAYMT-O3\"}]", sent.get("item_details").toString());
    }

    @Test
    void chargeRefusesMissingZeroNegativeAndTooLargeAmountsWithTheirMessages() {
        SaleTrans cart = GopayCloudTest.cart("PAYMT-4");
        MidtransRecoverable trans = qris(cart, "PAYMT-O4");
        MidtransCloudManager mgr = new MidtransCloudManager();
        // Each refusal is an IllegalArgumentException built around an Exception, which is why its
        // message starts with "java.lang.Exception:". It is thrown by charge itself, before any
        // Observable is subscribed.
        assertEquals("java.lang.Exception: Nominal pembayaran QRIS wajib diisi.",
                assertThrows(IllegalArgumentException.class, () -> mgr.charge(trans, cart, null)).getMessage());
        assertEquals("java.lang.Exception: Nominal pembayaran QRIS harus lebih besar dari nol.",
                assertThrows(IllegalArgumentException.class, () -> mgr.charge(trans, cart, BigDecimal.ZERO)).getMessage());
        // Zero and a negative amount share one message.
        assertEquals("java.lang.Exception: Nominal pembayaran QRIS harus lebih besar dari nol.",
                assertThrows(IllegalArgumentException.class, () -> mgr.charge(trans, cart, new BigDecimal("-2500"))).getMessage());
        // 1e30 is positive but too large to become a whole number, and it gets its own message.
        assertEquals("java.lang.Exception: Nominal pembayaran QRIS tidak dapat diubah menjadi bilangan bulat.",
                assertThrows(IllegalArgumentException.class, () -> mgr.charge(trans, cart, new BigDecimal("1e30"))).getMessage());
    }

    @Test
    void chargeLogsItsPayloadLineAndAFailedRefundItsText() throws Exception {
        SaleTrans cart = GopayCloudTest.cart("PAYMT-6");
        MidtransCloudManager mgr = new MidtransCloudManager();
        // The payload log line carries the rounded amount 45001 and the count 4: three cart lines
        // plus the adjustment.
        assertTrue(logged(() -> mgr.charge(qris(cart, "PAYMT-O6"), cart, new BigDecimal("45000.60")).blockingFirst())
                .contains("[MidtransCloudManager] Payload charge Midtrans disiapkan: order PAYMT-O6, transaksi QR-PAYMT-O6, nominal 45001, rincian DETAILED, 4 item."));
        // A null sale logs that the refund request could not be prepared and ends in a
        // NullPointerException, from the call or from its blockingFirst.
        assertTrue(logged(() -> assertThrows(NullPointerException.class, () -> mgr.refundPayment(null, "Batal").blockingFirst()))
                .contains("[MidtransCloudManager] Permintaan refund Midtrans gagal disiapkan."));
    }

    /** What the logger writes (to the standard error stream) while call runs on this thread. */
    private static String logged(Runnable call) {
        // System.setErr is process-wide, so anything any thread writes to System.err while call
        // runs is captured. The finally restores the old stream even when call throws.
        PrintStream err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buf, true));
        try {
            call.run();
        } finally {
            System.setErr(err);
        }
        return buf.toString();
    }

    @Test
    void paidChargeIsRefundedForTheSaleTotalAndCannotBeCancelled() throws Exception {
        SaleTrans cart = GopayCloudTest.cart("PAYMT-5");
        MidtransCloudManager mgr = new MidtransCloudManager();
        String id = data(mgr.charge(qris(cart, "PAYMT-O5"), cart, new BigDecimal("45000.60"))).get("transaction_id").asText();
        // markPaid settles the charge on the server, so its status becomes settlement.
        assertTrue(TestServer.get().markPaid(id));
        assertEquals("settlement", data(mgr.checkStatus(id)).get("transaction_status").asText());
        // After settlement, cancel is refused, which shows as a false status in the reply.
        assertFalse(data(mgr.cancelPayment(id)).get("status").asBoolean());
        // refundPayment gets the sale, with midtrans_transaction_id set on its master row, rather
        // than an id or an amount.
        assertEquals("refund", data(mgr.refundPayment(withTransaction(cart, id), "Batal")).get("transaction_status").asText());
    }

    /**
     * Writes the id into the cart's own master row and returns the same cart, so the change stays
     * on it.
     */
    private static SaleTrans withTransaction(SaleTrans cart, String id) {
        cart.getDataSetMaster().setString("midtrans_transaction_id", id);
        return cart;
    }
}
