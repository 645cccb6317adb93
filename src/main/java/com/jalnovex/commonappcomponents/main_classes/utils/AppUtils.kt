/*
 * Holds app-wide helpers: a foreground check based on the top running task, a dark-mode check on
 * the application context's configuration, and two builders. One builds a one-button confirmation
 * dialog and the other a two-choice video menu, and both return the built component to the caller.
 */
package com.jalnovex.commonappcomponents.main_classes.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.util.Log

import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.PopupDialog
import com.jalnovex.commonappcomponents.main_classes.ui.tools.OptionsMenuController

object AppUtils
{
	@JvmStatic fun isRunningInForeground(context: Context): Boolean
	{
		// Returns true only when the top activity of the most recent task belongs to a package
		// whose name equals this context's package. An empty task list or an unknown package
		// returns false.
		val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
		if (activityManager.getRunningTasks(1).size == 0)
		{
			return false
		}
		val componentInfo = activityManager.getRunningTasks(1)[0].topActivity
		val packageName = componentInfo!!.packageName
		var packageInfo: PackageInfo? = null
		val pm = context.packageManager
		try
		{
			packageInfo = pm.getPackageInfo(packageName, 0)
		}
		catch (e: PackageManager.NameNotFoundException)
		{
			// A missing package leaves packageInfo null, so the method falls through to false.
			Logger.d("AppUtils", Log.getStackTraceString(e))
		}

		if (packageInfo != null)
		{
			// compareTo returning 0 means the two package names are equal strings.
			if (packageInfo.applicationInfo!!.packageName
					.compareTo(
							context
									.packageName
					) == 0
			)
			{
				return true
			}
		}

		return false
	}

	val isDarkMode: Boolean get()
	{
		// C.appContext must be set before the first read, or the !! throws.
		val appContext = C.appContext!!
		// Masks the night bits of uiMode and compares them with UI_MODE_NIGHT_YES, so an undefined
		// night mode counts as not dark.
		return (appContext.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES)
	}

	fun getConfirmationDialog(context: Activity, message: String = R.string.are_you_sure.stringFromRes(), onYesAction: Runnable?): PopupDialog
	{
		// The dialog has no title and one OK button, whose action runs onYesAction only when it is
		// not null.
		return PopupDialog(context, null, message, buttons = arrayOf<PopupDialog.ButtonParams>(PopupDialog.ButtonParams("OK", action = { onYesAction?.run() })))
	}

	fun getDecideVideoDialog(context: Activity, yesAction: () -> Unit, noAction: () -> Unit): OptionsMenuController
	{

		val yes = OptionsMenuController.OptionsItem(
				R.string.video_on.stringFromRes(),
				false,
				yesAction
		)
		val no = OptionsMenuController.OptionsItem(
				R.string.video_off.stringFromRes(),
				false,
				noAction
		)

		// Array order is menu order: video on first, then video off.
		val list = arrayOf(yes, no)

		return OptionsMenuController(
				context,
				list
		)
	}
}
