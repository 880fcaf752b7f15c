// Stand-in for the host POS program's message view interface (com.galdenix.bee.bl.view.MessageView).
package com.galdenix.bee.bl.view;

/**
 * Where the sync code reports to the user.
 */
public interface MessageView {

    /**
     * Shows the error and asks whether to try again; true means retry.
     */
    boolean ErrorMessageHandler(Throwable t);

    void showMessage(String message, Exception ex);

    /**
     * messageType is the caller's kind of message.
     */
    void showMessage(String message, int messageType);
}
