/*
 * Stateless static helpers for pixel conversion, MD5 hashing, guessing a MIME type by extension,
 * date parsing and formatting in the default locale, relative-age text, lenient number and
 * JSON-null handling, and small view tasks. Failures come back as null, -1 or "" and never as
 * exceptions.
 */
package com.alvinex.android.util;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

/** Small static helpers shared by the whole app. */
public class Extension {

	public static int convertDipToPx(Context ctx, int dip) {
		// Adding 0.5 before the cast rounds to nearest: 3 dip at density 1.5 is 4.5, plus 0.5
		// gives 5 rather than the truncated 4.
		return (int) (dip * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Lowercase hex MD5 of the UTF-8 text, or null on failure. */
	public static String getMD5Hashed(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuffer hex = new StringBuffer();
			// Masking with 0xff makes each signed byte 0..255, so %02x prints two digits: byte -1
			// becomes ff.
			for (byte b : digest) hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getImageTypeMIME(String fileName) {
		String name = fileName == null ? "" : fileName.toLowerCase();
		if (name.endsWith(".png")) return "image/png";
		if (name.endsWith(".gif")) return "image/gif";
		if (name.endsWith(".bmp")) return "image/bmp";
		// Case is ignored, so PHOTO.PNG gives image/png; null, no extension or any other extension
		// falls back to JPEG.
		return "image/jpeg";
	}

	private static Date parse(String pattern, String text) {
		try {
			// A new formatter per call, since SimpleDateFormat is not thread-safe; null text (trim
			// throws) or unparsable text gives null.
			return new SimpleDateFormat(pattern).parse(text.trim());
		} catch (Exception e) {
			return null;
		}
	}

	public static Date parseDateTimeYYYYMMDDHHMMSS(String text) {
		return parse("yyyy-MM-dd HH:mm:ss", text);
	}

	public static Date parseDateTimeYYYYMMDD(String text) {
		return parse("yyyy-MM-dd", text);
	}

	public static String getFormattedDate(Date date) {
		return new SimpleDateFormat("dd MMM yyyy, HH:mm").format(date);
	}

	public static String getFormattedDate2(Date date) {
		return new SimpleDateFormat("EEE, d MMM yyyy HH:mm").format(date);
	}

	public static String getFormattedDate2Date(Date date) {
		return new SimpleDateFormat("d MMM yyyy").format(date);
	}

	public static String getFormattedDate2Time(Date date) {
		return new SimpleDateFormat("HH:mm").format(date);
	}

	/** "5 minutes", "1 day": the caller appends " AGO". */
	public static String convertSecondsToAgo(long seconds) {
		// Units are tried largest first and the first non-zero quotient wins, dropping the
		// remainder: 90000 s is 90000/86400 = 1, so "1 day". Months count as 30 days and years as
		// 365; zero or negative input reaches the fallback.
		long[] sizes = { 365L * 24 * 3600, 30L * 24 * 3600, 7L * 24 * 3600, 24 * 3600, 3600, 60, 1 };
		String[] names = { "year", "month", "week", "day", "hour", "minute", "second" };
		for (int i = 0; i < sizes.length; i++) {
			long n = seconds / sizes[i];
			if (n > 0) return n + " " + names[i] + (n > 1 ? "s" : "");
		}
		return "0 seconds";
	}

	/** -1 when the text is not a number. */
	public static int parseStringToIntSafely(String text) {
		try {
			// Surrounding spaces are allowed; null, empty, non-numeric or out-of-range text gives
			// -1, which a caller cannot tell from a real -1.
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	/** null and the JSON word "null" become "". */
	public static String finalizeJSONStringObject(String value) {
		if (value == null || value.trim().equalsIgnoreCase("null")) return "";
		return value;
	}

	public static Bitmap getBitmapResource(Resources res, int resId) {
		return BitmapFactory.decodeResource(res, resId);
	}

	public static void getFocus(EditText edit) {
		edit.requestFocus();
		InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void animateImageViewChange(Context ctx, ImageView view, Bitmap bitmap) {
		view.setImageBitmap(bitmap);
		AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
		fadeIn.setDuration(400);
		view.startAnimation(fadeIn);
	}
}
