package com.jalnovex.commonappcomponents.main_classes.utils

import android.text.TextUtils

import com.jalnovex.commonappcomponents.main_classes.api.tasks.AuthTask
import com.jalnovex.commonappcomponents.main_classes.constants.Constants

import java.net.URLDecoder

class DeepLinkHandler
{

    enum class LoginLinkResult
    {
        OK, NO_LINK, EXPIRED
    }

    // Steps are URL-decode, AES-decrypt with configDecrKey, then parse JSON into a SipAccount. An
    // empty result at any step, or malformed percent escapes, return null.
    fun decodeLink(toDecode: String): AuthTask.SipAccount?
    {
        val result = try { URLDecoder.decode(toDecode, "UTF-8") } catch (e: IllegalArgumentException) { return null }
        if (!TextUtils.isEmpty(result))
        {
            val decrypted = AES.decrypt(result, Constants.configDecrKey)
            if (!TextUtils.isEmpty(decrypted))
            {
                val account = GsonFactory.createMainApiGson().fromJson<AuthTask.SipAccount>(decrypted, AuthTask.SipAccount::class.java)
                if (account != null)
                {
                    return account
                }
            }
        }

        return null
    }
}
