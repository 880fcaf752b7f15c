/*
 * Connects to one fixed WebSocket address and waits, blocking the caller, for an approval result.
 * connect() makes a new latch, registers this endpoint with the container and waits until
 * CloseSocket() releases the latch. When a session opens, onOpen() adds a handler for incoming
 * messages. The first message sets resid. Each later message sets isapprove and userapprove and
 * then runs the static action given to setAction(). Callers read these results through the
 * getters, which return the fields of the one shared instance.
 */
package com.galdenix.cloud.syncengine.client.util;

import io.reactivex.functions.Action;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.CountDownLatch;

import javax.websocket.ClientEndpointConfig;
import javax.websocket.ContainerProvider;
import javax.websocket.DeploymentException;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.Session;
import javax.websocket.WebSocketContainer;

import org.json.JSONObject;
import org.openide.util.Exceptions;

public class ApprovalWebsocket extends Endpoint{
    /**
     * Created lazily by getInstance(), so every caller shares the fields that the message handler
     * writes.
     */
    private static ApprovalWebsocket singleton;   
    private final String url="wss://provision.example:8080/";
    Session session;
    /**
     * Static with count 1. connect() replaces it before each connection, so each await waits for
     * its own CloseSocket().
     */
    private static volatile CountDownLatch countdown=new CountDownLatch(1);
    /**
     * While true, the next message is parsed as the resource-id message. onOpen() sets it back to
     * true, so each new session expects a resource id first.
     */
    private boolean first=true;
    private JSONObject Json;
    private long resid;
    /**
     * Static and shared by all instances. If it is still null when a result arrives, runAction()
     * does nothing.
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
     * Synchronized so that two threads making the first call at the same time cannot create two
     * instances.
     */
    public static synchronized ApprovalWebsocket getInstance()
    {      
        if(singleton == null)
        {   
            singleton = new ApprovalWebsocket();
        }
    
        return singleton;
    }
    
    @Override
    public void onOpen(Session sn, EndpointConfig ec) {
        this.session = sn;
        first = true;
        System.out.println("Opening Websocket");
        sn.addMessageHandler(new MessageHandler.Whole<String>() {
            @Override
            public void onMessage(String msg) {
                // the first message carries the resource id, later ones the approval result
                if (first) {
                    Json=new JSONObject(msg);
                    // A missing "resourceid" key makes org.json's getLong throw a JSONException,
                    // and first then stays true.
                    resid=Json.getLong("resourceid");
                    if (String.valueOf(resid) != null && String.valueOf(resid).length()>0) {
                        System.out.println("Succes get Resourceid");
                    } else {
                        System.out.println("Resourceid tidak ada");
                    }
                    first=false;
                } else {
                    Json=new JSONObject(msg);
                    System.out.println(Json.toString());
                    System.out.println("Succes Received");
                    // Both fields are set before runAction(), so the action can read the new
                    // result through isIsapprove() and getUserapprove().
                    isapprove=Json.getBoolean("isapproved");
                    userapprove=Json.getString("userto");
                    // Runs once for every result message. The handler never counts down the latch,
                    // so connect() keeps waiting until something calls CloseSocket().
                    runAction(nextFlow);
                }
            }
        });
    }
    
    /**
     * Does not close the session. It only releases the latch that connect() is waiting on.
     */
    public void CloseSocket(){
        countdown.countDown();
        System.out.println("Websocket close");
    }
    
    @Override
    public void onError(Session session, Throwable thr) {
        super.onError(session, thr);
    }
    
    public void connect() throws URISyntaxException, DeploymentException, IOException, InterruptedException
    {
       WebSocketContainer container=ContainerProvider.getWebSocketContainer();
       ClientEndpointConfig config=ClientEndpointConfig.Builder.create().configurator(new ClientEndpointConfig.Configurator()).build();
                
        // Made before connectToServer, so a CloseSocket() that arrives while the connection is
        // being set up still counts down the latch this call waits on.
        countdown = new CountDownLatch(1);
        container.connectToServer(this, config, new URI(url));
        // Blocks the calling thread. An interrupt while waiting ends the wait with an
        // InterruptedException thrown to the caller.
        countdown.await();
    }
    
    public static void setAction(Action action){
        nextFlow = action;
    }
    
    /**
     * Action.run may throw any Exception. Catching it here and printing it keeps a failing action
     * from reaching the message handler.
     */
    private static void runAction(Action action) {
        if (null != action) {
            try {
                action.run();
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }
    
}
