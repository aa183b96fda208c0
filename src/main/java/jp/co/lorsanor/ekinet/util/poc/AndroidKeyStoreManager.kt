package jp.co.lorsanor.ekinet.util.poc

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64

import java.io.IOException
import java.math.BigInteger
import java.nio.charset.Charset
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.IvParameterSpec
import javax.security.auth.x500.X500Principal

/**
 * Process-wide singleton created through getInstance(); the private constructor loads the Android
 * Key Store once.
 */
class AndroidKeyStoreManager @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class) private constructor() {

    private var mKeyStore: KeyStore? = null

    // Returns the AES key from the Android Key Store, creating it if it does not exist yet.
    @Throws(KeyStoreException::class, NoSuchAlgorithmException::class, NoSuchProviderException::class, InvalidAlgorithmParameterException::class, UnrecoverableKeyException::class)
    private fun getKey(keyStore: KeyStore): Key {
        if (keyStore.containsAlias(KEY_STORE_ALIAS)) {
            val key = keyStore.getKey(KEY_STORE_ALIAS, null)
            // Only an RSA entry under this alias is discarded and replaced. A key with any other
            // algorithm is returned unchanged.
            if (key.algorithm != KeyProperties.KEY_ALGORITHM_RSA) {
                return key
            }

            // Delete old key with wrong algorithm
            keyStore.deleteEntry(KEY_STORE_ALIAS)
        }

        // A keygen is used instead of a key pair generator because this is symmetric encryption
        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_PROVIDER)
        // The block mode and padding set here must match CIPHER_TRANSFORMATION_AES, because the
        // keystore rejects a cipher whose mode or padding the key does not allow.
        generator.init(
                KeyGenParameterSpec.Builder(KEY_STORE_ALIAS,
                        KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                        // A dummy subject and serial number are used since they are not read in this
                        // implementation
                        .setCertificateSubject(X500Principal("CN=$KEY_STORE_ALIAS"))
                        .setCertificateSerialNumber(BigInteger.ONE)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build())
        generator.generateKey()

        return keyStore.getKey(KEY_STORE_ALIAS, null)
    }

    init {
        mKeyStore = KeyStore.getInstance(KEY_PROVIDER)
        // The Android Key Store has to be loaded before any lookup. It takes no stream or
        // password, so null is passed.
        mKeyStore!!.load(null)
    }

    fun encrypt(plainText: String): String? {
        // WARNING: Never cache or store the symmetric key in plaintext.
        val key = getKey(mKeyStore!!)

        val cipher = Cipher.getInstance(CIPHER_TRANSFORMATION_AES)
        // No IV is passed, so the provider picks a fresh one. The same plaintext then encrypts
        // differently each time, and the IV has to be stored with the ciphertext.
        cipher.init(Cipher.ENCRYPT_MODE, key)

        // The IV is Base64 encoded with a trailing line break, which separates it from the cipher text
        val ivText = Base64.encodeToString(cipher.iv, Base64.DEFAULT)
        // Convert plaintext to bytes using a charset
        val encryptedText = Base64.encodeToString(cipher.doFinal(plainText.toByteArray(Charset.defaultCharset())),
                Base64.DEFAULT)
        // The format is "<IV Base64>\n<ciphertext Base64>". A 16-byte IV becomes 24 Base64
        // characters plus the newline.
        return ivText + encryptedText
    }

    fun decrypt(encryptedText: String): String? {
        // Element 0 is the IV and element 1 the ciphertext, whose Base64 may itself run over
        // several lines. Input with no newline returns null.
        val encryptedSet = encryptedText.split("\n", limit = 2)

        if (encryptedSet.size < 2) {
            return null
        }

        val ivText = encryptedSet[0]

        val encryptedTextBytes = Base64.decode(encryptedSet[1], Base64.DEFAULT)

        // The key is only read here, never created; only encrypt creates it.
        val key = mKeyStore!!.getKey(KEY_STORE_ALIAS, null)

        val cipher = Cipher.getInstance(CIPHER_TRANSFORMATION_AES)
        val ivParameterSpec = IvParameterSpec(Base64.decode(ivText, Base64.DEFAULT))
        cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec)

        val bytes = cipher.doFinal(encryptedTextBytes)
        // Decoded with the platform default charset, the same charset encrypt used.
        return String(bytes)
    }

    companion object {

        private const val CIPHER_TRANSFORMATION_AES = "AES/CBC/PKCS7Padding"

        private const val KEY_PROVIDER = "AndroidKeyStore"
        private const val KEY_STORE_ALIAS = "ekinet_alias"

        private var sInstance: AndroidKeyStoreManager? = null

        @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
        fun getInstance(): AndroidKeyStoreManager {
            if (sInstance == null) {
                sInstance = AndroidKeyStoreManager()
            }

            return sInstance as AndroidKeyStoreManager
        }
    }
}
