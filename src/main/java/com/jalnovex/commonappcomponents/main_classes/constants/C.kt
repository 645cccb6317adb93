/*
 * App-wide nullable holders, all null at start.
 */
package com.jalnovex.commonappcomponents.main_classes.constants

import android.content.Context
import android.content.Intent
import android.os.Handler

object C {
    /**
     * Must be set before dpToPx or stringFromRes run, since they use it with !!.
     */
    var appContext: Context? = null
    var firstActivityIntent: Intent? = null
    var appHandler: Handler? = null
}
