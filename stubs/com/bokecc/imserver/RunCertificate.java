/* Stand-in part of the IM server, which cannot be had: see the class comment below. */
package com.bokecc.imserver;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * Stand-in part of the IM server: the TLS certificate of its socket hosts, made once per run for
 * localhost and 127.0.0.1. Making it also makes this JVM trust it (javax.net.ssl.trustStore points
 * at a trust store holding only this certificate).
 */
final class RunCertificate {
    static final String PASSWORD = "imserver";
    private static byte[] keyStore;

    private RunCertificate() {
    }

    static synchronized byte[] keyStore() throws Exception {
        if (keyStore == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair pair = generator.generateKeyPair();
            X500Name name = new X500Name("CN=localhost");
            long now = System.currentTimeMillis();
            JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now),
                    new Date(now - 60000L), new Date(now + 24 * 3600000L), name, pair.getPublic());
            builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[]{
                    new GeneralName(GeneralName.dNSName, "localhost"), new GeneralName(GeneralName.iPAddress, "127.0.0.1")}));
            X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                    builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));

            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(null, null);
            keys.setKeyEntry("imserver", pair.getPrivate(), PASSWORD.toCharArray(), new Certificate[]{certificate});
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            keys.store(out, PASSWORD.toCharArray());

            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("imserver", certificate);
            File file = File.createTempFile("imserver-trust", ".p12");
            file.deleteOnExit();
            OutputStream trustOut = new FileOutputStream(file);
            try {
                trust.store(trustOut, PASSWORD.toCharArray());
            } finally {
                trustOut.close();
            }
            System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            keyStore = out.toByteArray();
        }
        return keyStore;
    }
}
