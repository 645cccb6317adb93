package com.jalnovex.commonappcomponents.main_classes.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.util.Base64
import com.jalnovex.commonappcomponents.main_classes.constants.C
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.PBEParameterSpec

/**
 * The earlier value format: password-based DES (PBEWithMD5AndDES) with a secret made from the
 * alias and the device's ANDROID_ID. Kept so MigrationFromPbeDESToAES can read values stored in
 * it and store them again with EncryptionHelper.
 */
object EncryptionHelper32 {
    private const val ALGORITHM = "PBEWithMD5AndDES"
    private const val ITERATIONS = 20

    private var secret: CharArray? = null
    private var salt: ByteArray? = null

    @SuppressLint("HardwareIds")
    @Synchronized
    fun initHelper(context: Context, alias: String) {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        secret = alias.toCharArray()
        salt = (androidId + alias).toByteArray(Charsets.UTF_8).copyOf(8)
    }

    @Synchronized
    private fun cipher(mode: Int): Cipher {
        if (secret == null) {
            val context = C.appContext!!
            initHelper(context, context.packageName)
        }
        val key = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(PBEKeySpec(secret))
        return Cipher.getInstance(ALGORITHM).apply { init(mode, key, PBEParameterSpec(salt, ITERATIONS)) }
    }

    /**
     * Null when the text does not decrypt in this format.
     */
    fun decrypt(encrypted: String): String? {
        return try {
            String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), Charsets.UTF_8)
        } catch (e: Exception) {
            null
        }
    }
}
