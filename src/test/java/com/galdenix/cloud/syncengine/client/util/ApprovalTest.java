/*
 * Exercises the approval flow against the stub server. ApprovalBcdSerializer builds the request
 * form and ApprovalBcdPost sends or withdraws it. The ApprovalWebsocket singleton blocks in
 * connect until the session closes, and the server's decision arrives while it waits. The stub's
 * decide returns whether it found a pending request to decide. The tests share these singletons,
 * so each round sets its own action and closes its own socket.
 */
package com.galdenix.cloud.syncengine.client.util;

import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.galdenix.beepos.bl.Obj;
import com.galdenix.cloud.stub.server.CloudServer;
import com.galdenix.cloud.syncengine.client.TestDb;
import com.galdenix.cloud.syncengine.client.TestServer;
import com.galdenix.cloud.syncengine.client.api.converter.ApprovalBcdSerializer;

import java.sql.Connection;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Approval: request and cancel over REST, and the supervisor's decision read from the socket. */
class ApprovalTest {

    private static final String DB = "test_pay_approval";

    @BeforeAll
    static void setUp() throws Exception {
        TestDb.fresh(DB);
        TestServer.get();
        try (Connection c = TestDb.admin(DB)) {
            // The obj row gives the form its formdesc: a request for PAYAP-VOID carries the
            // description "Void Penjualan".
            c.createStatement().execute("INSERT INTO obj (code, name) VALUES ('PAYAP-VOID', 'Void Penjualan')");
        }
        // Loads the obj rows into the Obj singleton so the inserted code is known when the form is
        // built.
        Obj.getInstance().Load();
    }

    private static void request(String id, String reason) throws Exception {
        ApprovalBcdSerializer ser = ApprovalBcdSerializer.getInstance();
        // Requests approval as user 77 for a DELETE on PAYAP-VOID with the given reason.
        // ParsingDataPost then builds the JSON that the post sends.
        ser.setDataFromUI(id, 77L, "PAYAP-VOID", "DELETE", reason);
        ser.ParsingDataPost();
        new ApprovalBcdPost().requestApproval();
    }

    @Test
    void requestSendsTheFormAndCancelWithdrawsIt() throws Exception {
        request("PAYAP-1", "Salah input");
        // The user id is sent as the number 77, not as a string.
        assertEquals(Map.of("approval_id", "PAYAP-1", "req_user_id", 77, "formdesc", "Void Penjualan", "obj_code", "PAYAP-VOID",
                "acstype", "DELETE", "reason", "Salah input"), new ObjectMapper().readValue(ApprovalBcdSerializer.getInstance().getParentNode(), Map.class));
        new ApprovalBcdPost().cancelApproval();
        // After the cancel the server has no pending PAYAP-1 left to decide, so decide returns
        // false.
        assertFalse(TestServer.get().decide("PAYAP-1", true, "spv01"));
    }

    @Test
    void decisionFromTheSocketIsReadAndRunsTheActionEachTime() throws Exception {
        decide("PAYAP-2", true, "spv01");
        assertTrue(ApprovalWebsocket.getInstance().isIsapprove());
        assertEquals("spv01", ApprovalWebsocket.getInstance().getUserapprove());

        // A second round with the opposite answer shows that the socket state is overwritten each
        // round, not kept from the first.
        decide("PAYAP-3", false, "spv02");
        assertFalse(ApprovalWebsocket.getInstance().isIsapprove());
        assertEquals("spv02", ApprovalWebsocket.getInstance().getUserapprove());
    }

    @Test
    void connectReturnsWhenTheServerEndsTheSession() throws Exception {
        request("PAYAP-4", "Diskon di atas batas");
        ApprovalWebsocket ws = ApprovalWebsocket.getInstance();
        CompletableFuture<Void> connect = connect(ws, "PAYAP-4");
        assertTrue(TestDb.waitFor(ws::isWebSocketRunning));
        // Taking the server down ends the session, which must let connect return within the
        // timeout.
        TestServer.down();
        connect.get(2, TimeUnit.MINUTES);
    }

    /** The host's blocking connect, on a thread of its own. */
    private static CompletableFuture<Void> connect(ApprovalWebsocket ws, String id) {
        return CompletableFuture.runAsync(() -> {
            try {
                ws.connect(Map.of("approval_id", id));
            } catch (Exception ex) {
                // Checked exceptions are wrapped so runAsync can carry them, and get() rethrows
                // them.
                throw new IllegalStateException(ex);
            }
        });
    }

    /** One round as the host runs it: request, connect (blocks until closed), decision, close. */
    private static void decide(String id, boolean approved, String user) throws Exception {
        CloudServer server = TestServer.get();
        request(id, "Diskon di atas batas");
        CountDownLatch decided = new CountDownLatch(1);
        ApprovalWebsocket ws = ApprovalWebsocket.getInstance();
        // The action is set anew for each round and counts down once the decision has been read.
        ApprovalWebsocket.setAction(decided::countDown);
        CompletableFuture<Void> connect = connect(ws, id);
        assertTrue(TestDb.waitFor(ws::isWebSocketRunning));
        assertTrue(server.decide(id, approved, user));
        assertTrue(TestDb.done(decided));
        // connect keeps blocking after the decision, and only CloseSocket ends it.
        assertFalse(connect.isDone(), "connect returned before CloseSocket");
        ws.CloseSocket();
        connect.get(10, TimeUnit.SECONDS);
    }
}
