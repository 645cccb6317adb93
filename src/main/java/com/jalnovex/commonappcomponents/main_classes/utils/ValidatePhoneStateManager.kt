package com.jalnovex.commonappcomponents.main_classes.utils

import android.content.Context
import com.jalnovex.commonappcomponents.main_classes.constants.C

/**
 * Where the check of the user's own phone number stands. A number found after login is checked
 * (NEED_TO_CHECK), then waits for its code (NEED_TO_VALIDATE) until validated (OK). The state is
 * kept in the app's shared preferences across restarts.
 */
class ValidatePhoneStateManager private constructor() {

    enum class ValidateNumberState { NEED_TO_CHECK, NEED_TO_VALIDATE, OK }

    private var current: ValidateNumberState? = null

    val state: ValidateNumberState
        get() {
            current?.let { return it }
            val saved = preferences()?.getString(STATE_KEY, null)
            return (ValidateNumberState.values().firstOrNull { it.name == saved }
                    ?: ValidateNumberState.NEED_TO_CHECK).also { current = it }
        }

    fun setState(state: ValidateNumberState) {
        current = state
        preferences()?.edit()?.putString(STATE_KEY, state.name)?.apply()
    }

    private fun preferences() =
            C.appContext?.getSharedPreferences("validate-phone-state", Context.MODE_PRIVATE)

    companion object {
        private const val STATE_KEY = "state"
        val instance = ValidatePhoneStateManager()
    }
}
