/*
 * A Swing window that fires three service downloads and one HFTransNoGet lookup, writing every
 * result into a single text area. The constructor builds the widgets first, then asks the shared
 * ApiProvider for the three service proxies, then attaches the button listeners. GET passes each
 * service's reply stream to appendReply, which reads the body on an I/O thread and appends the
 * text on the Swing thread. The getNewNo button instead runs its lookup directly on the Swing
 * thread.
 */
package com.galdenix.cloud.syncengine.client.ui;

import com.galdenix.cloud.syncengine.client.api.ApiProvider;
import com.galdenix.cloud.syncengine.client.api.iface.InitialService;
import com.galdenix.cloud.syncengine.client.api.iface.PriceService;
import com.galdenix.cloud.syncengine.client.api.iface.StockService;
import com.galdenix.lib.BHelp;
import com.galdenix.lib.data.HFTransNoGet;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.openide.util.Exceptions;

import rx.schedulers.SwingScheduler;

public class FrmMain extends javax.swing.JFrame {

    private final ApiProvider apiProvider;
    private final InitialService initialService;
    private final PriceService priceService;
    private final StockService stockService;

    public FrmMain() {
        // This must run before initListener, because the listeners attach to buttons that
        // initComponents creates; in the other order btnGet would still be null.
        initComponents();
        this.apiProvider = ApiProvider.getInstance();
        this.initialService = apiProvider.createService(InitialService.class);
        this.priceService = apiProvider.createService(PriceService.class);
        this.stockService = apiProvider.createService(StockService.class);
        initListener();
    }

    private void initListener() {
        btnGet.addActionListener(event -> {
            // One empty map is shared by all three calls, so no filter is sent. Each request is
            // subscribed separately on the io scheduler, so replies land in whatever order they
            // finish, not in call order.
            Map<String, Object> params = new HashMap<>();
            appendReply(initialService.dlInitialFilterBy(params));
            appendReply(priceService.dlInitialPriceFilterBy(params));
            appendReply(stockService.dlInitialStockFilterBy(params));
        });

        btnPost.addActionListener(event -> {
        });
    }

    /**
     * Reads the reply off the Swing thread and appends it, or the error, as a new line.
     */
    private void appendReply(Observable<ResponseBody> request) {
        // The body string is read inside map, so the blocking read happens on the io scheduler.
        // observeOn then moves both callbacks onto the Swing thread, where changing txtResult is
        // allowed. A failed request appends its message, which shows as the text null when the
        // error carries none.
        request.map(ResponseBody::string)
                .subscribeOn(Schedulers.io())
                .observeOn(SwingScheduler.getInstance())
                .subscribe(reply -> txtResult.append("\n" + reply), err -> txtResult.append("\n" + err.getMessage()));
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        btnGet = new javax.swing.JButton();
        btnPost = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        txtResult = new javax.swing.JTextArea();
        btnTest = new javax.swing.JButton();

        // Closing this window ends the whole JVM, not just the frame.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        btnGet.setText("GET");

        btnPost.setText("POST");

        txtResult.setColumns(20);
        txtResult.setRows(5);
        jScrollPane1.setViewportView(txtResult);

        btnTest.setText("getNewNo");
        btnTest.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnTestActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the text area fills the width with a preferred 376 pixels. GET and POST
        // sit at the left, and a stretching gap pushes getNewNo to the right edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 376, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(btnGet)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnPost)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(btnTest)))
                .addContainerGap())
        );
        // Vertically, the three buttons share one baseline-aligned row. The text area below them
        // prefers 245 pixels and takes any extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(btnGet)
                    .addComponent(btnPost)
                    .addComponent(btnTest))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 245, Short.MAX_VALUE)
                .addContainerGap())
        );

        // This sizes the frame to the preferred sizes set by the layout above.
        pack();
    }// </editor-fold>                        

    private void btnTestActionPerformed(java.awt.event.ActionEvent evt) {                                        
        // A new HFTransNoGet is built on every click, always with the fixed argument SALE.
        HFTransNoGet fTransNoget = new HFTransNoGet("SALE");
        try {
            // The newline is written before the lookup, so a failing lookup leaves a blank line
            // behind, and its stack trace goes only to the platform exception handler.
            txtResult.append("\n");
            // This runs synchronously on the Swing event thread, so the window stops repainting
            // until getNewNo returns.
            txtResult.append(fTransNoget.getNewNo(BHelp.getCurrentDate_SQL(), 1L, 1L));
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        }
    }                                       

    // Variables declaration - do not modify                     
    private javax.swing.JButton btnGet;
    private javax.swing.JButton btnPost;
    private javax.swing.JButton btnTest;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea txtResult;
    // End of variables declaration                   
}
