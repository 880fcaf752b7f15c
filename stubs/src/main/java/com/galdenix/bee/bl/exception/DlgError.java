// Stand-in for the host POS program's error dialog (com.galdenix.bee.bl.exception.DlgError).
package com.galdenix.bee.bl.exception;

import java.awt.GraphicsEnvironment;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Shows an error message: on stderr, and in a non-modal dialog when a screen is available.
 */
public class DlgError {

    public DlgError(String message) {
        this(message, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * messageType is a JOptionPane message type; other values show an error dialog.
     */
    public DlgError(String message, int messageType) {
        System.err.println(message);
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        int type = messageType >= JOptionPane.PLAIN_MESSAGE && messageType <= JOptionPane.QUESTION_MESSAGE
                ? messageType : JOptionPane.ERROR_MESSAGE;
        SwingUtilities.invokeLater(() -> {
            JDialog dialog = new JOptionPane(message, type).createDialog("Kesalahan");
            dialog.setModal(false);
            dialog.setVisible(true);
        });
    }
}
