/*
 * Turns a bill-payment response into a PayTagihanResult and, as a side effect, writes the payment
 * details onto the matching sale row of the shared DgSale dataset and saves it. Only the top-level
 * boolean "status" goes into the result; the fields under "data" are copied into DgSale columns,
 * with FindNumberAnotherZero formatting the power value. The save runs whether or not a matching
 * sale was found, so it also commits any other pending edits in that dataset.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.bee.bl.DgSale;
import com.galdenix.cloud.syncengine.client.model.PayTagihanResult;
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
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.openide.util.Exceptions;

/**
 * Class ini di peruntukkan untuk proses deserialize data json ke instance
 * PayTagihanResult
 *
 */
public class PayTagihanDeserializer extends JsonDeserializer<PayTagihanResult> {

    /**
     * Method khusus untuk proses mapping hasil request dari cloud menjadi atau
     * instance PayTagihanResult
     *
     */
    @Override
    public PayTagihanResult deserialize(JsonParser jp, DeserializationContext dc)
            throws IOException, JsonProcessingException {
        JsonNode node = jp.getCodec().readTree(jp);
        PayTagihanResult result = new PayTagihanResult();
        result.status = ((BooleanNode) node.get("status")).booleanValue();

        JsonNode data = node.get("data");
        System.out.println(data.toString());
        ArrayList<DataSet> dsList = new ArrayList<>();
        DgSale dbDgSale = DgSale.getInstance();
        DataSet dsDgSale = dbDgSale.getDataSet();
        // The sale is matched by a trxno equal to the response's ref1; the setters below write to
        // the dataset's current row and run only when this lookup reports a match.
        if (dbDgSale.locateByStringColumn("trxno", data.get("ref1").textValue())) {
            try {
                String date = data.get("date").textValue();
                // The first run of fourteen digits is regrouped as 4-2-2-2-2-2 with dashes, a
                // space and colons to fit the pattern below; a string without such a run is left
                // unchanged and then usually makes parse throw.
                date = date.replaceFirst("(\\d{4})(\\d{2})(\\d{2})(\\d{2})(\\d{2})(\\d{2})", "$1-$2-$3 $4:$5:$6");
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date parsedDate = dateFormat.parse(date);
                Timestamp upddate = new Timestamp(parsedDate.getTime());
                dsDgSale.setTimestamp("upddate", upddate);
                dsDgSale.setString("dgcustcode2", data.get("cust_id2").textValue());
                dsDgSale.setString("dgref1", data.get("ref1").textValue());
                dsDgSale.setString("dgref2", data.get("ref2").textValue());
                dsDgSale.setString("dgstatus", data.get("status").textValue());
                dsDgSale.setString("dgsalenote", data.get("note").textValue());
                dsDgSale.setString("dgcustname", data.get("cust_name").textValue());
                // dg_cogs is read as a JSON number, while jml_kwh, ppj and amount are read as text
                // and parsed by BigDecimal.
                dsDgSale.setBigDecimal("dgcogs", new BigDecimal(data.get("dg_cogs").longValue()));
                dsDgSale.setString("dgsn", data.get("token_pln").textValue());
                dsDgSale.setString("dgtarif", data.get("subscribesegmentation").textValue());
                dsDgSale.setString("dgdaya", FindNumberAnotherZero(data.get("powerconsuming").textValue()));
                dsDgSale.setBigDecimal("dgjmlkwh", new BigDecimal(data.get("jml_kwh").textValue()));
                dsDgSale.setBigDecimal("dgppj", new BigDecimal(data.get("ppj").textValue()));
                dsDgSale.setBigDecimal("dgamount", new BigDecimal(data.get("amount").textValue()));
                dsDgSale.setString("nometer", data.get("meter_number").textValue());
                dsDgSale.setString("noref1", data.get("noref1").textValue());
                dsDgSale.setString("noref2", data.get("noref2").textValue());
            } catch (ParseException ex) {
                Exceptions.printStackTrace(ex);
            }

        }
        dsList.add(dsDgSale);
        DataSet[] arrayOfDs = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);
        BDM.getDefault().getDatabase().saveChanges(arrayOfDs, true);
        return result;
    }

    /**
     * Drops leading '0' characters and appends "VA": for "001300" the first non-zero is at index
     * 2, giving "1300VA". If every character is '0', loop stays 0 and the whole string is kept, so
     * "000" gives "000VA"; an empty string gives "VA".
     */
    private String FindNumberAnotherZero(String number) {
        int loop = 0;
        int length = number.length();
        String result = "";
        for (int i = 0; i < number.length(); i++) {
            if (!String.valueOf(number.charAt(i)).equalsIgnoreCase("0")) {
                loop = i;
                // Setting i to the length ends the loop at the first non-zero character.
                i = number.length();
            }
        }
        result = number.substring(loop, length);
        return result.concat("VA");
    }
}
