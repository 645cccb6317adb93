/*
 * Launches the app with StartApp.launch and checks the landing screen. It must be
 * SelectLoginTypeActivity with an action bar and three shown, clickable choices, two of them
 * labelled from string resources.
 */
package ru.ixrobex.alexangan.zvonilka

import androidx.appcompat.app.AppCompatActivity
import com.jalnovex.callsapp.R
import com.jalnovex.commonappcomponents.main_classes.ui.activities.SelectLoginTypeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launcherLandsLoggedOutOnTheLoginTypeScreenWithItsThreeChoices() {
        val screen = StartApp.launch()
        assertTrue(screen is SelectLoginTypeActivity)
        assertNotNull((screen as AppCompatActivity).supportActionBar)
        val holder = (screen as SelectLoginTypeActivity).mainView.innerHolder
        val choices = listOf(holder.qrCodeButton, holder.loginPasswordButton, holder.createAccountButton)
        // isShown also needs every ancestor to be visible, and hasOnClickListeners is true only
        // once a listener is set.
        choices.forEach { assertTrue(it.isShown && it.hasOnClickListeners()) }
        // The QR code button's label is not compared. Texts are CharSequences, so both sides are
        // turned into strings before comparing.
        assertEquals(listOf(R.string.login_by_email, R.string.create_new_account).map { screen.getString(it) },
            listOf(holder.loginPasswordButton.text, holder.createAccountButton.text).map(CharSequence::toString))
    }
}
