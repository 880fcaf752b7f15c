/*
 * Builds the JSON request bodies for a GoPay charge and a GoPay refund from sale transaction data.
 * The bodies are held in static ObjectNodes that every call reuses. processJson fills the order
 * id, the total, the customer details (from the BP row found by the sale's bp_id) and the item
 * details (from the detail rows), and getParentNode then serialises that body. PostRefund fills
 * the refund node, which getPostRefund serialises. Each fill call therefore has to come before its
 * matching getter, and a second fill overwrites the same fields instead of creating a new body.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.beepos.bl.BP;
import com.galdenix.beepos.bl.SaleTrans;
import com.galdenix.lib.BHelp;
import com.borland.dx.dataset.DataSet;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.math.BigInteger;

public class GopaySerializer {

    private static ObjectMapper mapper = new ObjectMapper();
    private static JsonNode parentNode = mapper.createObjectNode();

    private static JsonNode itemdetails;
    private static JsonNode saleno = mapper.createObjectNode();
    private static JsonNode total = mapper.createObjectNode();
    private static JsonNode custdetail = mapper.createObjectNode();
    private static JsonNode postrefund = mapper.createObjectNode();
    static ArrayNode ArrayItemdetails;

    /**
     * Rebuilds the item_details array on each call, so items from an earlier sale do not remain.
     * Rows where BHelp.isNullOrZeroLong is true for item_id are skipped. Price and quantity are
     * cut to whole numbers by toBigInteger, so a quantity of 2.5 is sent as "2"; the item id is
     * the row's dno as text.
     */
    private static void processSaled(DataSet dsSaled) {

        ArrayItemdetails = mapper.createObjectNode().arrayNode();
        int rowcount = dsSaled.getRowCount();
        if (rowcount > 0) {
            for (int i = 0; i < rowcount; i++) {
                dsSaled.goToRow(i);
                if (!BHelp.isNullOrZeroLong(dsSaled, "item_id")) {
                    itemdetails = mapper.createObjectNode();
                    ((ObjectNode) itemdetails).put("id", String.valueOf(dsSaled.getShort("dno")));
                    ((ObjectNode) itemdetails).put("price", dsSaled.getBigDecimal("listprice").toBigInteger().toString());
                    ((ObjectNode) itemdetails).put("quantity", dsSaled.getBigDecimal("qty").toBigInteger().toString());
                    ((ObjectNode) itemdetails).put("name", dsSaled.getString("itemname"));
                    ArrayItemdetails.add(itemdetails);
                }
            }
        }
        ((ObjectNode) parentNode).set("item_details", ArrayItemdetails);
    }

    public static void processJson(SaleTrans saletrans) {
        // Replacing the mapper affects only serialisation; the nodes created from the earlier
        // mapper remain the ones being filled.
        mapper = new ObjectMapper();

        // The total sent is totchgamt negated and truncated, so -15000.75 becomes "15000"; trxno
        // is used as order_id.
        DataSet dsMaster = saletrans.getDataSetMaster();
        System.out.println("txno : " + dsMaster.getString("trxno"));

        Long bpid = dsMaster.getLong("bp_id");

        // The customer name is read from BP's shared dataset at whatever row this locate leaves
        // current.
        BP.getInstance().locateByLongColumn("id", bpid);
        DataSet dsBp = BP.getInstance().getDataSet();

        ((ObjectNode) custdetail).put("first_name", dsBp.getString("name"));
        ((ObjectNode) custdetail).put("last_name", "");
        ((ObjectNode) custdetail).put("email", "");
        ((ObjectNode) custdetail).put("phone", "");

        ((ObjectNode) parentNode).put("order_id", dsMaster.getString("trxno"));
        ((ObjectNode) parentNode).put("total", dsMaster.getBigDecimal("totchgamt").multiply(new BigDecimal(-1)).toBigInteger().toString());

        DataSet dsSaled = saletrans.getDataSetDetail();
        processSaled(dsSaled);
        ((ObjectNode) parentNode).set("customer_details", custdetail);

    }

    /**
     * The amount is sent as the decimal string of the BigInteger.
     */
    public static void PostRefund(String refund_key, BigInteger amount, String reason) {
        ((ObjectNode) postrefund).put("refund_key", refund_key);
        ((ObjectNode) postrefund).put("amount", amount.toString());
        ((ObjectNode) postrefund).put("reason", reason);
    }

    public static String getParentNode() throws JsonProcessingException {
        String jsonString = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(parentNode);
        System.out.println("Gopay charge : " + jsonString);

        return jsonString;
    }

    public static String getPostRefund() throws JsonProcessingException {
        String jsonString = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(postrefund);
        System.out.println("Gopay refund post : " + jsonString);

        return jsonString;
    }

}
