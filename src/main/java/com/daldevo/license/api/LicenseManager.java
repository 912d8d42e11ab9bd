/*
 * Reads and writes the license text, formatted as id,email, through the shared CertManager, which
 * must already have its folder. checkLicense gives n when the email field is the literal null, v
 * when the signature verifies, and i otherwise, including on any exception.
 */
package com.daldevo.license.api;

import java.util.UUID;

class LicenseManager {
    private static LicenseManager instance = null;

    private LicenseManager() {
    }

    static LicenseManager getInstance() {
        if(instance == null)
            instance = new LicenseManager();
        return instance;
    }

    String checkLicense() {
        try {
            CertManager certManager = CertManager.getInstance();
            // For id-1,null the second field is null, giving n; text with no comma throws an index
            // error and ends as i.
            if(certManager.readLic().split(",")[1].equals("null"))
                return "n";
            if(certManager.verifyLic())
                return "v";
        } catch (Exception e) {
            Debug.debug("License Exception: Failed to check license");
        }
        return "i";
    }

    boolean initTempLicense() {
        return writeLic(UUID.randomUUID().toString(), "null");
    }

    boolean updateEmail(String email) {
        try {
            return writeLic(CertManager.getInstance().readLic().split(",")[0], email);
        } catch (Exception e) {
            Debug.debug("License Exception: Failed to read license");
            Debug.printException(e);
            return false;
        }
    }

    private boolean writeLic(String id, String email) {
        try {
            CertManager.getInstance().writeLic(id + "," + email);
            return true;
        } catch (Exception e) {
            Debug.debug("License Exception: Failed to write license");
            Debug.printException(e);
            return false;
        }
    }
}
