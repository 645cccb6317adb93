/*
 * Shows one callee, either a stored contact or a bare number, and wires the call, video, SMS,
 * message and add-contact actions for it. newInstance packs the arguments, onViewCreated reads
 * them, and setupViews builds the name, avatar, number list and recent calls from the Realm
 * stores. setupViews can run again: after a user search returns results, or when
 * confirmNumberIsInternal is called. Rates flow in a loop: setupViews asks
 * fragmentsListener.fetchRateFor for each number, and answers arrive in displayCostForNumber,
 * which may ask the listener to check an unknown short number. Actions that need a number go
 * through getNumber, which opens a picker only when there is more than one number.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.fragments

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.api.tasks.CheckRateTask
import com.jalnovex.commonappcomponents.main_classes.chat.requests.user.SearchUserRequest
import com.jalnovex.commonappcomponents.main_classes.constants.Constants
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.model.ContactsBookItem
import com.jalnovex.commonappcomponents.main_classes.model.Phone
import com.jalnovex.commonappcomponents.main_classes.model.RecentCall
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.model.chats.SourceType
import com.jalnovex.commonappcomponents.main_classes.realm.ContactsRealm
import com.jalnovex.commonappcomponents.main_classes.realm.RecentCallsEntryRealm
import com.jalnovex.commonappcomponents.main_classes.realm.RecentCallsRealm
import com.jalnovex.commonappcomponents.main_classes.realm.UsersRealm
import com.jalnovex.commonappcomponents.main_classes.ui.activities.VideoCallMode
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.CalleePhonesAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.CalleeRecentCallsListAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.ChooseNumberDialogController
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.base.BaseAppBrowseFragment
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.base.DisplayCallCostFragment
import com.jalnovex.commonappcomponents.main_classes.ui.tools.OptionsMenuController
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.callee.CalleeButton
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.callee.CalleeView
import com.jalnovex.commonappcomponents.main_classes.utils.Logger
import com.jalnovex.commonappcomponents.main_classes.utils.Utils
import com.jalnovex.commonappcomponents.main_classes.utils.photos_management.SetImageTool
import io.realm.RealmResults
import kotlin.math.min

class CalleeFragment : BaseAppBrowseFragment(), DisplayCallCostFragment, CalleeRecentCallsListAdapter.OnCallRecordingClickListener {

  /**
   * Parallel to callerDisplayPhones: index i holds the dialable and display forms of the same
   * phone. Both are assigned only in setupViews, so any method reading them needs setupViews to
   * have run first.
   */
  private lateinit var callerPhones: Array<String?>
  private lateinit var callerDisplayPhones: Array<String?>

  /**
   * Created in createView. Every view getter below reads through it, so those getters work only
   * after createView.
   */
  lateinit var mainView: CalleeView

  private var calleePhonesAdapter: CalleePhonesAdapter? = null
  private var mContactsByNumber: RealmResults<ContactsBookItem>? = null

  /**
   * Set from the arguments, with -1 when the key is absent. displayCostForNumber treats -1 as "no
   * stored contact".
   */
  var contactId: Long = 0
  var mSipDisplayName: String? = null

  private var number: String? = null
  private var displayNumber: String? = null
  private var displayName: String? = null
  /**
   * Starts from the argument. It becomes true when the contact has a SIP number, a matching user
   * is found, or confirmNumberIsInternal runs. It decides whether the message button opens a chat
   * or an SMS invite.
   */
  private var hasInternalNumber: Boolean = false
  private var alert: AlertDialog? = null

  private val tvCallerFullName: TextView
    get() = mainView.topAreaContent.nameTextView
  private val lvCallerRecents: ListView
    get() = mainView.listView
  private val lvCalleePhones: ListView
    get() = mainView.numbersListView
  private val ivCallerAvatar: ImageView
    get() = mainView.topAreaContent.avatarHolder.avatarImageView
  private val btnCall: CalleeButton
    get() = mainView.calleeButtons.callButton
  private val btnMessage: CalleeButton
    get() = mainView.calleeButtons.messageButton
  private val ivFacePlaceholder: ImageView
    get() = mainView.topAreaContent.avatarHolder.placeholderImageView

  /**
   * Contact photo. In setupViews it takes priority over photoUri, which comes from a matching
   * user's avatar.
   */
  private var photoUrlFromContact: String? = null
  private var photoUri: String? = null

  override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
    mainView = CalleeView(requireActivity())
    return mainView
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    mainView.backClickListener = {
      requireActivity().onBackPressed()
    }

    // readArguments must come before setupViews, because setupViews looks up the contact and user
    // by contactId and number.
    readArguments()
    setupViews()

    // Opens a contact editor pre-filled with the number, and with the SIP display name when there
    // is one. The chosen result comes back as ADD_CONTACT_CODE, and onActivityResult then closes
    // this screen.
    mainView.addContactClickListener = {
      val intent = Intent(Intent.ACTION_INSERT).apply {
        type = ContactsContract.RawContacts.CONTENT_TYPE
        putExtra("finishActivityOnSaveCompleted", true)
        putExtra(ContactsContract.Intents.Insert.PHONE, number)
        if (hasInternalNumber) {
          putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, "CallsApp")
        }
        if (!TextUtils.isEmpty(mSipDisplayName)) {
          putExtra(ContactsContract.Intents.Insert.NAME, mSipDisplayName)
        }
      }
      startActivityForResult(Intent.createChooser(intent, ""), ADD_CONTACT_CODE)
    }
  }

  private fun readArguments() {
    arguments?.let { bundle ->
      contactId = bundle.getLong(CONTACT, -1L)
      number = bundle.getString(NUMBER)
      hasInternalNumber = bundle.getBoolean(NUMBER_IS_ZVONILKA)
      displayNumber = bundle.getString(DISPLAY_NUMBER)
    }
  }

  private fun setupViews() {
    var sipNumber: String? = null

    val contact = ContactsRealm.instance.getContactById(contactId)
    if (contact != null) {
      displayName = contact.displayName
      photoUrlFromContact = contact.displayPhotoUri

      // Both arrays are sized to the contact's phones; a contact with 3 phones gives two arrays of
      // length 3. Arguments take priority: number and displayNumber fall back to a phone only
      // while they are still empty.
      callerDisplayPhones = arrayOfNulls(contact.phones!!.size)
      callerPhones = arrayOfNulls(contact.phones!!.size)
      if (!TextUtils.isEmpty(contact.sipNumber)) {
        sipNumber = contact.sipNumber
        hasInternalNumber = true
      }
      for (i in 0 until contact.phones!!.size) {
        val phone = contact.phones!![i]

        if (TextUtils.isEmpty(number)) {
          number = phone.number
        }
        if (TextUtils.isEmpty(displayNumber)) {
          displayNumber = phone.getDisplayNumber()
        }
        callerDisplayPhones[i] = phone.getDisplayNumber()
        callerPhones[i] = phone.number
      }

      mainView.addContactBtn.visibility = View.GONE

      // The avatar lookup uses number, which is either the argument or the first non-empty phone
      // taken in the loop above.
      val internalNumberUser = UsersRealm.instance.getUserByExternalLogin(number)
      if (internalNumberUser != null) {
        photoUri = internalNumberUser.avatar?.publicUrl
      }

    } else {
      // No stored contact, so the number is matched against known users. If none matches, the
      // number is parsed to a long and searched remotely. A non-empty result re-runs setupViews so
      // the local lookup is repeated.
      val user = UsersRealm.instance.getUserByExternalLogin(number)
      if (user == null) {
        val longNumbers = arrayOf(Utils.stringToLong(number))
        SearchUserRequest(longNumbers).send { res ->
          if (res is Array<*> && res.isNotEmpty()) {
            setupViews()
          }
        }
      }

      // A number that is internal, or known as a user, becomes the chat target. A known user
      // supplies the name and avatar. Otherwise the name comes from the SIP display name in recent
      // calls, with displayNumber as the fallback.
      if (hasInternalNumber || user != null) {
        sipNumber = number
        if (user != null) {
          hasInternalNumber = true
          displayName = user.username
          photoUri = user.avatar?.publicUrl
        } else if (!maybeAssignDisplayNumberFromRecentCalls()) {
          displayName = displayNumber
        }

      } else {
        if (!maybeAssignDisplayNumberFromRecentCalls())
          displayName = displayNumber
      }

      // Without a contact there is exactly one number, so both arrays hold a single entry.
      callerDisplayPhones = arrayOf(displayNumber)
      callerPhones = arrayOf(number)

      mainView.addContactBtn.visibility = View.VISIBLE
    }

    // The adapter takes non-null strings, so null entries are passed as empty strings.
    calleePhonesAdapter = CalleePhonesAdapter(callerPhones.map { it ?: "" }.toTypedArray(), callerDisplayPhones.map { it ?: "" }.toTypedArray())
    lvCalleePhones.adapter = calleePhonesAdapter

    tvCallerFullName.text = displayName

    btnCall.button.setOnClickListener {
      call(false)
    }

    // A long press lets the call mode decide on video, while a short press always places an
    // audio-only call.
    btnCall.button.setOnLongClickListener {
      call(true)
      return@setOnLongClickListener true
    }

    btnMessage.text.text = R.string.send_message.stringFromRes()

    // The label follows hasInternalNumber: a chat label for internal numbers, otherwise an invite
    // label.
    btnMessage.text.text = (if (hasInternalNumber) R.string.send_message else R.string.chats_invite).stringFromRes()

    btnMessage.button.setOnClickListener {
      if (hasInternalNumber) {
        // If the contact had no SIP number and no user was found, sipNumber is null here and an
        // empty string is passed.
        fragmentsListener!!.onInviteToChatEnvoked(sipNumber ?: "", SourceType.group)
      } else {
        smsInvite()
      }
    }

    mainView.calleeButtons.smsButton.button.setOnClickListener {
      // getNumber may show a picker first. Only the dialable form is used for SMS.
      getNumber { number, _ ->
        fragmentsListener!!.onUserSmsEnvoked(number)
      }
    }
    mainView.calleeButtons.videoButton.button.setOnClickListener {
      getNumber { number, displayNumber ->
        fragmentsListener!!.onUserCallEnvoked(
          number,
          displayNumber,
          mSipDisplayName ?: "",
          contactId,
          VideoCallMode.VIDEO,
          false
        )
      }
    }

    when {
      // The contact photo wins over the user avatar. Picasso hides the placeholder only on a
      // successful load, and a failed load leaves it visible.
      photoUrlFromContact.isNullOrEmpty() == false -> {
        Picasso.get()
          .load(photoUrlFromContact!!.toUri())
          .into(ivCallerAvatar, object : Callback {
            override fun onSuccess() {
              ivFacePlaceholder.visibility = View.GONE
            }

            override fun onError(e: Exception?) {

            }
          })
      }
      photoUri.isNullOrEmpty() == false -> {
        try {

          // The placeholder is hidden right after this call returns. Only an exception thrown by
          // the call keeps it visible, and that exception is logged.
          SetImageTool.setImage(photoUri!!,
            ivCallerAvatar,
            false,
            null)

          ivFacePlaceholder.visibility = View.GONE
        } catch (e: Exception) {
          Logger.printException(this.javaClass.simpleName, e)
        }

      }
    }

    // Recent calls are matched against all of the callee's numbers. Tapping a row redials that
    // record's own number rather than asking which number to use.
    val recentCalls = RecentCallsRealm.getInstance().getRecentCallsForNumbers(callerPhones)
    val adapter = CalleeRecentCallsListAdapter(
      requireActivity(),
      recentCalls,
      this)
    lvCallerRecents.adapter = adapter
    lvCallerRecents.setOnItemClickListener { parent, _, position, _ ->
      val callItem = parent.adapter.getItem(position) as RecentCall
      fragmentsListener!!.onUserCallEnvoked(
        callItem.getPhoneNumber() ?: "",
        callItem.getDisplayNumber() ?: "",
        callItem.getSipDisplayName() ?: "",
        contactId
      )
    }
    lvCallerRecents.setOnItemLongClickListener { parent, _, position, _ ->
      val itemsArray = arrayOf(
        OptionsMenuController.OptionsItem(R.string.copy.stringFromRes()) {
          val callItem = parent.adapter.getItem(position) as RecentCall
          val clipboardManager = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
          // The number serves as both the clip label and the clip text.
          val clip = ClipData.newPlainText(callItem.getPhoneNumber(), callItem.getPhoneNumber())
          clipboardManager.setPrimaryClip(clip)
        }
      )
      val optionsMenuDialogController = OptionsMenuController(requireActivity(), itemsArray)
      optionsMenuDialogController.show()
      return@setOnItemLongClickListener true
    }

    // Each rate answer comes back asynchronously through displayCostForNumber.
    for (number in callerPhones.filterNotNull()) {
      fragmentsListener!!.fetchRateFor(number)
    }

    val layoutParams = lvCalleePhones.layoutParams
    // The list gets 23dp per number, capped at 5 rows. For example, 2 numbers give 46dp, and 7
    // numbers give 115dp, with the rest reached by scrolling.
    layoutParams.height = 23.dpToPx() * min(callerPhones.size, 5)
    lvCalleePhones.layoutParams = layoutParams
  }

  fun call(decideVideo: Boolean) {
    getNumber { number, displayNumber ->
      fragmentsListener!!.onUserCallEnvoked(
        number,
        displayNumber,
        mSipDisplayName ?: "",
        contactId,
        if (decideVideo) VideoCallMode.DECIDE_VIDEO else VideoCallMode.NO_VIDEO
      )
    }
  }

  /**
   * Fills in the per-minute cost for a number shown in the list. A zero rate on a short number
   * that belongs to no contact and is not yet internal triggers checkIfInternalNumber.
   */
  override fun displayCostForNumber(number: String?, rate: CheckRateTask.RateResponseEntity?) {
    if (number != null && rate != null) {

      if (callerPhones.contains(number)) {
        val adapter = calleePhonesAdapter
        // For example, rate "0.05" and currency "USD" give "0.05 USD/" followed by the
        // call_cost_min string.
        adapter?.setCallCost(number, "%s %s/%s".format(rate.rate, rate.currency, R.string.call_cost_min.stringFromRes()))
      }

      val isZeroRate = try {
        val rateString = rate.rate
        (rateString?.toDouble() ?: 0.0) == 0.0
      } catch (e: Exception) {
        Logger.d(TAG, Log.getStackTraceString(e))
        return
      }

      if (isZeroRate) {
        // For example, "12345" matches none of these prefixes and has only 5 characters, so with
        // rate 0, no contact and no internal flag it is sent for checking.
        val isMobileNumber =
          number.startsWith("+") || number.startsWith("*") || number.startsWith("0") || number.length > 8
        if (!isMobileNumber && !hasInternalNumber && contactId == -1L) {
          fragmentsListener!!.checkIfInternalNumber(number)
        }
      }
    }
  }

  /**
   * This is the reply path for checkIfInternalNumber. Rebuilding makes the number the chat target,
   * switches the message button to chat and fetches rates again.
   */
  fun confirmNumberIsInternal() {
    hasInternalNumber = true
    setupViews()
  }

  private fun maybeAssignDisplayNumberFromRecentCalls(): Boolean {
    //Если у нас конкретно вот такой SIP-номер есть в недавних звонках, то берем именно его, иначе не рискуем.
    val displayNumberFromRecentCalls =
      RecentCallsEntryRealm.getInstance().getSipDisplayNameFromRecentCallsWithNumber(number)
    if (!TextUtils.isEmpty(displayNumberFromRecentCalls)) {
      // This value also becomes the name passed to calls and to the add-contact form.
      mSipDisplayName = displayNumberFromRecentCalls
      displayName = displayNumberFromRecentCalls
      return true
    }

    return false
  }

  private fun openNumberListSelectionDialog(onSelect: (Phone) -> Unit) {
    // The picker lists display strings. The chosen index is mapped back to a Phone through
    // getNumberForPosition.
    ChooseNumberDialogController(requireActivity(), callerDisplayPhones.map { it ?: "" }.toTypedArray()) {
      getNumberForPosition(it)?.let { number -> onSelect(number) }
    }.show()
  }

  private fun getNumberForPosition(numberPosition: Int): Phone? {
    // The contact is read again from Realm on each call instead of being kept from setupViews. A
    // contact whose phones list is null yields null, and then no callback runs.
    val contact = ContactsRealm.instance.getContactById(contactId)
    // The position indexes contact.phones, which is the same order used to fill
    // callerDisplayPhones. Without a contact, the stored number is returned regardless of
    // position, shown as itself.
    if (contact != null) return contact.phones?.get(numberPosition)
    else return Phone(number, 0).apply { setDisplayNumber(number) }
  }

  /**
   * Calls back with the dialable and display forms, using empty strings for nulls. With more than
   * one number the user picks one; otherwise index 0 is used directly.
   */
  private fun getNumber(callback: (String, String) -> Unit) {
    if (callerDisplayPhones.size > 1) {
      openNumberListSelectionDialog { number ->
        callback(number.number ?: "", number.getDisplayNumber() ?: "")
      }
    } else {
      getNumberForPosition(0)?.let { number ->
        callback(number.number ?: "", number.getDisplayNumber() ?: "")
      }
    }
  }

  private fun smsInvite() {
    getNumber { number, _ ->
      val smsIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:${number}"))
      val smsText = R.string.invite_text.stringFromRes().format(
        Constants.appName,
        UserStore.instance.sipUser,
        Constants.appLinkDownload
      )
      smsIntent.putExtra("sms_body", smsText)
      startActivity(smsIntent)
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)

    // The screen closes only after the contact editor reports a saved contact. Cancelling the
    // editor keeps the screen open.
    if (requestCode == ADD_CONTACT_CODE && resultCode == AppCompatActivity.RESULT_OK) {
      requireActivity().onBackPressed()
    }
  }

  override fun onRecordingClick(recordingPath: String?) {
    // A null path means the call has no recording, so the click is ignored.
    if (recordingPath != null) {
      Utils.createMenuForClickOnRecording(recordingPath, requireActivity())
    }
  }

  companion object {

    private const val TAG = "CalleeFragment"

    private const val CONTACT = "contact"
    private const val NUMBER = "number"
    private const val DISPLAY_NUMBER = "display-number"
    /**
     * The key string and the matching parameter name carry the internal-number flag that
     * readArguments loads into hasInternalNumber.
     */
    private const val NUMBER_IS_ZVONILKA = "number-is-zvonilka"

    private const val ADD_CONTACT_CODE = 12

    @JvmOverloads
    fun newInstance(number: String?, displayNumber: String?, contactId: Long, numberIsZvonilka: Boolean = false): CalleeFragment {

      val args = Bundle()
      args.putLong(CONTACT, contactId)
      args.putString(NUMBER, number)
      args.putString(DISPLAY_NUMBER, displayNumber)
      args.putBoolean(NUMBER_IS_ZVONILKA, numberIsZvonilka)

      val f = CalleeFragment()
      f.arguments = args
      return f
    }
  }
}
