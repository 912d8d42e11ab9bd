/*
 * Tests Manager on target/license-test, resolved against the working directory. Because
 * CertManager keeps the first folder it is given, every test class in the same run shares this
 * folder through init.
 */
package com.daldevo.license.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import org.junit.Test;

public class ManagerTest {
    static final File DIR = new File("target/license-test");

    static Manager init() {
        DIR.mkdirs();
        return Manager.init(DIR);
    }

    static String license() throws Exception {
        return CertManager.getInstance().readLic();
    }

    @Test
    public void initLicenseOnNewFolderKeepsTemporaryLicense() throws Exception {
        Manager manager = init();
        new File(DIR, "license").delete();
        // The marker file in the working directory is removed first, so the assertion below sees
        // initLicense create it.
        new File("LicenseIsNotValid").delete();
        assertFalse(manager.initLicense());
        assertTrue(new File("LicenseIsNotValid").exists());
        String lic = license();
        // A UUID is 36 hex digits and hyphens, followed here by the literal null email; the
        // license text serves as the failure message.
        assertTrue(lic, lic.matches("[0-9a-f-]{36},null"));
        // A second call must keep the same temporary license rather than make a new id.
        assertFalse(manager.initLicense());
        assertEquals(lic, license());
    }

    @Test
    public void updateLicenseRollsBackEmail() throws Exception {
        Manager manager = init();
        CertManager.getInstance().writeLic("id-1,null");
        // The failed update must leave the stored license unchanged.
        assertFalse(manager.updateLicense("user@example.com"));
        assertEquals("id-1,null", license());
    }
}
