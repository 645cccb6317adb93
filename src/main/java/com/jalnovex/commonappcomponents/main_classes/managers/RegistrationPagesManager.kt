/*
 * Runs a four-step registration wizard shown in a ViewPager, with each step described by a
 * RegistrationPageItem in a fixed map. Assigning currentPage moves the pager and indicator, fades
 * the back button and relabels the confirm button. A confirm tap runs the current step's action.
 * That action copies the page's inputs into the public fields, whose setters fill the confirm
 * page, and advances only if the step's validator returns true. Back taps follow each item's
 * backPage link.
 */
package com.jalnovex.commonappcomponents.main_classes.managers

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarButton
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.registration.ConfirmPageView
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.registration.NameEmailPageView
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.registration.PagesIndicator
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.registration.PasswordsPageView
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.registration.PhoneNumberPageView

class RegistrationPagesManager(
    private val viewPager: ViewPager,
    private val backButton: ToolbarButton,
    private val confirmButton: TextView,
    private val nameEmailPage: NameEmailPageView,
    private val passwordsPage: PasswordsPageView,
    private val phoneNumberPage: PhoneNumberPageView,
    private val confirmPage: ConfirmPageView,
    private val pagesIndicator: PagesIndicator,
    finishCallback: () -> Unit
) {
    enum class RegistrationPage {
        NAME_EMAIL, PASSWORDS, PHONE_NUMBER, CONFIRM
    }

    /**
     * pageNumber is both the pager position and the indicator index. backPage is where a back
     * press goes; null means there is no earlier step. validator is the only mutable part and is
     * filled in through setValudator.
     */
    class RegistrationPageItem(
        val page: RegistrationPage,
        val backHidden: Boolean,
        val pageNumber: Int,
        val confirmText: String,
        val confirmAction: () -> Unit,
        val backPage: RegistrationPage?,
        var validator: (() -> Boolean)?
    )

    private var currentPage: RegistrationPageItem? = null
      set(value) {
        field = value
        value?.let {
        pagesIndicator.currentItem = it.pageNumber
        viewPager.setCurrentItem(it.pageNumber, true)

        // The fade starts from the button's current alpha rather than a fixed value. The first
        // step (backHidden true) targets 0, and every other step targets 1.
        val alphaValue = if (it.backHidden) 0f else 1f
        val animator = ObjectAnimator.ofFloat(backButton, "alpha", backButton.alpha, alphaValue)
        animator.duration = 300
        // The button is made visible before the fade starts so that a fade-in from GONE can be
        // seen; the listener below restores GONE only when the target was 0.
        backButton.visibility = View.VISIBLE

            // Hide the back button entirely once it has faded out
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                        backButton.visibility = if (alphaValue == 1f) View.VISIBLE else View.GONE
                }
            })
            animator.start()

            confirmButton.text = it.confirmText

        }
    }

    /**
     * Steps chain back as CONFIRM to PHONE_NUMBER to PASSWORDS to NAME_EMAIL, with page numbers 3
     * down to 0. CONFIRM's action is finishCallback itself, so the last tap runs no validator.
     */
    private val pageItems: Map<RegistrationPage, RegistrationPageItem> = mapOf(
        RegistrationPage.NAME_EMAIL to RegistrationPageItem(RegistrationPage.NAME_EMAIL, true, 0, R.string.next.stringFromRes(), { confirmActionNameEmail() }, null, null),
        RegistrationPage.PASSWORDS to RegistrationPageItem(RegistrationPage.PASSWORDS, false, 1, R.string.next.stringFromRes(), { confirmActionPasswords() }, RegistrationPage.NAME_EMAIL, null),
        RegistrationPage.PHONE_NUMBER to RegistrationPageItem(RegistrationPage.PHONE_NUMBER, false, 2, R.string.next.stringFromRes(), { confirmActionPhoneNumber() }, RegistrationPage.PASSWORDS, null),
        RegistrationPage.CONFIRM to RegistrationPageItem(RegistrationPage.CONFIRM, false, 3, R.string.registration.stringFromRes(), finishCallback, RegistrationPage.PHONE_NUMBER, null)
    )

    /**
     * This block must follow pageItems because property initializers and init blocks run in source
     * order. The first assignment hides the back button and sets the pager, indicator and button
     * text.
     */
    init {
        currentPage = pageItems[RegistrationPage.NAME_EMAIL]
        backButton.button.setOnClickListener { onBackPress() }
    }

    var firstName: String = ""
      set(value) { field = value
        // Both name setters rebuild the full name from the two fields. For example, firstName
        // "Ann" with lastName still "" shows "Ann " with a trailing space.
        confirmPage.tvName.text = String.format("%s %s", firstName, lastName)
    }
    var lastName: String = ""
      set(value) { field = value
        confirmPage.tvName.text = String.format("%s %s", firstName, lastName)
    }
    var email: String = ""
      set(value) { field = value
        confirmPage.tvEmail.text = email
    }
    var password: String = ""
    var confirmPassword: String = ""
    var phoneNumber: String = ""
        get() = field
      set(value) { field = value
        confirmPage.tvPhoneNumber.text = phoneNumber
    }

    /**
     * Inputs are stored before validating so the validator can read the fields, and null texts
     * become "". The values stay stored even when validation fails.
     */
    private fun confirmActionNameEmail() {
        firstName = nameEmailPage.etFirstName.text?.toString() ?: ""
        lastName = nameEmailPage.editLastName.text?.toString() ?: ""
        email = nameEmailPage.editEmail.text?.toString() ?: ""

        val currentPageItem = pageItems[RegistrationPage.NAME_EMAIL]

        // A missing validator counts as a failure, so the step stays put until setValudator has
        // been called for it. The other two step actions follow the same pattern.
        val isValidationSuccessful = currentPageItem?.validator?.invoke() ?: false
        if (isValidationSuccessful) {
            currentPage = pageItems[RegistrationPage.PASSWORDS]
        }
    }

    private fun confirmActionPasswords() {
        password =  passwordsPage.passwordEditText.text?.toString() ?: ""
        confirmPassword = passwordsPage.confirmPasswordEditText.text?.toString() ?: ""

        val currentPageItem = pageItems[RegistrationPage.PASSWORDS]

        val isValidationSuccessful = currentPageItem?.validator?.invoke() ?: false
        if (isValidationSuccessful) {
            currentPage = pageItems[RegistrationPage.PHONE_NUMBER]
        }
    }

    private fun confirmActionPhoneNumber() {
        phoneNumber = phoneNumberPage.ccp.fullNumberWithPlus ?: ""

        val currentPageItem = pageItems[RegistrationPage.PHONE_NUMBER]
        val isValidationSuccessful = currentPageItem?.validator?.invoke() ?: false

        if (isValidationSuccessful) {
            currentPage = pageItems[RegistrationPage.CONFIRM]
        }
    }

    fun didTapConfirm() {
        val currentItem = currentPage ?: return

        currentItem.confirmAction.invoke()
    }

    /**
     * This returns false when backPage is null (the first step) or when no page is set. Going back
     * runs no validator.
     */
    fun onBackPress(): Boolean {
        val currentItem = currentPage ?: return false
        val backPage = currentItem.backPage

        if (backPage != null) {
            currentPage = pageItems[backPage]
            return true
        }
        return false
    }

    fun setValudator(page: RegistrationPage, valudator: (() -> Boolean)) {
        pageItems[page]?.validator = valudator
    }
}
