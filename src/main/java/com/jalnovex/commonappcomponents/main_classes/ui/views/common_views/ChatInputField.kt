package com.jalnovex.commonappcomponents.main_classes.ui.views.common_views

import android.content.Context
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.inputmethod.EditorInfoCompat
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat

/**
 * The chat's message field. It tells the keyboard it takes images (stickers, GIFs) and hands each
 * inserted content to the listener; without a listener the keyboard's content is refused.
 */
class ChatInputField(context: Context) : AppCompatEditText(context) {

    interface KeyBoardInputCallbackListener {
        fun onCommitContent(inputContentInfo: InputContentInfoCompat?, flags: Int, opts: Bundle?)
    }

    private var keyBoardInputCallbackListener: KeyBoardInputCallbackListener? = null

    fun setKeyBoardInputCallbackListener(listener: KeyBoardInputCallbackListener?) {
        keyBoardInputCallbackListener = listener
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val inputConnection = super.onCreateInputConnection(outAttrs) ?: return null
        EditorInfoCompat.setContentMimeTypes(outAttrs, arrayOf("image/*"))
        return InputConnectionCompat.createWrapper(inputConnection, outAttrs) { info, flags, opts ->
            val listener = keyBoardInputCallbackListener ?: return@createWrapper false
            // The content's URI is readable only after the permission is asked for.
            if (flags and InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION != 0) {
                try {
                    info.requestPermission()
                } catch (e: Exception) {
                    return@createWrapper false
                }
            }
            listener.onCommitContent(info, flags, opts)
            true
        }
    }
}
