/*
 * Formats and parses timestamps given as epoch milliseconds. Recent-call labels compare calendar
 * days with Joda-Time in the default time zone, and message labels use SimpleDateFormat with the
 * default locale. Durations print as hours, minutes and seconds. Parsing treats a string as GMT
 * unless it carries an offset, and returns -1 when the string cannot be read.
 */
package com.jalnovex.commonappcomponents.main_classes.utils

import android.content.Context
import android.util.Log

import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import org.joda.time.DateTime
import org.joda.time.Duration
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.PeriodFormatterBuilder

/**
 * Date time utilities
 */
object DateTimeUtils
{
	private const val TAG = "DateTimeUtils"

	// The Z pattern letter parses a numeric offset such as +0000, which is why
	// parseDateWithNoLocale rewrites a trailing Z.
	const val FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
	const val FORMAT_2 = "yyyy-MM-dd HH:mm:ss"
	const val FORMAT_3 = "yyyy-MM-dd HH:mm"

	// A time on the same calendar day gives HH:mm, such as 14:05. The day before gives the
	// localized yesterday word plus the time, such as "<yesterday>, 14:05". Any other day, future
	// days included, gives a two-digit day, month and year.
	fun getTimeStringForRecentCall(context: Context, date: Long): String
	{

		val startDateTime = DateTime(date)
		val now = DateTime()

		if (startDateTime.toLocalDate() == now.toLocalDate())
		{
			//show today time
			return DateTimeFormat.forPattern("HH:mm").print(startDateTime)
		}
		else if (startDateTime.toLocalDate() == now.minusDays(1).toLocalDate())
		{
			//show yesterday time
			return String.format("%s, %s", R.string.yesterday.stringFromRes(), DateTimeFormat.forPattern("HH:mm").print(startDateTime))
		}
		else
		{
			//show data
			return DateTimeFormat.forPattern("dd.MM.YY").print(startDateTime)
		}
	}

	fun getTimeStringForMessage(date: Long): String
	{
		return SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(date))
	}

	fun getTimeStringForMessageHeader(date: Long): String
	{
		return SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date(date))
	}

	fun formatDuration(durationMillis: Long): String
	{
		val duration = Duration(durationMillis)
		// Hours lack printZeroAlways and are not the last field, so they are dropped when zero:
		// 3725000 ms prints 01:02:05, but 65000 ms prints 01:05.
		val formatter = PeriodFormatterBuilder().minimumPrintedDigits(2).appendHours().appendSuffix(":").printZeroAlways().minimumPrintedDigits(2).appendMinutes().appendSeparator(":").printZeroAlways().minimumPrintedDigits(2).appendSeconds().toFormatter()
		return formatter.print(duration.toPeriod())
	}

	fun parseDateWithNoLocale(date: String, format: String?): Long
	{
		val df = SimpleDateFormat(format, Locale.getDefault())
		// GMT applies only to patterns without an offset, such as FORMAT_2.
		df.timeZone = TimeZone.getTimeZone("GMT")
		try
		{
			// The regex changes only a Z at the very end, turning the UTC designator into an
			// offset that the Z pattern accepts.
			val parsed = df.parse(date.replace("Z$".toRegex(), "+0000"))
			if (parsed != null)
			{
				return parsed.time
			}
		}
		catch (ex: ParseException)
		{
			Logger.d(TAG, Log.getStackTraceString(ex))
		}

		// Both parse failures and null results return -1.
		return -1
	}

	fun convertDateToString(date: Long, format: String): String
	{
		// Formats in the device's default time zone, whereas parsing assumes GMT.
		return SimpleDateFormat(format, Locale.getDefault()).format(Date(date))
	}
}
