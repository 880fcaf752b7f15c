/*
 * Sends or withdraws an approval request through ApprovalService, using data held by the shared
 * ApprovalBcdSerializer. requestApproval posts the serializer's parent node as a JSON body, while
 * cancelApproval sends only the serializer's approval ID. Both subscribe without choosing a
 * scheduler and only print the outcome: either the reply parsed as a JSON object, or the error
 * with its stack trace.
 */
package com.galdenix.cloud.syncengine.client.util;

import com.galdenix.cloud.syncengine.client.api.ApiProvider;
import com.galdenix.cloud.syncengine.client.api.converter.ApprovalBcdSerializer;
import com.galdenix.cloud.syncengine.client.api.iface.ApprovalService;
import com.fasterxml.jackson.core.JsonProcessingException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class ApprovalBcdPost {
    
    public void requestApproval() throws JsonProcessingException {
        System.out.println("body post:" + ApprovalBcdSerializer.getInstance().getParentNode());
        // getParentNode is called again here rather than reused from the print above, so the
        // logged text and the sent body come from two separate calls.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), ApprovalBcdSerializer.getInstance().getParentNode());
        ApprovalService service = ApiProvider.getInstance().createService(ApprovalService.class);

        service.doRequest(requestBody)
               .subscribe(result -> {
                    String responseBody = result.string();
                    // A reply body that is not a JSON object makes this constructor throw, so no
                    // reply is printed for it.
                    JSONObject json = new JSONObject(responseBody);
                   System.out.println("respon post: " + json);
                },
                error -> {
                    error.printStackTrace();
                    System.err.println("POST approval error: " + error.getMessage());
                },
                () -> System.out.println("done"));
    }
    
     public void cancelApproval() throws JsonProcessingException {
        ApprovalService service = ApiProvider.getInstance().createService(ApprovalService.class);

        // No body is sent; the request carries only the approval ID the serializer holds at the
        // moment of this call.
        service.doCancel(ApprovalBcdSerializer.getInstance().getApprovalID())
               .subscribe(result -> {
                   String responseBody = result.string();
                   JSONObject json = new JSONObject(responseBody);
                   System.out.println("respon cancel: " + json);
                },
                error -> {
                    error.printStackTrace();
                    System.err.println("POST Cancel approval error: " + error.getMessage());
                },
                () -> System.out.println("done"));
    }   
}
