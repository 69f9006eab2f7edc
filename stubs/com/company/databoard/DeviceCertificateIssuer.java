/*
 * Stand-in for the Databoard REST API, which can't be had here: the part that issues each new device
 * its client certificate and private key (PEM), signed by a local test CA, for the TLS connection to the
 * MQTT broker (scripts/mqtt-broker.sh trusts the same CA). The private key is written as
 * "RSA PRIVATE KEY", the form SCAsyncManager reads back as a key pair.
 */
package com.company.databoard;

import org.spongycastle.asn1.pkcs.PrivateKeyInfo;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.X500NameBuilder;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.asn1.x509.BasicConstraints;
import org.spongycastle.asn1.x509.ExtendedKeyUsage;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.KeyPurposeId;
import org.spongycastle.asn1.x509.KeyUsage;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.openssl.PEMKeyPair;
import org.spongycastle.openssl.PEMParser;
import org.spongycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.spongycastle.openssl.jcajce.JcaPEMWriter;
import org.spongycastle.operator.OperatorCreationException;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DeviceCertificateIssuer {

    private static final long VALIDITY_MILLIS = TimeUnit.DAYS.toMillis(3650);

    private final X500Name caName;
    private final PrivateKey caKey;
    private long nextSerial = System.currentTimeMillis();

    /**
     * Reads the CA certificate and its private key (PEM); each location is a file path or, when no
     * such file exists, a class path resource.
     */
    public DeviceCertificateIssuer(String caCertificateLocation, String caKeyLocation) throws IOException {
        caName = ((X509CertificateHolder) readPem(caCertificateLocation)).getSubject();
        Object key = readPem(caKeyLocation);
        JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
        caKey = key instanceof PEMKeyPair ? converter.getKeyPair((PEMKeyPair) key).getPrivate()
                : converter.getPrivateKey((PrivateKeyInfo) key);
    }

    /**
     * A new RSA key pair and a client certificate for it whose common name is the device id.
     *
     * @return the certificate and the private key, both PEM
     */
    public synchronized String[] issue(String deviceId) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair keyPair = generator.generateKeyPair();

            long now = System.currentTimeMillis();
            X500Name subject = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, deviceId).build();
            JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(caName, BigInteger.valueOf(nextSerial++),
                    new Date(now - TimeUnit.HOURS.toMillis(1)), new Date(now + VALIDITY_MILLIS), subject, keyPair.getPublic());
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
            builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
            builder.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_clientAuth));
            X509CertificateHolder certificate = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey));

            return new String[]{toPem(certificate), toPem(keyPair.getPrivate())};
        } catch (GeneralSecurityException | OperatorCreationException | IOException e) {
            throw new IllegalStateException("Cannot issue a certificate for " + deviceId, e);
        }
    }

    private static String toPem(Object object) throws IOException {
        StringWriter text = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(text)) {
            writer.writeObject(object);
        }
        return text.toString();
    }

    private static Object readPem(String location) throws IOException {
        File file = new File(location);
        InputStream in = file.isFile() ? Files.newInputStream(file.toPath())
                : DeviceCertificateIssuer.class.getClassLoader().getResourceAsStream(location);
        if (in == null) {
            throw new FileNotFoundException(location);
        }
        try (PEMParser parser = new PEMParser(new InputStreamReader(in, StandardCharsets.US_ASCII))) {
            return parser.readObject();
        }
    }
}
