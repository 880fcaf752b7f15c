/*
 * Collects every record tied to one batch id so the batch can be uploaded. The constructor builds
 * one SQL subquery over batch_line per reference type and creates an empty holder for each table.
 * loadData then fills the holders by putting a header key (id) or a detail foreign key in front of
 * those subqueries. Callers must call loadData before reading the holders through the getters,
 * which always return the same instances. Branch, cashier and sync time are kept alongside the
 * data as metadata only.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.galdenix.bee.bl.poin.ChgItem;
import com.galdenix.bee.bl.poin.ChgItemD;
import com.galdenix.bee.bl.poin.PoinCard;
import com.galdenix.bee.bl.poin.PoinCardItem;
import com.galdenix.beepos.bl.CAdj;
import com.galdenix.beepos.bl.CsTr;
import com.galdenix.beepos.bl.DgSale;
import com.galdenix.beepos.bl.Posses;
import com.galdenix.beepos.bl.Rcv;
import com.galdenix.beepos.bl.RcvD;
import com.galdenix.beepos.bl.SAdj;
import com.galdenix.beepos.bl.SAdjD;
import com.galdenix.beepos.bl.SO;
import com.galdenix.beepos.bl.SOD;
import com.galdenix.beepos.bl.SPaid;
import com.galdenix.beepos.bl.Sale;
import com.galdenix.beepos.bl.SaleBns;
import com.galdenix.beepos.bl.SaleCRcv;
import com.galdenix.beepos.bl.SaleD;
import com.galdenix.beepos.bl.SalePkgAssort;
import com.galdenix.beepos.bl.SalePoin;
import com.galdenix.beepos.bl.SalePromo;
import com.galdenix.beepos.bl.Sreq;
import com.galdenix.beepos.bl.SreqD;
import com.galdenix.cloud.syncengine.client.util.BHelp;

import java.sql.Timestamp;

import org.openide.util.Exceptions;

/**
 * berisi informasi transaksi
 *
 */

public class Batch {

    /**
     * Batch row key, concatenated into every subquery below; a null id would produce the text
     * batch_id=null.
     */
    private final Long id;
    private final Long branchId, cashierId;
    private final Timestamp syncAt;
    /**
     * Clause fragments. The POSSES, CADJ and CSTR clauses are complete conditions starting with
     * id. The others start with ' IN' and need a column name in front, which loadData supplies.
     */
    private final String saleWhereClause, possesWhereClause,
            cadjWhereClause, cstrWhereClause,soWhereClause,
            rcvWhereClause;

    /**
     * Same ' IN (...)' fragment form as the suffix clauses above; each is still waiting for a
     * column name.
     */
    private final String sreqWhereClause,poincardWhereClause, chgitemWhereClause,sadjWhereClause;

    /**
     * One holder per table; each is filled by its Load call in loadData and returned unchanged by
     * its getter.
     */
    private final Sale sale;
    private final SaleD saleD;
    private final SalePkgAssort salePkgAssort;
    private final SaleCRcv saleCRcv;
    private final DgSale dgsale;
    private final SalePromo salepromo;
    private final Posses posses;
    private final CAdj cadj;
    private final CsTr cstr;
    private final SO so;
    private final SOD sod;
    private final Rcv rcv;
    private final RcvD rcvd;
    private final SPaid spaid;
    private final SaleBns saleBns;

    private final Sreq sreq;
    private final SreqD sreqD;
    private final PoinCard poincard;
    private final PoinCardItem poincarditem;
    private final ChgItem chgItem;

    private final ChgItemD chgItemD;
    private final SalePoin salePoin;
    private final SAdj sadj;

    private final SAdjD sadjd;

    /**
     * Builds only strings and empty holders, with no database work until loadData. Example: with
     * id 42, soWhereClause becomes ' IN (SELECT refid FROM batch_line WHERE reftype='SO' AND
     * batch_id=42)'.
     */
    public Batch(Long id, Long branchId, Long cashierId, Timestamp syncAt) {
        this.id = id;
        this.branchId = branchId;
        this.cashierId = cashierId;
        this.syncAt = syncAt;

        // One SALE clause serves the sale header and seven sale-detail holders, which differ only
        // in the column put in front: id or sale_id.
        saleWhereClause = " IN (SELECT refid FROM batch_line WHERE reftype='SALE' AND batch_id=" + this.id + ")";

        // These three types have no detail tables loaded here, so their clauses already name the
        // id column.
        possesWhereClause = "id IN (SELECT refid FROM batch_line WHERE reftype='POSSES' AND batch_id=" + this.id + ")";
        cadjWhereClause = "id IN (SELECT refid FROM batch_line WHERE reftype='CADJ' AND batch_id=" + this.id + ")";
        cstrWhereClause = "id IN (SELECT refid FROM batch_line WHERE reftype='CSTR' AND batch_id=" + this.id + ")";
        soWhereClause = " IN (SELECT refid FROM batch_line WHERE reftype='SO' AND batch_id=" + this.id + ")";
        rcvWhereClause = " IN (SELECT refid FROM batch_line WHERE reftype='RCV' AND batch_id=" + this.id + ")";

        sreqWhereClause = " IN (SELECT refid FROM batch_line WHERE reftype='SREQ' AND batch_id=" + this.id + ")";
        poincardWhereClause = " IN (SELECT refid FROM batch_line WHERE reftype='POINCARD' AND batch_id=" + this.id + ")";
        chgitemWhereClause = " IN (SELECT refid FROM batch_line WHERE reftype='CHGITEM' AND batch_id=" + this.id + ")";

        sadjWhereClause = " IN (SELECT refid FROM batch_line WHERE reftype='SADJ' AND batch_id=" + this.id + ")";

        // Holders start empty; reading them before loadData gives no rows from this batch.
        sale = new Sale();
        saleD = new SaleD();
        salePkgAssort = new SalePkgAssort();
        saleBns = new SaleBns();
        saleCRcv = new SaleCRcv();
        dgsale = new DgSale();
        salepromo = new SalePromo();
        posses = new Posses();
        cadj = new CAdj();
        cstr = new CsTr();
        so = new SO();
        sod = new SOD();

        rcv = new Rcv();
        rcvd = new RcvD();
        spaid = new SPaid();
        sreq = new Sreq();
        sreqD = new SreqD();
        poincard = new PoinCard();
        salePoin = new SalePoin();
        chgItem = new ChgItem();
        chgItemD = new ChgItemD();
        poincarditem = new PoinCardItem();
        sadj = new SAdj();
        sadjd = new SAdjD();
    }

    /**
     * memuat semua data yang bersangkutan dengan transaksi
     */
    public void loadData() {
        // Loads are grouped by reference type, each header followed by its details. Both use the
        // same batch_line subquery, so header and detail rows cover the same set of refids.
        try {
            // For batch 42, where becomes 'id IN (SELECT refid ... reftype='SALE' AND
            // batch_id=42)', and whereD is the same text with sale_id in front.
            String where = "id" + saleWhereClause;
            String whereD = "sale_id" + saleWhereClause;

            sale.Load(where);
            saleD.Load(whereD);
            salePkgAssort.Load(whereD);
            saleBns.Load(whereD);
            saleCRcv.Load(whereD);
            dgsale.Load(whereD);
            salepromo.Load(whereD);
            salePoin.Load(whereD);
            // These clauses already start with id, so they are passed as they are, without a
            // prefix.
            posses.Load(possesWhereClause);
            cadj.Load(cadjWhereClause);
            cstr.Load(cstrWhereClause);

            where = "id" + soWhereClause;
            // where and whereD are reused for each group, so each pair is reassigned just before
            // its own Load calls.
            whereD = "so_id" + soWhereClause;
            so.Load(where);
            sod.Load(whereD);

            where = "id" + rcvWhereClause;
            whereD = "rcv_id" + rcvWhereClause;
            rcv.Load(where);
            rcvd.Load(whereD);
            // SPaid is filtered by rcv_id, using the same clause as the receive details.
            spaid.Load(whereD);

            where = "id" + sreqWhereClause;
            whereD = "sreq_id" + sreqWhereClause;
            sreq.Load(where);
            sreqD.Load(whereD);

            where = "id" + poincardWhereClause;
            // The point-card items are filtered on the column pointcard_id, matched against the
            // POINCARD refids.
            whereD = "pointcard_id" + poincardWhereClause;
            poincard.Load(where);
            poincarditem.Load(whereD);

            where = "id" + chgitemWhereClause;
            whereD = "chgitem_id" + chgitemWhereClause;

            chgItem.Load(where);
            chgItemD.Load(whereD);

            where = "id" + sadjWhereClause;
            whereD = "sadj_id" + sadjWhereClause;

            // The SADJ group runs last; because it comes after every other load, a failure here
            // still leaves the earlier holders filled.
            sadj.Load(where);
            sadjd.Load(whereD);


        } catch (Exception ex) {
            // The first failure stops all later loads, is printed and is passed on to the caller
            // so an incomplete batch is not treated as complete.
            Exceptions.printStackTrace(ex);
            throw new RuntimeException(ex);
        }
    }

    public Timestamp getSyncAt() {
        return syncAt;
    }

    /**
     * Returns syncAt as text through BHelp.formatTimestamp_Upload; getSyncAt gives the raw
     * Timestamp.
     */
    public String getSyncAtAsString() {
        return BHelp.formatTimestamp_Upload(this.syncAt);
    }

    public Long getBranchId() {
        return branchId;
    }

    public Long getCashierId() {
        return cashierId;
    }

    public Sale getSale() {
        return sale;
    }

    public SaleD getSaleD() {
        return saleD;
    }

    public SalePkgAssort getSalePkgAssort() {
        return salePkgAssort;
    }

    public SaleCRcv getSaleCRcv() {
        return saleCRcv;
    }

    public SaleBns getSaleBns(){return saleBns;}

    public Posses getPosses() {
        return posses;
    }

    public CAdj getCadj() {
        return cadj;
    }

    public CsTr getCstr() {
        return cstr;
    }


    public Long getId() {
        return id;
    }

    public DgSale getDgsale() {
        return dgsale;
    }

    public SalePromo getSalePromo() {
        return salepromo;
    }

    public ChgItem getChgItem() { return chgItem; }

    public ChgItemD getChgItemD() { return chgItemD; }

    public SalePoin getSalePoin() { return salePoin; }

    public PoinCard getPoinCard() { return poincard; }

    public PoinCardItem getPoinCardItem() { return poincarditem; }


    public SO getSo() {
        return so;
    }

    public SOD getSod() {
        return sod;
    }

    public Rcv getRcv() {
        return rcv;
    }

    public RcvD getRcvd() {
        return rcvd;
    }

    public SPaid getSpaid() {
        return spaid;
    }

    public Sreq getSreq() { return sreq; }

    public SreqD getSreqD() { return sreqD; }

    public SAdj getSAdj(){return sadj;}

    public SAdjD getSAdjD(){return sadjd;}
}
