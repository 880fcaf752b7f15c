/*
 * Write-only request body for a charge. It has no getters, so the @JsonProperty annotations are
 * what make Jackson write the private fields under these snake_case keys. A caller fills it
 * through the setters, nesting a list of ItemDetail rows and one CustomerDetail.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Body of the QRIS charge, in the snake_case keys of the charge body GopaySerializer builds. The
 * item prices times quantities add up to total.
 */
public class MidtransChargeReq {

    @JsonProperty("type")
    private String type;

    @JsonProperty("order_id")
    private String orderId;

    /**
     * A primitive long, so an unset total is written as 0 rather than left out. For example, rows
     * priced 5000 × 2 and 3000 × 1 give a total of 13000; nothing in this class checks that sum.
     */
    @JsonProperty("total")
    private long total;

    @JsonProperty("item_details")
    private List<ItemDetail> itemDetails;

    /**
     * Only CustomerDetail drops null fields, so a null type, order id, item list or customer here
     * is still written as a JSON null.
     */
    @JsonProperty("customer_details")
    private CustomerDetail customerDetails;

    public void setType(String type) {
        this.type = type;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void setItemDetails(List<ItemDetail> itemDetails) {
        this.itemDetails = itemDetails;
    }

    public void setCustomerDetails(CustomerDetail customerDetails) {
        this.customerDetails = customerDetails;
    }

    public static class ItemDetail {

        @JsonProperty("id")
        private String id;

        @JsonProperty("price")
        private long price;

        /**
         * An unset quantity is written as 0, so that row adds nothing to the sum.
         */
        @JsonProperty("quantity")
        private int quantity;

        @JsonProperty("name")
        private String name;

        public void setId(String id) {
            this.id = id;
        }

        public void setPrice(long price) {
            this.price = price;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Phone and email come from the partner's address and may be missing; null ones are left out.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class CustomerDetail {

        @JsonProperty("first_name")
        private String first_name;

        @JsonProperty("phone")
        private String phone;

        @JsonProperty("email")
        private String email;

        public void setFirst_name(String first_name) {
            this.first_name = first_name;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setEmail(String email) {
            this.email = email;
        }
    }
}
