/*
 * Coordinates license checking and registration by delegating to a certificate store, a local
 * license manager and a server connection. init builds one shared instance from a directory.
 * initLicense then runs the local check, which may register or reset the license, and follows it
 * with a server check that sets the status flag. updateLicense records an email, registers again
 * with the server and stores the certificate and key it returns. Server replies are
 * comma-separated, with a success marker in field 0, the certificate in field 1 and the key in
 * field 2.
 */
package com.daldevo.license.api;

import java.io.File;

public class Manager {
    /**
     * Set once by init; getInstance returns null until init has run.
     */
    private static Manager instance = null;
    /**
     * These three managers are static and filled in order by the constructor, and every license
     * method below reads them.
     */
    private static CertManager certManager;
    private static LicenseManager licenseManager;
    private static ConnectionManager connectionManager;
    private File dir;
    /**
     * Holds the result of the most recent server check or email update, and starts as false.
     */
    private boolean status = false;

    private Manager(File dir) {
        this.dir = dir;
        try {
            certManager = CertManager.getInstance(dir);
            try {
                // Waits 750 ms after the certificate manager loads and before the other two
                // managers are obtained; an interrupt during the wait is ignored.
                Thread.sleep(750);
            } catch (Exception e){

            }
            licenseManager = LicenseManager.getInstance();
            connectionManager = ConnectionManager.getInstance();
        } catch (Exception e) {
            Debug.debug("License Exception: Failed to instantiate Certificate Manger");
            Debug.printError("Error 1001: Failed to instantiate components");
            Debug.printException(e);
        }
    }

    public static Manager init(File dir) {
        // Later calls ignore their dir argument and return the first instance.
        if(instance == null)
            instance = new Manager(dir);
        return instance;
    }

    public static Manager getInstance() {
        return instance;
    }

    boolean isStatus() {
        return status;
    }

    public boolean updateLicense(String email) {
        status = UpdateLicense(email);
        return status;
    }

    public boolean initLicense() {
        try {
            // The return value of check is ignored, but it may register or reset the license
            // first; serverStatus then overwrites status, so the server reply alone decides the
            // result.
            check();
            serverStatus();
            if(!status) {
                // Creates an empty marker file at a relative path in the working directory, then
                // throws so the catch below logs the failure and returns false.
                new File("LicenseIsNotValid").createNewFile();
                throw new Exception ("License is invalid");
            }
            else
                return true;
        } catch (Exception e) {
            Debug.debug("License Exception: Failed to instantiate Certificate Manger");
            Debug.printError("Error 1012: Failed to instantiate license");
            Debug.printException(e);
            return false;
        }
    }

    private boolean serverStatus() {
        String lic;
        try {
            lic = certManager.readLic();
        } catch (Exception e) {
            status = false;
            Debug.debug("License Exception: Failed to verify license, read error");
            Debug.printError("Error 1011: Failed to verify license");
            Debug.printException(e);
            return false;
        }
        // readLic yields comma-separated fields, which are passed to the server as an array.
        String response = connectionManager.checkLicense(lic.split(","));
        // Because "invalid" contains "valid", both tests are needed: a reply of "invalid" gives
        // false and a reply of "valid" gives true.
        if(response.contains("valid") && !response.contains("invalid")) {
            status = true;
            return true;
        }
        else {
            status = false;
            return false;
        }
    }

    private boolean check() {
        String result = evalLicense();
        // The local manager's codes are "n" for no license, which registers a new temporary one,
        // and "v" for valid; any other string resets the license.
        if(result.equals("n")) {
            Debug.debug("License: Registering new temporary license");
            RegisterLicense();
            // Status stays false here even if registration succeeds, since the later server check
            // sets the real value.
            status = false;
            return false;
        }
        else if(!result.equals("v")) {
            Debug.debug("License: Reseting invalid license");
            resetLicense();
            status = false;
            return false;
        }
        else {
            Debug.debug("License: Valid license");
            return true;
        }
    }

    private String evalLicense() {
        return licenseManager.checkLicense();
    }

    private boolean RegisterLicense() {
        try {
            // An exception from readLic or register lands in the outermost catch and is reported
            // as error 1008.
            String result = connectionManager.register(certManager.readLic().split(","));
            if(result == null) {
                Debug.debug("License Exception: Failed to register license, connection error");
                Debug.printError("Error 1009: Failed to register license");
                return false;
            }
            String[] res = result.split(",");
            // Success only needs "suc" somewhere in field 0, whereas UpdateLicense requires
            // exactly "-regsuc".
            if(!res[0].contains("suc")) {
                Debug.debug("License Exception: Failed to register license, server rejection");
                Debug.printError("Error 1010: Failed to register license");
                return false;
            }
            try {
                // The certificate is written before the key, so if setKey fails the new
                // certificate remains on disk.
                certManager.writeCert(res[1]);
                try {
                    certManager.setKey(res[2]);
                    return true;
                } catch (Exception e) {
                    Debug.debug("License Exception: Failed to write key");
                    Debug.printError("Error 1005: Failed to update key");
                    Debug.printException(e);
                    return false;
                }
            } catch (Exception e) {
                Debug.debug("License Exception: Failed to write certificate");
                Debug.printError("Error 1004: Failed to update certificate");
                Debug.printException(e);
                return false;
            }
        } catch (Exception e) {
            Debug.debug("License Exception: Failed to register license, read error");
            Debug.printError("Error 1008: Failed to register license");
            Debug.printException(e);
            return false;
        }
    }

    private boolean UpdateLicense(String email) {
        if(licenseManager.updateEmail(email)) {
            String lic;
            try {
                lic = certManager.readLic();
            } catch (Exception e) {
                Debug.debug("License Exception: Failed to read license");
                Debug.printError("Error 1002: Failed to update license");
                Debug.debug("Rolling back changes");
                // Rollback stores the literal string "null" as the email.
                licenseManager.updateEmail("null");
                Debug.printException(e);
                return false;
            }
            String result = connectionManager.register(lic.split(","));
            if(result == null) {
                System.err.println();
                Debug.debug("Rolling back changes");
                licenseManager.updateEmail("null");
                Debug.printError("Error 1000: Failed to register product");
                return false;
            }
            String[] res = result.split(",");
            if(!res[0].equals("-regsuc")) {
                Debug.printError("Error 1003: Failed to register product");
                System.err.println();
                Debug.debug("Rolling back changes");
                licenseManager.updateEmail("null");
                return false;
            }
            // Unlike the branches above, a write failure here is logged without rolling back the
            // email.
            try {
                certManager.writeCert(res[1]);
                try {
                    certManager.setKey(res[2]);
                    return true;
                } catch (Exception e) {
                    Debug.debug("License Exception: Failed to write key");
                    Debug.printError("Error 1005: Failed to update key");
                    Debug.printException(e);
                    return false;
                }
            } catch (Exception e) {
                Debug.debug("License Exception: Failed to write certificate");
                Debug.printError("Error 1004: Failed to update certificate");
                Debug.printException(e);
                return false;
            }
        }
        else {
            Debug.debug("License Exception: Failed to update license email");
            Debug.printError("Error 1006: Failed to update license info");
            return false;
        }
    }

    private boolean resetLicense() {
        // A new temporary license is created locally first and is then registered with the server.
        if(!licenseManager.initTempLicense()) {
            Debug.debug("License Exception: Failed to reset license");
            Debug.printError("Error 1007: Failed to reset license");
            return false;
        }
        return RegisterLicense();
    }
}
