package com.xiaomi.d.aclient.finger.uitls;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.annotation.RequiresApi;

import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * Needs API 23 (M) or later; guard use with AndrVersionUtil.isAboveAndrM().
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class CipherHelper {

    static final String KEYSTORE_NAME = "AndroidKeyStore";

    static final String TRANSFORMATION = KeyProperties.KEY_ALGORITHM_AES
            + "/" + KeyProperties.BLOCK_MODE_CBC
            + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7;

    /**
     * These must match TRANSFORMATION, because the generated key works only with this block mode
     * and padding.
     */
    static final String BLOCK_MODE = KeyProperties.BLOCK_MODE_CBC;
    static final String KEY_ALGORITHM = KeyProperties.KEY_ALGORITHM_AES;
    static final String KEY_NAME = "com.example.fingerprint.CipherHelper";
    static final String ENCRYPTION_PADDING = KeyProperties.ENCRYPTION_PADDING_PKCS7;

    final KeyStore _keystore;

    public CipherHelper() throws Exception {
        // Get the reference to the key store
        _keystore = KeyStore.getInstance(KEYSTORE_NAME);

        // Before the keystore can be accessed, it must be loaded.
        _keystore.load(null);
    }

    // 初始化cipher
    public Cipher createCipher() {
        // Any failure is swallowed here, so callers must handle a null cipher.
        Cipher cipher = null;
        try {
            cipher = createCipher(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cipher;
    }

    private Cipher createCipher(boolean retry) throws Exception {
        // create cipher
        Key key = GetKey();
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        try {
            cipher.init(Cipher.WRAP_MODE, key);
        } catch (KeyPermanentlyInvalidatedException e) {
            _keystore.deleteEntry(KEY_NAME);
            // Only one retry is allowed, so repeated invalidation fails instead of recursing
            // forever.
            if (retry) {
                cipher = createCipher(false);
            } else {
                throw new Exception("Could not create the cipher for fingerprint authentication.", e);
            }
        }
        return cipher;
    }

    private Key GetKey() throws Exception {
        Key secretKey;
        // The key is generated only when the alias is missing; later calls reuse the stored key.
        if (!_keystore.isKeyEntry(KEY_NAME)) {
            CreateKey();  // 创建密钥
        }

        // 获取密钥
        secretKey = _keystore.getKey(KEY_NAME, null);
        return secretKey;
    }

    private void CreateKey() throws Exception {
        // The enryption keys need to be stored in the Android Keystore so that they cannot be accessed directly
        // from the application code.

        // The enryption keys shall be generated using the KeyGenerator. Android provides the KeyGenParameterSpec
        // class to configure the key generator for Android Keystore access.

        //  Create a new KeyGenerator instance to generate a key inside the Android Keystore.
        KeyGenerator keyGen = KeyGenerator.getInstance(KEY_ALGORITHM, KEYSTORE_NAME);

        // Set the alias of the entry in Android KeyStore where the key will appear and further will be
        // supplied to the key generator instance. A key generated with the following spec can be used only with
        // the transform specified below.
        KeyGenParameterSpec keyGenSpec = new KeyGenParameterSpec.Builder(KEY_NAME,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(BLOCK_MODE) // 设置块模式
                .setEncryptionPaddings(ENCRYPTION_PADDING) // 设置填充方式
                .setUserAuthenticationRequired(true)
                .build();

        // Initialize the generator with this spec
        keyGen.init(keyGenSpec);

        // Generate the key
        keyGen.generateKey();
    }
}
