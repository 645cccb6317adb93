/*
 * Reads go through delegate.getString, then EncryptionHelper.decrypt, then parsing into the type
 * asked for. Writes go through Editor, which turns each value into text and encrypts it before
 * passing it to the wrapped editor; commit and apply pass straight through. Both directions use
 * EncryptionHelper's single key, so stored values read back only while that key is kept. factory
 * wraps the file named by the package, which is the same file MigrationFromPbeDESToAES converts.
 */
package com.jalnovex.commonappcomponents.main_classes.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * SharedPreferences whose values are stored encrypted with EncryptionHelper; keys stay plain, so
 * listeners and removals by key work on the underlying file. Every value is stored as encrypted
 * text and read back into the type asked for; a value that does not decrypt reads as the default.
 */
class ObscuredSharedPreferences(private val delegate: SharedPreferences) : SharedPreferences {

    private fun read(key: String?): String? = delegate.getString(key, null)?.let { EncryptionHelper.decrypt(it) }

    override fun getAll(): MutableMap<String, *> {
        val result = HashMap<String, Any?>()
        for ((key, value) in delegate.all) {
            // A string that decrypts is replaced by its plain text. A string that does not decrypt
            // is returned as stored, and so is any non-string value, such as a Boolean flag or a
            // still-encrypted string set.
            result[key] = (value as? String)?.let { EncryptionHelper.decrypt(it) } ?: value
        }
        return result
    }

    override fun getString(key: String?, defValue: String?): String? = read(key) ?: defValue

    override fun getStringSet(key: String?, defValues: MutableSet<String>?): MutableSet<String>? =
        delegate.getStringSet(key, null)?.mapNotNull { EncryptionHelper.decrypt(it) }?.toMutableSet() ?: defValues

    /**
     * For example, putInt(k, 42) stores encrypt("42"), and getInt(k, 0) decrypts "42" and parses
     * it to 42. A key holding "abc" returns 0.
     */
    override fun getInt(key: String?, defValue: Int): Int = read(key)?.toIntOrNull() ?: defValue

    override fun getLong(key: String?, defValue: Long): Long = read(key)?.toLongOrNull() ?: defValue

    override fun getFloat(key: String?, defValue: Float): Float = read(key)?.toFloatOrNull() ?: defValue

    /**
     * Strict parsing accepts only "true" or "false", which is exactly what put writes for a
     * Boolean.
     */
    override fun getBoolean(key: String?, defValue: Boolean): Boolean = read(key)?.toBooleanStrictOrNull() ?: defValue

    /**
     * Checks the raw key, so it returns true even when the stored value will not decrypt.
     */
    override fun contains(key: String?): Boolean = delegate.contains(key)

    override fun edit(): SharedPreferences.Editor = Editor(delegate.edit())

    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        delegate.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        delegate.unregisterOnSharedPreferenceChangeListener(listener)
    }

    /**
     * A null string or set removes the key, as SharedPreferences does.
     */
    class Editor(private val editor: SharedPreferences.Editor) : SharedPreferences.Editor {
        private fun put(key: String?, value: Any?): SharedPreferences.Editor {
            // Numbers and Booleans are stored as their toString text, so 1.5f becomes "1.5". Each
            // call encrypts with a fresh IV, so equal values look different in the file.
            if (value == null) editor.remove(key) else editor.putString(key, EncryptionHelper.encrypt(value.toString()))
            return this
        }

        override fun putString(key: String?, value: String?) = put(key, value)

        override fun putStringSet(key: String?, values: MutableSet<String>?): SharedPreferences.Editor {
            if (values == null) editor.remove(key) else editor.putStringSet(key, values.map { EncryptionHelper.encrypt(it) }.toMutableSet())
            return this
        }

        override fun putInt(key: String?, value: Int) = put(key, value)

        override fun putLong(key: String?, value: Long) = put(key, value)

        override fun putFloat(key: String?, value: Float) = put(key, value)

        override fun putBoolean(key: String?, value: Boolean) = put(key, value)

        override fun remove(key: String?): SharedPreferences.Editor {
            editor.remove(key)
            return this
        }

        override fun clear(): SharedPreferences.Editor {
            editor.clear()
            return this
        }

        override fun commit(): Boolean = editor.commit()

        override fun apply() = editor.apply()
    }

    companion object {
        /**
         * Over the app's own preferences file, the one named by the package.
         */
        @JvmStatic
        fun factory(context: Context?): ObscuredSharedPreferences {
            // A null context throws NullPointerException here.
            val ctx = context!!
            return ObscuredSharedPreferences(ctx.getSharedPreferences(ctx.packageName, Context.MODE_PRIVATE))
        }
    }
}
