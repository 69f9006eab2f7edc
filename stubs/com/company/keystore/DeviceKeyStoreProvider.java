// Stand-in for the device's "AndroidKeyStore" provider, which is part of Android itself and which the
// host (Robolectric on a JVM) lacks: an in-memory KeyStore and an RSA KeyPairGenerator that takes a
// KeyPairGeneratorSpec and stores the key pair with a self-signed certificate under the spec's alias.
// The host installs it in every app process under Robolectric (com.company.app.FreshAppRunner); the
// app's own code never does.
package com.company.keystore;

import android.security.KeyPairGeneratorSpec;

import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v1CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * An in-memory provider named AndroidKeyStore: Generator makes an RSA pair with a self-signed
 * certificate from the spec and stores it in ENTRIES under the spec's alias, where every Store
 * reads it.
 */
public class DeviceKeyStoreProvider extends Provider {

    /** alias -> {private key, certificate}, shared by every KeyStore instance, as on a device. */
    static final Map<String, Object[]> ENTRIES = new HashMap<>();

    public DeviceKeyStoreProvider() {
        super("AndroidKeyStore", 1.0, "in-memory stand-in for the device keystore");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.RSA", Generator.class.getName());
    }

    public static class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            return ENTRIES.containsKey(alias) ? (Key) ENTRIES.get(alias)[0] : null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return ENTRIES.containsKey(alias) ? (Certificate) ENTRIES.get(alias)[1] : null;
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public void engineDeleteEntry(String alias) {
            ENTRIES.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(ENTRIES.keySet());
        }

        @Override
        public int engineSize() {
            return ENTRIES.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return ENTRIES.containsKey(alias) ? new Certificate[]{engineGetCertificate(alias)} : null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // Null for every alias in this stub, while Android's keystore gives the entry's
            // creation date.
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }
    }

    public static class Generator extends KeyPairGeneratorSpi {
        private KeyPairGeneratorSpec spec;

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            // Only KeyPairGeneratorSpec is accepted here; Android's keystore also takes
            // KeyGenParameterSpec.
            if (!(params instanceof KeyPairGeneratorSpec)) {
                throw new InvalidAlgorithmParameterException("KeyPairGeneratorSpec required");
            }
            spec = (KeyPairGeneratorSpec) params;
        }

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException();
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                // Always 2048 bits in this stub, whatever key size the spec asks for, unlike
                // Android's keystore, which uses the spec's size.
                rsa.initialize(2048);
                KeyPair pair = rsa.generateKeyPair();
                Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                        new JcaX509v1CertificateBuilder(spec.getSubjectDN(), spec.getSerialNumber(), spec.getStartDate(),
                                spec.getEndDate(), spec.getSubjectDN(), pair.getPublic())
                                .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
                ENTRIES.put(spec.getKeystoreAlias(), new Object[]{pair.getPrivate(), certificate});
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
