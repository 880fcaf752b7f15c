/*
 * Builds FrmMain on the Swing thread and drives its buttons by label. Each click on getNewNo
 * appends a new SALE number to the text area. GET fetches three server replies that arrive later
 * and are each appended, so a document listener counts them. The seeded endpoints carry marker
 * codes to look for in the text and are reset to empty afterwards.
 */
package com.galdenix.cloud.syncengine.client.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.galdenix.cloud.stub.server.CloudServer;
import com.galdenix.cloud.syncengine.client.TestDb;
import com.galdenix.cloud.syncengine.client.TestServer;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.junit.jupiter.api.Test;

class FrmMainTest {

    @Test
    void getNewNoAppendsNewNumbersAndGetAppendsThreeReplies() throws Exception {
        CloudServer server = TestServer.get();
        // Each endpoint reply carries a marker code that must appear in the text area.
        server.seed("master/initial", "{\"modul\":[{\"code\":\"ST7MODUL\"}]}");
        server.seed("item/init/price", "[{\"item_code\":\"ST7PRICE\"}]");
        server.seed("stock/init", "[{\"item_code\":\"ST7STOCK\"}]");
        TestDb.fresh("test_start_frm");
        List<Component> parts = new ArrayList<>();
        // Components are collected recursively, nested panels included, so the buttons and the
        // text area can be found by type and label.
        SwingUtilities.invokeAndWait(() -> collect(new FrmMain(), parts));
        JTextArea text = (JTextArea) parts.stream().filter(c -> c instanceof JTextArea).findFirst().get();
        try {
            SwingUtilities.invokeAndWait(() -> {
                button(parts, "getNewNo").doClick();
                // Both clicks run inside one invokeAndWait, so both numbers are in the text before
                // it is read.
                button(parts, "getNewNo").doClick();
            });
            String[] numbers = text.getText().trim().split("\n");
            assertEquals(2, numbers.length);
            assertTrue(numbers[0].contains("SALE") && numbers[1].contains("SALE"));
            assertNotEquals(numbers[0], numbers[1]);

            // GET's replies are appended asynchronously, so the latch waits for three insertions
            // into the document.
            CountDownLatch replies = new CountDownLatch(3);
            text.getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) { replies.countDown(); }
                public void removeUpdate(DocumentEvent e) { }
                public void changedUpdate(DocumentEvent e) { }
            });
            SwingUtilities.invokeAndWait(() -> button(parts, "GET").doClick());
            assertTrue(TestDb.done(replies));
            for (String code : new String[]{"ST7MODUL", "ST7PRICE", "ST7STOCK"}) {
                assertTrue(text.getText().contains(code), text.getText());
            }
        } finally {
            // Disposes the form's window and puts empty replies back, so later tests do not see
            // the markers.
            SwingUtilities.getWindowAncestor(text).dispose();
            server.seed("master/initial", "{}");
            server.seed("item/init/price", "[]");
            server.seed("stock/init", "[]");
        }
    }

    private static AbstractButton button(List<Component> parts, String label) {
        // Returns the first button whose text equals the label; get() throws if none matches.
        return (AbstractButton) parts.stream().filter(c -> c instanceof AbstractButton && label.equals(((AbstractButton) c).getText())).findFirst().get();
    }

    private static void collect(Container root, List<Component> parts) {
        for (Component c : root.getComponents()) {
            parts.add(c);
            if (c instanceof Container) {
                collect((Container) c, parts);
            }
        }
    }
}
