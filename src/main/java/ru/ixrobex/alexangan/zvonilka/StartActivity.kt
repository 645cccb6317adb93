package ru.ixrobex.alexangan.zvonilka

import android.app.Activity
import android.os.Bundle
import com.jalnovex.commonappcomponents.main_classes.ui.activities.StartActivityImpl

/**
 * The launcher (also the target of shares and login deep links): hands the launch to
 * StartActivityImpl, which opens the main screen or the login screens, and closes itself.
 */
class StartActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StartActivityImpl(this).onCreate()
        finish()
    }
}
