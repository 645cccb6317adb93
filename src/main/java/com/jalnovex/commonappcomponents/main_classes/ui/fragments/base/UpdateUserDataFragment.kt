/*
 * Keeps subclass views in step with stored user data. It registers with UserStore once the view
 * exists and unregisters in onDestroy. Each preference change is routed by its key to
 * updateAvatar, updateBalance or updateDisplayName.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.fragments.base

import android.content.SharedPreferences
import android.os.Bundle
import android.view.View

import com.jalnovex.commonappcomponents.main_classes.model.UserStore

abstract class UpdateUserDataFragment : BaseAppBrowseFragment(),
    SharedPreferences.OnSharedPreferenceChangeListener {

    abstract fun updateAvatar()

    abstract fun updateBalance()

    abstract fun updateDisplayName()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        UserStore.instance.registerChangeListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        UserStore.instance.unregisterChangeListener(this)
    }

    override fun onSharedPreferenceChanged(
        sharedPreferences: SharedPreferences,
        key: String?
    ) {
        // Any other key, including a null one, matches no branch and is ignored.
        when (key) {
            "avatar-url-key" -> updateAvatar()
            "last-checked-balance-key" -> updateBalance()
            "display-name" -> updateDisplayName()
        }
    }
}
