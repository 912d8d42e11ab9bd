/*
 * Drives LicenseManager in the shared test folder by writing the license, cert and key files
 * directly through CertManager.
 */
package com.daldevo.license.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import org.junit.Test;

public class LicenseManagerTest {
    @Test
    public void checkLicenseRules() throws Exception {
        ManagerTest.init();
        LicenseManager licenseManager = LicenseManager.getInstance();
        CertManager certManager = CertManager.getInstance();
        // Without a license file readLic throws, which checkLicense reports as i.
        new File(ManagerTest.DIR, "license").delete();
        assertEquals("i", licenseManager.checkLicense());
        certManager.writeLic("id-1,null");
        assertEquals("n", licenseManager.checkLicense());
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(pair.getPrivate());
        signature.update("id-1,other@example.com".getBytes(StandardCharsets.UTF_8));
        certManager.writeCert(Base64.getEncoder().encodeToString(signature.sign()));
        certManager.setKey(Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
        certManager.writeLic("id-1,user@example.com");
        assertEquals("i", licenseManager.checkLicense());
    }

    @Test
    public void updateLicenseWithoutLicenseFails() {
        Manager manager = ManagerTest.init();
        File license = new File(ManagerTest.DIR, "license");
        // With no license file present, updateLicense must fail and must not create one.
        license.delete();
        assertFalse(manager.updateLicense("user@example.com"));
        assertFalse(license.exists());
    }
}
