package com.galdenix.cloud.syncengine.client.job;

import com.galdenix.cloud.syncengine.client.app.DataUtil;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Downloads stock, then prices once the stock flow has ended (well or not).
 */
public class StockAndPriceJob implements Job {

    @Override
    public void execute(JobExecutionContext jec) throws JobExecutionException {
        System.out.println("cek stok dan harga... start");
        DataUtil.setAction(() -> DataUtil.dlData("PRICE"));
        DataUtil.dlData("STOCK");
    }
}
