/*
 * Hosts a number picker in a full-screen FrameLayout built in code and hands the chosen number
 * back to the caller as an activity result. onCreate reads the excluded numbers and the starting
 * screen from the launching intent, builds the picker fragment, and hands it to a
 * FragmentsOpenHelper bound to MAIN_VIEW_ID. When onNumberPicked gets a number that is not null
 * and not excluded, the activity returns it under PICKED_NUMBER with RESULT_OK and finishes. A
 * back press goes to a SearchingFragment first.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.jalnovex.commonappcomponents.main_classes.realm.ContactsRealm
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.ContactsAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.base.BaseNumberPickingFragment
import com.jalnovex.commonappcomponents.main_classes.ui.tools.SearchingFragment
import com.jalnovex.commonappcomponents.main_classes.utils.FragmentsOpenHelper

class NumberPickerActivity : BaseCountingActivity(), BaseNumberPickingFragment.OnNumberPickedListener {
    private lateinit var excludedNumbers: Array<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = FrameLayout(this)
        // This id must match the one given to FragmentsOpenHelper and the one used by
        // findFragmentById in onBackPressed, or neither finds the fragment.
        view.id = MAIN_VIEW_ID
        view.layoutParams = WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        setContentView(view)

        // A missing extra becomes an empty array, so no number is excluded.
        excludedNumbers = intent.getStringArrayExtra(EXCLUDED_NUMBERS) ?: emptyArray()

        // A missing or mistyped extra falls back to CONTACTS; only DIALPAD makes the last argument
        // of create true.
        val startingFragment = intent.getSerializableExtra(STARTING_PICKER_FRAGMENT) as? StartingFragment ?: StartingFragment.CONTACTS
        val fragment = BaseNumberPickingFragment.create("", "", ContactsRealm.ContactsMode.ALL, ContactsAdapter.RightButtonsMode.QUICKDIAL, BaseNumberPickingFragment.ViewsMode.BASIC, startingFragment == StartingFragment.DIALPAD)
        val manager = supportFragmentManager
        fragmentsOpenHelper = FragmentsOpenHelper(manager, MAIN_VIEW_ID)
        fragmentsOpenHelper?.replaceFragment(fragment, false, false, true, 0, 0)
    }

    override fun onNumberPicked(number: String?, displayNumber: String?, contactId: Long) {
        // A null number is never in the array of non-null strings, so it passes this check and is
        // then dropped by the null test below.
        if (excludedNumbers.contains(number)) return
        if (number != null) {
            val intent = Intent()
            intent.putExtra(PICKED_NUMBER, number)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(MAIN_VIEW_ID)
        // The activity stays open only when the current fragment is a SearchingFragment that
        // reports it consumed the press.
        if (fragment is SearchingFragment && fragment.handleBackPress()) return
        super.onBackPressed()
    }

    enum class StartingFragment { CONTACTS, DIALPAD }

    companion object {
        const val EXCLUDED_NUMBERS = "excluded-numbers"
        const val STARTING_PICKER_FRAGMENT = "starting-fragment"
        const val PICKED_NUMBER = "picked-number"
        const val MAIN_VIEW_ID = 1
    }
}
