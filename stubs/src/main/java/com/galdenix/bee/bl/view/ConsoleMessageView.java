// Stand-in for the host POS program's message view, console form (implements com.galdenix.bee.bl.view.MessageView).
package com.galdenix.bee.bl.view;

import com.galdenix.bee.conf.SystemProperties;

/**
 * Prints messages to stdout and errors to stderr. ErrorMessageHandler answers "retry" as many
 * times as the setting "messageview.retry" allows (default 0), then "no".
 */
public class ConsoleMessageView implements MessageView {

    private int retriesLeft;

    public ConsoleMessageView() {
        String retry = SystemProperties.getDefault().getSystemProperty("messageview.retry");
        retriesLeft = retry == null || retry.trim().isEmpty() ? 0 : Integer.parseInt(retry.trim());
    }

    @Override
    public synchronized boolean ErrorMessageHandler(Throwable t) {
        System.err.println("Kesalahan: " + (t == null ? "-" : t.getMessage() != null ? t.getMessage() : t.toString()));
        boolean retry = retriesLeft > 0;
        if (retry) {
            retriesLeft--;
        }
        System.err.println("Ulangi? " + (retry ? "ya" : "tidak"));
        return retry;
    }

    @Override
    public void showMessage(String message, Exception ex) {
        System.err.println(message + (ex == null ? "" : ": " + ex));
    }

    @Override
    public void showMessage(String message, int messageType) {
        System.out.println(message);
    }
}
