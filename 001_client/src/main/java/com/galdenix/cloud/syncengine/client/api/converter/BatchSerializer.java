/*
 * Serializes a Batch with Jackson into one JSON object. The object holds a syncpool header and
 * then one array per transaction kind, in this order: sale, cadj, cstr, posses, so, rcv, sreq,
 * chgitem, pointcard and sadj. Each array element is built from one row of a header DataSet. Its
 * child rows are nested under it: they are found by setting the parent id on a reusable DataRow
 * and walking the child DataSet with locate FIRST and then NEXT. Nullable columns are mostly left
 * out when null, and several local numeric foreign keys are swapped for the referenced row's trxno
 * through QueryUtil. Writing a sale first deletes the sale's bonus detail rows and their promo
 * rows from the in-memory tables and renumbers the details. Serialization stops with an
 * IOException when a referenced member or salesman has not been uploaded, or when a DP receipt has
 * a negative overrcvamt.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.bee.bl.poin.ChgItem;
import com.galdenix.bee.bl.poin.ChgItemD;
import com.galdenix.bee.bl.poin.PoinCard;
import com.galdenix.bee.bl.poin.PoinCardItem;
import com.galdenix.beepos.bl.BLUtil;
import com.galdenix.beepos.bl.BP;
import com.galdenix.beepos.bl.CAdj;
import com.galdenix.beepos.bl.CsTr;
import com.galdenix.beepos.bl.DgSale;
import com.galdenix.beepos.bl.Pos;
import com.galdenix.beepos.bl.Posses;
import com.galdenix.beepos.bl.Rcv;
import com.galdenix.beepos.bl.RcvD;
import com.galdenix.beepos.bl.SAdj;
import com.galdenix.beepos.bl.SAdjD;
import com.galdenix.beepos.bl.SO;
import com.galdenix.beepos.bl.SOD;
import com.galdenix.beepos.bl.SPaid;
import com.galdenix.beepos.bl.SRep;
import com.galdenix.beepos.bl.Sale;
import com.galdenix.beepos.bl.SaleBns;
import com.galdenix.beepos.bl.SaleCRcv;
import com.galdenix.beepos.bl.SaleD;
import com.galdenix.beepos.bl.SalePkgAssort;
import com.galdenix.beepos.bl.SalePoin;
import com.galdenix.beepos.bl.SalePromo;
import com.galdenix.beepos.bl.Sreq;
import com.galdenix.beepos.bl.SreqD;
import com.galdenix.beepos.bl.util.QueryUtil;
import com.galdenix.cloud.syncengine.client.model.Batch;
import com.galdenix.cloud.syncengine.client.util.BHelp;
import com.galdenix.lib.data.BTable;
import com.borland.dx.dataset.DataRow;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.Locate;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The instance is stateful: writeSale stores the batch's sale child tables in the fields below,
 * and the bonus helpers read them from there. One serializer object therefore keeps the most
 * recent batch's tables between calls, and overlapping calls on the same instance would share
 * them.
 */
public class BatchSerializer extends StdSerializer<Batch> {
    /**
     * Detail table of the current batch's sales. It is set in writeSale, and moveBonusToSaleBns
     * deletes rows from it before updateBonus renumbers its dno values.
     */
    private SaleD saleD;
    private SalePkgAssort salePkgAssort;
    /**
     * Bonus table of the current batch. It is assigned in writeSale and read there to emit each
     * sale's salebns array.
     */
    private SaleBns saleBns;
    /**
     * Promo table of the current batch. moveBonusToSaleBns deletes the promo rows that belong to a
     * removed bonus detail, and updateBonus passes this table as the related table keyed by its
     * saledno column.
     */
    private SalePromo salepromo;
    /**
     * Point table of the current batch. It is assigned in writeSale and walked there to emit each
     * sale's salepoint array.
     */
    private SalePoin salepoin;
    private DgSale dgsale;

    /**
     * No-argument constructor. It hands a null handled type to StdSerializer through the
     * constructor below.
     */
    public BatchSerializer() {
        this(null);
    }

    /**
     * Passes the handled type straight to Jackson's StdSerializer. Nothing else is initialised
     * here; the table fields stay null until writeSale runs.
     */
    public BatchSerializer(Class<Batch> type) {
        super(type);
    }

    /**
     * Builds the whole payload in a fixed key order. Each section writer opens its own array and
     * closes it even when it has no rows. The exception is a validation failure, which throws out
     * of the middle of a section and leaves the generator with the current array and the root
     * object still open.
     */
    @Override
    public void serialize(Batch batch, JsonGenerator json, SerializerProvider provider) throws IOException {
        json.writeStartObject();

        // The syncpool header is written before batch.loadData is called, and every section writer
        // runs only after that call.
        writeSyncpool(json, batch);
        batch.loadData();

        // Sales are written first. This is the only section whose helpers change the batch data:
        // it deletes bonus detail rows and their promo rows and renumbers the details.
        writeSales(json, batch);

        writeCAdjs(json, batch);
        writeCsTrs(json, batch);
        writePosSeses(json, batch);

        writeSOs(json, batch);
        writeRcvs(json, batch);

        writeSreqs(json, batch);

        writeChgItems(json, batch);
        writePoinCards(json, batch);
        writeSAdjs(json, batch);

        json.writeEndObject();
    }

    /**
     * Both ids are unboxed with longValue, so the batch must have a non-null branch id and cashier
     * id, or a NullPointerException escapes before any section is written. The sync time comes
     * preformatted as a string from the batch.
     */
    private void writeSyncpool(JsonGenerator json, Batch batch) throws IOException {
        json.writeObjectFieldStart("syncpool");
        json.writeNumberField("branch_id", batch.getBranchId().longValue());
        json.writeNumberField("cashier_id", batch.getCashierId().longValue());
        json.writeStringField("sync_at", batch.getSyncAtAsString());
        json.writeEndObject();
    }

    /**
     * The "sale" array is always emitted. When the batch has no sale rows it is simply empty.
     */
    private void writeSales(JsonGenerator json, Batch batch) throws IOException {
        json.writeArrayFieldStart("sale");
        writeSale(json, batch);
        json.writeEndArray();
    }

    /**
     * Walks the sale header table by row index and writes one JSON object per sale. For each sale
     * it runs the upload checks, writes the header columns, removes bonus lines through
     * updateBonus, and then nests saled, salebns, salecrcv, salepoint and salepromo arrays found
     * by sale_id.
     */
    private void writeSale(JsonGenerator json, Batch batch) throws IOException {
        // The child tables are saved into fields rather than locals because updateBonus and
        // moveBonusToSaleBns, called once per sale below, work on saleD and salepromo through
        // those fields.
        Sale sale = batch.getSale();
        saleD = batch.getSaleD();
        SaleCRcv saleCRcv = batch.getSaleCRcv();
        saleBns = batch.getSaleBns();
        salepoin = batch.getSalePoin();
        salepromo = batch.getSalePromo();

        // The loop bound is taken once, from the header table object, before the loop starts.
        // Deletions made later in this method touch only the detail and promo tables, so this
        // count stays valid.
        int rowCount = sale.getRowCount();
        DataSet ds = sale.getDataSet();
        DataSet dsDetail = saleD.getDataSet();
        DataSet dsBns = saleBns.getDataSet();
        DataSet dsRcv = saleCRcv.getDataSet();
        DataSet dsPoin = salepoin.getDataSet();
        DataSet dsPromo = salepromo.getDataSet();
        // One search row per child table, each keyed only on sale_id. Each is refilled with the
        // current sale's id before every locate, so the same DataRow objects serve every sale in
        // the loop.
        DataRow locateDetail = new DataRow(dsDetail, "sale_id");
        DataRow locateBns = new DataRow(dsBns, "sale_id");
        DataRow locateRcv = new DataRow(dsRcv, "sale_id");
        DataRow locatePoin = new DataRow(dsPoin, "sale_id");
        DataRow locatePromo = new DataRow(dsPromo, "sale_id");

        for (int i = 0; i < rowCount; i++) {
            ds.goToRow(i);
            dsDetail.goToRow(i);

            // A sale that refers to a member must reference one that BP reports as uploaded.
            // Otherwise an IOException carrying the sale's trxno and the member code aborts the
            // whole serialization before this sale's object is opened; sales already written stay
            // in the generator.
            if (!ds.isNull("bp_id")) {
                if (!BP.getInstance().isUpload(ds.getLong("bp_id"))) {
                    String bpcode = BP.getInstance().getCode(ds.getLong("bp_id"));
                    throw new IOException("Gagal sinkronisasi transaksi #" + ds.getString("trxno") + ", Kode member " + bpcode + " belum tersinkronisasi !");
                }
            }

            // The same guard for the salesman: a non-null srep_id whose SRep record is not
            // uploaded fails the batch. The message carries the salesman code in place of the
            // member code.
            if (!ds.isNull("srep_id")) {
                if (!SRep.getInstance().isUpload(ds.getLong("srep_id"))) {
                    String srepcode = SRep.getInstance().getCode(ds.getLong("srep_id"));
                    throw new IOException("Gagal sinkronisasi transaksi #" + ds.getString("trxno") + ", Kode salesman " + srepcode + " belum tersinkronisasi !");
                }
            }

            // The local id is read without a null check. It is used only to find child rows and is
            // never written to the JSON; the sale is identified downstream by its trxno.
            long id = ds.getLong("id");
            String trxno = ds.getString("trxno");

            json.writeStartObject();
            // Each guarded column is left out of the JSON entirely when null rather than written
            // as a JSON null. The receiver therefore sees a missing key, not a null value.
            if (!ds.isNull("trxno"))
                json.writeStringField("trxno", trxno);
            if (!ds.isNull("trxdate"))
                json.writeStringField("trxdate", BHelp.formatTimestamp_Upload(ds.getTimestamp("trxdate")));
            if (!ds.isNull("branch_id"))
                json.writeNumberField("branch_id", ds.getLong("branch_id"));
            if (!ds.isNull("emp_id"))
                json.writeNumberField("emp_id", ds.getLong("emp_id"));
            if (!ds.isNull("bp_id"))
                json.writeNumberField("bp_id", ds.getLong("bp_id"));
            if (!ds.isNull("trxtype"))
                json.writeStringField("trxtype", ds.getString("trxtype"));
            if (!ds.isNull("isdraft"))
                json.writeBooleanField("isdraft", ds.getBoolean("isdraft"));
            if (!ds.isNull("isvoid"))
                json.writeBooleanField("isvoid", ds.getBoolean("isvoid"));
            if (!ds.isNull("status"))
                json.writeStringField("status", ds.getString("status"));
            // Unlike its neighbours, note is always present: a null column becomes an explicit
            // JSON null instead of a missing key.
            if (!ds.isNull("note"))
                json.writeStringField("note", ds.getString("note"));
            else
                json.writeStringField("note", null);
            if (!ds.isNull("isautogen"))
                json.writeBooleanField("isautogen", ds.getBoolean("isautogen"));
            if (!ds.isNull("created_at"))
                json.writeStringField("created_at", BHelp.formatTimestamp_Upload(ds.getTimestamp("created_at")));
            if (!ds.isNull("created_by"))
                json.writeNumberField("created_by", ds.getLong("created_by"));
            if (!ds.isNull("updated_at"))
                json.writeStringField("updated_at", BHelp.formatTimestamp_Upload(ds.getTimestamp("updated_at")));
            if (!ds.isNull("updated_by"))
                json.writeNumberField("updated_by", ds.getLong("updated_by"));
            if (!ds.isNull("taxed"))
                json.writeBooleanField("taxed", ds.getBoolean("taxed"));
            if (!ds.isNull("taxinc"))
                json.writeBooleanField("taxinc", ds.getBoolean("taxinc"));
            if (!ds.isNull("crc_id"))
                json.writeNumberField("crc_id", ds.getLong("crc_id"));
            if (!ds.isNull("excrate"))
                json.writeNumberField("excrate", ds.getBigDecimal("excrate"));
            if (!ds.isNull("fisrate"))
                json.writeNumberField("fisrate", ds.getBigDecimal("fisrate"));
            if (!ds.isNull("billaddr"))
                json.writeStringField("billaddr", ds.getString("billaddr"));
            if (!ds.isNull("shipaddr"))
                json.writeStringField("shipaddr", ds.getString("shipaddr"));
            if (!ds.isNull("subtotal"))
                json.writeNumberField("subtotal", ds.getBigDecimal("subtotal"));
            if (!ds.isNull("basesubtotal"))
                json.writeNumberField("basesubtotal", ds.getBigDecimal("basesubtotal"));
            // The three discount fields travel as a group keyed on discexp. When discexp is set,
            // discamt and basediscamt are read without their own null checks. When it is null, an
            // empty expression and two zero amounts are written, so all three keys are always
            // present.
            if (!ds.isNull("discexp")) {
                json.writeStringField("discexp", ds.getString("discexp"));
                json.writeNumberField("discamt", ds.getBigDecimal("discamt"));
                json.writeNumberField("basediscamt", ds.getBigDecimal("basediscamt"));
            } else {
                json.writeStringField("discexp", "");
                json.writeNumberField("discamt", new BigDecimal(0));
                json.writeNumberField("basediscamt", new BigDecimal(0));
            }
            if (!ds.isNull("taxamt"))
                json.writeNumberField("taxamt", ds.getBigDecimal("taxamt"));
            if (!ds.isNull("basetaxamt"))
                json.writeNumberField("basetaxamt", ds.getBigDecimal("basetaxamt"));
            if (!ds.isNull("basefistaxamt"))
                json.writeNumberField("basefistaxamt", ds.getBigDecimal("basefistaxamt"));
            if (!ds.isNull("total"))
                json.writeNumberField("total", ds.getBigDecimal("total"));
            if (!ds.isNull("basetotal"))
                json.writeNumberField("basetotal", ds.getBigDecimal("basetotal"));
            // The POS session is sent by its transaction number instead of its local id: the trxno
            // of the posses row with that id is fetched through QueryUtil and written under
            // reserved_var1.
            if (!ds.isNull("posses_id")) {
                long posses_id = ds.getLong("posses_id");
                String reserved_var1 = QueryUtil.getString("trxno", "posses", "id", posses_id);
                json.writeStringField("reserved_var1", reserved_var1);
            }
            if (!ds.isNull("cashier_id"))
                json.writeNumberField("cashier_id", ds.getLong("cashier_id"));
            if (!ds.isNull("isimport"))
                json.writeBooleanField("isimport", ds.getBoolean("isimport"));
            if (!ds.isNull("settledate"))
                json.writeStringField("settledate", BHelp.formatDate_Upload(ds.getDate("settledate")));
            if (!ds.isNull("ismemorized"))
                json.writeBooleanField("ismemorized", ds.getBoolean("ismemorized"));
            if (!ds.isNull("memorizednote"))
                json.writeStringField("memorizednote", ds.getString("memorizednote"));
            if (!ds.isNull("taxsaleno"))
                json.writeStringField("taxsaleno", ds.getString("taxsaleno"));
            if (!ds.isNull("taxsaledate"))
                json.writeStringField("taxsaledate", BHelp.formatDate_Upload(ds.getDate("taxsaledate")));
            if (!ds.isNull("acc_loss"))
                json.writeNumberField("acc_loss", ds.getLong("acc_loss"));
            if (!ds.isNull("coordinate"))
                json.writeStringField("coordinate", ds.getString("coordinate"));
            if (!ds.isNull("active"))
                json.writeBooleanField("active", ds.getBoolean("active"));
            if (!ds.isNull("taxnikno"))
                json.writeStringField("taxnikno", ds.getString("taxnikno"));
            if (!ds.isNull("taxnikname"))
                json.writeStringField("taxnikname", ds.getString("taxnikname"));
            if (!ds.isNull("xrefno"))
                json.writeStringField("xrefno", ds.getString("xrefno"));
            if (!ds.isNull("rounding"))
                json.writeNumberField("rounding", ds.getBigDecimal("rounding"));
            if (!ds.isNull("channel_id"))
                json.writeNumberField("channel_id", ds.getLong("channel_id"));
            if (!ds.isNull("dept_id"))
                json.writeNumberField("dept_id", ds.getLong("dept_id"));
            if (!ds.isNull("prj_id"))
                json.writeNumberField("prj_id", ds.getLong("prj_id"));
            // wh_id comes from this sale's first detail row, not the sale header.
            locateDetail.setLong("sale_id", id);
            // This lookup runs before updateBonus, so wh_id comes from the first detail row as it
            // stood before any bonus rows were deleted for this sale. When the sale has no detail
            // rows, or that row's wh_id is null, the key is left out.
            if (dsDetail.locate(locateDetail, Locate.FIRST) && !dsDetail.isNull("wh_id"))
                json.writeNumberField("wh_id", dsDetail.getLong("wh_id"));
            if (!ds.isNull("note_emp"))
                json.writeNumberField("note_emp", ds.getLong("note_emp"));
            if (!ds.isNull("acc_ar"))
                json.writeNumberField("acc_ar", ds.getLong("acc_ar"));
            if (!ds.isNull("acc_cash"))
                json.writeNumberField("acc_cash", ds.getLong("acc_cash"));
            // termtype is written without a null guard and decides which of cash_id and duedays
            // are sent.
            String termType = ds.getString("termtype");
            json.writeStringField("termtype", termType);
            // Term type "C" takes cash_id from the sale row itself and sends no duedays.
            if ("C".equals(termType)) {
                json.writeNumberField("cash_id", ds.getLong("cash_id"));
            } else if ("R".equals(termType)) {
                json.writeNumberField("cash_id", Pos.getInstance().getCashID(ds.getLong("cashier_id")));
                json.writeNumberField("duedays", ds.getShort("duedays"));
            } else {
                json.writeNumberField("duedays", ds.getShort("duedays"));
                json.writeNumberField("cash_id", Pos.getInstance().getCashID(ds.getLong("cashier_id")));
            }
            if (!ds.isNull("srep_id"))
                json.writeNumberField("srep_id", ds.getLong("srep_id"));
            if (!ds.isNull("revid"))
                json.writeNumberField("revid", ds.getLong("revid"));
            // default
            json.writeNumberField("dpamt", BigDecimal.ZERO);
            // The payment state is not read from the row. Every sale goes out with zero down
            // payment, zero paid amount and paystatus "N".
            json.writeNumberField("paidamt", BigDecimal.ZERO);
            json.writeStringField("paystatus", "N");

            // renumber bonus
            updateBonus(id);

            // The search value is set again before this locate. Because updateBonus may have
            // deleted rows and renumbered the details, this FIRST search runs over the reduced
            // detail set, and the saled array only lists the lines that remain.
            locateDetail.setLong("sale_id", id);
            if (dsDetail.locate(locateDetail, Locate.FIRST)) {
                json.writeArrayFieldStart("saled");
                writeSaleD(json, locateDetail, dsDetail);
                json.writeEndArray();
            }

            // The salebns array is written only when the bonus table has at least one row for this
            // sale; otherwise the key is absent.
            locateBns.setLong("sale_id", id);
            if (dsBns.locate(locateBns, Locate.FIRST)) {
                json.writeArrayFieldStart("salebns");
                writeSaleBns(json, locateBns, dsBns);
                json.writeEndArray();
            }

            locateRcv.setLong("sale_id", id);
            // The salecrcv key is always present. It is filled only for term type "C" sales that
            // have receipt rows. Every other term type, or a "C" sale without receipt rows, gets
            // an empty array, and any receipt rows of non-"C" sales are not sent.
            if ("C".equals(termType) && dsRcv.locate(locateRcv, Locate.FIRST)) {
                json.writeArrayFieldStart("salecrcv");
                writeSaleCRcv(json, locateRcv, dsRcv);
                json.writeEndArray();
            } else {
                json.writeArrayFieldStart("salecrcv");
                json.writeEndArray();
            }

            locatePoin.setLong("sale_id", id);
            if (dsPoin.locate(locatePoin, Locate.FIRST)) {
                // Rows of the point table are emitted under the key "salepoint" and only when at
                // least one exists for the sale.
                json.writeArrayFieldStart("salepoint");
                writeSalePoin(json, locatePoin, dsPoin);
                json.writeEndArray();
            }

            locatePromo.setLong("sale_id", id);
            // The promo rows are read after updateBonus has removed those tied to deleted bonus
            // details, so only promos for the surviving lines are sent.
            if (dsPromo.locate(locatePromo, Locate.FIRST)) {
                json.writeArrayFieldStart("salepromo");
                writePromo(json, locatePromo, dsPromo);
                json.writeEndArray();
            }

            json.writeEndObject();
        }
    }

    /**
     * Renumbering happens only when moveBonusToSaleBns deleted at least one detail row. A sale
     * with no bonus lines keeps its dno values untouched.
     */
    private void updateBonus(long id) {
        if (moveBonusToSaleBns(id)) {
            List<Map<String, BTable>> listBTable = new ArrayList<>();
            Map<String, BTable> mapBTable = new HashMap<>();
            mapBTable.put("saledno", salepromo);
            listBTable.add(mapBTable);
            // BLUtil renumbers the dno column of saleD rows that have this sale_id. It is given
            // salepromo, keyed by its saledno column, as the related table in the single-entry
            // list built above.
            BLUtil.renumberDnoRelation(id, "sale_id", "dno", saleD, listBTable);
        }
    }

    /**
     * Removes every detail row of the sale whose isbonus flag is true, together with every promo
     * row whose (sale_id, saledno) matches that detail's dno. It returns true when at least one
     * detail row was deleted. Both tables are put into bypass mode for the duration and switched
     * back before returning.
     */
    private boolean moveBonusToSaleBns(long id) {
        DataSet dsDetail = saleD.getDataSet();
        DataSet dsPromo = salepromo.getDataSet();
        DataRow locateDetail = new DataRow(dsDetail, "sale_id");
        // The promo search row matches on two columns: the sale id, set once below, and a saledno
        // that is refilled for each deleted detail.
        DataRow locatePromo = new DataRow(dsPromo, new String[]{"sale_id", "saledno"});
        // Remembers every dno already inspected. A search restarted from the first row after a
        // deletion meets earlier rows again, and this list lets the loop skip them instead of
        // treating them a second time.
        List<Short> listSaledNo = new ArrayList<>();

        boolean isDelete = false;
        // setBypass(true) is turned on for both tables before any row is deleted and turned off
        // again just before the method returns.
        saleD.setBypass(true);
        salepromo.setBypass(true);

        locateDetail.setLong("sale_id", id);
        locatePromo.setLong("sale_id", id);
        // The search option: NEXT to move on to the next matching row, or FIRST (the option of
        // the opening search) right after a delete.
        int locateOption = Locate.NEXT;
        // The first matching detail row is handled outside the loop. When the sale has no detail
        // rows, nothing is deleted and false is returned.
        if (dsDetail.locate(locateDetail, Locate.FIRST)) {
            Short saledno = dsDetail.getShort("dno");
            listSaledNo.add(saledno);
            // A bonus row is deleted at once. Because the deletion moves the cursor, the next
            // search must start again from the first matching row, so the option is switched to
            // FIRST.
            if (dsDetail.getBoolean("isbonus")) {
                dsDetail.deleteRow();
                isDelete = true;
                locateOption = Locate.FIRST;

                locatePromo.setShort("saledno", saledno);
                // Every promo row for this sale and dno is removed. After each deletion the search
                // restarts from the first row until no match remains, so several promos on one
                // line are all cleared.
                if (dsPromo.locate(locatePromo, Locate.FIRST)) {
                    dsPromo.deleteRow();
                    while (dsPromo.locate(locatePromo, Locate.FIRST)) {
                        dsPromo.deleteRow();
                    }
                }
            }

            // Example with dno 1 normal, 2 bonus and 3 normal. FIRST finds 1 and records it. NEXT
            // finds 2, which is deleted, and the option becomes FIRST. FIRST finds 1 again, which
            // is already recorded and so skipped, and the option is back to NEXT. NEXT then finds
            // 3 and records it, and the following NEXT fails, ending the loop.
            while (dsDetail.locate(locateDetail, locateOption)) {
                // Each pass assumes a plain forward step; only a deletion in this pass puts the
                // option back to FIRST.
                locateOption = Locate.NEXT;
                saledno = dsDetail.getShort("dno");
                // A dno seen before is skipped. This covers rows revisited after a restart, and it
                // also means a second row sharing an earlier row's dno is never checked for
                // isbonus.
                if (!listSaledNo.contains(saledno)) {
                    listSaledNo.add(saledno);

                    if (dsDetail.getBoolean("isbonus")) {
                        dsDetail.deleteRow();
                        locateOption = Locate.FIRST;
                        isDelete = true;

                        locatePromo.setShort("saledno", saledno);
                        if (dsPromo.locate(locatePromo, Locate.FIRST)) {
                            dsPromo.deleteRow();
                            while (dsPromo.locate(locatePromo, Locate.FIRST)) {
                                dsPromo.deleteRow();
                            }
                        }
                    }
                }
            }
        }
        // Bypass is switched off again for both tables once all deletions for this sale are done.
        saleD.setBypass(false);
        salepromo.setBypass(false);

        // Only deletions of detail rows set this flag; deleted promo rows alone never happen
        // without a deleted detail.
        return isDelete;
    }

    /**
     * Shared pattern for every child writer below: the caller must already have positioned ds on
     * the first match with a successful FIRST locate. That row is written, then NEXT locates write
     * each following row with the same key until none is left.
     */
    private void writeSaleD(JsonGenerator json, DataRow locateRow, DataSet ds) throws IOException {
        writeSaleDObject(json, ds);
        while (ds.locate(locateRow, Locate.NEXT)) {
            writeSaleDObject(json, ds);
        }
    }

    /**
     * Writes one sale detail line. Optional columns are dropped when null. The discount and each
     * tax slot travel as groups whose member amounts are read unguarded once the group's key
     * column is non-null.
     */
    private void writeSaleDObject(JsonGenerator json, DataSet ds) throws IOException {
        json.writeStartObject();
        if (!ds.isNull("dno"))
            json.writeNumberField("dno", ds.getShort("dno"));
        if (!ds.isNull("item_id"))
            json.writeNumberField("item_id", ds.getLong("item_id"));
        if (!ds.isNull("wh_id"))
            json.writeNumberField("wh_id", ds.getLong("wh_id"));
        if (!ds.isNull("itemname"))
            json.writeStringField("itemname", ds.getString("itemname"));
        if (!ds.isNull("pid"))
            json.writeStringField("pid", ds.getString("pid"));
        if (!ds.isNull("dnote"))
            json.writeStringField("dnote", ds.getString("dnote"));
        if (!ds.isNull("prj_id"))
            json.writeNumberField("prj_id", ds.getLong("prj_id"));
        if (!ds.isNull("dept_id"))
            json.writeNumberField("dept_id", ds.getLong("dept_id"));
        // The sales order reference is sent as the order's trxno, under the key "sono", fetched
        // from the so table by id. The raw so_id is not sent.
        if (!ds.isNull("so_id")) {
            long so_id = ds.getLong("so_id");
            String so_trxno = QueryUtil.getString("trxno", "so", "id", so_id);
            json.writeStringField("sono", so_trxno);
        }

        if (!ds.isNull("so_dno"))
            json.writeNumberField("so_dno", ds.getShort("so_dno"));
        if (!ds.isNull("qtysret"))
            json.writeNumberField("qtysret", ds.getBigDecimal("qtysret"));
        if (!ds.isNull("qty"))
            json.writeNumberField("qty", ds.getBigDecimal("qty"));
        if (!ds.isNull("unit"))
            json.writeNumberField("unit", ds.getLong("unit"));
        if (!ds.isNull("conv"))
            json.writeNumberField("conv", ds.getBigDecimal("conv"));
        if (!ds.isNull("qtyx"))
            json.writeNumberField("qtyx", ds.getBigDecimal("qtyx"));
        if (!ds.isNull("baseprice"))
            json.writeNumberField("baseprice", ds.getBigDecimal("baseprice"));
        if (!ds.isNull("listprice"))
            json.writeNumberField("listprice", ds.getBigDecimal("listprice"));
        // Same rule as the header discount: with discexp set, discamt and totaldiscamt are read
        // unguarded. With it null, an empty expression and two zeros are sent so the keys always
        // exist.
        if (!ds.isNull("discexp")) {
            json.writeStringField("discexp", ds.getString("discexp"));
            json.writeNumberField("discamt", ds.getBigDecimal("discamt"));
            json.writeNumberField("totaldiscamt", ds.getBigDecimal("totaldiscamt"));
        } else {
            json.writeStringField("discexp", "");
            json.writeNumberField("discamt", new BigDecimal(0));
            json.writeNumberField("totaldiscamt", new BigDecimal(0));
        }
        // The second discount is independent of discexp here: each of its two amounts is written
        // only when its own column is non-null.
        if (!ds.isNull("disc2amt"))
            json.writeNumberField("disc2amt", ds.getBigDecimal("disc2amt"));
        if (!ds.isNull("totaldisc2amt"))
            json.writeNumberField("totaldisc2amt", ds.getBigDecimal("totaldisc2amt"));
        // The first tax slot is all-or-nothing on tax_code. When tax_code is non-null, all five
        // amounts are read without null checks; when it is null, none of these keys appear.
        if (!ds.isNull("tax_code")) {
            json.writeStringField("tax_code", ds.getString("tax_code"));
            json.writeNumberField("taxableamt", ds.getBigDecimal("taxableamt"));
            json.writeNumberField("taxamt", ds.getBigDecimal("taxamt"));
            json.writeNumberField("totaltaxamt", ds.getBigDecimal("totaltaxamt"));
            json.writeNumberField("basetotaltaxamt", ds.getBigDecimal("basetotaltaxamt"));
            json.writeNumberField("basefistotaltaxamt", ds.getBigDecimal("basefistotaltaxamt"));
        }
        if (!ds.isNull("subtotal"))
            json.writeNumberField("subtotal", ds.getBigDecimal("subtotal"));
        if (!ds.isNull("basesubtotal"))
            json.writeNumberField("basesubtotal", ds.getBigDecimal("basesubtotal"));
        // Tax slots 2 to 4 follow the same rule on their own tax_code column and also carry a
        // calcmtd string. Each slot is independent, so for example slot 3 can be present while
        // slot 2 is absent.
        if (!ds.isNull("tax_code2")) {
            json.writeStringField("tax_code2", ds.getString("tax_code2"));
            json.writeStringField("calcmtd2", ds.getString("calcmtd2"));
            json.writeNumberField("taxableamt2", ds.getBigDecimal("taxableamt2"));
            json.writeNumberField("taxamt2", ds.getBigDecimal("taxamt2"));
            json.writeNumberField("totaltaxamt2", ds.getBigDecimal("totaltaxamt2"));
            json.writeNumberField("basetotaltaxamt2", ds.getBigDecimal("basetotaltaxamt2"));
            json.writeNumberField("basefistotaltaxamt2", ds.getBigDecimal("basefistotaltaxamt2"));
        }
        if (!ds.isNull("tax_code3")) {
            json.writeStringField("tax_code3", ds.getString("tax_code3"));
            json.writeStringField("calcmtd3", ds.getString("calcmtd3"));
            json.writeNumberField("taxableamt3", ds.getBigDecimal("taxableamt3"));
            json.writeNumberField("taxamt3", ds.getBigDecimal("taxamt3"));
            json.writeNumberField("totaltaxamt3", ds.getBigDecimal("totaltaxamt3"));
            json.writeNumberField("basetotaltaxamt3", ds.getBigDecimal("basetotaltaxamt3"));
            json.writeNumberField("basefistotaltaxamt3", ds.getBigDecimal("basefistotaltaxamt3"));
        }
        if (!ds.isNull("tax_code4")) {
            json.writeStringField("tax_code4", ds.getString("tax_code4"));
            json.writeStringField("calcmtd4", ds.getString("calcmtd4"));
            json.writeNumberField("taxableamt4", ds.getBigDecimal("taxableamt4"));
            json.writeNumberField("taxamt4", ds.getBigDecimal("taxamt4"));
            json.writeNumberField("totaltaxamt4", ds.getBigDecimal("totaltaxamt4"));
            json.writeNumberField("basetotaltaxamt4", ds.getBigDecimal("basetotaltaxamt4"));
            json.writeNumberField("basefistotaltaxamt4", ds.getBigDecimal("basefistotaltaxamt4"));
        }
        json.writeEndObject();
    }

    /**
     * Writes the current package-assortment row and every following row that matches locateRow,
     * using the same FIRST-then-NEXT walk as the other child writers.
     */
    private void writePkgAssort(JsonGenerator json, DataRow locateRow, DataSet ds) throws IOException {
        writePkgAssortObject(json, ds);
        while (ds.locate(locateRow, Locate.NEXT)) {
            writePkgAssortObject(json, ds);
        }
    }

    /**
     * No column is null-checked, so every key is always written. The sale reference goes out as
     * the sale's trxno under the key "sale_id", and the warehouse is sent under "whid".
     */
    private void writePkgAssortObject(JsonGenerator json, DataSet ds) throws IOException {
        json.writeStartObject();
        long sale_id = ds.getLong("sale_id");
        String sale_trxno = QueryUtil.getString("trxno", "sale", "id", sale_id);
        json.writeStringField("sale_id", sale_trxno);
        json.writeNumberField("saled_dno", ds.getShort("saled_dno"));
        json.writeNumberField("pkgassort_id", ds.getLong("pkgassort_id"));
        json.writeNumberField("selection_id", ds.getLong("selection_id"));
        json.writeNumberField("item_id", ds.getLong("item_id"));
        json.writeNumberField("qty", ds.getBigDecimal("qty"));
        json.writeNumberField("unit", ds.getLong("unit"));
        json.writeNumberField("conv", ds.getBigDecimal("conv"));
        json.writeNumberField("whid", ds.getLong("wh_id"));
        json.writeNumberField("cost", ds.getBigDecimal("cost"));
        json.writeEndObject();
    }

    /**
     * Emits the current bonus row and every following row with the same sale_id, relying on the
     * FIRST locate already done in writeSale.
     */
    private void writeSaleBns(JsonGenerator json, DataRow locateRow, DataSet ds) throws IOException {
        writeBnsObject(json, ds);
        while (ds.locate(locateRow, Locate.NEXT)) {
            writeBnsObject(json, ds);
        }
    }

    /**
     * Each bonus column is sent only when non-null, including the promo that produced the bonus.
     */
    private void writeBnsObject(JsonGenerator json, DataSet ds) throws IOException {
        json.writeStartObject();
        if (!ds.isNull("dno"))
            json.writeNumberField("dno", ds.getShort("dno"));
        if (!ds.isNull("wh_id"))
            json.writeNumberField("wh_id", ds.getLong("wh_id"));
        if (!ds.isNull("item_id"))
            json.writeNumberField("item_id", ds.getLong("item_id"));
        if (!ds.isNull("qty"))
            json.writeNumberField("qty", ds.getBigDecimal("qty"));
        if (!ds.isNull("unit"))
            json.writeNumberField("unit", ds.getLong("unit"));
        if (!ds.isNull("pid"))
            json.writeStringField("pid", ds.getString("pid"));
        if (!ds.isNull("conv"))
            json.writeNumberField("conv", ds.getBigDecimal("conv"));
        if (!ds.isNull("qtyx"))
            json.writeNumberField("qtyx", ds.getBigDecimal("qtyx"));
        if (!ds.isNull("cost"))
            json.writeNumberField("cost", ds.getBigDecimal("cost"));
        if (!ds.isNull("promo_id"))
            json.writeNumberField("promo_id", ds.getLong("promo_id"));
        json.writeEndObject();
    }

    /**
     * Writes the current row and each following row that matches locateRow by stepping NEXT. It is
     * the locate-driven overload of the row writer below.
     */
    private void writeDgSale(JsonGenerator json, DataRow locateRow, DataSet ds) throws IOException {
        writeDgSale(json, ds);
        while (ds.locate(locateRow, Locate.NEXT)) {
            writeDgSale(json, ds);
        }
    }

    /**
     * Here trxdate is formatted with Timestamp.toString instead of the BHelp upload format used
     * elsewhere, and dg_item_id is sent as a string. The sale reference goes out as the sale's
     * trxno under "sale_id". Most columns are written without null checks.
     */
    private void writeDgSale(JsonGenerator json, DataSet ds) throws IOException {
        json.writeStartObject();
        json.writeStringField("trxno", ds.getString("trxno"));
        json.writeStringField("trxdate", ds.getTimestamp("trxdate").toString());

        long sale_id = ds.getLong("sale_id");
        String sale_trxno = QueryUtil.getString("trxno", "sale", "id", sale_id);
        json.writeStringField("sale_id", sale_trxno);

        json.writeNumberField("saled_no", ds.getShort("saled_no"));
        json.writeStringField("dg_item_id", String.valueOf(ds.getLong("dg_item_id")));
        json.writeStringField("dg_cust_name", ds.getString("dg_cust_name"));
        json.writeStringField("dg_cust_code1", ds.getString("dg_cust_code1"));
        if (!ds.isNull("dgcustcode2"))
            json.writeStringField("dg_cust_code2", ds.getString("dg_cust_code2"));
        if (!ds.isNull("dgcustcode3"))
            json.writeStringField("dg_cust_code3", ds.getString("dg_cust_code3"));
        json.writeStringField("dg_ref1", ds.getString("dg_ref1"));
        json.writeStringField("dg_ref2", ds.getString("dg_ref2"));
        if (!ds.isNull("dg_ref3"))
            json.writeStringField("dg_ref3", ds.getString("dg_ref3"));
        json.writeStringField("dg_status", ds.getString("dg_status"));
        json.writeStringField("dg_sale_note", ds.getString("dg_sale_note"));
        json.writeStringField("dg_serial_number", ds.getString("dg_serial_number"));
        json.writeNumberField("qty", ds.getBigDecimal("qty"));
        json.writeNumberField("dg_value", ds.getBigDecimal("dg_value"));
        json.writeNumberField("dg_cogs", ds.getBigDecimal("dg_cogs"));
        json.writeNumberField("dg_price", ds.getBigDecimal("dg_price"));
        json.writeEndObject();
    }

    /**
     * Emits the current receipt row and each later row for the same sale. writeSale only calls it
     * for term type "C".
     */
    private void writeSaleCRcv(JsonGenerator json, DataRow locateRcv, DataSet ds) throws IOException {
        writeSaleCRcvObject(json, ds);
        while (ds.locate(locateRcv, Locate.NEXT)) {
            writeSaleCRcvObject(json, ds);
        }
    }

    /**
     * One payment line of a cash sale. Every column is optional and omitted when null.
     */
    private void writeSaleCRcvObject(JsonGenerator json, DataSet ds) throws IOException {
        json.writeStartObject();
        if (!ds.isNull("pmtd_id"))
            json.writeNumberField("pmtd_id", ds.getLong("pmtd_id"));
        if (!ds.isNull("rcvamt"))
            json.writeNumberField("rcvamt", ds.getBigDecimal("rcvamt"));
        if (!ds.isNull("cash_id"))
            json.writeNumberField("cash_id", ds.getLong("cash_id"));
        if (!ds.isNull("mdramt"))
            json.writeNumberField("mdramt", ds.getBigDecimal("mdramt"));
        if (!ds.isNull("surcamt"))
            json.writeNumberField("surcamt", ds.getBigDecimal("surcamt"));
        if (!ds.isNull("card_no"))
            json.writeStringField("card_no", ds.getString("card_no"));
        if (!ds.isNull("surcexp"))
            json.writeNumberField("surcexp", ds.getBigDecimal("surcexp"));
        if (!ds.isNull("mdrexp"))
            json.writeNumberField("mdrexp", ds.getBigDecimal("mdrexp"));
        if (!ds.isNull("note"))
            json.writeStringField("note", ds.getString("note"));
        if (!ds.isNull("track_no"))
            json.writeStringField("track_no", ds.getString("track_no"));
        json.writeEndObject();
    }

    /**
     * Writes the current promo row and every following row with the same sale_id. The rows left by
     * moveBonusToSaleBns are what this sees.
     */
    private void writePromo(JsonGenerator json, DataRow locateRow, DataSet ds) throws IOException {
        writePromo(json, ds);
        while (ds.locate(locateRow, Locate.NEXT)) {
            writePromo(json, ds);
        }
    }

    /**
     * promo_id is the only column written without a null check; saledno, promo_qty and promo_role
     * are omitted when null.
     */
    private void writePromo(JsonGenerator json, DataSet ds) throws IOException {
        json.writeStartObject();
        if (!ds.isNull("saledno"))
            json.writeNumberField("saledno", ds.getShort("saledno"));
        json.writeNumberField("promo_id", ds.getLong("promo_id"));
        if (!ds.isNull("promo_qty"))
            json.writeNumberField("promo_qty", ds.getBigDecimal("promo_qty"));
        if (!ds.isNull("promo_role"))
            json.writeStringField("promo_role", ds.getString("promo_role"));
        json.writeEndObject();
    }

    /**
     * Walks the point rows for one sale from the row already found by writeSale.
     */
    private void writeSalePoin(JsonGenerator json, DataRow locateRow, DataSet ds) throws IOException {
        writeSalePoin(json, ds);
        while (ds.locate(locateRow, Locate.NEXT)) {
            writeSalePoin(json, ds);
        }
    }

    /**
     * Sends the detail line number and the point rule or redemption references, each only when
     * non-null.
     */
    private void writeSalePoin(JsonGenerator json, DataSet ds) throws IOException {
        json.writeStartObject();
        if (!ds.isNull("saledno"))
            json.writeNumberField("saledno", ds.getShort("saledno"));
        if (!ds.isNull("pointrule_id"))
            json.writeNumberField("pointrule_id", ds.getLong("pointrule_id"));
        if (!ds.isNull("redeem_id"))
            json.writeNumberField("redeem_id", ds.getLong("redeem_id"));
        json.writeEndObject();
    }

    /**
     * The "chgitem" array is always emitted, empty when the batch has no rows of this kind.
     */
    private void writeChgItems(JsonGenerator json, Batch batch) throws IOException {

        json.writeArrayFieldStart("chgitem");
        writeChgItem(json, batch);
        json.writeEndArray();
    }

    /**
     * Walks the chgitem header table by index and writes each header with its chgitemd lines
     * nested under it, found by chgitem_id.
     */
    private void writeChgItem(JsonGenerator json, Batch batch) throws IOException {
        ChgItem chgItem = batch.getChgItem();
        DataSet ds = chgItem.getDataSet();


        int rowCount = ds.getRowCount();
        ChgItemD chgItemD = batch.getChgItemD();
        DataSet dsDetail = chgItemD.getDataSet();

        DataRow locateDetail = new DataRow(dsDetail, "chgitem_id");

        for (int i = 0; i < rowCount; i++) {
            ds.goToRow(i);
            dsDetail.goToRow(i);

            // The same two upload guards as for sales: a member or salesman that has not been
            // uploaded throws and stops the whole batch.
            if (!ds.isNull("bp_id")) {
                if (!BP.getInstance().isUpload(ds.getLong("bp_id"))) {
                    String bpcode = BP.getInstance().getCode(ds.getLong("bp_id"));
                    throw new IOException("Gagal sinkronisasi transaksi #" + ds.getString("trxno") + ", Kode member " + bpcode + " belum tersinkronisasi !");
                }
            }

            if (!ds.isNull("srep_id")) {
                if (!SRep.getInstance().isUpload(ds.getLong("srep_id"))) {
                    String srepcode = SRep.getInstance().getCode(ds.getLong("srep_id"));
                    throw new IOException("Gagal sinkronisasi transaksi #" + ds.getString("trxno") + ", Kode salesman " + srepcode + " belum tersinkronisasi !");
                }
            }

            long id = ds.getLong("id");
            String trxno = ds.getString("trxno");

            json.writeStartObject();
            // trxno, trxdate, bp_id, cashier_id, isvoid, created_at and updated_at are written
            // without null checks on this table, so they are always present in each chgitem
            // object.
            json.writeStringField("trxno", trxno);
            json.writeStringField("trxdate", BHelp.formatTimestamp_Upload(ds.getTimestamp("trxdate")));
            if (!ds.isNull("branch_id"))
                json.writeNumberField("branch_id", ds.getLong("branch_id"));
            json.writeNumberField("bp_id", ds.getLong("bp_id"));
            if (!ds.isNull("srep_id"))
                json.writeNumberField("srep_id", ds.getLong("srep_id"));
            // The session reference goes out as the posses trxno, but under the key "posses_trxno"
            // rather than the reserved_var1 used for sales.
            if (!ds.isNull("posses_id")) {
                long posses_id = ds.getLong("posses_id");
                String posses_trxno = QueryUtil.getString("trxno", "posses", "id", posses_id);
                json.writeStringField("posses_trxno", posses_trxno);
            }
            json.writeNumberField("cashier_id", ds.getLong("cashier_id"));

            if (!ds.isNull("totalpoin"))
                json.writeNumberField("totalpoin", ds.getBigDecimal("totalpoin"));
            if (!ds.isNull("note"))
                json.writeStringField("note", ds.getString("note"));

            json.writeBooleanField("isvoid", ds.getBoolean("isvoid"));

            if (!ds.isNull("created_by"))
                json.writeNumberField("created_by", ds.getLong("created_by"));
            if (!ds.isNull("updated_by"))
                json.writeNumberField("updated_by", ds.getLong("updated_by"));

            json.writeStringField("created_at", BHelp.formatTimestamp_Upload(ds.getTimestamp("created_at")));
            json.writeStringField("updated_at", BHelp.formatTimestamp_Upload(ds.getTimestamp("updated_at")));
            locateDetail.setLong("chgitem_id", id);
            // The chgitemd array is included only when at least one detail row has this header's
            // id.
            if (dsDetail.locate(locateDetail, Locate.FIRST)) {
                json.writeArrayFieldStart("chgitemd");
                writeChgItemD(json, locateDetail, dsDetail);
                json.writeEndArray();
            }
            json.writeEndObject();
        }
    }

    /**
     * Writes the current chgitemd row and every following row with the same chgitem_id, using NEXT
     * locates.
     */
    private void writeChgItemD(JsonGenerator json, DataRow locateRow, DataSet ds) throws IOException {
        writeChgItemD(json, ds);
        while (ds.locate(locateRow, Locate.NEXT)) {
            writeChgItemD(json, ds);
        }
    }

    /**
     * Only dno, wh_id and pid are null-guarded. item_id, qty, unit, conv, redeem_id and qtypoin
     * are always written.
     */
    private void writeChgItemD(JsonGenerator json, DataSet ds) throws IOException {
        json.writeStartObject();

        if (!ds.isNull("dno"))
            json.writeNumberField("dno", ds.getShort("dno"));
        if (!ds.isNull("wh_id"))
            json.writeNumberField("wh_id", ds.getLong("wh_id"));

        json.writeNumberField("item_id", ds.getLong("item_id"));

        if (!ds.isNull("pid"))
            json.writeStringField("pid", ds.getString("pid"));

        json.writeNumberField("qty", ds.getBigDecimal("qty"));
        json.writeNumberField("unit", ds.getLong("unit"));
        json.writeNumberField("conv", ds.getBigDecimal("conv"));
        json.writeNumberField("redeem_id", ds.getLong("redeem_id"));
        json.writeNumberField("qtypoin", ds.getBigDecimal("qtypoin"));

        json.writeEndObject();
    }

    /**
     * The "pointcard" array is always present, even when the batch holds no point cards.
     */
    private void writePoinCards(JsonGenerator json, Batch batch) throws IOException {

        json.writeArrayFieldStart("pointcard");
        writePoinCard(json, batch);
        json.writeEndArray();
    }

    /**
     * Walks point card headers by index and nests their items, found by pointcard_id. Only the
     * member upload check applies here; no salesman check is made.
     */
    private void writePoinCard(JsonGenerator json, Batch batch) throws IOException {
        PoinCard poinCard = batch.getPoinCard();
        DataSet ds = poinCard.getDataSet();

        int rowCount = ds.getRowCount();
        PoinCardItem poinCardItem = batch.getPoinCardItem();
        DataSet dsDetail = poinCardItem.getDataSet();

        DataRow locateDetail = new DataRow(dsDetail, "pointcard_id");

        for (int i = 0; i < rowCount; i++) {
            ds.goToRow(i);
            if (!ds.isNull("bp_id")) {
                if (!BP.getInstance().isUpload(ds.getLong("bp_id"))) {
                    String bpcode = BP.getInstance().getCode(ds.getLong("bp_id"));
                    throw new IOException("Gagal sinkronisasi transaksi #" + ds.getString("trxno") + ", Kode member " + bpcode + " belum tersinkronisasi !");
                }
            }

            long id = ds.getLong("id");

            json.writeStartObject();
            json.writeStringField("trxno", ds.getString("trxno"));
            json.writeStringField("trxdate", BHelp.formatTimestamp_Upload(ds.getTimestamp("trxdate")));

            // expdate is always present: a null column becomes an explicit JSON null rather than a
            // missing key.
            if (!ds.isNull("expdate"))
                json.writeStringField("expdate", BHelp.formatTimestamp_Upload(ds.getTimestamp("expdate")));
            else
                json.writeStringField("expdate", null);

            if (!ds.isNull("pointrule_id"))
                json.writeNumberField("pointrule_id", ds.getLong("pointrule_id"));
            if (!ds.isNull("redeem_id"))
                json.writeNumberField("redeem_id", ds.getLong("redeem_id"));
            if (!ds.isNull("bp_id"))
                json.writeNumberField("bp_id", ds.getLong("bp_id"));
            if (!ds.isNull("totalqty"))
                json.writeNumberField("totalqty", ds.getBigDecimal("totalqty"));
            // The referenced document is sent as refno, resolved by reftype. For example, reftype
            // "SALE" with refid 12 sends the trxno of sale 12, and "CHGITEM" sends the chgitem's
            // trxno. Any other reftype, or a null refid or reftype, sends no refno.
            if (!ds.isNull("refid") && !ds.isNull("reftype")) {
                String refType = ds.getString("reftype");
                long refid = ds.getLong("refid");
                if (refType.equals("SALE")) {
                    String sale_trxno = QueryUtil.getString("trxno", "sale", "id", refid);
                    json.writeStringField("refno", sale_trxno);
                } else if (refType.equals("CHGITEM")) {
                    String chgitem_trxno = QueryUtil.getString("trxno", "chgitem", "id", refid);
                    json.writeStringField("refno", chgitem_trxno);
                }
            }

            if (!ds.isNull("type"))
                json.writeStringField("type", ds.getString("type"));
            if (!ds.isNull("reftype"))
                json.writeStringField("reftype", ds.getString("reftype"));
            json.writeBooleanField("isvoid", ds.getBoolean("isvoid"));

            if (!ds.isNull("created_by"))
                json.writeNumberField("created_by", ds.getLong("created_by"));
            if (!ds.isNull("updated_by"))
                json.writeNumberField("updated_by", ds.getLong("updated_by"));

            json.writeStringField("created_at", BHelp.formatTimestamp_Upload(ds.getTimestamp("created_at")));
            json.writeStringField("updated_at", BHelp.formatTimestamp_Upload(ds.getTimestamp("updated_at")));
            locateDetail.setLong("pointcard_id", id);

            // Unlike most child arrays, pointcarditem is always opened and closed. A card with no
            // items therefore carries an empty array instead of a missing key.
            json.writeArrayFieldStart("pointcarditem");
            if (dsDetail.locate(locateDetail, Locate.FIRST))
                writePoinCardItem(json, locateDetail, dsDetail);
            json.writeEndArray();


            json.writeEndObject();
        }
    }

    /**
     * Writes the current point card item and each following item with the same pointcard_id.
     */
    private void writePoinCardItem(JsonGenerator json, DataRow locateRow, DataSet ds) throws IOException {
        writePoinCardItem(json, ds);
        while (ds.locate(locateRow, Locate.NEXT)) {
            writePoinCardItem(json, ds);
        }
    }

    /**
     * item_id and qty are always written; refdno only when non-null.
     */
    private void writePoinCardItem(JsonGenerator json, DataSet ds) throws IOException {
        json.writeStartObject();

        json.writeNumberField("item_id", ds.getLong("item_id"));
        json.writeNumberField("qty", ds.getBigDecimal("qty"));
        if (!ds.isNull("refdno"))
            json.writeNumberField("refdno", ds.getShort("refdno"));

        json.writeEndObject();
    }

    /**
     * The "cadj" array is always emitted and holds flat objects with no nested child arrays.
     */
    private void writeCAdjs(JsonGenerator json, Batch batch) throws IOException {
        json.writeArrayFieldStart("cadj");
        writeCAdj(json, batch);
        json.writeEndArray();
    }

    /**
     * Writes each cadj row as a flat object. No member or salesman upload check is made for this
     * kind, so unsynced references do not stop the batch here.
     */
    private void writeCAdj(JsonGenerator json, Batch batch) throws IOException {
        CAdj cadj = batch.getCadj();
        DataSet ds = cadj.getDataSet();

        int rowCount = ds.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            ds.goToRow(i);
            json.writeStartObject();
            if (!ds.isNull("trxno"))
                json.writeStringField("trxno", ds.getString("trxno"));
            if (!ds.isNull("trxdate"))
                json.writeStringField("trxdate", BHelp.formatTimestamp_Upload(ds.getTimestamp("trxdate")));
            if (!ds.isNull("branch_id"))
                json.writeNumberField("branch_id", ds.getLong("branch_id"));
            if (!ds.isNull("emp_id"))
                json.writeNumberField("emp_id", ds.getLong("emp_id"));
            if (!ds.isNull("bp_id"))
                json.writeNumberField("bp_id", ds.getLong("bp_id"));
            // reftype is echoed as given. Only when it is "POSSES" is refid resolved to the
            // session's trxno and added as reserved_var1; other reference types send reftype
            // alone.
            if (!ds.isNull("reftype")) {
                String refType = ds.getString("reftype");
                json.writeStringField("reftype", refType);
                if (refType.equals("POSSES")) {
                    long refid = ds.getLong("refid");
                    String reserved_var1 = QueryUtil.getString("trxno", "posses", "id", refid);
                    json.writeStringField("reserved_var1", reserved_var1);
                }
            }
            if (!ds.isNull("trxtype"))
                json.writeStringField("trxtype", ds.getString("trxtype"));
            if (!ds.isNull("xrefno"))
                json.writeStringField("xrefno", ds.getString("xrefno"));
            if (!ds.isNull("isdraft"))
                json.writeBooleanField("isdraft", ds.getBoolean("isdraft"));
            if (!ds.isNull("isvoid"))
                json.writeBooleanField("isvoid", ds.getBoolean("isvoid"));
            if (!ds.isNull("status"))
                json.writeStringField("status", ds.getString("status"));
            if (!ds.isNull("note"))
                json.writeStringField("note", ds.getString("note"));
            // note_emp is sent as a string here, while the sale header sends it as a number.
            if (!ds.isNull("note_emp"))
                json.writeStringField("note_emp", ds.getString("note_emp"));
            if (!ds.isNull("isautogen"))
                json.writeBooleanField("isautogen", ds.getBoolean("isautogen"));
            if (!ds.isNull("created_at"))
                json.writeStringField("created_at", BHelp.formatTimestamp_Upload(ds.getTimestamp("created_at")));
            if (!ds.isNull("created_by"))
                json.writeNumberField("created_by", ds.getLong("created_by"));
            if (!ds.isNull("updated_at"))
                json.writeStringField("updated_at", BHelp.formatTimestamp_Upload(ds.getTimestamp("updated_at")));
            if (!ds.isNull("updated_by"))
                json.writeNumberField("updated_by", ds.getLong("updated_by"));
            if (!ds.isNull("crc_id"))
                json.writeNumberField("crc_id", ds.getLong("crc_id"));
            if (!ds.isNull("excrate"))
                json.writeNumberField("excrate", ds.getBigDecimal("excrate"));
            if (!ds.isNull("fisrate"))
                json.writeNumberField("fisrate", ds.getBigDecimal("fisrate"));
            if (!ds.isNull("prj_id"))
                json.writeNumberField("prj_id", ds.getLong("prj_id"));
            if (!ds.isNull("dept_id"))
                json.writeNumberField("dept_id", ds.getLong("dept_id"));
            if (!ds.isNull("cash_id"))
                json.writeNumberField("cash_id", ds.getLong("cash_id"));
            if (!ds.isNull("acc_cadj"))
                json.writeNumberField("acc_cadj", ds.getLong("acc_cadj"));
            if (!ds.isNull("ismemorized"))
                json.writeBooleanField("ismemorized", ds.getBoolean("ismemorized"));
            if (!ds.isNull("memorizednote"))
                json.writeStringField("memorizednote", ds.getString("memorizednote"));
            if (!ds.isNull("amount"))
                json.writeNumberField("amount", ds.getBigDecimal("amount"));
            json.writeEndObject();
        }
    }

    /**
     * The "cstr" array is always emitted and holds flat objects, one per cstr row.
     */
    private void writeCsTrs(JsonGenerator json, Batch batch) throws IOException {
        json.writeArrayFieldStart("cstr");
        writeCsTr(json, batch);
        json.writeEndArray();
    }

    /**
     * Writes each cstr row as a flat object, with the same POSSES-to-reserved_var1 lookup as cadj
     * and no upload checks.
     */
    private void writeCsTr(JsonGenerator json, Batch batch) throws IOException {
        CsTr cstr = batch.getCstr();
        DataSet ds = cstr.getDataSet();

        int rowCount = ds.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            ds.goToRow(i);
            json.writeStartObject();
            if (!ds.isNull("trxno"))
                json.writeStringField("trxno", ds.getString("trxno"));
            if (!ds.isNull("trxdate"))
                json.writeStringField("trxdate", BHelp.formatTimestamp_Upload(ds.getTimestamp("trxdate")));
            if (!ds.isNull("branch_id"))
                json.writeNumberField("branch_id", ds.getLong("branch_id"));
            if (!ds.isNull("emp_id"))
                json.writeNumberField("emp_id", ds.getLong("emp_id"));
            if (!ds.isNull("reftype")) {
                String refType = ds.getString("reftype");
                json.writeStringField("reftype", refType);
                if (refType.equals("POSSES")) {
                    long refid = ds.getLong("refid");
                    String reserved_var1 = QueryUtil.getString("trxno", "posses", "id", refid);
                    json.writeStringField("reserved_var1", reserved_var1);
                }
            }
            if (!ds.isNull("xrefno"))
                json.writeStringField("xrefno", ds.getString("xrefno"));
            if (!ds.isNull("trxtype"))
                json.writeStringField("trxtype", ds.getString("trxtype"));
            if (!ds.isNull("isdraft"))
                json.writeBooleanField("isdraft", ds.getBoolean("isdraft"));
            if (!ds.isNull("isvoid"))
                json.writeBooleanField("isvoid", ds.getBoolean("isvoid"));
            if (!ds.isNull("status"))
                json.writeStringField("status", ds.getString("status"));
            if (!ds.isNull("note"))
                json.writeStringField("note", ds.getString("note"));
            if (!ds.isNull("note_emp"))
                json.writeStringField("note_emp", ds.getString("note_emp"));
            if (!ds.isNull("created_at"))
                json.writeStringField("created_at", BHelp.formatTimestamp_Upload(ds.getTimestamp("created_at")));
            if (!ds.isNull("created_by"))
                json.writeNumberField("created_by", ds.getLong("created_by"));
            if (!ds.isNull("updated_at"))
                json.writeStringField("updated_at", BHelp.formatTimestamp_Upload(ds.getTimestamp("updated_at")));
            if (!ds.isNull("updated_by"))
                json.writeNumberField("updated_by", ds.getLong("updated_by"));
            // The row carries two sides, each with a cash id, an exchange rate and an amount
            // (suffixes 1 and 2). Each value is sent only when its own column is non-null.
            if (!ds.isNull("cash_id1"))
                json.writeNumberField("cash_id1", ds.getLong("cash_id1"));
            if (!ds.isNull("cash_id2"))
                json.writeNumberField("cash_id2", ds.getLong("cash_id2"));
            if (!ds.isNull("excrate1"))
                json.writeNumberField("excrate1", ds.getBigDecimal("excrate1"));
            if (!ds.isNull("excrate2"))
                json.writeNumberField("excrate2", ds.getBigDecimal("excrate2"));
            if (!ds.isNull("amount1"))
                json.writeNumberField("amount1", ds.getBigDecimal("amount1"));
            if (!ds.isNull("amount2"))
                json.writeNumberField("amount2", ds.getBigDecimal("amount2"));
            if (!ds.isNull("ismemorized"))
                json.writeBooleanField("ismemorized", ds.getBoolean("ismemorized"));
            if (!ds.isNull("memorizednote"))
                json.writeStringField("memorizednote", ds.getString("memorizednote"));
            if (!ds.isNull("isautogen"))
                json.writeBooleanField("isautogen", ds.getBoolean("isautogen"));
            if (!ds.isNull("dept_id"))
                json.writeNumberField("dept_id", ds.getLong("dept_id"));
            if (!ds.isNull("prj_id"))
                json.writeNumberField("prj_id", ds.getLong("prj_id"));
            json.writeEndObject();
        }
    }

    /**
     * The "posses" array is always emitted, one flat object per POS session row.
     */
    private void writePosSeses(JsonGenerator json, Batch batch) throws IOException {
        json.writeArrayFieldStart("posses");
        writePosSes(json, batch);
        json.writeEndArray();
    }

    /**
     * Session rows are copied column by column with null columns left out. No lookups or checks
     * are made, and the local id is not sent.
     */
    private void writePosSes(JsonGenerator json, Batch batch) throws IOException {
        Posses posses = batch.getPosses();
        DataSet ds = posses.getDataSet();

        int rowCount = ds.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            ds.goToRow(i);
            json.writeStartObject();
            if (!ds.isNull("trxno"))
                json.writeStringField("trxno", ds.getString("trxno"));
            if (!ds.isNull("trxdate"))
                json.writeStringField("trxdate", BHelp.formatTimestamp_Upload(ds.getTimestamp("trxdate")));
            if (!ds.isNull("cashier_id"))
                json.writeNumberField("cashier_id", ds.getLong("cashier_id"));
            if (!ds.isNull("emp_id"))
                json.writeNumberField("emp_id", ds.getLong("emp_id"));
            if (!ds.isNull("shift"))
                json.writeStringField("shift", ds.getString("shift"));
            if (!ds.isNull("starttime"))
                json.writeStringField("starttime", BHelp.formatTimestamp_Upload(ds.getTimestamp("starttime")));
            if (!ds.isNull("endtime"))
                json.writeStringField("endtime", BHelp.formatTimestamp_Upload(ds.getTimestamp("endtime")));
            if (!ds.isNull("startbal"))
                json.writeNumberField("startbal", ds.getBigDecimal("startbal"));
            if (!ds.isNull("endbal"))
                json.writeNumberField("endbal", ds.getBigDecimal("endbal"));
            if (!ds.isNull("totin"))
                json.writeNumberField("totin", ds.getBigDecimal("totin"));
            if (!ds.isNull("totout"))
                json.writeNumberField("totout", ds.getBigDecimal("totout"));
            if (!ds.isNull("iscollected"))
                json.writeBooleanField("iscollected", ds.getBoolean("iscollected"));
            if (!ds.isNull("usr_id"))
                json.writeNumberField("usr_id", ds.getLong("usr_id"));
            if (!ds.isNull("totactualcash"))
                json.writeNumberField("totactualcash", ds.getBigDecimal("totactualcash"));
            if (!ds.isNull("totdiffcash"))
                json.writeNumberField("totdiffcash", ds.getBigDecimal("totdiffcash"));
            json.writeEndObject();
        }
    }

    /**
     * The "so" array is always emitted, one object per sales order with its sod lines nested.
     */
    private void writeSOs(JsonGenerator json, Batch batch) throws IOException {
        json.writeArrayFieldStart("so");
        writeSO(json, batch);
        json.writeEndArray();
    }

    /**
     * Walks sales order headers by index with the same member and salesman upload guards as sales.
     * Each order's lines are found by so_id and nested under "sod".
     */
    private void writeSO(JsonGenerator json, Batch batch) throws IOException {
        SO so = batch.getSo();
        SOD sod = batch.getSod();
        int rowCount = so.getRowCount();
        DataSet ds = so.getDataSet();
        DataSet dsDetail = sod.getDataSet();
        DataRow locateDetail = new DataRow(dsDetail, "so_id");

        for (int i = 0; i < rowCount; i++) {
            ds.goToRow(i);

            if (!ds.isNull("bp_id")) {
                if (!BP.getInstance().isUpload(ds.getLong("bp_id"))) {
                    String bpcode = BP.getInstance().getCode(ds.getLong("bp_id"));
                    throw new IOException("Gagal sinkronisasi transaksi #" + ds.getString("trxno") + ", Kode member " + bpcode + " belum tersinkronisasi !");
                }
            }

            if (!ds.isNull("srep_id")) {
                if (!SRep.getInstance().isUpload(ds.getLong("srep_id"))) {
                    String srepcode = SRep.getInstance().getCode(ds.getLong("srep_id"));
                    throw new IOException("Gagal sinkronisasi transaksi #" + ds.getString("trxno") + ", Kode salesman " + srepcode + " belum tersinkronisasi !");
                }
            }

            long id = ds.getLong("id");
            String trxno = ds.getString("trxno");

            json.writeStartObject();
            if (!ds.isNull("trxno")) {
                json.writeStringField("trxno", trxno);
            }
            if (!ds.isNull("trxdate")) {
                json.writeStringField("trxdate", BHelp.formatTimestamp_Upload(ds.getTimestamp("trxdate")));
            }
            if (!ds.isNull("branch_id")) {
                json.writeNumberField("branch_id", ds.getLong("branch_id"));
            }
            if (!ds.isNull("emp_id")) {
                json.writeNumberField("emp_id", ds.getLong("emp_id"));
            }
            if (!ds.isNull("bp_id")) {
                json.writeNumberField("bp_id", ds.getLong("bp_id"));
            }
            // Unlike cadj, reftype itself is not written for orders. Only a POSSES reference
            // produces output, as reserved_var1 carrying the session's trxno.
            if (!ds.isNull("reftype")) {
                String refType = ds.getString("reftype");
                if (refType.equals("POSSES")) {
                    long refid = ds.getLong("refid");
                    String posses_trxno = QueryUtil.getString("trxno", "posses", "id", refid);
                    json.writeStringField("reserved_var1", posses_trxno);
                }
            }
            if (!ds.isNull("trxtype")) {
                json.writeStringField("trxtype", ds.getString("trxtype"));
            }
            if (!ds.isNull("isdraft")) {
                json.writeBooleanField("isdraft", ds.getBoolean("isdraft"));
            }
            if (!ds.isNull("isvoid")) {
                json.writeBooleanField("isvoid", ds.getBoolean("isvoid"));
            }

            // The order status is not read from the row; every order is sent with status "N" and,
            // below, active true.
            json.writeStringField("status", "N");

            if (!ds.isNull("note")) {
                json.writeStringField("note", ds.getString("note"));
            }


            json.writeBooleanField("active", true);
            if (!ds.isNull("created_at")) {
                json.writeStringField("created_at", BHelp.formatTimestamp_Upload(ds.getTimestamp("created_at")));
            }
            if (!ds.isNull("created_by")) {
                json.writeNumberField("created_by", ds.getLong("created_by"));
            }
            if (!ds.isNull("updated_at")) {
                json.writeStringField("updated_at", BHelp.formatTimestamp_Upload(ds.getTimestamp("updated_at")));
            }
            if (!ds.isNull("updated_by")) {
                json.writeNumberField("updated_by", ds.getLong("updated_by"));
            }
            if (!ds.isNull("taxed")) {
                json.writeBooleanField("taxed", ds.getBoolean("taxed"));
            }
            if (!ds.isNull("taxinc")) {
                json.writeBooleanField("taxinc", ds.getBoolean("taxinc"));
            }
            if (!ds.isNull("crc_id")) {
                json.writeNumberField("crc_id", ds.getLong("crc_id"));
            }
            if (!ds.isNull("excrate")) {
                json.writeNumberField("excrate", ds.getBigDecimal("excrate"));
            }
            if (!ds.isNull("fisrate")) {
                json.writeNumberField("fisrate", ds.getBigDecimal("fisrate"));
            }
            if (!ds.isNull("billaddr")) {
                json.writeStringField("billaddr", ds.getString("billaddr"));
            }
            if (!ds.isNull("shipaddr")) {
                json.writeStringField("shipaddr", ds.getString("shipaddr"));
            }
            if (!ds.isNull("srep_id")) {
                json.writeNumberField("srep_id", ds.getLong("srep_id"));
            }
            if (!ds.isNull("subtotal")) {
                json.writeNumberField("subtotal", ds.getBigDecimal("subtotal"));
            }
            if (!ds.isNull("basesubtotal")) {
                json.writeNumberField("basesubtotal", ds.getBigDecimal("basesubtotal"));
            }
            // discexp defaults to an empty string when null. discamt and basediscamt are guarded
            // separately here, so they may be missing even while discexp is present.
            if (!ds.isNull("discexp")) {
                json.writeStringField("discexp", ds.getString("discexp"));
            } else {
                json.writeStringField("discexp", "");
            }
            if (!ds.isNull("discamt")) {
                json.writeNumberField("discamt", ds.getBigDecimal("discamt"));
            }
            if (!ds.isNull("basediscamt")) {
                json.writeNumberField("basediscamt", ds.getBigDecimal("basediscamt"));
            }
            if (!ds.isNull("taxamt")) {
                json.writeNumberField("taxamt", ds.getBigDecimal("taxamt"));
            }
            if (!ds.isNull("basetaxamt")) {
                json.writeNumberField("basetaxamt", ds.getBigDecimal("basetaxamt"));
            }
            if (!ds.isNull("basefistaxamt")) {
                json.writeNumberField("basefistaxamt", ds.getBigDecimal("basefistaxamt"));
            }
            if (!ds.isNull("total")) {
                json.writeNumberField("total", ds.getBigDecimal("total"));
            }
            if (!ds.isNull("basetotal")) {
                json.writeNumberField("basetotal", ds.getBigDecimal("basetotal"));
            }
            if (!ds.isNull("ismemorized")) {
                json.writeBooleanField("ismemorized", ds.getBoolean("ismemorized"));
            }
            if (!ds.isNull("memorizednote")) {
                json.writeStringField("memorizednote", ds.getString("memorizednote"));
            }
            if (!ds.isNull("ship_id")) {
                json.writeNumberField("ship_id", ds.getLong("ship_id"));
            }
            if (!ds.isNull("isautogen")) {
                json.writeBooleanField("isautogen", ds.getBoolean("isautogen"));
            }
            if (!ds.isNull("coordinate")) {
                json.writeStringField("coordinate", ds.getString("coordinate"));
            }
            if (!ds.isNull("xrefno")) {
                json.writeStringField("xrefno", ds.getString("xrefno"));
            }
            if (!ds.isNull("reqdtime")) {
                json.writeStringField("reqdtime", BHelp.formatTimestamp_Upload(ds.getTimestamp("reqdtime")));
            }
            if (!ds.isNull("channel_id")) {
                json.writeNumberField("channel_id", ds.getLong("channel_id"));
            }

            if (!ds.isNull("statstrx_id")) {
                json.writeNumberField("statstrx_id", ds.getLong("statstrx_id"));
            }
            if (!ds.isNull("dept_id")) {
                json.writeNumberField("dept_id", ds.getLong("dept_id"));
            }
            if (!ds.isNull("prj_id")) {
                json.writeNumberField("prj_id", ds.getLong("prj_id"));
            }
            locateDetail.setLong("so_id", id);
            // As for sales, the header's wh_id is taken from the order's first sod row and left
            // out when there are no lines or that value is null.
            if (dsDetail.locate(locateDetail, Locate.FIRST) && !dsDetail.isNull("wh_id")) {
                json.writeNumberField("wh_id", dsDetail.getLong("wh_id"));
            }
            if (!ds.isNull("note_emp")) {
                json.writeStringField("note_emp", ds.getString("note_emp"));
            }

            // default
            json.writeNumberField("dpamt", BigDecimal.ZERO);

            locateDetail.setLong("so_id", id);
            // The sod array is present only when the order has at least one line.
            if (dsDetail.locate(locateDetail, Locate.FIRST)) {
                json.writeArrayFieldStart("sod");
                writeSoD(json, locateDetail, dsDetail);
                json.writeEndArray();
            }
            json.writeEndObject();
        }
    }

    /**
     * Writes the current sod row and each following row with the same so_id, stepping with NEXT.
     */
    private void writeSoD(JsonGenerator json, DataRow locateRow, DataSet ds) throws IOException {
        writeSoDObject(json, ds);
        while (ds.locate(locateRow, Locate.NEXT)) {
            writeSoDObject(json, ds);
        }
    }

    /**
     * Writes one sales order line, including the delivery and back-order quantities in both qty
     * and qtyx forms, each left out when null.
     */
    private void writeSoDObject(JsonGenerator json, DataSet ds) throws IOException {
        json.writeStartObject();
        if (!ds.isNull("dno")) {
            json.writeNumberField("dno", ds.getShort("dno"));
        }
        if (!ds.isNull("item_id")) {
            json.writeNumberField("item_id", ds.getLong("item_id"));
        }
        if (!ds.isNull("wh_id")) {
            json.writeNumberField("wh_id", ds.getLong("wh_id"));
        }
        if (!ds.isNull("itemname")) {
            json.writeStringField("itemname", ds.getString("itemname"));
        }
        if (!ds.isNull("pid")) {
            json.writeStringField("pid", ds.getString("pid"));
        }
        if (!ds.isNull("cost")) {
            json.writeNumberField("cost", ds.getBigDecimal("cost"));
        }
        if (!ds.isNull("qtyondo")) {
            json.writeNumberField("qtyondo", ds.getBigDecimal("qtyondo"));
        }
        if (!ds.isNull("qtyxondo")) {
            json.writeNumberField("qtyxondo", ds.getBigDecimal("qtyxondo"));
        }
        if (!ds.isNull("qtydelivered")) {
            json.writeNumberField("qtydelivered", ds.getBigDecimal("qtydelivered"));
        }
        if (!ds.isNull("qtyxdelivered")) {
            json.writeNumberField("qtyxdelivered", ds.getBigDecimal("qtyxdelivered"));
        }
        if (!ds.isNull("qtybo")) {
            json.writeNumberField("qtybo", ds.getBigDecimal("qtybo"));
        }
        if (!ds.isNull("qtyxbo")) {
            json.writeNumberField("qtyxbo", ds.getBigDecimal("qtyxbo"));
        }
        if (!ds.isNull("dnote")) {
            json.writeStringField("dnote", ds.getString("dnote"));
        }
        if (!ds.isNull("prj_id")) {
            json.writeNumberField("prj_id", ds.getLong("prj_id"));
        }
        if (!ds.isNull("dept_id")) {
            json.writeNumberField("dept_id", ds.getLong("dept_id"));
        }
        if (!ds.isNull("reqdate"))
            json.writeStringField("reqdate", BHelp.formatDate_Upload(ds.getDate("reqdate")));
        if (!ds.isNull("qty")) {
            json.writeNumberField("qty", ds.getBigDecimal("qty"));
        }
        if (!ds.isNull("unit")) {
            json.writeNumberField("unit", ds.getLong("unit"));
        }
        if (!ds.isNull("conv")) {
            json.writeNumberField("conv", ds.getBigDecimal("conv"));
        }
        if (!ds.isNull("qtyx")) {
            json.writeNumberField("qtyx", ds.getBigDecimal("qtyx"));
        }
        if (!ds.isNull("baseprice")) {
            json.writeNumberField("baseprice", ds.getBigDecimal("baseprice"));
        }
        if (!ds.isNull("listprice")) {
            json.writeNumberField("listprice", ds.getBigDecimal("listprice"));
        }
        // On order lines the discexp group also covers the second discount. With discexp set, all
        // four amounts are read unguarded; with it null, an empty expression and four zeros are
        // sent.
        if (!ds.isNull("discexp")) {
            json.writeStringField("discexp", ds.getString("discexp"));
            json.writeNumberField("discamt", ds.getBigDecimal("discamt"));
            json.writeNumberField("totaldiscamt", ds.getBigDecimal("totaldiscamt"));
            json.writeNumberField("disc2amt", ds.getBigDecimal("disc2amt"));
            json.writeNumberField("totaldisc2amt", ds.getBigDecimal("totaldisc2amt"));
        } else {
            json.writeStringField("discexp", "");
            json.writeNumberField("discamt", new BigDecimal(0));
            json.writeNumberField("totaldiscamt", new BigDecimal(0));
            json.writeNumberField("disc2amt", new BigDecimal(0));
            json.writeNumberField("totaldisc2amt", new BigDecimal(0));
        }
        if (!ds.isNull("tax_code")) {
            json.writeStringField("tax_code", ds.getString("tax_code"));
            json.writeNumberField("taxableamt", ds.getBigDecimal("taxableamt"));
            json.writeNumberField("taxamt", ds.getBigDecimal("taxamt"));
            json.writeNumberField("totaltaxamt", ds.getBigDecimal("totaltaxamt"));
            json.writeNumberField("basetotaltaxamt", ds.getBigDecimal("basetotaltaxamt"));
            json.writeNumberField("basefistotaltaxamt", ds.getBigDecimal("basefistotaltaxamt"));
        }
        if (!ds.isNull("subtotal")) {
            json.writeNumberField("subtotal", ds.getBigDecimal("subtotal"));
        }
        if (!ds.isNull("basesubtotal")) {
            json.writeNumberField("basesubtotal", ds.getBigDecimal("basesubtotal"));
        }
        if (!ds.isNull("tax_code2")) {
            json.writeStringField("tax_code2", ds.getString("tax_code2"));
            json.writeStringField("calcmtd2", ds.getString("calcmtd2"));
            json.writeNumberField("taxableamt2", ds.getBigDecimal("taxableamt2"));
            json.writeNumberField("taxamt2", ds.getBigDecimal("taxamt2"));
            json.writeNumberField("totaltaxamt2", ds.getBigDecimal("totaltaxamt2"));
            json.writeNumberField("basetotaltaxamt2", ds.getBigDecimal("basetotaltaxamt2"));
            json.writeNumberField("basefistotaltaxamt2", ds.getBigDecimal("basefistotaltaxamt2"));
        }
        if (!ds.isNull("tax_code3")) {
            json.writeStringField("tax_code3", ds.getString("tax_code3"));
            json.writeStringField("calcmtd3", ds.getString("calcmtd3"));
            json.writeNumberField("taxableamt3", ds.getBigDecimal("taxableamt3"));
            json.writeNumberField("taxamt3", ds.getBigDecimal("taxamt3"));
            json.writeNumberField("totaltaxamt3", ds.getBigDecimal("totaltaxamt3"));
            json.writeNumberField("basetotaltaxamt3", ds.getBigDecimal("basetotaltaxamt3"));
            json.writeNumberField("basefistotaltaxamt3", ds.getBigDecimal("basefistotaltaxamt3"));
        }
        if (!ds.isNull("tax_code4")) {
            json.writeStringField("tax_code4", ds.getString("tax_code4"));
            json.writeStringField("calcmtd4", ds.getString("calcmtd4"));
            json.writeNumberField("taxableamt4", ds.getBigDecimal("taxableamt4"));
            json.writeNumberField("taxamt4", ds.getBigDecimal("taxamt4"));
            json.writeNumberField("totaltaxamt4", ds.getBigDecimal("totaltaxamt4"));
            json.writeNumberField("basetotaltaxamt4", ds.getBigDecimal("basetotaltaxamt4"));
            json.writeNumberField("basefistotaltaxamt4", ds.getBigDecimal("basefistotaltaxamt4"));
        }
        json.writeEndObject();
    }

    /**
     * The "rcv" array is always emitted, one object per receipt with rcvd and spaid lines nested.
     */
    private void writeRcvs(JsonGenerator json, Batch batch) throws IOException {
        json.writeArrayFieldStart("rcv");
        writeRcv(json, batch);
        json.writeEndArray();
    }

    /**
     * Walks receipt headers by index. Each receipt carries its rcvd lines and spaid lines, both
     * found by rcv_id. Only the member upload guard applies, plus a balance check for DP receipts.
     */
    private void writeRcv(JsonGenerator json, Batch batch) throws IOException {
        Rcv rcv = batch.getRcv();
        RcvD rcvd = batch.getRcvd();
        SPaid spaid = batch.getSpaid();
        int rowCount = rcv.getRowCount();
        DataSet ds = rcv.getDataSet();
        DataSet dsRcvD = rcvd.getDataSet();
        DataSet dsSPaid = spaid.getDataSet();
        DataRow locateRcvD = new DataRow(dsRcvD, "rcv_id");
        DataRow locateSPaid = new DataRow(dsSPaid, "rcv_id");

        for (int i = 0; i < rowCount; i++) {
            ds.goToRow(i);


            if (!ds.isNull("bp_id")) {
                if (!BP.getInstance().isUpload(ds.getLong("bp_id"))) {
                    String bpcode = BP.getInstance().getCode(ds.getLong("bp_id"));
                    throw new IOException("Gagal sinkronisasi transaksi #" + ds.getString("trxno") + ", " +
                            "Kode member " + bpcode + " belum tersinkronisasi !");
                }
            }
            // A receipt of trxtype "DP" must not have a negative overrcvamt. For example, -1.00
            // throws an IOException that names the receipt's trxno and stops the batch, while 0.00
            // or 5.00 passes.
            if (ds.getString("trxtype").equals("DP")) {
                BigDecimal overrcvamt = ds.getBigDecimal("overrcvamt");
                if (overrcvamt.compareTo(BigDecimal.ZERO) < 0) {
                    throw new IOException("Gagal sinkronisasi transaksi Uang Muka #" + ds.getString("trxno") + ", Total" +
                            " cara bayar < (Total piutang yang dibayar) ");
                }
            }


            long id = ds.getLong("id");
            json.writeStartObject();
            if (!ds.isNull("trxno")) {
                String trxno = ds.getString("trxno");
                json.writeStringField("trxno", trxno);
            }
            if (!ds.isNull("trxdate")) {
                json.writeStringField("trxdate", BHelp.formatTimestamp_Upload(ds.getTimestamp("trxdate")));
            }
            if (!ds.isNull("branch_id")) {
                json.writeNumberField("branch_id", ds.getLong("branch_id"));
            }
            if (!ds.isNull("emp_id")) {
                json.writeNumberField("emp_id", ds.getLong("emp_id"));
            }
            if (!ds.isNull("bp_id")) {
                json.writeNumberField("bp_id", ds.getLong("bp_id"));
            }
            if (!ds.isNull("reftype")) {
                String refType = ds.getString("reftype");
                json.writeStringField("reftype", refType);

                // The referenced document is sent as refno, resolved by reftype: "SO" uses the
                // sales order's trxno and "SALE" the sale's trxno. Other reference types send
                // reftype without refno.
                if (refType.equals("SO")) {
                    long refid = ds.getLong("refid");
                    String so_trxno = QueryUtil.getString("trxno", "so", "id", refid);
                    json.writeStringField("refno", so_trxno);
                } else if (refType.equals("SALE")) {
                    long refid = ds.getLong("refid");

                    String sale_trxno = QueryUtil.getString("trxno", "sale", "id", refid);
                    json.writeStringField("refno", sale_trxno);
                }
            }
            if (!ds.isNull("trxtype")) {
                json.writeStringField("trxtype", ds.getString("trxtype"));
            }
            if (!ds.isNull("isdraft")) {
                json.writeBooleanField("isdraft", ds.getBoolean("isdraft"));
            }
            if (!ds.isNull("isvoid")) {
                json.writeBooleanField("isvoid", ds.getBoolean("isvoid"));
            }
            if (!ds.isNull("iscontra")) {
                json.writeBooleanField("iscontra", ds.getBoolean("iscontra"));
            }

            if (ds.getString("trxtype").equals("DP") && !ds.getString("reftype").equals("DP")) {
                json.writeBooleanField("isautogen", true);
            }

            // Under the same condition isautogendp is sent as false. Receipts that fail the
            // condition carry neither key.
            if (ds.getString("trxtype").equals("DP") && !ds.getString("reftype").equals("DP")) {
                json.writeBooleanField("isautogendp", false);
            }

            if (!ds.isNull("status")) {
                json.writeStringField("status", ds.getString("status"));
            }
            if (!ds.isNull("note")) {
                json.writeStringField("note", ds.getString("note"));
            }
            if (!ds.isNull("iscontra")) {
                json.writeBooleanField("iscontra", ds.getBoolean("iscontra"));
            }
            if (!ds.isNull("created_at")) {
                json.writeStringField("created_at", BHelp.formatTimestamp_Upload(ds.getTimestamp("created_at")));
            }
            if (!ds.isNull("created_by")) {
                json.writeNumberField("created_by", ds.getLong("created_by"));
            }
            if (!ds.isNull("updated_at")) {
                json.writeStringField("updated_at", BHelp.formatTimestamp_Upload(ds.getTimestamp("updated_at")));
            }
            if (!ds.isNull("updated_by")) {
                json.writeNumberField("updated_by", ds.getLong("updated_by"));
            }
            if (!ds.isNull("ismemorized")) {
                json.writeBooleanField("ismemorized", ds.getBoolean("ismemorized"));
            }
            if (!ds.isNull("memorizednote")) {
                json.writeStringField("memorizednote", ds.getString("memorizednote"));
            }
            if (!ds.isNull("crc_id")) {
                json.writeNumberField("crc_id", ds.getLong("crc_id"));
            }
            if (!ds.isNull("excrate")) {
                json.writeNumberField("excrate", ds.getBigDecimal("excrate"));
            }
            if (!ds.isNull("fisrate")) {
                json.writeNumberField("fisrate", ds.getBigDecimal("fisrate"));
            }
            if (!ds.isNull("totrcvamt")) {
                json.writeNumberField("totrcvamt", ds.getBigDecimal("totrcvamt"));
            }
            if (!ds.isNull("totbasercvamt")) {
                json.writeNumberField("totbasercvamt", ds.getBigDecimal("totbasercvamt"));
            }
            if (!ds.isNull("totpaidamt")) {
                json.writeNumberField("totpaidamt", ds.getBigDecimal("totpaidamt"));
            }
            if (!ds.isNull("totbasepaidamt")) {
                json.writeNumberField("totbasepaidamt", ds.getBigDecimal("totbasepaidamt"));
            }
            if (!ds.isNull("overrcvamt")) {
                json.writeNumberField("overrcvamt", ds.getBigDecimal("overrcvamt"));
            }
            if (!ds.isNull("baseoverrcvamt")) {
                json.writeNumberField("baseoverrcvamt", ds.getBigDecimal("baseoverrcvamt"));
            }
            if (!ds.isNull("xrefno")) {
                json.writeStringField("xrefno", ds.getString("xrefno"));
            }
            if (!ds.isNull("note_emp")) {
                json.writeStringField("note_emp", ds.getString("note_emp"));
            }
            if (!ds.isNull("prj_id")) {
                json.writeNumberField("prj_id", ds.getLong("prj_id"));
            }
            if (!ds.isNull("dept_id")) {
                json.writeNumberField("dept_id", ds.getLong("dept_id"));
            }
            // As with sales, the POS session goes out as its trxno under reserved_var1.
            if (!ds.isNull("posses_id")) {
                long posses_id = ds.getLong("posses_id");
                String reserved_var1 = QueryUtil.getString("trxno", "posses", "id", posses_id);
                json.writeStringField("reserved_var1", reserved_var1);
            }

            locateRcvD.setLong("rcv_id", id);
            // The rcvd array is present only when the receipt has at least one rcvd row.
            if (dsRcvD.locate(locateRcvD, Locate.FIRST)) {
                json.writeArrayFieldStart("rcvd");
                writeRcvD(json, locateRcvD, dsRcvD);
                json.writeEndArray();
            }
            locateSPaid.setLong("rcv_id", id);
            // The spaid array is likewise present only when the receipt has at least one spaid
            // row.
            if (dsSPaid.locate(locateSPaid, Locate.FIRST)) {
                json.writeArrayFieldStart("spaid");
                writeSPaid(json, locateSPaid, dsSPaid);
                json.writeEndArray();
            }
            json.writeEndObject();
        }
    }

    /**
     * Writes the current rcvd row and each following row with the same rcv_id.
     */
    private void writeRcvD(JsonGenerator json, DataRow locateRow, DataSet ds) throws IOException {
        writeRcvDObject(json, ds);
        while (ds.locate(locateRow, Locate.NEXT)) {
            writeRcvDObject(json, ds);
        }
    }

    /**
     * One receipt method line. Every column is optional, and refid is sent as the raw number
     * without any lookup.
     */
    private void writeRcvDObject(JsonGenerator json, DataSet ds) throws IOException {
        json.writeStartObject();
        if (!ds.isNull("dno")) {
            json.writeNumberField("dno", ds.getShort("dno"));
        }
        if (!ds.isNull("crc_id")) {
            json.writeNumberField("crc_id", ds.getLong("crc_id"));
        }
        if (!ds.isNull("excrate")) {
            json.writeNumberField("excrate", ds.getBigDecimal("excrate"));
        }
        if (!ds.isNull("fisrate")) {
            json.writeNumberField("fisrate", ds.getBigDecimal("fisrate"));
        }
        if (!ds.isNull("amount")) {
            json.writeNumberField("amount", ds.getBigDecimal("amount"));
        }
        if (!ds.isNull("dnote")) {
            json.writeStringField("dnote", ds.getString("dnote"));
        }
        if (!ds.isNull("rcvdmtd")) {
            json.writeStringField("rcvdmtd", ds.getString("rcvdmtd"));
        }
        if (!ds.isNull("refid")) {
            json.writeNumberField("refid", ds.getLong("refid"));
        }
        if (!ds.isNull("mdramt")) {
            json.writeNumberField("mdramt", ds.getBigDecimal("mdramt"));
        }
        if (!ds.isNull("surcamt")) {
            json.writeNumberField("surcamt", ds.getBigDecimal("surcamt"));
        }
        if (!ds.isNull("surcexp")) {
            json.writeNumberField("surcexp", ds.getBigDecimal("surcexp"));
        }
        if (!ds.isNull("mdrexp")) {
            json.writeNumberField("mdrexp", ds.getBigDecimal("mdrexp"));
        }
        json.writeEndObject();
    }

    /**
     * Writes the current spaid row and each following row with the same rcv_id.
     */
    private void writeSPaid(JsonGenerator json, DataRow locateRow, DataSet ds) throws IOException {
        writeSPaidObject(json, ds);
        while (ds.locate(locateRow, Locate.NEXT)) {
            writeSPaidObject(json, ds);
        }
    }

    /**
     * One line of what the receipt pays. Plain columns are optional; the reference is rewritten
     * according to reftype below.
     */
    private void writeSPaidObject(JsonGenerator json, DataSet ds) throws IOException {
        json.writeStartObject();
        if (!ds.isNull("dno")) {
            json.writeNumberField("dno", ds.getShort("dno"));
        }
        if (!ds.isNull("crc_id")) {
            json.writeNumberField("crc_id", ds.getLong("crc_id"));
        }
        if (!ds.isNull("excrate")) {
            json.writeNumberField("excrate", ds.getBigDecimal("excrate"));
        }
        if (!ds.isNull("fisrate")) {
            json.writeNumberField("fisrate", ds.getBigDecimal("fisrate"));
        }
        if (!ds.isNull("amount")) {
            json.writeNumberField("amount", ds.getBigDecimal("amount"));
        }
        if (!ds.isNull("dnote")) {
            json.writeStringField("dnote", ds.getString("dnote"));
        }
        if (!ds.isNull("dept_id")) {
            json.writeNumberField("dept_id", ds.getLong("dept_id"));
        }
        if (!ds.isNull("prj_id")) {
            json.writeNumberField("prj_id", ds.getLong("prj_id"));
        }
        if (!ds.isNull("isfiscal")) {
            json.writeBooleanField("isfiscal", ds.getBoolean("isfiscal"));
        }
        if (!ds.isNull("reftype")) {
            String refType = ds.getString("reftype");
            json.writeStringField("reftype", refType);

            // "SALE" sends the sale's trxno as refno, and "DP" sends the trxno of the referenced
            // rcv row. Any other reftype except "ACC" sends reftype alone.
            if (refType.equals("SALE")) {
                long refid = ds.getLong("refid");
                String sale_trxno = QueryUtil.getString("trxno", "sale", "id", refid);
                json.writeStringField("refno", sale_trxno);
            } else if (refType.equals("DP")) {
                long refid = ds.getLong("refid");
                String so_trxno = QueryUtil.getString("trxno", "rcv", "id", refid);
                json.writeStringField("refno", so_trxno);
            } else if (refType.equals("ACC")) {
                long refid = ds.getLong("refid");
                json.writeNumberField("refid", refid);
            }
        }

        json.writeEndObject();
    }

    /**
     * The "sreq" array is always emitted, one object per request with sreqd lines nested.
     */
    private void writeSreqs(JsonGenerator json, Batch batch) throws IOException {
        json.writeArrayFieldStart("sreq");
        writeSreq(json, batch);
        json.writeEndArray();
    }

    /**
     * Walks request headers by index and nests their lines, found by sreq_id. No upload checks or
     * trxno lookups are made for this kind.
     */
    private void writeSreq(JsonGenerator json, Batch batch) throws IOException {
        Sreq sreq = batch.getSreq();
        SreqD sreqD = batch.getSreqD();
        int rowCount = sreq.getRowCount();
        DataSet ds = sreq.getDataSet();
        DataSet dsSreqD = sreqD.getDataSet();
        DataRow locateSreqD = new DataRow(dsSreqD, "sreq_id");
        for (int i = 0; i < rowCount; i++) {
            ds.goToRow(i);

            long id = ds.getLong("id");
            json.writeStartObject();
            if (!ds.isNull("trxno")) {
                String trxno = ds.getString("trxno");
                json.writeStringField("trxno", trxno);
            }
            if (!ds.isNull("trxdate")) {
                json.writeStringField("trxdate", BHelp.formatTimestamp_Upload(ds.getTimestamp("trxdate")));
            }
            if (!ds.isNull("branch_id")) {
                json.writeNumberField("branch_id", ds.getLong("branch_id"));
            }
            if (!ds.isNull("emp_id")) {
                json.writeNumberField("emp_id", ds.getLong("emp_id"));
            }
            if (!ds.isNull("trxtype")) {
                json.writeStringField("trxtype", ds.getString("trxtype"));
            }
            if (!ds.isNull("isdraft")) {
                json.writeBooleanField("isdraft", ds.getBoolean("isdraft"));
            }
            if (!ds.isNull("isvoid")) {
                json.writeBooleanField("isvoid", ds.getBoolean("isvoid"));
            }
            if (!ds.isNull("status")) {
                json.writeStringField("status", ds.getString("status"));
            }
            if (!ds.isNull("note")) {
                json.writeStringField("note", ds.getString("note"));
            }
            if (!ds.isNull("created_at")) {
                json.writeStringField("created_at", BHelp.formatTimestamp_Upload(ds.getTimestamp("created_at")));
            }
            if (!ds.isNull("created_by")) {
                json.writeNumberField("created_by", ds.getLong("created_by"));
            }
            if (!ds.isNull("updated_at")) {
                json.writeStringField("updated_at", BHelp.formatTimestamp_Upload(ds.getTimestamp("updated_at")));
            }
            if (!ds.isNull("updated_by")) {
                json.writeNumberField("updated_by", ds.getLong("updated_by"));
            }
            if (!ds.isNull("isautogen")) {
                json.writeBooleanField("isautogen", ds.getBoolean("isautogen"));
            }
            // checkedby is sent as a string while approvedby is sent as a number, each only when
            // non-null.
            if (!ds.isNull("checkedby")) {
                json.writeStringField("checkedby", ds.getString("checkedby"));
            }
            if (!ds.isNull("approvedby")) {
                json.writeNumberField("approvedby", ds.getLong("approvedby"));
            }
            if (!ds.isNull("active")) {
                json.writeBooleanField("active", ds.getBoolean("active"));
            }
            if (!ds.isNull("xrefno")) {
                json.writeStringField("xrefno", ds.getString("xrefno"));
            }
            if (!ds.isNull("prj_id")) {
                json.writeNumberField("prj_id", ds.getLong("prj_id"));
            }
            if (!ds.isNull("dept_id")) {
                json.writeNumberField("dept_id", ds.getLong("dept_id"));
            }
            if (!ds.isNull("note_emp")) {
                json.writeStringField("note_emp", ds.getString("note_emp"));
            }

            locateSreqD.setLong("sreq_id", id);
            // The sreqd array is present only when the request has lines.
            if (dsSreqD.locate(locateSreqD, Locate.FIRST)) {
                json.writeArrayFieldStart("sreqd");
                writeSreqD(json, locateSreqD, dsSreqD);
                json.writeEndArray();
            }
            json.writeEndObject();
        }
    }

    /**
     * Writes the current sreqd row and each following row with the same sreq_id.
     */
    private void writeSreqD(JsonGenerator json, DataRow locateRow, DataSet ds) throws IOException {
        writeSreqDObject(json, ds);
        while (ds.locate(locateRow, Locate.NEXT)) {
            writeSreqDObject(json, ds);
        }
    }

    /**
     * One request line, with ordered and rejected quantities alongside qty. Each column is
     * optional, and reqdate uses the date-only upload format.
     */
    private void writeSreqDObject(JsonGenerator json, DataSet ds) throws IOException {
        json.writeStartObject();
        if (!ds.isNull("dno")) {
            json.writeNumberField("dno", ds.getShort("dno"));
        }
        if (!ds.isNull("item_id")) {
            json.writeNumberField("item_id", ds.getLong("item_id"));
        }
        if (!ds.isNull("wh_id")) {
            json.writeNumberField("wh_id", ds.getLong("wh_id"));
        }
        if (!ds.isNull("itemname")) {
            json.writeStringField("itemname", ds.getString("itemname"));
        }
        if (!ds.isNull("pid")) {
            json.writeStringField("pid", ds.getString("pid"));
        }
        if (!ds.isNull("qty")) {
            json.writeNumberField("qty", ds.getBigDecimal("qty"));
        }
        if (!ds.isNull("unit")) {
            json.writeNumberField("unit", ds.getLong("unit"));
        }
        if (!ds.isNull("conv")) {
            json.writeNumberField("conv", ds.getBigDecimal("conv"));
        }
        if (!ds.isNull("qtyx")) {
            json.writeNumberField("qtyx", ds.getBigDecimal("qtyx"));
        }
        if (!ds.isNull("qtyordered")) {
            json.writeNumberField("qtyordered", ds.getBigDecimal("qtyordered"));
        }
        if (!ds.isNull("qtyreject")) {
            json.writeNumberField("qtyreject", ds.getBigDecimal("qtyreject"));
        }
        if (!ds.isNull("reqdate"))
            json.writeStringField("reqdate", BHelp.formatDate_Upload(ds.getDate("reqdate")));
        if (!ds.isNull("prj_id")) {
            json.writeNumberField("prj_id", ds.getLong("prj_id"));
        }
        if (!ds.isNull("dept_id")) {
            json.writeNumberField("dept_id", ds.getLong("dept_id"));
        }
        if (!ds.isNull("dnote")) {
            json.writeStringField("dnote", ds.getString("dnote"));
        }
        json.writeEndObject();
    }

    /**
     * The "sadj" array is always emitted and is the last section of the payload.
     */
    private void writeSAdjs(JsonGenerator json, Batch batch) throws IOException {
        json.writeArrayFieldStart("sadj");
        writeSAdj(json, batch);
        json.writeEndArray();
    }

    /**
     * Walks adjustment headers by index with the member upload guard only. The header's wh_id is
     * taken from its first sadjd line, and all lines are nested under "sadjd".
     */
    private void writeSAdj(JsonGenerator json, Batch batch) throws IOException {
        SAdj sadj = batch.getSAdj();
        DataSet ds = sadj.getDataSet();

        int rowCount = ds.getRowCount();
        SAdjD sadjd = batch.getSAdjD();
        DataSet dsSAdjD = sadjd.getDataSet();
        DataRow locateSadjD = new DataRow(dsSAdjD, "sadj_id");
        for (int i = 0; i < rowCount; i++) {
            ds.goToRow(i);
            dsSAdjD.goToRow(i);

            if (!ds.isNull("bp_id")) {
                if (!BP.getInstance().isUpload(ds.getLong("bp_id"))) {
                    String bpcode = BP.getInstance().getCode(ds.getLong("bp_id"));
                    throw new IOException("Gagal sinkronisasi transaksi #" + ds.getString("trxno") + ", Kode member " + bpcode + " belum tersinkronisasi !");
                }
            }

            json.writeStartObject();
            long id = ds.getLong("id");
            if (!ds.isNull("trxno")) {
                String trxno = ds.getString("trxno");
                json.writeStringField("trxno", trxno);
            }
            if (!ds.isNull("trxdate")) {
                json.writeStringField("trxdate", BHelp.formatTimestamp_Upload(ds.getTimestamp("trxdate")));
            }
            if (!ds.isNull("branch_id")) {
                json.writeNumberField("branch_id", ds.getLong("branch_id"));
            }
            if (!ds.isNull("emp_id")) {
                json.writeNumberField("emp_id", ds.getLong("emp_id"));
            }
            if (!ds.isNull("bp_id")) {
                json.writeNumberField("bp_id", ds.getLong("bp_id"));
            }
            // wh_id for the header comes from its first detail row, not the header.
            locateSadjD.setLong("sadj_id", id);
            if (dsSAdjD.locate(locateSadjD, Locate.FIRST) && !dsSAdjD.isNull("wh_id")) {
                json.writeNumberField("wh_id", dsSAdjD.getLong("wh_id"));
            }
            // reftype is always echoed when present. A "CHGITEM" reference additionally sends that
            // chgitem's trxno as reserved_var1.
            if (!ds.isNull("reftype")) {
                String refType = ds.getString("reftype");
                json.writeStringField("reftype", refType);
                if (refType.equals("CHGITEM")) {
                    long refid = ds.getLong("refid");
                    String reserved_var1 = QueryUtil.getString("trxno", "chgitem", "id", refid);
                    json.writeStringField("reserved_var1", reserved_var1);
                }
            }
            if (!ds.isNull("trxtype")) {
                json.writeStringField("trxtype", ds.getString("trxtype"));
            }
            if (!ds.isNull("sadjmtd")) {
                json.writeStringField("sadjmtd", ds.getString("sadjmtd"));
            }
            if (!ds.isNull("isdraft")) {
                json.writeBooleanField("isdraft", ds.getBoolean("isdraft"));
            }
            if (!ds.isNull("isvoid")) {
                json.writeBooleanField("isvoid", ds.getBoolean("isvoid"));
            }
            if (!ds.isNull("status")) {
                json.writeStringField("status", ds.getString("status"));
            }
            if (!ds.isNull("note")) {
                json.writeStringField("note", ds.getString("note"));
            }
            if (!ds.isNull("acc_sadj")) {
                json.writeNumberField("acc_sadj", ds.getLong("acc_sadj"));
            }
            if (!ds.isNull("ismemorized")) {
                json.writeBooleanField("ismemorized", ds.getBoolean("ismemorized"));
            }
            if (!ds.isNull("memorizednote")) {
                json.writeStringField("memorizednote", ds.getString("memorizednote"));
            }
            // The reserved string, integer and numeric columns are copied through as they are,
            // each only when non-null. reserved_var1 is not among them because it is filled from
            // the CHGITEM lookup above.
            if (!ds.isNull("reserved_var2")) {
                json.writeStringField("reserved_var2", ds.getString("reserved_var2"));
            }

            if (!ds.isNull("reserved_var3")) {
                json.writeStringField("reserved_var3", ds.getString("reserved_var3"));
            }

            if (!ds.isNull("reserved_int1")) {
                json.writeNumberField("reserved_int1", ds.getInt("reserved_int1"));
            }

            if (!ds.isNull("reserved_int2")) {
                json.writeNumberField("reserved_int2", ds.getInt("reserved_int2"));
            }

            if (!ds.isNull("reserved_int3")) {
                json.writeNumberField("reserved_int3", ds.getInt("reserved_int3"));
            }

            if (!ds.isNull("reserved_num1")) {
                json.writeNumberField("reserved_num1", ds.getBigDecimal("reserved_num1"));
            }

            if (!ds.isNull("reserved_num2")) {
                json.writeNumberField("reserved_num2", ds.getBigDecimal("reserved_num2"));
            }

            if (!ds.isNull("reserved_num3")) {
                json.writeNumberField("reserved_num3", ds.getBigDecimal("reserved_num3"));
            }
            if (!ds.isNull("isautogen")) {
                json.writeBooleanField("isautogen", ds.getBoolean("isautogen"));
            }
            if (!ds.isNull("created_at")) {
                json.writeStringField("created_at", BHelp.formatTimestamp_Upload(ds.getTimestamp("created_at")));
            }
            if (!ds.isNull("created_by")) {
                json.writeNumberField("created_by", ds.getLong("created_by"));
            }
            if (!ds.isNull("updated_at")) {
                json.writeStringField("updated_at", BHelp.formatTimestamp_Upload(ds.getTimestamp("updated_at")));
            }
            if (!ds.isNull("updated_by")) {
                json.writeNumberField("updated_by", ds.getLong("updated_by"));
            }

            locateSadjD.setLong("sadj_id", id);
            // The same search value is set again and found with FIRST, so the nested sadjd array
            // starts at the header's first line.
            if (dsSAdjD.locate(locateSadjD, Locate.FIRST)) {
                json.writeArrayFieldStart("sadjd");
                writeSAdjD(json, locateSadjD, dsSAdjD);
                json.writeEndArray();
            }
            json.writeEndObject();
        }
    }

    /**
     * Writes the current sadjd row and each following row with the same sadj_id.
     */
    private void writeSAdjD(JsonGenerator json, DataRow locateRow, DataSet ds) throws IOException {
        writeSAdjDObject(json, ds);
        while (ds.locate(locateRow, Locate.NEXT)) {
            writeSAdjDObject(json, ds);
        }
    }

    /**
     * One adjustment line with old and new cost alongside the quantities. Every column is
     * optional.
     */
    private void writeSAdjDObject(JsonGenerator json, DataSet ds) throws IOException {
        json.writeStartObject();
        if (!ds.isNull("dno")) {
            json.writeNumberField("dno", ds.getShort("dno"));
        }
        if (!ds.isNull("item_id")) {
            json.writeNumberField("item_id", ds.getLong("item_id"));
        }
        if (!ds.isNull("wh_id")) {
            json.writeNumberField("wh_id", ds.getLong("wh_id"));
        }
        if (!ds.isNull("pid")) {
            json.writeStringField("pid", ds.getString("pid"));
        }
        if (!ds.isNull("qty")) {
            json.writeNumberField("qty", ds.getBigDecimal("qty"));
        }
        if (!ds.isNull("unit")) {
            json.writeNumberField("unit", ds.getLong("unit"));
        }
        if (!ds.isNull("conv")) {
            json.writeNumberField("conv", ds.getBigDecimal("conv"));
        }
        if (!ds.isNull("qtyx")) {
            json.writeNumberField("qtyx", ds.getBigDecimal("qtyx"));
        }
        if (!ds.isNull("oldcost")) {
            json.writeNumberField("oldcost", ds.getBigDecimal("oldcost"));
        }
        if (!ds.isNull("newcost")) {
            json.writeNumberField("newcost", ds.getBigDecimal("newcost"));
        }
        if (!ds.isNull("prj_id")) {
            json.writeNumberField("prj_id", ds.getLong("prj_id"));
        }
        if (!ds.isNull("dept_id")) {
            json.writeNumberField("dept_id", ds.getLong("dept_id"));
        }
        if (!ds.isNull("dnote")) {
            json.writeStringField("dnote", ds.getString("dnote"));
        }
        json.writeEndObject();
    }
}
