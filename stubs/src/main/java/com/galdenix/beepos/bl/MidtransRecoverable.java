// Stand-in for the host POS program's QRIS-payable transaction interface (com.galdenix.beepos.bl.MidtransRecoverable).
package com.galdenix.beepos.bl;

import com.borland.dx.dataset.DataSet;

/**
 * A transaction that can be paid by QRIS: its header dataset and the number its payment is
 * charged under.
 */
public interface MidtransRecoverable {

    DataSet getDataSetMaster();

    String getTrxNo_PaymentQris();
}
