/*
 * Write-only refund body: the setters fill private fields that Jackson writes under their
 * @JsonProperty keys. amount is a primitive long, so an unset amount goes out as 0, while an unset
 * key or reason goes out as JSON null.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of the QRIS refund, with the keys of the refund body GopaySerializer builds.
 */
public class MidtransRefundReq {

    @JsonProperty("refund_key")
    private String refundKey;

    @JsonProperty("amount")
    private long amount;

    @JsonProperty("reason")
    private String reason;

    public void setRefundKey(String refundKey) {
        this.refundKey = refundKey;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
