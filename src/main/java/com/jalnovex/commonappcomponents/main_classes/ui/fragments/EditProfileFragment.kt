/*
 * Shows the profile editing screen, with an avatar area on top and a list of five fixed actions:
 * rename, change number, caller ID, theme and logout. The list adapter reads the name and number
 * from UserStore each time a row is bound, so refreshing the screen only means asking the list to
 * rebind, which onResume does along with reloading the avatar. Changing the avatar takes two
 * activity results: the image picker returns one image, its path is sent to CropImageActivity, and
 * the cropped file path is handed to fragmentsListener. Requests to change the name, change the
 * number, open caller ID or log out are also passed to fragmentsListener rather than carried out
 * here.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ListView
import androidx.appcompat.app.AppCompatDelegate
import com.esafirm.imagepicker.features.ImagePicker
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.managers.UserAvatarManager
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.ui.activities.CropImageActivity
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.PopupDialog
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.base.UpdateUserDataFragment
import com.jalnovex.commonappcomponents.main_classes.ui.tools.OptionsMenuController
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.edit_profile.EditProfileView
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.edit_profile.EditView
import com.jalnovex.commonappcomponents.main_classes.utils.AppUtils
import com.jalnovex.commonappcomponents.main_classes.utils.Utils

@Suppress("DEPRECATION")
class EditProfileFragment : UpdateUserDataFragment() {
    companion object {
        /**
         * Checked only after ImagePicker.shouldHandle has declined a result, so the picker's own
         * result is always routed first.
         */
        private const val  REQUEST_CODE_CROP = 1
    }

    enum class EditProfileOptions{
        EDIT_NAME,
        EDIT_NUMBER,
        CALLER_ID,
        THEME,
        LOGOUT
    }

    /**
     * Created at the end of onViewCreated, and updateAvatar dereferences it with !!, so calling
     * updateAvatar before the view exists throws.
     */
    private var mUserAvatarManager: UserAvatarManager? = null
    private lateinit var mainView: EditProfileView
    /**
     * Row order follows this array, and both getView and the click listener use the list position
     * as an index into it.
     */
    private val options = arrayOf(EditProfileOptions.EDIT_NAME, EditProfileOptions.EDIT_NUMBER, EditProfileOptions.CALLER_ID, EditProfileOptions.THEME, EditProfileOptions.LOGOUT)

    /**
     * Each access goes through mainView, so these getters throw if used before createView has
     * assigned it.
     */
    val mIvAvatar:ImageView get() = mainView.topAreaContent.avatarHolder.avatarImageView
    val mIvFacePlaceholder: ImageView get() = mainView.topAreaContent.avatarHolder.placeholderImageView
    val mProgressBar: ProgressBar get() = mainView.topAreaContent.avatarHolder.progressbar
    val mChangeAvatarButton: View get() = mainView.topAreaContent.avatarHolder
    val listView: ListView get() = mainView.optionsListView

    /**
     * The screen is built in code as an EditProfileView rather than inflated from a layout.
     */
    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val context: Context = this.requireActivity()
        this.mainView = EditProfileView(context)
        return mainView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mainView.onBackClickListener = {
            this.requireActivity().onBackPressed()
        }


        mChangeAvatarButton.setOnClickListener {
            changeAvatar()
        }

        // Rows are rebuilt from the options array and UserStore on every bind, so
        // notifyDataSetChanged is enough to show new user data.
        listView.adapter = object : BaseAdapter(){
            override fun getCount(): Int {
                return options.size
            }

            override fun getItem(position: Int): Any {
               return options[position]
            }

            override fun getItemId(position: Int): Long {
                return position.toLong()
            }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                // Reuses convertView only when it is already an EditView; otherwise it creates a
                // 55dp-high row, and activity!! throws if the fragment is detached at that moment.
                val view: EditView = convertView as? EditView ?: EditView(this@EditProfileFragment.activity!!).apply {
                    layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 55.dpToPx())
                }

                val option:EditProfileOptions = options[position]

                when (option){
                    EditProfileOptions.EDIT_NAME -> {
                        view.tvText.text = UserStore.instance.displayName
                        view.iconIv.setImageResource(Images.ic_edit)
                    }
                    EditProfileOptions.EDIT_NUMBER -> {
                        // TextUtils.isEmpty treats both null and "" as empty, so a missing number
                        // shows the no_number text instead of a blank row.
                        view.tvText.text = (if(TextUtils.isEmpty(UserStore.instance.ownNumber)) R.string.no_number.stringFromRes() else UserStore.instance.ownNumber)
                        view.iconIv.setImageResource(Images.ic_edit)
                    }
                    EditProfileOptions.CALLER_ID -> {
                        view.tvText.text = R.string.caller_id.stringFromRes()
                        view.iconIv.setImageResource(Images.icon_calls_active)
                    }
                    EditProfileOptions.THEME -> {
                        view.tvText.text = R.string.theme.stringFromRes()
                        view.iconIv.setImageResource(Images.ic_theme)
                    }
                    EditProfileOptions.LOGOUT -> {
                        view.tvText.text = R.string.exit.stringFromRes()
                        view.iconIv.setImageResource(Images.icon_exit)
                    }
                }

                return view
            }

        }
        // The clicked position i maps straight into options, matching getItemId, which returns the
        // position itself.
        listView.setOnItemClickListener { adapterView, view1, i, l ->
            when(options[i]){
                EditProfileOptions.EDIT_NAME -> {
                    changeName()
                }
                EditProfileOptions.EDIT_NUMBER -> {
                    fragmentsListener!!.onUserChangeNumberEnvoked()
                }
                EditProfileOptions.CALLER_ID -> {
                    fragmentsListener!!.onCallerIdEnvoked()
                }
                EditProfileOptions.THEME -> {
                    // Each choice sets the night mode for the whole app and stores the matching
                    // preference; the "system" choice is stored as ThemePreference.NONE.
                    val items = arrayOf(
                        OptionsMenuController.OptionsItem(
                            title = R.string.light.stringFromRes(),
                            action = {
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                                UserStore.instance.themePreference = UserStore.ThemePreference.LIGHT
                            }
                        ),
                        OptionsMenuController.OptionsItem(
                            title = R.string.dark.stringFromRes(),
                            action = {
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                                UserStore.instance.themePreference = UserStore.ThemePreference.DARK
                            }
                        ),
                        OptionsMenuController.OptionsItem(
                            title = R.string.system.stringFromRes(),
                            action = {
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                                UserStore.instance.themePreference = UserStore.ThemePreference.NONE
                            }
                        )
                    )

                    OptionsMenuController(this@EditProfileFragment.requireActivity(), items).show()
                }
                EditProfileOptions.LOGOUT -> {
                    // Logout runs only if the user confirms the dialog, and then it is passed
                    // null.
                    AppUtils
                        .getConfirmationDialog(requireActivity(), R.string.are_you_sure.stringFromRes()) {
                            fragmentsListener!!.logout(null)
                        }
                        .show()
                }
            }
        }

        // Built only after the avatar views exist, because it is given the progress bar and both
        // image views.
        mUserAvatarManager = UserAvatarManager(requireActivity(), mProgressBar, mIvAvatar, mIvFacePlaceholder)
    }

    /**
     * Refreshing on every resume shows changes made elsewhere, for example after returning from
     * the change-number flow.
     */
    override fun onResume() {
        super.onResume()
        updateAvatar()
        updateDisplayName()
        updatePhoneNumber()
    }

    override fun updateAvatar() {
        mUserAvatarManager!!.updateAvatar()
    }

    /**
     * This screen shows no balance, so the inherited hook is left empty.
     */
    override fun updateBalance() {

    }

    /**
     * Rebinding the list makes getView read UserStore.displayName again.
     */
    override fun updateDisplayName() {
        ((listView.adapter) as? BaseAdapter)?.notifyDataSetChanged()
    }

    /**
     * Same rebind as updateDisplayName; the number row reads UserStore.ownNumber during getView.
     */
    fun updatePhoneNumber(){
        ((listView.adapter) as? BaseAdapter)?.notifyDataSetChanged()
    }

    /**
     * Opens the picker for a single still image from the gallery only, with no camera; the choice
     * comes back through onActivityResult.
     */
    private fun changeAvatar() {
        ImagePicker.create(this)
            .single()
            .includeVideo(false)
            .showCamera(false)
            .start()
    }

    /**
     * The dialog's action ignores the EditText and forwards only the entered text; validationFunc
     * reports true only for non-empty text that also passes Utils.verifyNamePattern with the
     * argument 41.
     */
    private fun changeName() {
        PopupDialog(
            requireActivity(), null, null, null,
            PopupDialog.EditTextParams(
                hint = R.string.new_name.stringFromRes(),
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
                action = { editText: EditText, newName: String ->
                    fragmentsListener!!.onUserChangeNameEnvoked(newName)
                },
                validationFunc = { text, completion -> completion(!TextUtils.isEmpty(text) && Utils.verifyNamePattern(text, 41)) }
            )
        ).show()
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            // The picker was started in single mode, so only the first image is taken.
            val image = ImagePicker.getImages(data)[0]
            val imagePath = image.path
            val intent = Intent(activity, CropImageActivity::class.java)
            // The picked file's path is passed to the crop screen under the "image-key" extra.
            intent.putExtra("image-key", imagePath)
            startActivityForResult(intent, REQUEST_CODE_CROP)
        } else if (requestCode == REQUEST_CODE_CROP) {
            // A cancelled crop, a null Intent or a missing "result-file-path-key" extra all end
            // here without changing the avatar.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    val result = data.getStringExtra("result-file-path-key") ?: return
                    fragmentsListener!!.onUserChangeAvatarEnvoked(result)
                }
            }
        }
    }
}
