/*
 * Keeps one process-wide MessageView in a static field; getMessageView returns null until
 * setMessageView runs, and each later call replaces the stored view.
 */
package com.galdenix.cloud.syncengine.client.app;

import com.galdenix.bee.bl.view.MessageView;

public class CloudSyncEngineClientView {
    
    private static MessageView messageView;

    public static void setMessageView(MessageView messageView) {
        CloudSyncEngineClientView.messageView = messageView;
    }

    public static MessageView getMessageView() {
        return messageView;
    }
}
