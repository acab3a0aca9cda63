/*
 * Converts server times to local time, formats them for chat lists, message rows and last-seen
 * labels, maps avatar names to drawables, and keeps one shared phone-book list. The formatters
 * expect the local pattern written by toLocalTime or getCurrentDate and hand back any text they
 * cannot parse unchanged.
 */
package com.talvirex.speakz.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.talvirex.speakz.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Times, avatars and the phone book shared by the screens.
 *
 * Times: the server sends "yyyy-MM-dd HH:mm:ss" in UTC; the app keeps them as the same pattern in local
 * time and formats them for display. Avatars: an avatar name is "usericonN.png" (or "usericonN"); N counts
 * from 1 and picks entry N-1 of R.array.arr_profile_pic. Phone book: the loaded contacts, kept for the
 * whole app.
 */
public class DateUtils {

	private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Null until setContacts or saveContacts runs; both store the caller's list itself, so later
	 * changes to it show through the getters.
	 */
	private static ArrayList<JSONObject> contacts;

	/**
	 * Server time (UTC) to local time, both "yyyy-MM-dd HH:mm:ss". A value that does not parse is
	 * returned as it came.
	 */
	public static String toLocalTime(String serverTime) {
		// A new formatter each call because SimpleDateFormat keeps mutable state; Locale.US keeps
		// digits ASCII so the fixed pattern matches the server text.
		SimpleDateFormat serverFormat = new SimpleDateFormat(DATE_PATTERN, Locale.US);
		serverFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			Date date = serverFormat.parse(serverTime);
			// Formats in the device zone: 13:05:00 UTC on a device one hour ahead becomes
			// 14:05:00, moving the day when the shift crosses midnight.
			return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(date);
		} catch (ParseException e) {
			return serverTime;
		} catch (NullPointerException e) {
			// A null time makes parse throw, so null comes back as null.
			return serverTime;
		}
	}

	public static String convertServerDate(String serverTime) {
		return toLocalTime(serverTime);
	}

	public static String convertDate(String serverTime) {
		return toLocalTime(serverTime);
	}

	public static String parseTimestamp(String serverTime) {
		return toLocalTime(serverTime);
	}

	/**
	 * The local time now, "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getCurrentDate() {
		return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(new Date());
	}

	/**
	 * A local time as shown after "Last seen": "today 14:05", "yesterday 14:05" or "12 Mar 14:05".
	 */
	public static String formatLastSeen(String localTime) {
		Date date = parseLocal(localTime);
		if (date == null) {
			return localTime;
		}
		String time = new SimpleDateFormat("HH:mm", Locale.US).format(date);
		// Example: a time on day 71 of this year, read on day 72, gives 1 and the label yesterday
		// 14:05; any other result, a future day included, falls to the day-and-month form.
		int daysAgo = daysAgo(date);
		if (daysAgo == 0) {
			return "today " + time;
		} else if (daysAgo == 1) {
			return "yesterday " + time;
		}
		return new SimpleDateFormat("d MMM", Locale.US).format(date) + " " + time;
	}

	/**
	 * A chat list date: the time for today, else the day.
	 */
	public static String formatDisplayDate(String localTime) {
		Date date = parseLocal(localTime);
		if (date == null) {
			return localTime;
		}
		// Today shows only the time; every other day, yesterday and future days included, shows
		// day/month/year.
		if (daysAgo(date) == 0) {
			return new SimpleDateFormat("HH:mm", Locale.US).format(date);
		}
		return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date);
	}

	public static String formatReceivedTime(String localTime) {
		Date date = parseLocal(localTime);
		return date == null ? localTime : new SimpleDateFormat("HH:mm", Locale.US).format(date);
	}

	public static String formatSentTime(String localTime) {
		return formatReceivedTime(localTime);
	}

	/**
	 * The day row shown under a chat message: "Today", "Yesterday" or "12 March 2025".
	 */
	public static String formatDate(String localTime) {
		Date date = parseLocal(localTime);
		if (date == null) {
			return localTime;
		}
		int daysAgo = daysAgo(date);
		if (daysAgo == 0) {
			return "Today";
		} else if (daysAgo == 1) {
			return "Yesterday";
		}
		return new SimpleDateFormat("d MMMM yyyy", Locale.US).format(date);
	}

	/**
	 * Parses in the device zone, matching how toLocalTime wrote the text; null or unparsable input
	 * gives null.
	 */
	private static Date parseLocal(String localTime) {
		if (localTime == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(localTime);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Counts calendar days, not 24-hour spans: 23:59 on the day before and 00:01 today are one day
	 * apart.
	 */
	private static int daysAgo(Date date) {
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		Calendar today = Calendar.getInstance();
		if (day.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
			// May be negative for a later day this year, and a day two or more back gives 2 or
			// more.
			return today.get(Calendar.DAY_OF_YEAR) - day.get(Calendar.DAY_OF_YEAR);
		}
		// Across a year boundary only yesterday is recognised: stepping back one day reaches the
		// old year only when today is its first day; any other year gives Integer.MAX_VALUE.
		today.add(Calendar.DAY_OF_YEAR, -1);
		if (day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
				&& day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
			return 1;
		}
		return Integer.MAX_VALUE;
	}

	/**
	 * The avatar number N of "usericonN.png"; 1 when the name holds no number.
	 */
	public static int getAvatarIndex(Context context, String avatarName) {
		if (avatarName != null) {
			// Keeps every digit in the name, so usericon12.png gives 12; digits elsewhere in the
			// name join in too.
			String digits = avatarName.replaceAll("[^0-9]", "");
			// At most nine digits always fit in an int, so parseInt cannot overflow; no digits, or
			// ten or more, fall back to 1.
			if (digits.length() > 0 && digits.length() < 10) {
				return Integer.parseInt(digits);
			}
		}
		return 1;
	}

	public static int getProfileIndex(Context context, String avatarName) {
		return getAvatarIndex(context, avatarName);
	}

	public static int getProfileIconId(Context context, String avatarName) {
		return getAvatarIndex(context, avatarName);
	}

	public static int getResourceId(Context context, String avatarName) {
		return getAvatarIndex(context, avatarName);
	}

	public static int lookupProfile(Context context, String avatarName) {
		return getAvatarIndex(context, avatarName);
	}

	/**
	 * The drawable of avatar number N (entry N-1 of R.array.arr_profile_pic); the first one when N is
	 * out of range.
	 */
	public static int getAvatarResource(int index, Context context) {
		TypedArray icons = context.getResources().obtainTypedArray(R.array.arr_profile_pic);
		// Example: with ten entries, 3 picks position 2, while 0 or 11 picks position 0.
		int position = (index >= 1 && index <= icons.length()) ? index - 1 : 0;
		// Gives 0 when that entry is not a resource reference.
		int resource = icons.getResourceId(position, 0);
		icons.recycle();
		return resource;
	}

	public static int getAvatarDrawable(int index, Context context) {
		return getAvatarResource(index, context);
	}

	public static int getDrawableResource(int index, Context context) {
		return getAvatarResource(index, context);
	}

	public static int getProfileIconResource(int index, Context context) {
		return getAvatarResource(index, context);
	}

	/**
	 * The avatar's drawable id as text, for a "drawable://" image URI.
	 */
	public static String getProfileText(int index, Context context) {
		return String.valueOf(getAvatarResource(index, context));
	}

	public static Drawable getIconDrawable(int index, Context context) {
		return context.getResources().getDrawable(getAvatarResource(index, context));
	}

	public static int dpToPx(Context context, float dp) {
		// Scales by screen density and rounds: 10.5 dp at density 1.5 is 15.75, giving 16 px.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()));
	}

	public static ArrayList<JSONObject> getContacts() {
		return contacts;
	}

	public static ArrayList<JSONObject> loadContacts() {
		return contacts;
	}

	public static void setContacts(ArrayList<JSONObject> contactList) {
		contacts = contactList;
	}

	public static void saveContacts(ArrayList<JSONObject> contactList) {
		contacts = contactList;
	}
}
