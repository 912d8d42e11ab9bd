/*
 * Keeps the license text, its Base64 signature and a Base64 public key as UTF-8 files named
 * license, cert and key in one folder, and checks that signature. One shared instance holds the
 * folder: getInstance(dir) must run first, and the no-argument form hands that same instance to
 * the other classes.
 */
package com.daldevo.license.api;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

class CertManager {
    private static CertManager instance = null;
    private File dir;

    private CertManager(File dir) {
        this.dir = dir;
    }

    /**
     * Only the first call's folder is kept; a later call with another folder gets the first
     * instance back.
     */
    static CertManager getInstance(File dir) {
        if(instance == null)
            instance = new CertManager(dir);
        return instance;
    }

    /**
     * Returns null until getInstance(dir) has run.
     */
    static CertManager getInstance() {
        return instance;
    }

    String readLic() throws Exception {
        return read("license");
    }

    void writeLic(String lic) throws Exception {
        write("license", lic);
    }

    void writeCert(String cert) throws Exception {
        write("cert", cert);
    }

    void setKey(String key) throws Exception {
        write("key", key);
    }

    /**
     * Gives false when the signature does not match the license bytes, and throws when any of the
     * three files is missing or holds bad Base64 or key data.
     */
    boolean verifyLic() throws Exception {
        byte[] key = Base64.getDecoder().decode(read("key"));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key)));
        signature.update(readLic().getBytes(StandardCharsets.UTF_8));
        return signature.verify(Base64.getDecoder().decode(read("cert")));
    }

    private String read(String name) throws Exception {
        // Trimming keeps surrounding whitespace and line breaks out of both the signature check
        // and the comma split that callers do.
        return Files.readString(new File(dir, name).toPath(), StandardCharsets.UTF_8).trim();
    }

    private void write(String name, String text) throws Exception {
        // Replaces any existing content; text is written untrimmed, but every read trims it.
        Files.writeString(new File(dir, name).toPath(), text, StandardCharsets.UTF_8);
    }
}
