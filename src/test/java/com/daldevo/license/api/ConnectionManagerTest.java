/*
 * Runs ConnectionManager against a throwaway loopback server whose port is passed through the
 * license.port property. The property is cleared after each test so later code sees the default
 * port again.
 */
package com.daldevo.license.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.After;
import org.junit.Test;

public class ConnectionManagerTest {
    private final String[] fields = {"id-1", "null"};

    @After
    public void tearDown() {
        System.clearProperty("license.port");
    }

    @Test
    public void registerSendsLineAndReturnsRefusal() throws Exception {
        String[] received = new String[1];
        // Port 0 lets the system pick a free port, so the test does not collide with a server on
        // 7070.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("license.port", String.valueOf(server.getLocalPort()));
            // Accepts exactly one connection, records the request line and answers -regfail;
            // exceptions are swallowed, so a failure shows up as a wrong received[0].
            Thread thread = new Thread(() -> {
                try (Socket socket = server.accept()) {
                    received[0] = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
                    new PrintWriter(socket.getOutputStream(), true).println("-regfail");
                } catch (Exception e) {
                }
            });
            thread.start();
            assertEquals("-regfail", ConnectionManager.getInstance().register(fields));
            // Joining the thread makes its write to received[0] visible before the final
            // assertion.
            thread.join();
        }
        assertEquals("-reg,id-1,null", received[0]);
    }

    @Test
    public void unreachableServerGivesNullAndEmpty() throws Exception {
        // The server is closed at once, so nothing listens on the chosen port and both calls take
        // the failure path.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("license.port", String.valueOf(server.getLocalPort()));
        }
        assertNull(ConnectionManager.getInstance().register(fields));
        assertEquals("", ConnectionManager.getInstance().checkLicense(fields));
    }
}
