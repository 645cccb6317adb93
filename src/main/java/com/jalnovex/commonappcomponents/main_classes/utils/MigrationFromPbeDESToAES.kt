package com.jalnovex.commonappcomponents.main_classes.utils

import android.content.Context
import com.jalnovex.commonappcomponents.main_classes.constants.C

/**
 * Re-stores, once, the values of the app's preferences that are still in the old PBE-DES format
 * (EncryptionHelper32) in the AES format of EncryptionHelper, which ObscuredSharedPreferences reads.
 */
class MigrationFromPbeDESToAES {

    fun performMigration() {
        val context = C.appContext!!
        val preferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        if (preferences.getBoolean(DONE_KEY, false)) return

        val editor = preferences.edit()
        for ((key, value) in preferences.all) {
            // A value that already reads as AES is left as it is.
            if (value !is String || EncryptionHelper.decrypt(value) != null) continue
            val plain = EncryptionHelper32.decrypt(value) ?: continue
            editor.putString(key, EncryptionHelper.encrypt(plain))
        }
        editor.putBoolean(DONE_KEY, true).commit()
    }

    companion object {
        private const val DONE_KEY = "pbe-des-to-aes-migrated"
    }
}
