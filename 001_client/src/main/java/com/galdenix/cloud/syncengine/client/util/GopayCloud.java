/*
 * Sends Gopay charge, status, cancel and refund requests for a sale transaction through a service
 * built by ApiProvider, parsing each JSON reply into a small string map. Two static fields are
 * shared by every call: setSaletrans must run before any request, since all four read it, and
 * setMessageView supplies the view used to show errors. Each request method creates its result
 * map, subscribes to the service call, fills the map inside the success callback and returns it.
 * The map holds entries at return only if that callback has already run, which depends on how the
 * service's stream delivers.
 */
package com.galdenix.cloud.syncengine.client.util;

import com.galdenix.bee.bl.exception.DlgError;
import com.galdenix.bee.bl.view.MessageView;
import com.galdenix.beepos.bl.SaleTrans;
import com.galdenix.cloud.syncengine.client.api.ApiProvider;
import com.galdenix.cloud.syncengine.client.api.converter.GopaySerializer;
import com.galdenix.cloud.syncengine.client.api.iface.GopayService;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.openide.util.Exceptions;

public class GopayCloud {

    /**
     * Source of the charge request body and of the gopay_transaction_id master column for the
     * other calls; null until setSaletrans runs.
     */
    private static SaleTrans saletrans;
    private static MessageView view;
    

    public static void setSaletrans(SaleTrans saletrans) {
        GopayCloud.saletrans = saletrans;
    }
    
    /**
     * GopaySerializer.processJson must run first, since getParentNode returns the body it builds.
     * On a reply with status true the map gets transaction_id and url_qrcode; with status false
     * the map stays empty and only the data text is printed.
     */
    public static Map GopayCharge() {
        Map<String, String> mapcharge = new HashMap<>();
        try {
            GopaySerializer.processJson(saletrans);                    
            GopayService service = ApiProvider.getInstance().createService(GopayService.class);          
            service.gopaycharge(GopaySerializer.getParentNode())
                    .subscribe((ResponseBody result) -> {
                        try {
                            ObjectMapper mapper = new ObjectMapper();
                            // result.string() reads the whole response body as text before Jackson
                            // parses it.
                            JsonNode node = mapper.readTree(result.string());
                            if (node.get("status").booleanValue()) {
                                JsonNode data = node.get("data");
                                System.out.println("Gopay transaction id : "+data.get("transaction_id").textValue());
                                mapcharge.put("transaction_id", data.get("transaction_id").textValue());
                                mapcharge.put("url_qrcode", data.get("url_qrcode").textValue());
                            } else {
                                System.out.println(node.get("data").textValue());
                            }
                        } catch (IOException ex) {
                            // A failure to read or parse the body is shown through the message
                            // view, which is null unless setMessageView was called.
                            Exceptions.printStackTrace(ex);
                            getMessageView().showMessage("(GC) Error", ex);
                        }
                        
                    }, (t)->{
                        Exceptions.printStackTrace(t);
                        getMessageView().showMessage("(GC)Gagal mendapatkan qrcode", (Exception) t);
                    }, ()-> {
                    });
        } catch (JsonProcessingException ex) {
            Exceptions.printStackTrace(ex);
            // A serialization failure before the request is shown in a DlgError, and the empty map
            // is returned.
            new DlgError(ex.toString());
        }
        return mapcharge;
        
    }
    
    /**
     * Queries the transaction whose id is stored in the sale's master row and maps only
     * transaction_status; a reply with status false yields an empty map.
     */
    public static Map GopayStatus() {
        Map<String, String> mapstatus = new HashMap<>();
        GopayService service = ApiProvider.getInstance().createService(GopayService.class);
        service.gopaystatus(saletrans.getDataSetMaster().getString("gopay_transaction_id"))
                .subscribe((ResponseBody result) -> {
                    try {
                        ObjectMapper mapper = new ObjectMapper();
                        JsonNode node = mapper.readTree(result.string());
                        if (node.get("status").booleanValue()) {
                            JsonNode data = node.get("data");
                            mapstatus.put("transaction_status", data.get("transaction_status").textValue());
                            System.out.println("Gopay Status : "+data.get("transaction_status").textValue());
                        }
                    } catch (Exception ex) {
                        Exceptions.printStackTrace(ex);

                        getMessageView().showMessage("(GC) Error", ex);

                    }
                }, (t)->{
                    Exceptions.printStackTrace(t);
                    getMessageView().showMessage("(GC)Gagal Cek Status Gopay", (Exception) t);
                }, ()-> {
                });
        return mapstatus;
        
    }
    
    /**
     * Follows the same flow as GopayStatus, for a cancel request on the stored transaction id.
     */
    public static Map GopayCancel() {
        Map<String, String> mapcancel = new HashMap<>();
        GopayService service = ApiProvider.getInstance().createService(GopayService.class);
        service.gopaycancel(saletrans.getDataSetMaster().getString("gopay_transaction_id"))
                .subscribe((ResponseBody result) -> {
                    try {
                        ObjectMapper mapper = new ObjectMapper();
                        JsonNode node = mapper.readTree(result.string());
                        if (node.get("status").booleanValue()) {
                            JsonNode data = node.get("data");
                            mapcancel.put("transaction_status", data.get("transaction_status").textValue());
                        }
                    } catch (Exception ex) {
                        Exceptions.printStackTrace(ex);
                        getMessageView().showMessage("(GC) Error", ex);

                    }
                }, (t)->{
                    Exceptions.printStackTrace(t);
                    getMessageView().showMessage("(GC)Gagal Cancel Gopay", (Exception) t);
                }, ()-> {
                });
        return mapcancel;
        
    }      
    
    /**
     * PostRefund builds the refund body from the key, amount and reason before getPostRefund
     * supplies it to the request, so the two calls must stay in this order. On status true the map
     * gets transaction_status.
     */
    public static Map GopayRefund(String refund_key,BigInteger amount,String reason) {
        Map<String, String> maprefund = new HashMap<>();
        try {
            GopaySerializer.PostRefund(refund_key,amount,reason);
            GopayService service = ApiProvider.getInstance().createService(GopayService.class);
            service.gopayrefund(saletrans.getDataSetMaster().getString("gopay_transaction_id"),GopaySerializer.getPostRefund())
                    .subscribe((ResponseBody result) -> {
                        try {
                            ObjectMapper mapper = new ObjectMapper();
                            JsonNode node = mapper.readTree(result.string());
                            if (node.get("status").booleanValue()) {
                                JsonNode data = node.get("data");
                                maprefund.put("transaction_status", data.get("transaction_status").textValue());
                            }
                        } catch (Exception ex) {
                            Exceptions.printStackTrace(ex);
                            getMessageView().showMessage("(GC) Error", ex);

                        }
                    }, (t)->{
                        Exceptions.printStackTrace(t);
                        getMessageView().showMessage("(GC)Gagal Refund Gopay", (Exception) t);
                    }, ()-> {
                    });
        } catch (JsonProcessingException ex) {
            Exceptions.printStackTrace(ex);
            getMessageView().showMessage("(GC)", ex);
        }
        return maprefund;
        
    }    
    
    public static void setMessageView(MessageView view) {
        GopayCloud.view = view;
    }

    /**
     * Returns the view set by setMessageView, or null before that; every error path in this class
     * calls showMessage on it.
     */
    public static MessageView getMessageView() {
        return view;
    }

}
