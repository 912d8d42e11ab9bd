/*
 * Sends one request line to the license server and returns its first reply line, opening a new TCP
 * connection per call to license.host and license.port, which default to localhost:7070. Fields
 * are joined with commas after a -reg or -check prefix, so {"id-1","null"} becomes -reg,id-1,null.
 * Connection or I/O failures are logged and give null.
 */
package com.daldevo.license.api;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

class ConnectionManager {
    private static ConnectionManager instance = null;

    private ConnectionManager() {
    }

    static ConnectionManager getInstance() {
        if(instance == null)
            instance = new ConnectionManager();
        return instance;
    }

    String register(String[] fields) {
        return send("-reg," + String.join(",", fields));
    }

    String checkLicense(String[] fields) {
        String response = send("-check," + String.join(",", fields));
        // Turns a failed or empty reply into "" so callers need no null check; register passes
        // null through.
        return response == null ? "" : response;
    }

    private String send(String line) {
        String host = System.getProperty("license.host", "localhost");
        // A missing or non-numeric license.port falls back to 7070.
        int port = Integer.getInteger("license.port", 7070);
        try (Socket socket = new Socket(host, port)) {
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
            out.println(line);
            // readLine gives null if the server closes without sending a line.
            return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
        } catch (Exception e) {
            Debug.debug("License Exception: Failed to connect to license server " + host + ":" + port);
            Debug.printException(e);
            return null;
        }
    }
}
