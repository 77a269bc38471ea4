package common.util;

import android.content.Context;
import android.util.Base64;

import com.lidroid.xutils.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import mtx.andorid.MtxSchool;

/**
 * Reversible RSA encryption of the passwords kept in the local users DB and in the current user's
 * preferences. The key pair is generated on first use and kept in the app's private files dir (not
 * in the preferences that logout clears).
 */
public class RSAUtils {

    private static final String KEY_FILE = "mtx_rsa_key_pair";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final int KEY_SIZE = 2048;
    /** Bytes of one cipher block, and the most plain bytes PKCS#1 padding fits into one. */
    private static final int CIPHER_BLOCK = KEY_SIZE / 8;
    private static final int PLAIN_BLOCK = CIPHER_BLOCK - 11;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static KeyPair keyPair;

    private RSAUtils() {
    }

    /**
     * Base64 cipher text of plain; null for null or on error.
     */
    public static String encrypt(String plain, Context ctx) {
        if (plain == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keyPair(ctx).getPublic());
            byte[] data = plain.getBytes(UTF_8);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < data.length || offset == 0; offset += PLAIN_BLOCK) {
                out.write(cipher.doFinal(data, offset, Math.min(PLAIN_BLOCK, data.length - offset)));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtils.e("encrypt failed", e);
            return null;
        }
    }

    /**
     * Plain text of a cipher made by encrypt; null for null or bad input.
     */
    public static String decrypt(String cipherText, Context ctx) {
        if (cipherText == null) {
            return null;
        }
        try {
            byte[] data = Base64.decode(cipherText, Base64.NO_WRAP);
            if (data.length == 0 || data.length % CIPHER_BLOCK != 0) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keyPair(ctx).getPrivate());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < data.length; offset += CIPHER_BLOCK) {
                out.write(cipher.doFinal(data, offset, CIPHER_BLOCK));
            }
            return new String(out.toByteArray(), UTF_8);
        } catch (Exception e) {
            LogUtils.e("decrypt failed", e);
            return null;
        }
    }

    private static synchronized KeyPair keyPair(Context ctx) throws GeneralSecurityException, IOException {
        if (keyPair != null) {
            return keyPair;
        }
        Context context = ctx != null ? ctx : MtxSchool.getContext();
        File file = new File(context.getFilesDir(), KEY_FILE);
        if (file.isFile()) {
            try {
                keyPair = readKeyPair(file);
                return keyPair;
            } catch (Exception e) {
                LogUtils.e("stored key pair unreadable, making a new one", e);
            }
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(KEY_SIZE);
        KeyPair generated = generator.generateKeyPair();
        writeKeyPair(file, generated);
        keyPair = generated;
        return keyPair;
    }

    /**
     * File format: line 1 = Base64 X.509 public key, line 2 = Base64 PKCS#8 private key.
     */
    private static KeyPair readKeyPair(File file) throws GeneralSecurityException, IOException {
        InputStream in = new FileInputStream(file);
        String content;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            content = new String(out.toByteArray(), UTF_8);
        } finally {
            in.close();
        }
        String[] lines = content.trim().split("\n");
        if (lines.length != 2) {
            throw new IOException("bad key file");
        }
        KeyFactory factory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = factory.generatePublic(new X509EncodedKeySpec(Base64.decode(lines[0].trim(), Base64.NO_WRAP)));
        PrivateKey privateKey = factory.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(lines[1].trim(), Base64.NO_WRAP)));
        return new KeyPair(publicKey, privateKey);
    }

    private static void writeKeyPair(File file, KeyPair pair) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory()) {
            dir.mkdirs();
        }
        String content = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP) + "\n"
                + Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP) + "\n";
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(content.getBytes(UTF_8));
        } finally {
            out.close();
        }
    }
}
