/*
 * Recognizes foreign-key violation text from an insert or update and picks a localized message key
 * from the relation name in the text. It then fills that message with the offending key value
 * taken from the DETAIL line. The outcome goes into the base converter's map under the same six
 * keys as the other converters. Text that is not an FK violation, or that names none of the listed
 * relations, keeps the raw detail and convert false.
 */
package com.galdenix.cloud.syncengine.client.exception.converter;

import com.galdenix.bee.bl.exception.converter.ErrorMessageConverter;
import com.galdenix.bee.bl.exception.converter.ErrorMessageConverterConstant;

import java.util.Map;

public class FKSyncExceptionMessageConverter extends ErrorMessageConverter {

    @Override
    public void convert(String exdetail, Class clazz) {
        super.convert(exdetail, clazz);
        String key = null;
        String resultMessage = exdetail;
        String errorCode = null;
        boolean cryptic = true;
        String link = null;
        String guide = null;
        boolean covert = false;
        if (exdetail.indexOf("insert or update on table") >= 0
            && exdetail.indexOf("violates foreign key constraint") >= 0) {
            // The relation checks run top to bottom and the first match wins, so a detail naming
            // two relations gets the earlier key.
            if (exdetail.indexOf("item_rel_") >= 0) {
                key = "ex.sync.fk.item";
            } else if (exdetail.indexOf("bp_rel_") >= 0) {
                key = "ex.sync.fk.bp";
            } else if (exdetail.indexOf("acc_rel_") >= 0
                || exdetail.indexOf("_relations_mdracc_id") >= 0
                || exdetail.indexOf("_relations_surcacc_id") >= 0) {
                key = "ex.sync.fk.acc";
            } else if (exdetail.indexOf("cash_rel_") >= 0
                || exdetail.indexOf("_relations_cash") >= 0) {
                key = "ex.sync.fk.cash";
            } else if (exdetail.indexOf("crc_rel_") >= 0) {
                key = "ex.sync.fk.crc";
            } else if (exdetail.indexOf("branch_rel_") >= 0) {
                key = "ex.sync.fk.branch";
            } else if (exdetail.indexOf("cashier_rel_") >= 0) {
                key = "ex.sync.fk.cashier";
            } else if (exdetail.indexOf("emp_rel_") >= 0) {
                key = "ex.sync.fk.emp";
            } else if (exdetail.indexOf("srep_rel_") >= 0) {
                key = "ex.sync.fk.srep";
            } else if (exdetail.indexOf("unit_rel_") >= 0) {
                key = "ex.sync.fk.unit";
            } else if (exdetail.indexOf("wh_rel_") >= 0) {
                key = "ex.sync.fk.wh";
            } else if (exdetail.indexOf("tax_rel_") >= 0) {
                key = "ex.sync.fk.tax";
            } else if (exdetail.indexOf("_relations_edc") >= 0) {
                key = "ex.sync.fk.edc";
            }

            // Without a matched relation, key stays null and nothing is converted, even for a
            // genuine FK violation.
            if (key != null) {
                String prefix = "DETAIL:  Key ";
                String sufix = "is not present in table";
                String code = "";
                if (exdetail.contains(prefix) && exdetail.contains(sufix)) {
                    // For "DETAIL:  Key (item_id)=(42) is not present in table" the substring runs
                    // from just after the prefix up to the suffix. That gives "(item_id)=(42) "
                    // with a trailing space, because the suffix has no leading space. If either
                    // marker is missing, code stays empty and the message is formatted with "".
                    code = exdetail.substring(exdetail.indexOf(prefix) + prefix.length(), exdetail.indexOf(sufix));
                }
                // This passes clazz to getResourcesBL, where the connection and migrate converters
                // pass null.
                resultMessage = String.format(getResourcesBL(clazz, key), code);
                covert = true;
            }
        }

        Map<String, Object> map = getMap();
        map.put(ErrorMessageConverterConstant.ERRORCODE, errorCode);
        map.put(ErrorMessageConverterConstant.RESULTMESSAGE, resultMessage);
        map.put(ErrorMessageConverterConstant.CRYPTIC, cryptic);
        map.put(ErrorMessageConverterConstant.LINK, link);
        map.put(ErrorMessageConverterConstant.GUIDE, guide);
        map.put(ErrorMessageConverterConstant.CONVERT, covert);
    }

}
