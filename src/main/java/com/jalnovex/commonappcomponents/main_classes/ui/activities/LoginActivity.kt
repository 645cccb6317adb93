/*
 * Login screen that builds a LoginView, reads the username and password from its fields and passes
 * them to a LoginFlow, which holds the login state and gets the API success and error callbacks
 * forwarded from here. Credentials can also arrive in an Intent, either the launch intent or a
 * registration result. When login, password and phone are all present, the fields are filled and
 * the login is submitted without a tap. The helper listener and callback classes in this package
 * reach the flow through the internal loginFlow field and the public field accessors.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.tasks.BaseApiTask
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.events.AppEvent
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.AlertDialogController
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.placeInActivity
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.login.LoginView
import com.jalnovex.commonappcomponents.main_classes.utils.ViewUtils
import com.jalnovex.commonappcomponents.main_classes.utils.flow.LoginFlow

import org.greenrobot.eventbus.Subscribe

class LoginActivity : BaseActivity() {

    /**
     * Internal so that the listener and callback classes in this module can read and drive the
     * flow. It is assigned in onCreate and must not be touched before then.
     */
    internal lateinit var loginFlow: LoginFlow

    private lateinit var loginView: LoginView

    /**
     * This and the accessors below are computed getters that read loginView on every access, so
     * they can only be used after onCreate has assigned loginView.
     */
    val etInputLogin : EditText
        get() = loginView.loginFieldsHolder.editTextUsername

    val etInputPassword: EditText
        get() = loginView.loginFieldsHolder.editTextPassword

    val tvIForgotPassword: TextView
        get() = loginView.forgotPasswordButton

    val btnSubmitLoginPassword: AppCompatButton
        get() = loginView.loginButton

    val btnRegistration: AppCompatButton
        get() = loginView.registrationButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before initView and the accessors, because every accessor dereferences
        // loginView.
        loginView = LoginView(this)

        loginView.placeInActivity(this)

        initView()

        focusSubmitLoginPassword()

        // The flow is created before getRegistrationDataFromIntent, which writes into it. Extras
        // that are absent from the launch intent set those flow fields to null.
        loginFlow = LoginFlow(this)

        getRegistrationDataFromIntent(intent)

        // An optional message from the launcher is shown in an alert whose OK action has an empty
        // body.
        val message = intent.getStringExtra(MESSAGE_ON_START_KEY)
        if(!TextUtils.isEmpty(message)){
            AlertDialogController(this, null, message, arrayOf(AlertDialogController.AlertAction("OK") {  }), null).show()
        }

        //Форсить выключение регистрации
        btnRegistration.visibility = View.INVISIBLE
        // This runs after initView attached the click listener, so the listener stays attached but
        // the hidden, disabled button takes no taps.
        btnRegistration.isEnabled = false

    }

    private fun initView() {
        tvIForgotPassword.setOnClickListener { it -> this@LoginActivity.OnTVPasswordReminderClick(it) }

        etInputPassword.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Masking with 0xFF keeps only the IME action bits and drops option flags. Done
                // then takes the same hide-keyboard-and-submit path as the login button.
                if (actionId and 0xFF == EditorInfo.IME_ACTION_DONE) {
                    ViewUtils.hideSoftKeyboard(this@LoginActivity)
                    onSubmitLoginPasswordClicked()
                }

                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs after the submit.
                return false
            }

        })

        btnSubmitLoginPassword.setOnClickListener {
            ViewUtils.hideSoftKeyboard(this@LoginActivity)
            onSubmitLoginPasswordClicked()
        }

        btnRegistration.setOnClickListener {
            ViewUtils.hideSoftKeyboard(this@LoginActivity)
            val intent = Intent(this@LoginActivity, RegistrationActivity::class.java)
            // The result comes back through onActivityResult and is matched there by
            // REGISTRATION_REQUEST_CODE.
            startActivityForResult(intent, REGISTRATION_REQUEST_CODE)
        }
    }

    @Subscribe
    fun onEvent(event: AppEvent) {
        // Every other AppEvent message is ignored.
        if (event.message == "org.zvonilka.org.zvonilka.AppEvent.LOGGED_IN_BY_LINK") {
            finish()
        }
    }

    fun getLoginText() :String{
        return etInputLogin.text.toString()
    }

    fun getPasswordText() :String{
        return etInputPassword.text.toString()
    }


    /**
     * указать фокус на кнопке авторизации
     */
    fun focusSubmitLoginPassword() {
        btnSubmitLoginPassword.requestFocus()
    }

    /**
     * @param task выполненная задача
     * @param response полученный ответ
     */
    override fun onApiResultSuccess(task: BaseApiTask, response: NetworkResponse) {
        loginFlow.onApiResultSuccess(task, response)
    }

    /**
     * коллбэк, вызываемый в случае ошибки работы с апи
     * @param task выполненная задача
     * @param response полученный от сервера ответ
     */
    override fun onApiResultError(task: BaseApiTask, response: NetworkResponse) {
        // Unlike the success path, the base error handling runs first and the flow reacts
        // afterwards.
        super.onApiResultError(task, response)
        loginFlow.onApiResultError(task, response)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled results, null data and other request codes are ignored. The helper submits
        // the login once the registration's login, password and phone are all filled in.
        if(resultCode == Activity.RESULT_OK && data != null && requestCode == REGISTRATION_REQUEST_CODE){
            getRegistrationDataFromIntent(data)
        }
    }

    private fun getRegistrationDataFromIntent(data:Intent){
        // Each field is assigned unconditionally, so a missing extra overwrites any earlier value
        // with null.
        loginFlow.username = data.getStringExtra("key_login")
        loginFlow.password = data.getStringExtra("key_password")
        loginFlow.phoneNumber = data.getStringExtra("key_phone")
        loginFlow.clientId = data.getStringExtra("key_client_id")
        loginFlow.phoneValidationCode = data.getStringExtra("validation-code")

        // Auto-login needs only login, password and phone; clientId and the validation code may be
        // absent. For example, a login and password with no phone leave the fields and the flow's
        // flag untouched.
        if(!TextUtils.isEmpty(loginFlow.username) && !TextUtils.isEmpty(loginFlow.password) &&
                !TextUtils.isEmpty(loginFlow.phoneNumber)) {
            etInputLogin.setText(loginFlow.username)
            etInputPassword.setText(loginFlow.password)
            // This flag sends the later phone-validation result down the append-service branch in
            // LoginActivityPhoneValidationListener.
            loginFlow.passedThroughRegistration = true

            // C.appHandler must be non-null here. Posting queues the submit as a later message
            // instead of running it inside onCreate or onActivityResult.
            C.appHandler!!.post{ onSubmitLoginPasswordClicked()}
        }
    }

    /**
     * Вызывается при нажатии КНОПКИ "ВОЙТИ"
     * начало процесса авторизации
     */
    fun onSubmitLoginPasswordClicked() {
        // The field text is what gets used. Even after a registration prefill, the flow's username
        // and password are overwritten with what the fields hold now.
        val login = getLoginText()
        val password = getPasswordText()

        // If either field is empty, nothing is sent and each empty field is shaken. Both shake
        // when both are blank; only the password shakes when only it is empty.
        if (login.isNotEmpty() && password.isNotEmpty()) {

            loginFlow.username = getLoginText()
            loginFlow.password = getPasswordText()

            loginFlow.startLogin()
        } else {

            if(login.isEmpty()) {
                ViewUtils.shakeView(etInputLogin, this)
            }

            if(password.isEmpty()) {
                ViewUtils.shakeView(etInputPassword, this)
            }
        }
    }


    /**
     * вызывается при нажатии НА НАДПИСЬ "ЗАБЫЛИ ПАРОЛЬ?"
     * открывает ссылку восстановления пароля в браузере
     * @param v
     */
    fun OnTVPasswordReminderClick(v: View) {
        val urlToLoad = ApiPaths.instance.forgotPasswordUrl
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(urlToLoad)
        startActivity(i)
    }

    companion object {

        /**
         * onActivityResult checks this code before accepting a registration result.
         */
        const val REGISTRATION_REQUEST_CODE = 12
        const val NEED_TO_SEND_PHONE_TO_LOGIN = "need-to-send-phone-to-login"
        const val NEED_TO_SEND_NOTIFY_ON_CONTACTS_SYNC = "need-to-send-notify-on-contacts-sync"

        const val INPUT_OWN_NUMBER_REQUEST_CODE = 1

        @JvmField
        var MESSAGE_ON_START_KEY = "message-on-start"
    }
}
