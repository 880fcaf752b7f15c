/*
 * Holds one websocket client that connects to the approval endpoint with caller-supplied query
 * parameters and records what each incoming text message reports. Every message refreshes
 * isapprove from the presence of a non-blank access_token, and refreshes userapprove from the
 * approval object when one is present. It then runs the static action registered through
 * setAction. Callers read the outcome afterwards through isIsapprove, getUserapprove and
 * isWebSocketRunning. Whichever thread calls connect stays parked on the static latch until a
 * close releases it.
 */
package com.galdenix.cloud.syncengine.client.util;

import io.reactivex.functions.Action;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.websocket.ClientEndpointConfig;
import javax.websocket.CloseReason;
import javax.websocket.ContainerProvider;
import javax.websocket.DeploymentException;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.Session;
import javax.websocket.WebSocketContainer;

import org.json.JSONObject;
import org.openide.util.Exceptions;

/**
 * Websocket client for approval replies, shared through getInstance; connect blocks its caller
 * until CloseSocket runs or the session closes.
 */
public class ApprovalWebsocket extends Endpoint {

    // Singleton
    private static ApprovalWebsocket singleton;
      
    private final String url = com.galdenix.cloud.syncengine.client.api.ApiConstants.host("wss://api.service.example/v1/approval/ws/approval");
    Session session;
    /**
     * Static; each connect sets a new one, which CloseSocket or onClose releases.
     */
    private static CountDownLatch countdown = new CountDownLatch(1);
    private boolean first = true;
    private JSONObject Json;
    private long resid;
    /**
     * This field is static, so setAction replaces the action for the shared instance, and each
     * received message runs whichever action is current at that moment.
     */
    private static Action nextFlow; 
    private boolean isapprove;
    private String userapprove;
         
    public boolean isIsapprove() {
        return isapprove;
    }
    
    public String getUserapprove() {
        return userapprove;
    }
    
    public long getResid() {
        return resid;
    }
    /**
     * Because creation is synchronized, concurrent first calls still share one instance, and that
     * same object is handed to the container on every connect.
     */
    public static synchronized ApprovalWebsocket getInstance() {
        if (singleton == null) {
            singleton = new ApprovalWebsocket();
        }
        return singleton;
    }
            
    @Override
    public void onOpen(Session sn, EndpointConfig ec) {
        // The session is stored so CloseSocket and isWebSocketRunning can reach it; each new
        // connection overwrites it.
        session = sn;

        System.out.println("Opening Websocket");
        if (null != session && session.isOpen()) {
          System.out.println("Session websocket OPEN");
        } else {
          System.out.println("Session websocket CLOSED");
      }

        sn.addMessageHandler(new MessageHandler.Whole<String>() {
            @Override
            public void onMessage(String msg) {
                // This is evaluated on every message, so a message without a non-blank
                // access_token resets isapprove to false even after an earlier one set it. A
                // message that is not a JSON object makes org.json throw here, so nothing is
                // updated and nextFlow does not run.
                isapprove = isValidAccessToken(msg);
                
                JSONObject root = new JSONObject(msg);
                JSONObject approval = root.optJSONObject("approval");
                if (approval != null) {
                    String approver = getApproverDisplay(msg);
                    if (!approver.isEmpty()) {
                        System.out.println("Approver: " + approver);
                    }
                    // userapprove is replaced only when an approval object is present; it then
                    // becomes the display string, which may be empty. Otherwise the previous
                    // approver is kept.
                    userapprove = approver;
                }
                // The action runs on the thread that delivered the message, after both fields are
                // set, so it can read them.
                runAction(nextFlow);
            }
        });
    }

    public void CloseSocket() {
        try {
            // The latch is released before closing, so the thread waiting in connect resumes even
            // if close throws. The later countDown in onClose then changes nothing, because the
            // count is already zero.
            countdown.countDown();
            session.close();
            System.out.println("Websocket CLOSED");
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    @Override
    public void onClose(Session session, CloseReason closeReason) {
        System.out.println("websocket CLOSED");
        System.out.println("Reason: " + closeReason);
        // This releases connect when the server or the network ends the session.
        countdown.countDown();
    }

    @Override
    public void onError(Session session, Throwable thr) {
        System.out.println("Error " + thr.toString());
        super.onError(session, thr);
    }

    public void connect(Map<String, String> params) throws URISyntaxException, DeploymentException, IOException, InterruptedException {
        String baseUrl = url;
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Entries are joined with & in the map's iteration order, and only values are
            // URL-encoded. For example, {id=7, name=a b}, iterated in that order, becomes
            // id=7&name=a+b. Keys go in raw.
            if (query.length() > 0) query.append("&");
            query.append(entry.getKey()).append("=")
                .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        // An empty map still leaves a trailing ? on the URL.
        String finalUrl = baseUrl + "?" + query.toString();
        
            WebSocketContainer container = ContainerProvider.getWebSocketContainer();
        ClientEndpointConfig config = ClientEndpointConfig.Builder.create()
                                            .configurator(new ClientEndpointConfig.Configurator())
                                            .build();
        // A fresh latch is created before connecting, so a close during the handshake counts down
        // this latch and not one an earlier connect already released. If it were created
        // afterwards, such a close could leave await waiting forever.
        countdown = new CountDownLatch(1);
        // This same instance is registered as the endpoint, so onOpen, onMessage and onClose
        // update the shared singleton's fields.
        container.connectToServer(this, config, new URI(finalUrl));
        // Blocks until CloseSocket or onClose releases the latch
        countdown.await();
    }
    
    public boolean isWebSocketRunning() {
        if (session != null && session.isOpen()) {
            return true;
        } 
        return false;
    }
    
    public static void setAction(Action nextFlow) {
        ApprovalWebsocket.nextFlow = nextFlow;
    }
    
    private static void runAction(Action action) {
        if (null != action) {
            try {
                action.run();
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }
    
    /**
     * Returns true only when the key exists and its trimmed value is non-empty; for example, a
     * value of two spaces gives false.
     */
    public boolean isValidAccessToken(String jsonString) {
        JSONObject json = new JSONObject(jsonString);
        if (!json.has("access_token")) {
            return false;
        }
        String token = json.optString("access_token", "").trim();
        return !token.isEmpty();
    }
    
    /**
     * Username u1 with email e1 gives "u1 (e1)". An email alone gives " (e1)" with a leading
     * space. A username alone gives "u1". Neither, or no approval object at all, gives an empty
     * string.
     */
    public String getApproverDisplay(String jsonString) {
        JSONObject root = new JSONObject(jsonString);
        JSONObject approval = root.optJSONObject("approval");
        if (approval == null) {
            return "";
        }
        String username = approval.optString("appr_username", "").trim();
        String email = approval.optString("appr_email", "").trim();

        if (username.isEmpty() && email.isEmpty()) {
            return "";
        }
        if (email.isEmpty()) {
            return username;
        }
        return username + " (" + email + ")";
    }
}
