/*
 * Lets the user edit one call-forwarding rule, held as a map from CallForwardOption to
 * ForwardingApplicationDestination, and returns it to the caller. The map is taken from the RULE
 * extra if present; otherwise each option starts with a default destination. Tapping an option
 * opens a picker or a menu, and every choice goes through setOption, which updates the map and
 * calls manageViews to redraw. On start, two lookups fetch the user's DIDs and the forwarding
 * applications. Their parsed responses are stored in onApiResultSuccess and feed the pickers. Done
 * sends the current map back under the same RULE key.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.upgrades.GetDIdsResponseEntity
import com.jalnovex.commonappcomponents.main_classes.api.tasks.BaseApiTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.GetDidTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.GetForwardingApplicationsTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.TaskCallbackAdapter
import com.jalnovex.commonappcomponents.main_classes.api.tasks.TaskResult
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.model.ForwardingApplication
import com.jalnovex.commonappcomponents.main_classes.model.ForwardingApplicationDestination
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.PickerAlertDialogController
import com.jalnovex.commonappcomponents.main_classes.ui.tools.OptionsMenuController
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.call_forwarding_add.AddCallForwardingRuleView

class AddForwardingRuleActivity : BaseCountingActivity() {
    companion object {
        /**
         * Extra key used both for the rule passed in and for the rule sent back on Done.
         */
        const val RULE = "rule"
    }

    enum class CallForwardOption {
        DID,
        UNCONDITIONAL,
        BUSY,
        OFFLINE,
        NOANSWER
    }

    lateinit var mainView: AddCallForwardingRuleView
    var getDidsPending = false
    var getApplicationsPending = false
    /**
     * Has one entry per option. An empty destination means the option is unset; for DID it means
     * any number.
     */
    private var options = hashMapOf(
        CallForwardOption.DID to ForwardingApplicationDestination(),
        CallForwardOption.UNCONDITIONAL to ForwardingApplicationDestination(),
        CallForwardOption.BUSY to ForwardingApplicationDestination(),
        CallForwardOption.OFFLINE to ForwardingApplicationDestination(),
        CallForwardOption.NOANSWER to ForwardingApplicationDestination()
    )
    private var dids = listOf<String>()
    /**
     * Picker position of the chosen DID, where 0 is "any number" and position p is dids[p - 1]. It
     * preselects the DID picker.
     */
    private var lastSelectedDid = 0
    private var applications = mapOf<String, List<ForwardingApplication>>()
    /**
     * Remembered here because the number picker answers later through onActivityResult, which must
     * know which option to fill.
     */
    private var selectingNumberForOption = CallForwardOption.UNCONDITIONAL
    private val requestCode = 11

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainView = AddCallForwardingRuleView(this)
        setContentView(mainView)
        (intent.getSerializableExtra(RULE) as? HashMap<CallForwardOption, ForwardingApplicationDestination>)?.let {
            options = it
        }
        mapOf(
            CallForwardOption.DID to mainView.phoneNumberView.button,
            CallForwardOption.UNCONDITIONAL to mainView.optionsView.unconditionalView.button,
            CallForwardOption.BUSY to mainView.optionsView.busyView.button,
            CallForwardOption.OFFLINE to mainView.optionsView.offlineView.button,
            CallForwardOption.NOANSWER to mainView.optionsView.noAnswerView.button
        ).forEach { (option, view) ->
            view.setOnClickListener {
                didTapOnOption(option)
            }
        }
        mainView.doneButton.setOnClickListener {
            setResult(
                RESULT_OK,
                Intent().apply {
                    putExtra(RULE, options)
                }
            )
            finish()
        }
        mainView.backClickListener = {
            finish()
        }
        manageViews()
        // The safe call means neither lookup runs if appHandler is null. Otherwise the work runs
        // after onCreate has returned.
        C.appHandler?.post {
            UserStore.instance.let {
                showProgressDialog()
                getDidsPending = true
                // Each task clears its own pending flag and hides the progress dialog only if the
                // other task has also finished. Whichever finishes second hides it.
                GetDidTask(object : TaskCallbackAdapter() {
                    override fun onPostExecute(result: TaskResult?) {
                        getDidsPending = false
                        if (!getApplicationsPending) {
                            hideProgressDialog()
                        }
                    }
                }, it.extensionId, it.sipPassword).execute()
                getApplicationsPending = true
                GetForwardingApplicationsTask(object : TaskCallbackAdapter() {
                    override fun onPostExecute(result: TaskResult?) {
                        getApplicationsPending = false
                        if (!getDidsPending) hideProgressDialog()
                    }
                }).execute()
            }
        }
    }

    /**
     * For DID, shows "any number" plus the fetched DIDs. For any other option, shows a menu of
     * forwarding targets for that option.
     */
    private fun didTapOnOption(option: CallForwardOption) {
        if (option == CallForwardOption.DID) {
            PickerAlertDialogController(
                mutableListOf(R.string.any_number.stringFromRes()).apply {
                    addAll(dids)
                }.toTypedArray(),
                R.string.select_number.stringFromRes(),
                object : PickerAlertDialogController.OnPickerAlertSelectedListener {
                    override fun onPickerAlertSelected(position: Int) {
                        lastSelectedDid = position
                        // "Any number" stores an empty destination. With dids = ["A", "B"],
                        // position 2 stores dids[1] = "B".
                        if (position == 0) setOption(CallForwardOption.DID, "", "")
                        else setOption(CallForwardOption.DID, "", dids[position - 1])
                    }
                },
                lastSelectedDid
            ).showIn(this)
        } else {
            // The number entry opens NumberPickerActivity on its dial pad. Voicemail is stored as
            // application "voicemail" with no destination.
            val items = mutableListOf(
                OptionsMenuController.OptionsItem(R.string.chats_number.stringFromRes(), action = {
                    selectingNumberForOption = option
                    val intent = Intent(this, NumberPickerActivity::class.java)
                    intent.putExtra("starting-fragment", NumberPickerActivity.StartingFragment.DIALPAD)
                    startActivityForResult(intent, requestCode)
                }),
                OptionsMenuController.OptionsItem(R.string.voicemail.stringFromRes(), action = {
                    setOption(option, "voicemail", "")
                })
            )
            // Each application type with at least one entry gets a menu item labelled from
            // ForwardingApplication.names, falling back to the raw key. Choosing one opens a
            // second picker over that type's entries.
            applications.forEach { (key, value) ->
                if (value.isNotEmpty()) {
                    items.add(
                        OptionsMenuController.OptionsItem(ForwardingApplication.names[key] ?: key, action = {
                            PickerAlertDialogController(
                                value.map { it.displayName }.toTypedArray(),
                                null,
                                object : PickerAlertDialogController.OnPickerAlertSelectedListener {
                                    override fun onPickerAlertSelected(position: Int) {
                                        val application = value[position]
                                        setOption(option, application.type, application.number)
                                    }
                                }
                            ).showIn(this)
                        })
                    )
                }
            }
            // Delete is offered only when the option already has a destination.
            if (options[option]?.isEmpty == false) {
                items.add(
                    OptionsMenuController.OptionsItem(R.string.delete.stringFromRes(), destructive = true, action = {
                        setOption(option, "", "")
                    })
                )
            }
            OptionsMenuController(this, items.toTypedArray()).show()
        }
    }

    /**
     * Setting UNCONDITIONAL, even to an empty value, first resets BUSY, OFFLINE and NOANSWER. That
     * is why they cannot hold values alongside an unconditional target.
     */
    fun setOption(option: CallForwardOption, application: String, destination: String) {
        if (option == CallForwardOption.UNCONDITIONAL) {
            options[CallForwardOption.NOANSWER] = ForwardingApplicationDestination()
            options[CallForwardOption.OFFLINE] = ForwardingApplicationDestination()
            options[CallForwardOption.BUSY] = ForwardingApplicationDestination()
        }
        options[option] = ForwardingApplicationDestination(application, destination)
        manageViews()
    }

    override fun onApiResultSuccess(task: BaseApiTask, response: NetworkResponse) {
        super.onApiResultSuccess(task, response)
        // Stores the DID list and points lastSelectedDid at the stored DID destination so the
        // picker opens on it. If the destination is "B" and dids = ["A", "B"], the loop stops at i
        // = 1 and sets lastSelectedDid to 2. If no entry matches, the previous value stays.
        if (task is GetDidTask && response.parsedEntity is GetDIdsResponseEntity) {
            dids = (response.parsedEntity as GetDIdsResponseEntity).data
            options[CallForwardOption.DID]?.let { didOption ->
                if (!didOption.isEmpty) {
                    (0 until dids.size).forEach { i ->
                        if (dids[i] == didOption.destination) {
                            lastSelectedDid = i + 1
                            return@onApiResultSuccess
                        }
                    }
                }
            }
        } else if (task is GetForwardingApplicationsTask && response.parsedEntity is Map<*, *>) {
            // Keys are application types, and each list supplies the entries for that type's
            // picker.
            applications = (response.parsedEntity as Map<String, List<ForwardingApplication>>)
        }
    }

    /**
     * Rebuilds the row texts from options and sets the visibility of the conditional rows and the
     * Done button.
     */
    private fun manageViews() {
        mainView.phoneNumberView.numberText = (options[CallForwardOption.DID]!!.let {
            if (it.isEmpty) R.string.any_number.stringFromRes()
            else it.destination
        })
        // Only values read through selectValueFunction count, so a DID choice alone never reveals
        // Done.
        var atLeastOneSet = false
        val selectValueFunction = fun(option: CallForwardOption): ForwardingApplicationDestination {
            val value = options[option] ?: ForwardingApplicationDestination()
            if (!atLeastOneSet && !value.isEmpty) atLeastOneSet = true
            return value
        }
        val unconditionalValue = options[CallForwardOption.UNCONDITIONAL] ?: ForwardingApplicationDestination()
        // With no unconditional target, the three conditional rows show their values and count
        // toward Done. Otherwise only UNCONDITIONAL is read and counted.
        if (unconditionalValue.isEmpty) {
            mainView.optionsView.busyView.numberText = selectValueFunction(CallForwardOption.BUSY).displayName
            mainView.optionsView.noAnswerView.numberText = selectValueFunction(CallForwardOption.NOANSWER).displayName
            mainView.optionsView.offlineView.numberText = selectValueFunction(CallForwardOption.OFFLINE).displayName
            mainView.optionsView.unconditionalView.numberText = ""
        } else {
            mainView.optionsView.unconditionalView.numberText = selectValueFunction(CallForwardOption.UNCONDITIONAL).displayName
        }
        listOf(
            mainView.optionsView.busyView,
            mainView.optionsView.offlineView,
            mainView.optionsView.noAnswerView
        ).forEach {
            // An unconditional target hides the busy, offline and no-answer rows, so they cannot
            // be tapped while it is set.
            it.visibility = if (unconditionalValue.isEmpty) View.VISIBLE else View.GONE
        }
        // For example, if only BUSY is set, atLeastOneSet is true and Done shows. If only DID is
        // set, Done stays hidden.
        mainView.doneButton.visibility = if (atLeastOneSet) View.VISIBLE else View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // this.requestCode is the field. The bare name here is the parameter that shadows it.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            // A result without "picked-number" stores type "number" with an empty destination.
            setOption(selectingNumberForOption, "number", data?.getStringExtra("picked-number") ?: "")
        }
    }
}
