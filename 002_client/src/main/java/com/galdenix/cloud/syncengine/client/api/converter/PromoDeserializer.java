/*
 * Turns a JSON promotion response into inserts or updates of the Promo dataset, one row per entry,
 * matched by id. Numeric foreign ids for branch, customer group, item, item group, brand, vendor
 * and deal item are turned into code strings by the matching business-layer singletons. Null JSON
 * values are stored as null, as zero, or left alone, field by field. All rows are saved in one
 * database call. Each entry's updated_at goes to a static running maximum. Unlike the price
 * reader, that maximum is not cleared at the start of deserialize, so it carries across calls
 * until an empty updated_at sets it back to null.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.bee.bl.BPDefault;
import com.galdenix.bee.bl.BPGrp;
import com.galdenix.bee.bl.Branch;
import com.galdenix.bee.bl.Brand;
import com.galdenix.bee.bl.ItGrp;
import com.galdenix.bee.bl.Item;
import com.galdenix.bee.bl.promo.Promo;
import com.galdenix.cloud.syncengine.client.model.PromoResult;
import com.galdenix.lib.data.BDM;
import com.borland.dx.dataset.DataSet;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.openide.util.Exceptions;

public class PromoDeserializer extends JsonDeserializer<PromoResult> {

    /**
     * Pattern shared by created_at, updated_at and the running timestamp.
     */
    private final static SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static Date parsedTimeStamp;
    /**
     * Running maximum of updated_at, shared by all instances and read through getTimestamp.
     */
    private static Timestamp timestamp;
    /**
     * Separate patterns for the date fields and the time-of-day fields of a promotion.
     */
    private final static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
    private final static SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss");

    public PromoDeserializer() {
    }

    @Override
    public PromoResult deserialize(JsonParser parser, DeserializationContext dc)
            throws IOException, JsonProcessingException {

        final JsonNode node = parser.getCodec().readTree(parser);

        final PromoResult result = new PromoResult();
        // status must be a JSON boolean node for this cast.
        result.status = ((BooleanNode) node.get("status")).booleanValue();

        JsonNode data = node.get("data");

        final List<DataSet> dses = new ArrayList<DataSet>();

        // The lookup singletons are fetched once and reused for every entry.
        final BPDefault bpInstance = BPDefault.getInstance();
        final BPGrp bpGrpInstance = BPGrp.getInstance();
        final Item itemInstance = Item.getInstance();
        final ItGrp itGrpInstance = ItGrp.getInstance();
        final Brand brandInstance = Brand.getInstance();
        final Branch branchInstance = Branch.getInstance();

        final Promo dbPromo = Promo.getInstance();
        DataSet dsPromo = dbPromo.getDataSet();

        for (JsonNode promo : data) {
            // Finding the id makes that row current, so the setters below update it. Otherwise a
            // new row is inserted and its id set.
            boolean found = dbPromo.locateByLongColumn("id", promo.get("id").longValue());
            if (!found) {
                dsPromo.insertRow(false);
                dsPromo.setLong("id", promo.get("id").longValue());
            }

            dsPromo.setString("code", promo.get("code").textValue());
            dsPromo.setString("promotype", promo.get("type").textValue());
            // A null rabat_id leaves the stored value as it is, unlike branch_id below, which is
            // cleared to null.
            if (!promo.get("rabat_id").isNull()) {
                dsPromo.setLong("rabatid", promo.get("rabat_id").longValue());
            }
            dsPromo.setString("name", promo.get("name").textValue());
            dsPromo.setBoolean("isactive", promo.get("isactive").booleanValue());
            dsPromo.setBoolean("isbranch", promo.get("isbranch").booleanValue());
            if (!promo.get("branch_id").isNull()) {
                // The server sends the numeric branch key, and the dataset stores the branch code
                // from Branch.
                dsPromo.setString("branchid", branchInstance.getBranchId(promo.get("branch_id").longValue()));
            } else {
                dsPromo.setString("branchid", null);

            }
            dsPromo.setBoolean("isperiode", promo.get("isperiode").booleanValue());
            // enddate is written only when startdate is present. A null startdate clears both. If
            // parsing fails after startdate is set, enddate keeps its old value.
            if (!promo.get("startdate").isNull()) {
                try {
                    dsPromo.setDate("startdate",
                            new java.sql.Date(dateFormatter.parse(promo.get("startdate").textValue()).getTime()));
                    dsPromo.setDate("enddate", promo.get("enddate").isNull() ? null
                            : new java.sql.Date(dateFormatter.parse(promo.get("enddate").textValue()).getTime()));
                } catch (ParseException ex) {
                    Exceptions.printStackTrace(ex);
                }
            } else {
                dsPromo.setDate("startdate", null);
                dsPromo.setDate("enddate", null);
            }
            dsPromo.setBoolean("istime", promo.get("istime").booleanValue());
            // Same rule as the dates: endtime depends on starttime being present, and a null
            // starttime clears both.
            if (!promo.get("starttime").isNull()) {
                try {
                    dsPromo.setTime("starttime",
                            new Time(timeFormatter.parse(promo.get("starttime").textValue()).getTime()));
                    dsPromo.setTime("endtime", promo.get("endtime").isNull() ? null
                            : new Time(timeFormatter.parse(promo.get("endtime").textValue()).getTime()));
                } catch (ParseException ex) {
                    Exceptions.printStackTrace(ex);
                }

            } else {
                dsPromo.setTime("starttime", null);
                dsPromo.setTime("endtime", null);
            }
            dsPromo.setBoolean("isdow", promo.get("isdow").booleanValue());
            if (!promo.get("dowexp").isNull()) {
                dsPromo.setString("dowexp", promo.get("dowexp").textValue());
            } else {
                dsPromo.setString("dowexp", null);

            }
            // The JSON flag isbpgrp1 and the key bpgrp1_id feed the columns isbpgrp and bpgrpid.
            dsPromo.setBoolean("isbpgrp", promo.get("isbpgrp1").booleanValue());
            if (!promo.get("bpgrp1_id").isNull()) {
                dsPromo.setString("bpgrpid", bpGrpInstance.getBPGrpId(promo.get("bpgrp1_id").longValue()));
            } else {
                dsPromo.setString("bpgrpid", null);

            }
            dsPromo.setString("reqrtype", promo.get("reqrtype").textValue());
            dsPromo.setString("offertype", promo.get("offertype").textValue());

            dsPromo.setBoolean("isminamt", promo.get("isminamt").booleanValue());
            // A null minimum amount is stored as zero, not null.
            if (!promo.get("minamt").isNull()) {
                dsPromo.setBigDecimal("minamt", new BigDecimal(promo.get("minamt").textValue()));
            } else {
                dsPromo.setBigDecimal("minamt", BigDecimal.ZERO);
            }
            dsPromo.setBoolean("isseatlimit", promo.get("isseatlimit").booleanValue());
            dsPromo.setLong("seatlimit", promo.get("seatlimit").longValue());
            dsPromo.setString("seatlimittype", promo.get("seatlimit_type").textValue());
            dsPromo.setBoolean("istargetitem", promo.get("istargetitem").booleanValue());
            if (!promo.get("item_id").isNull()) {
                dsPromo.setString("itemid", itemInstance.getItemId(promo.get("item_id").longValue()));
            } else {
                dsPromo.setString("itemid", null);

            }
            dsPromo.setBoolean("istargetitgrp", promo.get("istargetitgrp1").booleanValue());
            if (!promo.get("itemgrp1_id").isNull()) {
                dsPromo.setString("itgrpid",
                        itGrpInstance.getItGrpId(Long.valueOf(promo.get("itemgrp1_id").longValue())));
            } else {
                dsPromo.setString("itgrpid", null);
            }
            dsPromo.setBoolean("istargetbrand", promo.get("istargetbrand").booleanValue());
            if (!promo.get("brand_id").isNull()) {
                dsPromo.setString("brandid", brandInstance.getBrandId(promo.get("brand_id").longValue()));
            } else {
                dsPromo.setString("brandid", null);
            }
            dsPromo.setBoolean("istargetvendor", promo.get("istargetvendor").booleanValue());
            if (!promo.get("vendor_id").isNull()) {
                dsPromo.setString("vendorid", bpInstance.getBPId(promo.get("vendor_id").longValue()));
            } else {
                dsPromo.setString("vendorid", null);
            }

            dsPromo.setBoolean("ispersonallimit", promo.get("ispersonallimit").booleanValue());
            // The limit is stored as a short, taken from the JSON number's short value.
            dsPromo.setShort("personallimit", promo.get("personallimit").shortValue());
            dsPromo.setString("personallimittype", promo.get("personallimit_type").textValue());
            dsPromo.setBoolean("ispayment", promo.get("ispayment").booleanValue());
            dsPromo.setString("paymenttype", promo.get("payment_type").textValue());
            dsPromo.setBoolean("isminqty", promo.get("isminqty").booleanValue());
            if (!promo.get("minqty").isNull()) {
                dsPromo.setBigDecimal("minqty", new BigDecimal(promo.get("minqty").textValue()));
            } else {
                dsPromo.setBigDecimal("minqty", BigDecimal.ZERO);
            }
            dsPromo.setBoolean("isminqtymultiply", promo.get("isminqtymultiply").booleanValue());
            dsPromo.setBoolean("ismaxqty", promo.get("ismaxqty").booleanValue());
            // Case by case. With isminqtymultiply true, maxqty comes from maxqty, or zero if it is
            // null. With it false, maxqty copies minqty, so minqty "3" gives maxqty 3. If minqty
            // is also null, maxqty keeps its previous value.
            if (promo.get("isminqtymultiply").booleanValue()) {
                if (!promo.get("maxqty").isNull()) {
                    dsPromo.setBigDecimal("maxqty", new BigDecimal(promo.get("maxqty").textValue()));
                } else {
                    dsPromo.setBigDecimal("maxqty", BigDecimal.ZERO);
                }
            } else {
                if (!promo.get("minqty").isNull()) {
                    dsPromo.setBigDecimal("maxqty", new BigDecimal(promo.get("minqty").textValue()));
                }
            }

            dsPromo.setShort("priority", promo.get("priority").shortValue());
            // The deal type is read as a short and widened to fill a long column.
            dsPromo.setLong("dealtypeid", promo.get("dealtype_id").shortValue());
            dsPromo.setBoolean("isdealsameitem", promo.get("isdealsameitem").booleanValue());
            dsPromo.setBoolean("isotheritem", promo.get("isotheritem").booleanValue());
            dsPromo.setBoolean("isallitem", promo.get("isallitem").booleanValue());
            dsPromo.setBoolean("isbonusitem", promo.get("isbonusitem").booleanValue());
            dsPromo.setBoolean("iskupon", promo.get("iskupon").booleanValue());
            dsPromo.setBoolean("ispoint", promo.get("ispoint").booleanValue());
            dsPromo.setBoolean("isluckyprize", promo.get("isluckyprize").booleanValue());
            // Unlike the other foreign keys, deal_item_id is translated with no null check.
            dsPromo.setString("deal_itemid", itemInstance.getItemId(promo.get("deal_item_id").longValue()));

            // Only the exact text "0.0000" is replaced by a quantity of 1. Any other form, such as
            // "0", is parsed as given.
            if (promo.get("deal_qty").textValue().equals("0.0000")) {
                dsPromo.setBigDecimal("deal_qty", new BigDecimal(1.0000));
            } else {
                dsPromo.setBigDecimal("deal_qty", new BigDecimal(promo.get("deal_qty").textValue()));
            }
            dsPromo.setBoolean("ispriceoveride", promo.get("ispriceoveride").booleanValue());

            if (!promo.get("item_price").isNull()) {
                dsPromo.setBigDecimal("itemprice", new BigDecimal(promo.get("item_price").textValue()));
            } else {
                dsPromo.setBigDecimal("itemprice", BigDecimal.ZERO);
            }
            dsPromo.setBoolean("isdiskon", promo.get("isdiskon").booleanValue());
            dsPromo.setString("itemdiscexp", promo.get("item_discexp").textValue());
            // A null custpoint_id leaves the stored value as it is.
            if (!promo.get("custpoint_id").isNull()) {
                dsPromo.setLong("custpointid", promo.get("custpoint_id").longValue());
            }
            dsPromo.setString("prizeevery", promo.get("prize_every").textValue());
            dsPromo.setString("crtby", promo.get("created_by").textValue());
            dsPromo.setString("updby", promo.get("updated_by").textValue());
            // The display text is the note when it is non-empty, otherwise the promotion name.
            if (!promo.get("note").isNull() && promo.get("note").textValue().length() > 0) {
                dsPromo.setString("promodisp", promo.get("note").textValue());
            } else {
                dsPromo.setString("promodisp", promo.get("name").textValue());
            }

            // An empty note is stored as null, not as an empty string.
            if (!promo.get("note").isNull() && promo.get("note").textValue().length() > 0) {
                dsPromo.setString("note", promo.get("note").textValue());
            } else {
                dsPromo.setString("note", null);
            }
            // Both timestamps share one try. If created_at fails to parse, upddate is not written
            // for that row.
            try {
                dsPromo.setTimestamp("crtdate",
                        new java.sql.Timestamp(FORMATTER.parse(promo.get("created_at").textValue()).getTime()));
                dsPromo.setTimestamp("upddate",
                        new java.sql.Timestamp(FORMATTER.parse(promo.get("updated_at").textValue()).getTime()));
            } catch (ParseException ex) {
                Exceptions.printStackTrace(ex);
            }

            dsPromo.setBoolean("ismulti", promo.get("ismulti").booleanValue());
            dsPromo.setBoolean("isvoid", promo.get("isvoid").booleanValue());

            // Feeds the running maximum with this entry's update time.
            setTimestamp(promo.get("updated_at").textValue());

        }
        // All edits to the one dataset go to the database in a single saveChanges call.
        dses.add(dsPromo);
        DataSet[] arrayOfDs = new DataSet[dses.size()];
        dses.toArray(arrayOfDs);
        BDM.getDefault().getDatabase().saveChanges(arrayOfDs, true);
        dses.clear();
        return result;
    }

    /**
     * Public and static, so other code can also feed or clear the shared maximum. A newer time
     * replaces the stored one in place, an older one is ignored, and a null or empty string sets
     * it to null.
     */
    public static void setTimestamp(String tmpstmp) {
        if (tmpstmp != null && tmpstmp.length() > 0) {

            try {
                parsedTimeStamp = FORMATTER.parse(tmpstmp);

                if (timestamp == null) {
                    timestamp = new Timestamp(parsedTimeStamp.getTime());
                } else if (timestamp.before(parsedTimeStamp)) {
                    timestamp.setTime(parsedTimeStamp.getTime());
                }
            } catch (ParseException ex) {
                Exceptions.printStackTrace(ex);
            }
        } else {
            timestamp = null;
        }
    }

    /**
     * Returns the shared mutable Timestamp, or null if none has been set.
     */
    public static Timestamp getTimestamp() {
        return timestamp;
    }
}
