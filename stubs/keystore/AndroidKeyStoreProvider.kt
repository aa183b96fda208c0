// Stand-in for the device's key store: the "AndroidKeyStore" JCA provider that a phone has and
// this JVM lacks. Keys are kept in memory for the life of the process.
package keystore

import android.security.keystore.KeyGenParameterSpec

import java.io.InputStream
import java.io.OutputStream
import java.security.AlgorithmParameters
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.Key
import java.security.KeyStoreSpi
import java.security.NoSuchAlgorithmException
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Cipher
import javax.crypto.CipherSpi
import javax.crypto.KeyGeneratorSpi
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * The provider: the key store of the device's keys, an AES key generator that takes a
 * [KeyGenParameterSpec] and keeps the key in that store under the spec's alias, and the
 * "AES/CBC/PKCS7Padding" cipher that works with those keys.
 */
class AndroidKeyStoreProvider : Provider(NAME, "1.0", "Stand-in for the device's key store") {

    init {
        putService(Service(this, "KeyStore", NAME, DeviceKeyStore::class.java.name, null, null))
        putService(Service(this, "KeyGenerator", "AES", AesKeyGenerator::class.java.name, null, null))
        putService(Service(this, "Cipher", "AES/CBC/PKCS7Padding", AesCbcCipher::class.java.name, null,
                mapOf("SupportedKeyClasses" to DeviceKey::class.java.name)))
    }

    /**
     * A key of the device's key store. Like a phone's, it never gives its material away, so only
     * this provider's cipher can use it.
     */
    class DeviceKey internal constructor(internal val material: SecretKey) : SecretKey {
        override fun getAlgorithm(): String = material.algorithm
        override fun getFormat(): String? = null
        override fun getEncoded(): ByteArray? = null
    }

    class DeviceKeyStore : KeyStoreSpi() {

        /** The device's key store has no stream to read: load(null) only opens it. */
        override fun engineLoad(stream: InputStream?, password: CharArray?) {
        }

        override fun engineContainsAlias(alias: String) = keys.containsKey(alias)

        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]

        override fun engineDeleteEntry(alias: String) {
            keys.remove(alias)
        }

        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())

        override fun engineSize() = keys.size

        override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)

        override fun engineIsCertificateEntry(alias: String) = false

        override fun engineGetCertificate(alias: String): Certificate? = null

        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null

        override fun engineGetCertificateAlias(cert: Certificate): String? = null

        override fun engineGetCreationDate(alias: String): Date? = null

        // Keys come only from the key generator; the app imports and exports none.
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>?) =
                throw UnsupportedOperationException("Keys are made by the AES KeyGenerator.")

        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) =
                throw UnsupportedOperationException("Keys are made by the AES KeyGenerator.")

        override fun engineSetCertificateEntry(alias: String, cert: Certificate) =
                throw UnsupportedOperationException("Keys are made by the AES KeyGenerator.")

        override fun engineStore(stream: OutputStream?, password: CharArray?) =
                throw UnsupportedOperationException("The device's keys never leave it.")
    }

    class AesKeyGenerator : KeyGeneratorSpi() {

        private var spec: KeyGenParameterSpec? = null

        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            if (params !is KeyGenParameterSpec) {
                throw InvalidAlgorithmParameterException("The key generator needs a KeyGenParameterSpec.")
            }
            spec = params
        }

        override fun engineInit(random: SecureRandom?) =
                throw UnsupportedOperationException("The key generator needs a KeyGenParameterSpec.")

        override fun engineInit(keysize: Int, random: SecureRandom?) =
                throw UnsupportedOperationException("The key generator needs a KeyGenParameterSpec.")

        /** Makes a new key and keeps it in the key store under the spec's alias. */
        override fun engineGenerateKey(): SecretKey {
            val spec = checkNotNull(spec) { "The key generator needs init(KeyGenParameterSpec) first." }
            val material = ByteArray((if (spec.keySize == -1) 128 else spec.keySize) / 8)
            SecureRandom().nextBytes(material)
            val key = DeviceKey(SecretKeySpec(material, "AES"))
            keys[spec.keystoreAlias] = key
            return key
        }
    }

    /**
     * AES in CBC mode with PKCS#7 padding (the same bytes as the JDK's PKCS5Padding for AES), done
     * by the JDK's cipher with the key's material. Encryption without an IV takes a fresh random one.
     */
    class AesCbcCipher : CipherSpi() {

        private val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")

        override fun engineSetMode(mode: String) = throw NoSuchAlgorithmException("Only AES/CBC/PKCS7Padding is offered.")

        override fun engineSetPadding(padding: String) = throw NoSuchPaddingException("Only AES/CBC/PKCS7Padding is offered.")

        override fun engineGetBlockSize() = cipher.blockSize

        override fun engineGetOutputSize(inputLen: Int) = cipher.getOutputSize(inputLen)

        override fun engineGetIV(): ByteArray? = cipher.iv

        override fun engineGetParameters(): AlgorithmParameters? = cipher.parameters

        override fun engineInit(opmode: Int, key: Key, random: SecureRandom?) =
                cipher.init(opmode, material(key), random)

        override fun engineInit(opmode: Int, key: Key, params: AlgorithmParameterSpec?, random: SecureRandom?) =
                cipher.init(opmode, material(key), params, random)

        override fun engineInit(opmode: Int, key: Key, params: AlgorithmParameters?, random: SecureRandom?) =
                cipher.init(opmode, material(key), params, random)

        override fun engineUpdate(input: ByteArray, inputOffset: Int, inputLen: Int): ByteArray? =
                cipher.update(input, inputOffset, inputLen)

        override fun engineUpdate(input: ByteArray, inputOffset: Int, inputLen: Int, output: ByteArray, outputOffset: Int) =
                cipher.update(input, inputOffset, inputLen, output, outputOffset)

        override fun engineDoFinal(input: ByteArray?, inputOffset: Int, inputLen: Int): ByteArray =
                cipher.doFinal(input ?: ByteArray(0), inputOffset, inputLen)

        override fun engineDoFinal(input: ByteArray?, inputOffset: Int, inputLen: Int, output: ByteArray, outputOffset: Int) =
                cipher.doFinal(input ?: ByteArray(0), inputOffset, inputLen, output, outputOffset)

        private fun material(key: Key): SecretKey {
            return (key as? DeviceKey)?.material ?: throw InvalidKeyException("Only keys of the device's key store are taken.")
        }
    }

    companion object {

        const val NAME = "AndroidKeyStore"

        private val keys = ConcurrentHashMap<String, DeviceKey>()

        /**
         * Registers the provider, as a phone has it. Does nothing when it is already registered; one
         * left by another class loader (another Robolectric sandbox) is replaced.
         */
        @JvmStatic
        fun install() {
            if (Security.getProvider(NAME) !is AndroidKeyStoreProvider) {
                Security.removeProvider(NAME)
                Security.addProvider(AndroidKeyStoreProvider())
            }
        }
    }
}
