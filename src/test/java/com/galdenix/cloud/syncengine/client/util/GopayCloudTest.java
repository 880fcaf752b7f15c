/*
 * Exercises GopayCloud end to end against TestServer and a fresh test_pay_gopay database holding
 * one partner, 9201. setUp loads that partner into the BP cache and routes GopayCloud's messages
 * into shown. cart builds an unsaved sale in memory; charged makes it GopayCloud's current sale,
 * charges it and writes the returned transaction id into the master row. GopayStatus, GopayCancel
 * and GopayRefund take no transaction id, so each test relies on the sale last passed to
 * setSaletrans and its gopay_transaction_id. A charge stays pending until TestServer.markPaid
 * settles it; only then does refund succeed and cancel return an empty map.
 */
package com.galdenix.cloud.syncengine.client.util;

import static org.junit.jupiter.api.Assertions.*;

import com.borland.dx.dataset.DataSet;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galdenix.bee.bl.view.ConsoleMessageView;
import com.galdenix.beepos.bl.BP;
import com.galdenix.beepos.bl.SaleTrans;
import com.galdenix.cloud.syncengine.client.TestDb;
import com.galdenix.cloud.syncengine.client.TestServer;
import com.galdenix.cloud.syncengine.client.api.converter.GopaySerializer;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** GoPay: charge, status, cancel and refund of a sale; unpaid until the server records a payment. */
class GopayCloudTest {

    private static final String DB = "test_pay_gopay";
    /**
     * Static and shared by every test in the class, which is why the message test clears it before
     * its own calls.
     */
    private static final List<String> shown = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void setUp() throws Exception {
        TestDb.fresh(DB);
        TestServer.get();
        try (Connection c = TestDb.admin(DB)) {
            c.createStatement().execute("INSERT INTO bp (id, code, name) VALUES (9201, 'PAYGP-M1', 'Budi Santoso')");
        }
        // Reloads the partner cache after the insert; the charge body's first_name (Budi Santoso)
        // comes from this partner.
        BP.getInstance().Load();
        // Messages GopayCloud shows on failure land in shown instead of the console, so a test can
        // assert on their text.
        GopayCloud.setMessageView(new ConsoleMessageView() {
            @Override
            public void showMessage(String message, Exception ex) {
                shown.add(message);
            }
        });
    }

    /** An unsaved sale as the cashier has it: two item lines and a note line without item. */
    static SaleTrans cart(String trxno) {
        SaleTrans t = new SaleTrans();
        DataSet m = t.getDataSetMaster();
        m.open();
        m.insertRow(false);
        m.setString("trxno", trxno);
        m.setLong("bp_id", 9201L);
        // Stored negative and with a fraction, yet the Gopay body carries total "45000". That also
        // matches its truncated item lines, 20000 × 2 + 5000 × 1.
        m.setBigDecimal("totchgamt", new BigDecimal("-45000.60"));
        DataSet d = t.getDataSetDetail();
        d.open();
        line(d, 1, 9301L, "Kopi Susu", "20000", "2");
        // A line with item_id 0: the Gopay body leaves it out of item_details, while the Midtrans
        // charge sends it at price 0.
        line(d, 2, 0L, "Catatan: tanpa gula", "0", "1");
        // Fractional price and quantity: Gopay sends them truncated ("5000", "1"), Midtrans
        // rounded (5001, 2).
        line(d, 3, 9302L, "Roti Bakar", "5000.90", "1.5");
        // Detail set 2 is opened empty; MidtransCloudManagerTest adds a received-amount row to it
        // for the split charge.
        t.getDataSetDetail(2).open();
        return t;
    }

    private static void line(DataSet d, int dno, long itemId, String name, String price, String qty) {
        d.insertRow(false);
        d.setShort("dno", (short) dno);
        d.setLong("item_id", itemId);
        d.setString("itemname", name);
        d.setBigDecimal("listprice", new BigDecimal(price));
        d.setBigDecimal("qty", new BigDecimal(qty));
    }

    private static SaleTrans charged(String trxno) {
        SaleTrans t = cart(trxno);
        // Makes this sale GopayCloud's current one; the charge and the later status, cancel and
        // refund calls read it.
        GopayCloud.setSaletrans(t);
        Map charge = GopayCloud.GopayCharge();
        assertTrue(((String) charge.get("url_qrcode")).endsWith((String) charge.get("transaction_id")));
        // The test writes the charge result back itself, which gives the later calls the id to
        // look up.
        t.getDataSetMaster().setString("gopay_transaction_id", (String) charge.get("transaction_id"));
        return t;
    }

    @Test
    void chargeSendsTheSaleAndStaysPendingUntilCancelled() throws Exception {
        charged("PAYGP-1");
        // The JSON text of the request GopaySerializer last built, here the charge just sent.
        JsonNode body = new ObjectMapper().readTree(GopaySerializer.getParentNode());
        assertEquals("PAYGP-1", body.get("order_id").asText());
        assertEquals("45000", body.get("total").asText());
        assertEquals("Budi Santoso", body.at("/customer_details/first_name").asText());
        assertEquals("[{\"id\":\"1\",\"price\":\"20000\",\"quantity\":\"2\",\"name\":\"Kopi Susu\"},"
                + "{\"id\":\"3\",\"price\":\"5000\",\"quantity\":\"1\",\"name\":\"Roti Bakar\"}]", body.get("item_details").toString());

        assertEquals(Map.of("transaction_status", "pending"), GopayCloud.GopayStatus());
        // Refund before payment is refused with an empty map, and the charge stays pending, so
        // cancel still works afterwards.
        assertEquals(Map.of(), GopayCloud.GopayRefund("RF-PAYGP-1", BigInteger.valueOf(45000), "Batal"));
        assertEquals(Map.of("transaction_status", "cancel"), GopayCloud.GopayCancel());
    }

    @Test
    void paidChargeCannotBeCancelledButCanBeRefunded() throws Exception {
        SaleTrans t = charged("PAYGP-2");
        assertTrue(TestServer.get().markPaid(t.getDataSetMaster().getString("gopay_transaction_id")));
        assertEquals(Map.of("transaction_status", "settlement"), GopayCloud.GopayStatus());
        // Once settled, cancel is refused with an empty map while refund succeeds.
        assertEquals(Map.of(), GopayCloud.GopayCancel());
        assertEquals(Map.of("transaction_status", "refund"), GopayCloud.GopayRefund("RF-PAYGP-2", BigInteger.valueOf(45000), "Batal"));
    }

    @Test
    void unknownTransactionIsShownOnTheMessageView() {
        SaleTrans t = cart("PAYGP-3");
        t.getDataSetMaster().setString("gopay_transaction_id", "PAYGP-UNKNOWN");
        GopayCloud.setSaletrans(t);
        // Cleared after the sale is set, so only the two messages of these calls are compared.
        shown.clear();
        // A failure shows a message and returns an empty map instead of throwing.
        assertEquals(Map.of(), GopayCloud.GopayStatus());
        assertEquals(Map.of(), GopayCloud.GopayCancel());
        assertEquals(List.of("(GC)Gagal Cek Status Gopay", "(GC)Gagal Cancel Gopay"), shown);
    }
}
