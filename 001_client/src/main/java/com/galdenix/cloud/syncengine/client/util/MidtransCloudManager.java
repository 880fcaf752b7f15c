package com.galdenix.cloud.syncengine.client.util;

import com.galdenix.bee.bl.exception.BeeposExceptionHandler;
import com.galdenix.bee.bl.log.LogHelper;
import com.galdenix.beepos.bl.BP;
import com.galdenix.beepos.bl.BPAddress;
import com.galdenix.beepos.bl.MidtransRecoverable;
import com.galdenix.beepos.bl.SaleTrans;
import com.galdenix.cloud.syncengine.client.api.ApiProvider;
import com.galdenix.cloud.syncengine.client.api.converter.MidtransChargeReq;
import com.galdenix.cloud.syncengine.client.api.converter.MidtransRefundReq;
import com.galdenix.cloud.syncengine.client.api.iface.MidtransService;
import com.galdenix.lib.i18n.LocaleInstance;
import com.galdenix.lib.i18n.ResourceGetter;
import com.borland.dx.dataset.DataSet;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.reactivex.Observable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MidtransCloudManager implements ResourceGetter {

    private static final Logger LOGGER = LoggerFactory.getLogger(MidtransCloudManager.class);
    private final LocaleInstance localeInstance = LocaleInstance.getInstance();

    private final MidtransService service;
    private final ObjectMapper mapper;

    public MidtransCloudManager() {
        // Created once per manager and reused for every charge, status, cancel and refund call.
        this.service = ApiProvider.getInstance().createService(MidtransService.class);
        this.mapper = new ObjectMapper();
    }

    /**
     * Build Midtrans charge request from the pending QRIS payment amount.
     *
     * Rules covered here:
     *
     * 1. If the whole cart is paid using QRIS only, send item details because
     *    the cart already contains the real order lines. 2. If the requested
     *    amount is less than the outstanding amount, do not send the cart
     *    items; send a single down-payment item instead.
     * 3. If the transaction already has payment entries, this flow is
     *    split payment (e.g. cash + QRIS). The QRIS amount is the remaining
     *    outstanding amount, so send a single aggregate payment item to avoid
     *    mismatching partial amounts against the original cart.
     */
    private MidtransChargeReq buildChargeRequest(MidtransRecoverable trans, SaleTrans cartTrans, BigDecimal requestedAmount) {
        DataSet dsMaster = trans.getDataSetMaster();

        /**
         * Ambil total piutang/sisa transaksi langsung dari cart.
         *
         * Catatan:
         * - totchgamt bisa bernilai negatif.
         * - Untuk logic bisnis, kita ubah ke angka sisa/outstanding positif.
         * - Contoh: totchgamt=-100000 berarti outstanding=100000.
         */
        BigDecimal totChgAmt = cartTrans.getDataSetMaster().getBigDecimal("totchgamt");
        BigDecimal outstanding = totChgAmt == null ? null : totChgAmt.negate();

        /**
         * Konversi requestedAmount ke amount Midtrans.
         *
         * Amount QRIS Midtrans berupa integer, jadi requestedAmount dibulatkan
         * HALF_UP. Fungsi ini akan melempar error jika angka kosong, tidak
         * positif, atau melampaui batas long.
         */
        long chargeAmount = toMidtransAmount(requestedAmount);

        /**
         * If the cashier enters less than the remaining bill, this is not a
         * full settlement. For example Rp 10,000 is a partial payment for an
         * Rp 100,000 sale. Do not send the full cart again; send one controlled
         * payment/DP item for the actual amount.
         */
        boolean isPartialCharge = outstanding != null
                && requestedAmount.compareTo(outstanding) < 0;

        String trxno = trans.getTrxNo_PaymentQris();

        MidtransChargeReq req = new MidtransChargeReq();

        req.setType("qris");
        req.setOrderId(dsMaster.getString("midtrans_order_id"));

        req.setTotal(chargeAmount);

        List<MidtransChargeReq.ItemDetail> items = new ArrayList<>();

        /**
         * Jika sudah ada pembayaran sebelumnya, flow aktif ini
         * adalah pelunasan sisa split payment. Nominal requestedAmount
         * adalah outstanding amount, bukan total item cart.
         *
         * Karena itu gunakan single aggregate item supaya itemDetails.price
         * total tetap match dengan amount Midtrans.
         */
        boolean partialAggregate = isPartialCharge || hasExistingPayment(cartTrans);

        boolean detailedItems = false;

        /**
         * Detailed item_details hanya dipakai untuk full QRIS payment.
         * Untuk partial charge atau split payment, amount Midtrans bukan total
         * item cart, sehingga detailed item_details bisa mismatched.
         */
        if (!partialAggregate) {
            detailedItems = addDetailedItems(cartTrans, chargeAmount, items);
        }

        /**
         * Fallback aggregate item.
         *
         * Digunakan jika:
         * - transaksi sudah pernah dibayar split/DP,
         * - nominal request adalah partial payment,
         * - detailed item gagal dibuat (price/qty kosong atau tidak valid).
         */
        if (!detailedItems) {
            // addDetailedItems can return false after adding some lines. Clear them so the request
            // carries only the single aggregate item and the item prices still sum to
            // chargeAmount.
            items.clear();

            // The label follows isPartialCharge alone. A split payment for the full remaining
            // amount gets the "Sisa pembayaran" label, not "Uang Muka".
            items.add(createItem(
                    "PAYMENT",
                    chargeAmount,
                    1,
                    isPartialCharge
                    ? "Uang Muka " + trxno
                    : "Sisa pembayaran " + trxno));
        }

        req.setItemDetails(items);

        // The mode labels are checked in order, so DETAILED wins whenever detailed items were
        // built. The other labels only say why the aggregate item was used.
        String logmessage = MessageFormat.format(
                getResourcesBL("log.payload.prepared"),
                dsMaster.getString("midtrans_order_id"),
                trxno,
                chargeAmount,
                detailedItems
                ? "DETAILED"
                : isPartialCharge
                ? "PARTIAL_DP"
                : partialAggregate
                ? "SPLIT_AGGREGATE"
                : "AGGREGATE_FALLBACK",
                items.size()
        );

        LogHelper.setLogInfoAuto(
                LOGGER,
                MidtransCloudManager.class,
                logmessage
        );

        MidtransChargeReq.CustomerDetail customer = new MidtransChargeReq.CustomerDetail();

        // bp_id is used as the lookup key for the customer's name, phone and email. All three come
        // from the same id.
        Long bpid = Long.valueOf(dsMaster.getLong("bp_id"));

        customer.setFirst_name(
                BP.getInstance().getName(bpid)
        );

        customer.setPhone(
                BPAddress.getInstance().getPhone(bpid)
        );

        customer.setEmail(
                BPAddress.getInstance().getEmail(bpid)
        );

        req.setCustomerDetails(customer);

        return req;
    }

    /**
     * Check whether the transaction already contains any payment row with a
     * positive received amount.
     *
     * In that case the QRIS amount is outstanding, so Midtrans should receive
     * one aggregate item instead of the original cart lines.
     */
    private boolean hasExistingPayment(SaleTrans saleTrans) {
        // Detail dataset 2 is read here as the payment rows, each holding rcvamt. A null or zero
        // rcvamt does not count as a payment.
        DataSet payments = saleTrans.getDataSetDetail(2);

        // The payment rows are walked by moving the dataset cursor, so the current row is saved
        // here and restored in finally. This covers both the early return and a normal exit.
        int bookmark = payments.getRow();

        try {
            for (int i = 0; i < payments.getRowCount(); i++) {
                payments.goToRow(i);

                BigDecimal receivedAmount = payments.getBigDecimal("rcvamt");

                if (receivedAmount != null
                        && receivedAmount.compareTo(java.math.BigDecimal.ZERO) > 0) {
                    return true;
                }
            }

            return false;
        } finally {
            if (bookmark >= 0 && bookmark < payments.getRowCount()) {
                payments.goToRow(bookmark);
            }
        }
    }

    /**
     * Menambahkan item detail per baris cart ke Midtrans.
     *
     * Midtrans item_details.price adalah integer, jadi:
     * - price dibulatkan HALF_UP ke bilangan bulat.
     * - qty dibulatkan HALF_UP ke bilangan bulat.
     * - selisih antara QRIS amount dan total item detail ditambahkan sebagai
     *   item ADJUSTMENT.
     *
     * Mengembalikan false jika price/qty kosong, qty <= 0, cart kosong, atau
     * nilai melampaui batas long/int. Maka transaksi tersebut akan fallback ke
     * single aggregate item di buildChargeRequest().
     */
    private boolean addDetailedItems(SaleTrans saleTrans, long chargeAmount, List<MidtransChargeReq.ItemDetail> items) {

        DataSet details = saleTrans.getDataSetDetail();

        int bookmark = details.getRow();

        BigDecimal itemTotal = BigDecimal.ZERO;

        try {

            for (int i = 0; i < details.getRowCount(); i++) {

                details.goToRow(i);

                BigDecimal listPrice = details.getBigDecimal("listprice");
                BigDecimal itemQuantity = details.getBigDecimal("qty");

                if (listPrice == null || itemQuantity == null) {
                    return false;
                }

                long price = listPrice
                        .setScale(0, RoundingMode.HALF_UP)
                        .longValueExact();

                // Quantities are rounded half-up, so 2.5 becomes 3 and 0.4 becomes 0. A 0 is
                // rejected just below, which makes the whole charge fall back to one aggregate
                // item.
                int quantity = itemQuantity
                        .setScale(0, RoundingMode.HALF_UP)
                        .intValueExact();

                if (quantity <= 0) {
                    return false;
                }

                items.add(createItem(
                        String.valueOf(details.getShort("dno")),
                        price,
                        quantity,
                        details.getString("itemname")
                ));

                itemTotal = itemTotal.add(
                        BigDecimal.valueOf(price).multiply(BigDecimal.valueOf(quantity))
                );

            }

            // An empty cart gives no item lines. Returning false sends the full amount as one
            // aggregate item instead of a list made of only an adjustment.
            if (items.isEmpty()) {
                return false;
            }

            // The adjustment makes the item total equal chargeAmount. It can be negative. Example:
            // charge 100000 with items 2 x 45000 = 90000 gives ADJUSTMENT 10000. Charge 85000
            // against 90000 gives -5000.
            long adjustment = BigDecimal.valueOf(chargeAmount)
                    .subtract(itemTotal)
                    .longValueExact();

            if (adjustment != 0) {
                items.add(createItem(
                        "ADJUSTMENT",
                        adjustment,
                        1,
                        "Pajak/Diskon/Penyesuaian"
                ));
            }

            return true;

        } catch (ArithmeticException ex) {
            LogHelper.setLogWarnAuto(
                    LOGGER,
                    MidtransCloudManager.class,
                    getResourcesBL("log.warn.lossless"),
                    ex
            );
            return false;
        } finally {

            // Put the cursor back on the row the caller had. The range check skips the move when
            // there was no valid current row, such as -1 or an empty dataset.
            if (bookmark >= 0 && bookmark < details.getRowCount()) {
                details.goToRow(bookmark);
            }

        }

    }

    /**
     * Id and name go through limitText, so both are always non-blank and at most 50 characters.
     * Price and quantity are passed through unchanged.
     */
    private MidtransChargeReq.ItemDetail createItem(String id, long price, int quantity, String name) {
        MidtransChargeReq.ItemDetail item = new MidtransChargeReq.ItemDetail();

        item.setId(limitText(id, 50));
        item.setPrice(price);
        item.setQuantity(quantity);
        item.setName(limitText(name, 50));

        return item;
    }

    private String limitText(String value, int maxLength) {
        // Null or blank values become "Item". Other values are trimmed and then cut to maxLength,
        // so a 60-character name keeps its first 50 characters.
        String safeValue = value == null || value.trim().isEmpty() ? "Item" : value.trim();
        return safeValue.length() <= maxLength ? safeValue : safeValue.substring(0, maxLength);
    }

    /**
     * Convert accounting amount to Midtrans QRIS amount.
     *
     * Midtrans QRIS uses an integer amount. The value is rounded half-up to
     * zero decimal places; null, non-positive amounts and amounts outside the
     * long range are rejected.
     */
    private long toMidtransAmount(BigDecimal amount) {
        if (amount == null) {
            throw new IllegalArgumentException(
                    BeeposExceptionHandler.getException(
                            getResourcesBL("msg.ex.qrisamountrequired")));
        }

        if (amount.compareTo(java.math.BigDecimal.ZERO) <= 0) {
            throw new IllegalArgumentException(
                    BeeposExceptionHandler.getException(
                            getResourcesBL("msg.ex.qrisamountnotpositive")));
        }

        try {
            // Half-up rounding to whole units: 10000.5 becomes 10001 and 10000.4 becomes 10000.
            // After rounding, the exact conversion can only fail when the value is outside the
            // long range.
            return amount.setScale(0, RoundingMode.HALF_UP).longValueExact();
        } catch (ArithmeticException ex) {
            throw new IllegalArgumentException(
                    BeeposExceptionHandler.getException(
                            getResourcesBL("msg.ex.qrisamounthasfraction"), ex));
        }
    }

    public Observable<ResponseBody> charge(MidtransRecoverable trans, SaleTrans cartTrans, BigDecimal chargeAmount) {
        MidtransChargeReq req = buildChargeRequest(trans, cartTrans, chargeAmount);

        // A failure while serializing or logging the debug payload is only logged as a warning.
        // The charge request is still sent below.
        try {
            String jsonPayload = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(req);
            LogHelper.setLogDebugAuto(LOGGER, MidtransCloudManager.class,
                    MessageFormat.format(getResourcesBL("log.debug.payload"), jsonPayload));
        } catch (Exception e) {
            LogHelper.setLogWarnAuto(LOGGER, MidtransCloudManager.class, getResourcesBL("log.warn.payload.debug"), e);
        }

        return service.midtransCharge(req);
    }

    /**
     * Each of these returns the service Observable directly, with no local logging or error
     * handling.
     */
    public Observable<ResponseBody> checkStatus(String transactionId) {
        return service.midtransStatus(transactionId);
    }

    public Observable<ResponseBody> cancelPayment(String transactionId) {
        return service.midtransCancel(transactionId);
    }

    public Observable<ResponseBody> refundPayment(SaleTrans saleTrans, String reason) {
        try {
            DataSet dsMaster = saleTrans.getDataSetMaster();

            MidtransRefundReq req = new MidtransRefundReq();
            req.setRefundKey("REFUND-" + dsMaster.getString("midtrans_order_id"));
            req.setAmount(dsMaster.getBigDecimal("totchgamt").multiply(new BigDecimal("-1")).longValue());
            req.setReason(String.format("Transaksi %s telah di-void", dsMaster.getString("trxno")));

            System.out.println("=== PAYLOAD REFUND MIDTRANS ===");
            System.out.println(mapper.writerWithDefaultPrettyPrinter().writeValueAsString(req));

            return service.midtransRefund(dsMaster.getString("midtrans_transaction_id"), req);
        } catch (Exception e) {
            LogHelper.setLogErrorAuto(LOGGER, MidtransCloudManager.class, getResourcesBL("log.ex.refund"), e);
            return Observable.error(e);
        }
    }

    /* ==== i18n helper ==== */
    @Override
    public String getResourcesUI(String key) {
        return localeInstance.getMessageUI(this.getClass(), key);
    }

    @Override
    public String getResourcesBL(String key) {
        return localeInstance.getMessageBL(this.getClass(), key);
    }

    @Override
    public String getResourcesLib(String key) {
        return localeInstance.getMessageLib(this.getClass(), key);
    }
}
