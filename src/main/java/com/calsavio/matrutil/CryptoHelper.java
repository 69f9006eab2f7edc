/*
 * Encrypts and decrypts data with a random 16-byte AES key that is stored only in RSA-wrapped,
 * Base64 form in a private SharedPreferences file, while the RSA key pair sits in the Android
 * KeyStore under KEY_ALIAS. On first use, getSecretKey creates both keys: the RSA pair first, then
 * the AES key, which is wrapped with the public key and saved. Every later call reads the saved
 * blob, unwraps it with the private key and rebuilds the AES key. encrypt returns Base64 text and
 * decrypt takes those Base64 bytes back to a UTF-8 string; both return null on any exception.
 */
package com.calsavio.matrutil;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

/**
 *
 * Data protection by RSA keys and AES.
 *
 *
 */
public class CryptoHelper {

    /**
     * ECB takes no IV, so init needs only the key, and the stored key alone can decrypt any
     * earlier output.
     */
    private static final String AES_MODE = "AES/ECB/PKCS7Padding";
    /**
     * Used only to wrap and unwrap the 16-byte AES key, never the caller's data.
     */
    private static final String RSA_MODE = "RSA/ECB/PKCS1Padding";
    private static final String AndroidKeyStore = "AndroidKeyStore";

    /**
     * Name of the preferences file that holds the wrapped AES key under ENCRYPTED_KEY.
     */
    private static final String SHARED_PREFENCE_NAME = "local_keychain";
    private static final String ENCRYPTED_KEY = "encrypted_key";
    /**
     * KeyStore alias of the RSA pair, also used as the CN of its certificate subject.
     */
    private static final String KEY_ALIAS = "key_alias";

    private static void generateRSAKeyPair(Context context) {
        try {
            KeyStore ks = KeyStore.getInstance(AndroidKeyStore);
            ks.load(null);

            // Keeps an existing pair, since replacing it would leave the stored wrapped AES key
            // impossible to unwrap.
            if (!ks.containsAlias(KEY_ALIAS)) {
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                // The generated self-signed certificate is valid from now for thirty years.
                end.add(Calendar.YEAR, 30);

                KeyPairGenerator generator = null;
                KeyPairGeneratorSpec spec = null;

                spec = new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(KEY_ALIAS)
                        .setSubject(new X500Principal("CN=" + KEY_ALIAS))
                        .setSerialNumber(BigInteger.TEN)
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();

                // Binding the generator to the AndroidKeyStore provider makes generateKeyPair save
                // the pair under the alias, so the returned pair is not kept.
                generator = KeyPairGenerator.getInstance("RSA", AndroidKeyStore);

                generator.initialize(spec);

                generator.generateKeyPair();
            }
        } catch (Exception ex) {
            // A failure is only printed; the later KeyStore lookup for the alias then throws, and
            // encrypt or decrypt return null.
            ex.printStackTrace();
        }
    }

    private static byte[] rsaEncrypt(byte[] secret) throws Exception {
        PublicKey publicKey;
        KeyStore androidKeyStore;

        androidKeyStore = KeyStore.getInstance(AndroidKeyStore);
        androidKeyStore.load(null);

        // The public key is read from the certificate stored with the alias.
        publicKey = androidKeyStore.getCertificate(KEY_ALIAS).getPublicKey();
        Cipher inputCipher = Cipher.getInstance(RSA_MODE);
        inputCipher.init(Cipher.ENCRYPT_MODE, publicKey);

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        CipherOutputStream cipherOutputStream = new CipherOutputStream(
                outputStream, inputCipher);
        cipherOutputStream.write(secret);
        // Closing the stream runs the cipher's final step, which writes the padded RSA block;
        // without it the output would stay empty.
        cipherOutputStream.close();

        return outputStream.toByteArray();
    }

    private static byte[] rsaDecrypt(byte[] encrypted) throws Exception {
        PrivateKey privateKey;
        KeyStore androidKeyStore;

        androidKeyStore = KeyStore.getInstance(AndroidKeyStore);
        androidKeyStore.load(null);

        // AndroidKeyStore entries take no password, hence the null argument.
        privateKey = (PrivateKey) androidKeyStore.getKey(KEY_ALIAS, null);

        Cipher output = Cipher.getInstance(RSA_MODE);
        output.init(Cipher.DECRYPT_MODE, privateKey);

        CipherInputStream cipherInputStream = new CipherInputStream(
                new ByteArrayInputStream(encrypted), output);
        ArrayList<Byte> values = new ArrayList<>();
        int nextByte;
        // Reads the unwrapped key one byte at a time until end of stream; for a wrapped AES key
        // this yields 16 bytes.
        while ((nextByte = cipherInputStream.read()) != -1) {
            values.add((byte) nextByte);
        }

        byte[] bytes = new byte[values.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = values.get(i).byteValue();
        }

        return bytes;
    }

    private static void generateAndStoreAESKey(Context context) throws Exception {

        final SharedPreferences sp = context.getSharedPreferences(SHARED_PREFENCE_NAME, Context.MODE_PRIVATE);
        String b64 = sp.getString(ENCRYPTED_KEY, null);
        // Generates only when no wrapped key is stored, so data encrypted under an earlier key
        // stays decryptable.
        if (b64 == null) {
            // need to generate AES key
            byte[] key = new byte[16];
            SecureRandom secureRandom = new SecureRandom();
            secureRandom.nextBytes(key);
            byte[] encryptedKey = rsaEncrypt(key);
            b64 = Base64.encodeToString(encryptedKey, Base64.DEFAULT);

            SharedPreferences.Editor edit = sp.edit();
            edit.putString(ENCRYPTED_KEY, b64);
            // commit writes synchronously, so the caller's re-read finds the new entry.
            edit.commit();
        }

    }

    public static String encrypt(Context context, byte[] cleartext) {

        byte[] encrypted = null;
        try {
            Cipher aesCipher = Cipher.getInstance(AES_MODE);
            aesCipher.init(Cipher.ENCRYPT_MODE, getSecretKey(context));
            // PKCS7 padding rounds up to the next 16-byte multiple and always adds at least one
            // byte: 5 bytes of cleartext become 16, and 16 become 32.
            encrypted = aesCipher.doFinal(cleartext);
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;

    }

    public static String decrypt(Context context, byte[] ciphertext) {

        byte[] clear = null;
        try {
            Cipher aesCipher = Cipher.getInstance(AES_MODE);
            aesCipher.init(Cipher.DECRYPT_MODE, getSecretKey(context));
            // The argument is the Base64 text produced by encrypt, as bytes, not the raw
            // ciphertext.
            clear = aesCipher.doFinal(Base64.decode(ciphertext, Base64.DEFAULT));
            // Assumes the original cleartext was UTF-8 text; any other bytes are decoded as UTF-8
            // anyway.
            return new String(clear, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the AES key, creating and storing it on first call, so encrypt and decrypt need no
     * separate setup step.
     */
    private static Key getSecretKey(Context context) throws Exception {

        final SharedPreferences sp = context.getSharedPreferences(SHARED_PREFENCE_NAME, Context.MODE_PRIVATE);
        String b64 = sp.getString(ENCRYPTED_KEY, null);
        if (b64 == null) {
            // need to generate RSA key / generate AES / store it
            generateRSAKeyPair(context);
            generateAndStoreAESKey(context);
            b64 = sp.getString(ENCRYPTED_KEY, null);
        }

        byte[] encrypted = Base64.decode(b64, Base64.DEFAULT);
        // Unwraps the stored key on every call, so the plain AES key is never written to
        // preferences.
        byte[] decryptedKey = rsaDecrypt(encrypted);
        return new SecretKeySpec(decryptedKey, "AES");
    }

}
