// Stand-in for the host POS program's in-memory sale transaction (com.galdenix.beepos.bl.SaleTrans).
package com.galdenix.beepos.bl;

import com.borland.dx.dataset.DataSet;

/**
 * One sale being worked on: its header (sale) and its detail tables, in the order saled (0),
 * salebns (1), salecrcv (2, the payment rows).
 */
public class SaleTrans {

    private final Sale master = new Sale();
    private final SaleD detail = new SaleD();
    private final SaleBns bonus = new SaleBns();
    private final SaleCRcv payment = new SaleCRcv();

    public DataSet getDataSetMaster() {
        return master.getDataSet();
    }

    /** The sale lines (detail 0). */
    public DataSet getDataSetDetail() {
        return getDataSetDetail(0);
    }

    public DataSet getDataSetDetail(int index) {
        switch (index) {
            case 0:
                return detail.getDataSet();
            case 1:
                return bonus.getDataSet();
            case 2:
                return payment.getDataSet();
            default:
                throw new IndexOutOfBoundsException("Detail " + index + " tidak ada");
        }
    }
}
