/*
 * Activity base that tells LoginManager about every start and stop of any subclass, each call made
 * after the superclass lifecycle handling has run.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import com.jalnovex.commonappcomponents.main_classes.managers.LoginManager

abstract class BaseCountingActivity : BaseActivity() {

    interface ActivityStartStopListener {
        fun onActivityStarted()
        fun onActivityStopped()
    }

    override fun onStart() {
        super.onStart()
        LoginManager.onActivityStarted()
    }

    override fun onStop() {
        super.onStop()
        LoginManager.onActivityStopped()
    }
}
