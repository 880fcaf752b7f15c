/*
 * Handles three kinds of sync failure text: a missing saleds index, a JSON report of non-active
 * master data, and a JSON report of a business partner whose transactions failed to upload. The
 * two JSON cases parse the detail as a JSON object and start from its message field. They then
 * append lines naming each reported id, with the code and name looked up from the matching
 * master-data singleton. All parsing and lookups run inside one try block with an empty catch, so
 * a malformed payload or failed lookup leaves the raw detail as the result with convert false.
 */
package com.galdenix.cloud.syncengine.client.exception.converter;

import com.galdenix.bee.bl.exception.converter.ErrorMessageConverter;
import com.galdenix.bee.bl.exception.converter.ErrorMessageConverterConstant;
import com.galdenix.beepos.bl.BP;
import com.galdenix.beepos.bl.Branch;
import com.galdenix.beepos.bl.Cash;
import com.galdenix.beepos.bl.Channel;
import com.galdenix.beepos.bl.Item;
import com.galdenix.beepos.bl.SRep;
import com.galdenix.beepos.bl.Wh;
import com.galdenix.beepos.bl.util.TableNameConstants;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OtherSyncExceptionMessageConverter extends ErrorMessageConverter {

    @Override
    public void convert(String exdetail, Class clazz) {
        super.convert(exdetail, clazz);
        String key = null;
        String resultMessage = exdetail;
        String errorCode = null;
        boolean cryptic = true;
        String link = null;
        String guide = null;
        boolean convert = false;

        // The three checks are exclusive, and the first matching text marker decides the branch.
        try {
            if (exdetail.indexOf("Undefined index: saleds") >= 0) {
                key = "ex.syncsaledempty";
                resultMessage = String.format(getResourcesBL(null, key));
                convert = true;
            } else if (exdetail.indexOf(
                "Beberapa data terdeteksi tidak aktif, harap cek data yang tidak aktif atau terhapus berikut") >= 0) {
                // The whole detail must itself be a JSON object. Any text around it makes the
                // constructor throw, and the empty catch keeps the raw detail.
                JSONObject json = new JSONObject(exdetail);
                StringBuffer message = new StringBuffer();
                if (!json.isNull("message")) {
                    message.append(json.getString("message"));
                }

                if (!json.isNull("data")) {
                    JSONObject joData = json.getJSONObject("data");
                    // The sections appear in this fixed order regardless of key order in the JSON.
                    // A field that is absent or null in data adds nothing.
                    getMessageDataNonActive(message, joData, "srep_id");
                    getMessageDataNonActive(message, joData, "wh_id");
                    getMessageDataNonActive(message, joData, "item_id");
                    getMessageDataNonActive(message, joData, "branch_id");
                    getMessageDataNonActive(message, joData, "cash_id");
                    getMessageDataNonActive(message, joData, "channel_id");
                    message.append("\n");
                }

                // When both message and data are null the buffer stays empty and convert remains
                // false.
                if (message.length() > 0) {
                    resultMessage = message.toString();
                    convert = true;
                }
            } else if (exdetail.indexOf("Terdapat transaksi dari ") >= 0 && exdetail.indexOf(" gagal upload!") >= 0) {
                JSONObject json = new JSONObject(exdetail);
                StringBuffer message = new StringBuffer();
                if (!json.isNull("message")) {
                    message.append(json.getString("message"));
                }

                if (!json.isNull("data")) {
                    JSONObject joData = json.getJSONObject("data");
                    // Here data carries a single id rather than an array, and it is always
                    // reported as a business partner. For example, id 15 gives a line "#15 code -
                    // name" under the BP table description.
                    Long id = joData.getLong("id");
                    String tableNemeDesc = TableNameConstants.tableNameDesc("BP");
                    String code = BP.getInstance().getCode(id);
                    String name = BP.getInstance().getName(id);

                    message.append("\n\n");
                    message.append(tableNemeDesc + " : ");
                    message.append("#" + id).append(" ").append(code).append(" - ").append(name);

                    message.append("\n");
                }

                if (message.length() > 0) {
                    resultMessage = message.toString();
                    convert = true;
                }
            }
        } catch (Exception ex) {
        }

        Map<String, Object> map = getMap();
        map.put(ErrorMessageConverterConstant.ERRORCODE, errorCode);
        map.put(ErrorMessageConverterConstant.RESULTMESSAGE, resultMessage);
        map.put(ErrorMessageConverterConstant.CRYPTIC, cryptic);
        map.put(ErrorMessageConverterConstant.LINK, link);
        map.put(ErrorMessageConverterConstant.GUIDE, guide);
        map.put(ErrorMessageConverterConstant.CONVERT, convert);
    }

    /**
     * Appends one section for a data field. The field name is mapped to a table name, and for each
     * id in the array the code and name come from that table's singleton. For wh_id [3, 7] the
     * output is a blank line, the WH table description with " : ", then "\n#3 code - name" and
     * "\n#7 code - name". Items use getName1 and warehouses getWhName for the name.
     */
    private void getMessageDataNonActive(StringBuffer message, JSONObject joData, String field) {
        String table = null;
        if (field.equalsIgnoreCase("srep_id")) {
            table = "SREP";
        } else if (field.equalsIgnoreCase("wh_id")) {
            table = "WH";
        } else if (field.equalsIgnoreCase("item_id")) {
            table = "ITEM";
        } else if (field.equalsIgnoreCase("branch_id")) {
            table = "BRANCH";
        } else if (field.equalsIgnoreCase("cash_id")) {
            table = "CASH";
        } else if (field.equalsIgnoreCase("channel_id")) {
            table = "CHANNEL";
        }

        // A null or absent field adds nothing, and an empty array adds nothing either, not even
        // the header.
        if (!joData.isNull(field)) {
            JSONArray jaArray = joData.getJSONArray(field);
            for (int i = 0; i < jaArray.length(); i++) {
                Long id = jaArray.getLong(i);
                String code = null;
                String name = null;
                String tableNemeDesc = TableNameConstants.tableNameDesc(table);
                if (table.equalsIgnoreCase("SREP")) {
                    code = SRep.getInstance().getCode(id);
                    name = SRep.getInstance().getName(id);
                } else if (table.equalsIgnoreCase("WH")) {
                    code = Wh.getInstance().getCode(id);
                    name = Wh.getInstance().getWhName(id);
                } else if (table.equalsIgnoreCase("ITEM")) {
                    code = Item.getInstance().getCode(id);
                    name = Item.getInstance().getName1(id);
                } else if (table.equalsIgnoreCase("BRANCH")) {
                    code = Branch.getInstance().getCode(id);
                    name = Branch.getInstance().getName(id);
                } else if (table.equalsIgnoreCase("CASH")) {
                    code = Cash.getInstance().getCode(id);
                    name = Cash.getInstance().getName(id);
                } else if (table.equalsIgnoreCase("CHANNEL")) {
                    code = Channel.getInstance().getCode(id);
                    name = Channel.getInstance().getName(id);
                }

                // The header is written only before the first id, so each section gets one title.
                if (i == 0) {
                    message.append("\n\n");
                    message.append(tableNemeDesc + " : ");
                }

                message.append("\n");
                message.append("#" + id).append(" ").append(code).append(" - ").append(name);
            }
        }
    }

}
