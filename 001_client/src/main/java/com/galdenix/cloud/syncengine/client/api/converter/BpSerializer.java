/*
 * Reads every business partner whose bpstatusid is RD, joined to its addresses, e-mail records,
 * accounts and types, and turns each result row into one nested JSON object for upload. The
 * constructor runs the query once through a dataset shared by all instances. It keeps the built
 * objects and the partner codes in fields, and getData and the getters only read them afterwards.
 * covertToModelApi wraps an array under the key bp as a JSON request body. Because the joins are
 * left joins, a partner with several addresses or types yields several rows and so several
 * objects.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.cloud.syncengine.client.util.BHelp;
import com.galdenix.lib.data.BDM;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class BpSerializer {

    /**
     * Shared by every instance of this class; load closes it first if it is still open, and closes
     * it again when it is done.
     */
    private static final QueryDataSet QDS = new QueryDataSet();
    /**
     * Rows come back ordered by partner id, and the columns appear in the same order as the groups
     * in listApiColumn, which the index arithmetic in load depends on.
     */
    private static final String QUERY = "SELECT b.code, b.name, b.pricelvl_id, b.taxedonsale, b.taxinconsale, "
            + "b.bpgrp1_id, b.active, b.created_at, bpa.accar, bpa.arduedays, bpa.arlimitamt, "
            + "bpa.arlimitfreq, bpa.crc_id, bpa.isdefault, bpa.saletermtype, a.note, a.name namebpaddr, "
            + "a.phone, a.address, a.regency_code, a.province_code, a.isbilladdr, a.isshipaddr, "
            + "be.email, be.reftype, bpt.bptype_code FROM bp b LEFT JOIN bpaddr a ON a.bp_id = b.id "
            + "LEFT JOIN emailmeta be ON a.id = be.refid AND be.reftype='BP' "
            + "LEFT JOIN bpaccount bpa ON bpa.bp_id = b.id "
            + "LEFT JOIN bpbptype bpt ON bpt.bp_id = b.id WHERE b.bpstatusid = 'RD' ORDER BY b.id";

    /**
     * Five groups of JSON keys, one per target object, with sizes 8, 7, 8, 2 and 1 that add up to
     * the 26 selected columns. Adding or reordering a key here must be matched in the SELECT, or
     * every later group reads the wrong column.
     */
    private String[][] listApiColumn = {{"code", "name", "pricelvl_id", "taxedonsale", "taxinconsale", "bpgrp1_id", "active", "created_at"},
    {"accar", "arduedays", "arlimitamt", "arlimitfreq", "crc_id", "isdefault", "saletermtype"},
    {"note", "name", "phone", "address", "regency_code", "province_code", "isbilladdr", "isshipaddr"},
    {"email", "reftype"}, {"bpbptype_code"}};

    /**
     * Runs parallel to listApiColumn: entry j names the object that receives the values of group
     * j.
     */
    private String[] listNameJson = {"bp", "bpaccount", "bpaddr", "emailmeta", "bpbptype_code"};
    /**
     * Holds a single list of codes at index 0 once load has read at least one row, and stays empty
     * otherwise.
     */
    private List<List<String>> listBpCodeAll;
    private List<Long> listBpID;
    /**
     * Holds one inner array of all partner objects at index 0, or nothing when the query returned
     * no rows.
     */
    private JSONArray result;

    public BpSerializer() {
        load();
    }

    /**
     * Builds, for each row, a bp object with bpaddr, bpaccount and bpbptype_code arrays of one
     * entry each. The cursor moves with next at the end of each pass, so rows 0 to getRowCount
     * minus 1 are read in order.
     */
    private void load() {
        JSONObject bp;
        JSONObject bpacc;
        JSONArray bpacca;
        JSONObject bpaddr;
        JSONObject emailmeta;
        JSONArray emailmetaja;
        JSONArray bpaddra;
        JSONArray bptypea;
        JSONArray jsonArr = new JSONArray();
        result = new JSONArray();
        if (QDS.isOpen()) {
            QDS.close();
        }
        QDS.setQuery(new QueryDescriptor(BDM.getDefault().getDatabase(), QUERY));
        QDS.open();
        List<String> listBpCode = new ArrayList<>();
        listBpCodeAll = new ArrayList<>();
        listBpID = new ArrayList<>();
        if (QDS.getRowCount() > 0) {
            for (int i = 0; i < QDS.getRowCount(); i++) {
                bp = new JSONObject();
                bpacc = new JSONObject();
                bpacca = new JSONArray();
                bpaddr = new JSONObject();
                emailmeta = new JSONObject();
                emailmetaja = new JSONArray();
                bpaddra = new JSONArray();
                bptypea = new JSONArray();
                int k;
                // Column indexes follow the SELECT order; each group is offset by the sizes of the groups before it
                for (int j = 0; j < listApiColumn.length; j++) {
                    for (k = 0; k < listApiColumn[j].length; k++) {
                        if (!QDS.getColumn(k).getColumnName().equalsIgnoreCase("id")) {
                            if (listNameJson[j] == "bp") {
                                if (listApiColumn[j][k].equalsIgnoreCase("taxedonsale") || listApiColumn[j][k].equalsIgnoreCase("taxinconsale") || listApiColumn[j][k].equalsIgnoreCase("active")) {
                                    // Boolean columns are sent as JSON booleans rather than as
                                    // strings.
                                    bp.put(listApiColumn[j][k], QDS.getBoolean(k));
                                } else if (listApiColumn[j][k].equalsIgnoreCase("pricelvl_id") || listApiColumn[j][k].equalsIgnoreCase("bpgrp1_id")) {
                                    // Null ids are left out of the object instead of being sent.
                                    if (!QDS.isNull(k)) {
                                        bp.put(listApiColumn[j][k], QDS.getLong(k));
                                    }
                                } else if (listApiColumn[j][k].equalsIgnoreCase("created_at")) {
                                    // A null created_at is omitted; otherwise BHelp formats it for
                                    // upload.
                                    if (!QDS.isNull(k)) {
                                        bp.put(listApiColumn[j][k], BHelp.formatTimestamp_Upload(QDS.getTimestamp(k)));
                                    }
                                } else {
                                    bp.put(listApiColumn[j][k], QDS.getString(k));
                                }
                            } else if (listNameJson[j] == "bpaccount") {
                                if (listApiColumn[j][k].equalsIgnoreCase("accar") || listApiColumn[j][k].equalsIgnoreCase("crc_id")) {
                                    // Offset by 8, the size of the bp group: accar at k 0 reads
                                    // column 8, and saletermtype at k 6 reads column 14.
                                    bpacc.put(listApiColumn[j][k], QDS.getLong(k + listApiColumn[0].length));
                                } else if (listApiColumn[j][k].equalsIgnoreCase("arduedays") || listApiColumn[j][k].equalsIgnoreCase("arlimitfreq")) {
                                    bpacc.put(listApiColumn[j][k], QDS.getShort(k + listApiColumn[0].length));
                                } else if (listApiColumn[j][k].equalsIgnoreCase("arlimitamt")) {
                                    bpacc.put(listApiColumn[j][k], QDS.getBigDecimal(k + listApiColumn[0].length));
                                } else if (listApiColumn[j][k].equalsIgnoreCase("isdefault")) {
                                    bpacc.put(listApiColumn[j][k], QDS.getBoolean(k + listApiColumn[0].length));
                                } else {
                                    bpacc.put(listApiColumn[j][k], QDS.getString(k + listApiColumn[0].length));
                                }
                            } else if (listNameJson[j] == "bpaddr") {
                                if (listApiColumn[j][k].equalsIgnoreCase("isbilladdr") || listApiColumn[j][k].equalsIgnoreCase("isshipaddr")) {
                                    bpaddr.put(listApiColumn[j][k], QDS.getBoolean(k + listApiColumn[0].length + listApiColumn[1].length));
                                } else {
                                    // Offset by 8 plus 7, so note reads column 15 and isshipaddr,
                                    // at k 7, reads column 22; the key name here takes the
                                    // namebpaddr alias.
                                    bpaddr.put(listApiColumn[j][k], QDS.getString(k + listApiColumn[0].length + listApiColumn[1].length));
                                }
                            } else if (listNameJson[j] == "emailmeta") {
                                // email and reftype read columns 23 and 24.
                                emailmeta.put(listApiColumn[j][k], QDS.getString(k + listApiColumn[0].length + listApiColumn[1].length + listApiColumn[2].length));
                            } else {
                                // The single type code is column 25 and goes into a plain string
                                // array, not into an object.
                                bptypea.put(QDS.getString(k + listApiColumn[0].length + listApiColumn[1].length + listApiColumn[2].length + listApiColumn[3].length));
                            }
                            // Only the code key, which belongs to the bp group, records a partner
                            // code, so one code is added per row.
                            if (listApiColumn[j][k].equalsIgnoreCase("code")) {
                                listBpCode.add(QDS.getString(k));
                            }
                        } else {
                            // listBpID grows only when the column checked above is named id.
                            listBpID.add(QDS.getLong(j));
                        }
                    }
                }
                bpacca.put(bpacc);
                // The e-mail entry is attached as a one-element email array under bpaddr only when
                // both email and reftype are non-empty.
                if (!emailmeta.getString("email").isEmpty() && !emailmeta.getString("reftype").isEmpty()) {
                    emailmetaja.put(emailmeta);
                    bpaddr.put("email", emailmetaja);
                }
                // Empty address fields are dropped from the object rather than sent as empty
                // strings.
                if (bpaddr.getString("address").isEmpty()) {
                    bpaddr.remove("address");
                }
                if (bpaddr.getString("regency_code").isEmpty()) {
                    bpaddr.remove("regency_code");
                }
                if (bpaddr.getString("province_code").isEmpty()) {
                    bpaddr.remove("province_code");
                }
                bpaddra.put(bpaddr);
                bp.put("bpaddr", bpaddra);
                bp.put("bpaccount", bpacca);
                bp.put("bpbptype_code", bptypea);
                jsonArr.put(bp);
                QDS.next();
            }
            // All partner objects go in as one inner array, so after a non-empty load result has
            // exactly one element.
            result.put(jsonArr);
            listBpCodeAll.add(listBpCode);
        }
        QDS.close();
    }

    /**
     * Returns the array built at construction; its element 0 is the array of partner objects.
     */
    public JSONArray getData() {
        return result;
    }

    /**
     * Only index 0 exists after a load that read rows. Any other index, or any index after an
     * empty load, throws IndexOutOfBoundsException.
     */
    public List<String> getBpCode(int index) {
        return listBpCodeAll.get(index);
    }

    /**
     * Reads listBpID by position, so the index must be below the number of ids load added.
     */
    public long getBpID(int index) {
        return listBpID.get(index);
    }

    /**
     * Wraps the given array under the key bp, prints the resulting JSON to standard output, and
     * returns it as an application/json request body.
     */
    public RequestBody covertToModelApi(JSONArray jArray) {
        JSONObject json = new JSONObject();
        json.put("bp", jArray);

        System.out.println("Upload BP : " + json.toString());
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),
                json.toString());
        return requestBody;
    }
}
