/*
 * Callback for showing a looked-up call rate for a number; both arguments may be null.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.fragments.base

import com.jalnovex.commonappcomponents.main_classes.api.tasks.CheckRateTask

interface DisplayCallCostFragment {
    fun displayCostForNumber(number: String?, rate: CheckRateTask.RateResponseEntity?)
}
