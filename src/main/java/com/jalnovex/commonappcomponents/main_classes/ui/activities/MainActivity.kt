package com.jalnovex.commonappcomponents.main_classes.ui.activities

import android.content.Intent
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.api.tasks.GetUuidTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.SetSettingsTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.TaskCallbackAdapter
import com.jalnovex.commonappcomponents.main_classes.api.tasks.TaskResult
import com.jalnovex.commonappcomponents.main_classes.chat.ChatManager
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.managers.ChatNotificationsManager
import com.jalnovex.commonappcomponents.main_classes.managers.LoginManager
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.model.chats.SourceType
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.InputTaskInfoDialogController
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.PickerAlertDialogController
import com.jalnovex.commonappcomponents.main_classes.utils.AppUtils
import com.jalnovex.commonappcomponents.main_classes.utils.flow.PhoneValidationFlow2
import java.io.File

class MainActivity {

    internal class FabImageVisibilityListener(var image: Int, var manager: FabIconManager) : FloatingActionButton.OnVisibilityChangedListener() {

        override fun onHidden(fab: FloatingActionButton) {
            // Swap the icon only if this listener's image is still the latest one requested, so an
            // earlier hide that finishes late cannot overwrite a newer icon. The button is shown
            // again either way.
            if (image == manager.mLastImageResource) {
                manager.mButton!!.setImageResource(manager.mLastImageResource)
            }
            manager.mButton!!.show()
        }
    }

    internal class FabNewImageListener(var imageResource: Int, var manager: FabIconManager) : FloatingActionButton.OnVisibilityChangedListener() {

        override fun onHidden(fab: FloatingActionButton) {
            // Swap the icon only if this resource is still the latest one requested, so an earlier
            // hide that finishes late cannot overwrite a newer icon. The button is shown again
            // either way.
            if (imageResource == manager.mLastImageResource) {
                manager.mButton!!.setImageResource(manager.mLastImageResource)
            }
            manager.mButton!!.show()
        }
    }

    internal class CreateGroupAction(
        private val activity: MainActivity
    ) : (() -> Unit) {
        override fun invoke() {
            // The type is set before the invite screen opens so that screen creates a group.
            activity.createSourceOfType = SourceType.group
            activity.openInviteMembersActivity()
        }
    }

    internal class CreateAnonymousAction(
        private val activity: MainActivity
    ) : (() -> Unit) {
        override fun invoke() {
            // The type is set before the invite screen opens so that screen creates an anonymous
            // source.
            activity.createSourceOfType = SourceType.anonymous
            activity.openInviteMembersActivity()
        }
    }

    internal class InviteMembersAction(
        private val activity: MainActivity
    ) : (() -> Unit) {
        override fun invoke() {
            activity.openInviteMembersActivity()
        }
    }

    internal class CreateTaskAction(
        private val activity: MainActivity
    ) : (() -> Unit) {
        override fun invoke() {
            // The type is set before the dialog so the invite step that follows creates a task.
            activity.createSourceOfType = SourceType.task

            // Each call builds a fresh controller, which replaces the previous one held by the
            // activity.
            activity.inputTaskInfoDialogController = InputTaskInfoDialogController(
                activity,
                InviteMembersAction(activity)
            )

            activity.inputTaskInfoDialogController!!.show()
        }
    }

    internal object ApiResultErrorAction : (() -> Unit) {
        override fun invoke() {}
    }
    internal object ApiResultSuccessAction : (() -> Unit) {
        override fun invoke() {}
    }

    internal class ApiSuccessTaskCallback(
        private val activity: MainActivity
    ) : TaskCallbackAdapter() {

        override fun onPostExecute(result: TaskResult) {
            activity.hideProgressDialog()
        }
    }

    internal class PickerAlertListener(
        private val enums: Array<String>,
        private val activity: MainActivity
    ) : PickerAlertDialogController.OnPickerAlertSelectedListener {
        override fun onPickerAlertSelected(position: Int) {
            val selection = enums[position]
            val message = String.format(
                R.string.confirm_pay_question.stringFromRes(),
                "$selection.0 ${UserStore.instance.currency}"
            )
            AppUtils.getConfirmationDialog(activity, message) {
                activity.onUserTopupEnvoked(selection)
            }.show()
        }
    }

    internal class TopupTaskCallback(
        private val activity: MainActivity
    ) : TaskCallbackAdapter() {
        override fun onPostExecute(result: TaskResult) {
            activity.hideProgressDialog()
        }
    }

    internal object OnCreateAction : (() -> Unit) {
        override fun invoke() {
        }
    }

    internal class GetUuidTaskCallback(
        private val activity: MainActivity
    ) : TaskCallbackAdapter() {
        override fun onPostExecute(result: TaskResult) {
            activity.hideProgressDialog()
        }
    }

    internal class GetUuidAction(
        private val activity: MainActivity
    ) : (() -> Unit) {
        override fun invoke() {
            // The progress dialog is shown here and hidden by the task callback when the task
            // finishes.
            activity.showProgressDialog()
            GetUuidTask(GetUuidTaskCallback(activity)).execute()
        }
    }

    internal class OneChatOpenAction(
        private val sourceId: Long,
        private val activity: MainActivity
    ) : ((Long) -> Unit) {
        override fun invoke(sourceId1: Long) {
            // This listener can be called for any created source, so it acts only on the matching
            // id. It then clears itself so the chat opens once.
            if (sourceId1 == sourceId) {
                ChatManager.mSourceCreationListener = null
                OneChatActivity.start(activity, sourceId)
            }
        }
    }

    internal class CancelNotificationAction(
        private val sourceId: Long,
        private val activity: MainActivity
    ) : ((Any?) -> Unit) {
        /**
         * The result argument is ignored. Only the notification for this source is cancelled.
         */
        override fun invoke(o: Any?) {
            ChatNotificationsManager
                .getInstance()!!
                .cancelNotification(sourceId)
            activity.hideProgressDialog()
        }
    }

    internal object OnStartAction : ((Boolean) -> Unit) {
        override fun invoke(result: Boolean) {
            // Contacts and settings are loaded only when the result is true.
            if (result) {
                LoginManager.contactsAndGetSettings()
            }
        }
    }

    internal class ChangeNumberCodeTaskCallback(
        private val activity: MainActivity
    ) : TaskCallbackAdapter() {
        override fun onPostExecute(result: TaskResult) {
            activity.hideProgressDialog()
        }
    }

    internal class ChangeNumberFinishedTaskCallback(
        private val activity: MainActivity
    ) : TaskCallbackAdapter() {
        override fun onPostExecute(result: TaskResult) {
            activity.hideProgressDialog()
        }
    }

    internal class ChangeNumberListener(
        private val activity: MainActivity,
        private val userStore: UserStore,
        private val newNumber: String
    ) : PhoneValidationFlow2.PhoneValidateionListener {
        override fun phoneValidationFinished(result: Int) {
            // A zero result leaves the progress dialog up; any other result closes it.
            if (result != 0) {
                activity.hideProgressDialog()
            }
        }

        override fun phoneValidationDidInputCode(code: String) {
            activity.showProgressDialog()
            // The arguments are positional. The nulls fill the slots this change does not set, and
            // only the new number and the entered code are sent with the credentials.
            SetSettingsTask(
                ChangeNumberCodeTaskCallback(activity),
                userStore.extensionId.toString(),
                userStore.sipPassword,
                null,
                null,
                newNumber,
                null,
                code
            ).execute()
        }
    }

    internal class VoicemailTaskCallback(
        private val activity: MainActivity,
        private val openFileFunc: (String) -> Unit,
        private val file: File?
    ) : TaskCallbackAdapter() {
        override fun onPostExecute(result: TaskResult) {
            activity.hideProgressDialog()
            // The file must be non-null when this callback is built. The dialog is hidden before
            // the file is opened.
            openFileFunc.invoke(file!!.absolutePath)
        }
    }

    internal class OpenPreviewFunc(
        private val activity: MainActivity
    ) : ((String) -> Unit) {
        override fun invoke(it: String) {
            val intent = Intent(C.appContext!!, PreviewFileActivity::class.java)
            intent.putExtra("file-key", it)
            activity.startActivity(intent)
        }
    }
}
