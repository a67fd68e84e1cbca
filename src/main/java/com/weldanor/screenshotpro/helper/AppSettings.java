/*
 * Keeps the app's screenshot settings in private SharedPreferences named "SCREENSHOT_PRO" and
 * mirrors them in public static fields that other code reads directly. The constructor fills every
 * static from storage, or writes a full set of first-run defaults when the "SETTINGS" marker key
 * is absent. Each setter writes its key through a fresh editor with apply() and also updates the
 * matching static, so readers see the change at once while the disk write finishes in the
 * background. Because the statics are shared across the process, every new instance reloads all of
 * them. Multiple-choice settings are stored as small ints mapped from strings.
 */
package com.weldanor.screenshotpro.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.weldanor.screenshotpro.R;

public class AppSettings {
	private Context context;
	private SharedPreferences preferences;
	/**
	 * Replaced by each setter with a fresh preferences.edit(), so no edits carry over between
	 * calls.
	 */
	private SharedPreferences.Editor editor;
	private final String prefsName = "SCREENSHOT_PRO";
	/**
	 * "Screenshots" folder under the public Pictures directory; used as the DIRECTORY_PATH default
	 * on first run and as the fallback when that key is missing.
	 */
	private String defaultDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/Screenshots";

	//Settings key values
	public static boolean bothSides;
	/**
	 * leftSide, rightSide and bothSides form a single choice; setSide always leaves exactly one of
	 * them true.
	 */
	public static boolean leftSide;
	public static boolean rightSide;
	public static boolean toastNotification;
	public static boolean vibrationNotification;
	public static boolean displayNotification;
	public static boolean invisibleIcon;
	public static boolean soundNotification;
	/**
	 * Stored as 1 for NORMAL, 2 for HIGH and 3 for EXTRA_HIGH, as written by setTouchSensitivity.
	 */
	public static int touchSensitivity;
	/**
	 * Stored as 1 for LOW, 2 for NORMAL and 3 for BEST; the first-run value 3 is BEST.
	 */
	public static int imageQuality;
	/**
	 * Stored as 1 for PNG, 2 for JPG and 3 for WEBP; the first-run value 2 is JPG.
	 */
	public static int imageFormat;
	/**
	 * After setFilePrefix this holds the text as given, while storage holds the filtered form,
	 * until the next construction reloads it.
	 */
	public static String filePrefix;
	/**
	 * Cleared whenever the day, month or year option is turned on.
	 */
	public static boolean defaultFormat;
	public static boolean addDay;
	public static boolean addMonth;
	public static boolean addYear;
	public static boolean useSeparator;
	public static String directoryPath;
	public static String finalFileName;
	public static boolean combineNotification;

	public AppSettings(Context context) {
		//init
		this.context = context;

		preferences = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

		// "SETTINGS" is written only in the first-run branch, so its presence means the full set
		// of keys was stored at least once.
		if (preferences.contains("SETTINGS")) {
			Log.i("SCREENSHOT_SETTINGS", "SETTINGS FOUND");

			// These fallbacks apply only to a key that is missing while the marker exists. Some
			// differ from the first-run values below; for example, vibration falls back to true
			// here but starts as false.
			bothSides = preferences.getBoolean("SETTINGS_BOTH", false);
			leftSide = preferences.getBoolean("SETTINGS_LEFT", false);
			rightSide = preferences.getBoolean("SETTINGS_RIGHT", false);

			toastNotification = preferences.getBoolean("SETTINGS_NOTIFICATION_TOAST", false);
			vibrationNotification = preferences.getBoolean("SETTINGS_NOTIFICATION_VIBRATION", true);
			displayNotification = preferences.getBoolean("SETTINGS_NOTIFICATION_DISPLAY_NOTIFICATION", false);
			invisibleIcon = preferences.getBoolean("SETTINGS_NOTIFICATION_INVISIBLE_ICON", false);
			soundNotification = preferences.getBoolean("SETTINGS_NOTIFICATION_SOUND", false);

			touchSensitivity = preferences.getInt("TOUCH_SENSITIVITY", 1);

			imageQuality = preferences.getInt("IMAGE_QUALITY", 3);
			imageFormat = preferences.getInt("IMAGE_FORMAT", 2);

			filePrefix = preferences.getString("FILE_PREFIX", this.context.getString(R.string.msg_settings_default_name));

			defaultFormat = preferences.getBoolean("FILE_DEFAULT_FORMAT", true);
			addDay = preferences.getBoolean("FILE_ADD_DAY", false);
			addMonth = preferences.getBoolean("FILE_ADD_MONTH", false);
			addYear = preferences.getBoolean("FILE_ADD_YEAR", false);
			useSeparator = preferences.getBoolean("FILE_USE_SEPARATOR", false);
			directoryPath = preferences.getString("DIRECTORY_PATH", defaultDirectory);
			finalFileName = preferences.getString("FINAL_FILE_NAME", this.context.getString(R.string.msg_settings_default_name));
			combineNotification = preferences.getBoolean("SETTINGS_NOTIFICATION_COMBINE_NOTIFICATION", false);
		} else {
			// First run: the statics and the stored keys get the same values, so the next
			// construction takes the branch above and reads them back.
			Log.i("SCREENSHOT_SETTINGS", "SETTINGS NOT FOUND. ADDING NEW SETTINGS");

			//Set default values
			bothSides = true;
			leftSide = false;
			rightSide = false;
			toastNotification = true;
			vibrationNotification = false;
			displayNotification = false;
			invisibleIcon = false;
			soundNotification = false;
			touchSensitivity = 1;
			imageQuality = 3;
			imageFormat = 2;
			filePrefix = this.context.getString(R.string.msg_settings_default_name);
			defaultFormat = true;
			addDay = false;
			addMonth = false;
			addYear = false;
			useSeparator = false;
			directoryPath = defaultDirectory;
			finalFileName = this.context.getString(R.string.msg_settings_default_name);
			combineNotification = false;

			editor = preferences.edit();
			editor.putBoolean("SETTINGS", true);
			editor.putBoolean("SETTINGS_BOTH", true);
			editor.putBoolean("SETTINGS_LEFT", false);
			editor.putBoolean("SETTINGS_RIGHT", false);
			editor.putBoolean("SETTINGS_NOTIFICATION_TOAST", true);
			editor.putBoolean("SETTINGS_NOTIFICATION_VIBRATION", false);
			editor.putBoolean("SETTINGS_NOTIFICATION_SOUND", false);
			editor.putBoolean("SETTINGS_NOTIFICATION_DISPLAY_NOTIFICATION", false);
			editor.putBoolean("SETTINGS_NOTIFICATION_INVISIBLE_ICON", false);
			editor.putInt("TOUCH_SENSITIVITY", 1);
			editor.putInt("IMAGE_QUALITY", 3);
			editor.putInt("IMAGE_FORMAT", 2);
			editor.putString("FILE_PREFIX", filePrefix);
			editor.putBoolean("FILE_DEFAULT_FORMAT", true);
			editor.putBoolean("FILE_ADD_DAY", false);
			editor.putBoolean("FILE_ADD_MONTH", false);
			editor.putBoolean("FILE_ADD_YEAR", false);
			editor.putBoolean("FILE_USE_SEPARATOR", false);
			editor.putString("DIRECTORY_PATH", defaultDirectory);
			editor.putString("FINAL_FILE_NAME", finalFileName);
			editor.putBoolean("SETTINGS_NOTIFICATION_COMBINE_NOTIFICATION", false);
			// apply() writes asynchronously, but the statics were set first, so they are usable at
			// once.
			editor.apply();

			Log.i("SCREENSHOT_SETTINGS", "SETTINGS ADDED");
		}

		Log.i("SCREENSHOT_SETTINGS", "SETTINGS_BOTH " + bothSides);
		Log.i("SCREENSHOT_SETTINGS", "SETTINGS_LEFT " + leftSide);
		Log.i("SCREENSHOT_SETTINGS", "SETTINGS_RIGHT " + rightSide);
		Log.i("SCREENSHOT_SETTINGS", "SETTINGS_NOTIFICATION_TOAST " + toastNotification);
		Log.i("SCREENSHOT_SETTINGS", "SETTINGS_NOTIFICATION_VIBRATION " + vibrationNotification);
		Log.i("SCREENSHOT_SETTINGS", "SETTINGS_NOTIFICATION_DISPLAY_NOTIFICATION " + displayNotification);
		Log.i("SCREENSHOT_SETTINGS", "SETTINGS_NOTIFICATION_INVISIBLE_ICON " + invisibleIcon);
		Log.i("SCREENSHOT_SETTINGS", "SETTINGS_NOTIFICATION_SOUND " + soundNotification);
		Log.i("SCREENSHOT_SETTINGS", "TOUCH_SENSITIVITY " + touchSensitivity);
		Log.i("SCREENSHOT_SETTINGS", "IMAGE_QUALITY " + imageQuality);
		Log.i("SCREENSHOT_SETTINGS", "IMAGE_FORMAT " + imageFormat);
		Log.i("SCREENSHOT_SETTINGS", "FILE_PREFIX " + filePrefix);
		Log.i("SCREENSHOT_SETTINGS", "FILE_DEFAULT_FORMAT " + defaultFormat);
		Log.i("SCREENSHOT_SETTINGS", "FILE_ADD_DAY " + addDay);
		Log.i("SCREENSHOT_SETTINGS", "FILE_ADD_MONTH " + addMonth);
		Log.i("SCREENSHOT_SETTINGS", "FILE_ADD_YEAR " + addYear);
		Log.i("SCREENSHOT_SETTINGS", "FILE_USE_SEPARATOR " + useSeparator);
		Log.i("SCREENSHOT_SETTINGS", "DIRECTORY_PATH " + directoryPath);
		Log.i("SCREENSHOT_SETTINGS", "FINAL_FILE_NAME " + finalFileName);
		Log.i("SCREENSHOT_SETTINGS", "SETTINGS_NOTIFICATION_COMBINE_NOTIFICATION " + combineNotification);
	}

	/**
	 * Matches exact uppercase names. Any other string, such as "TOP", changes nothing, because the
	 * editor is opened but never applied; a null side throws NullPointerException.
	 */
	public void setSide(String side) {
		editor = preferences.edit();

		if (side.equals("BOTH")) {
			editor.putBoolean("SETTINGS_BOTH", true);
			editor.putBoolean("SETTINGS_LEFT", false);
			editor.putBoolean("SETTINGS_RIGHT", false);
			editor.apply();

			bothSides = true;
			leftSide = false;
			rightSide = false;
		} else if (side.equals("LEFT")) {
			editor.putBoolean("SETTINGS_BOTH", false);
			editor.putBoolean("SETTINGS_LEFT", true);
			editor.putBoolean("SETTINGS_RIGHT", false);
			editor.apply();

			bothSides = false;
			leftSide = true;
			rightSide = false;
		} else if (side.equals("RIGHT")) {
			editor.putBoolean("SETTINGS_BOTH", false);
			editor.putBoolean("SETTINGS_LEFT", false);
			editor.putBoolean("SETTINGS_RIGHT", true);
			editor.apply();

			bothSides = false;
			leftSide = false;
			rightSide = true;
		}
	}

	public void setToastNotification(boolean enabled) {
		editor = preferences.edit();
		editor.putBoolean("SETTINGS_NOTIFICATION_TOAST", enabled);
		editor.apply();

		toastNotification = enabled;
	}

	/**
	 * Maps NORMAL, HIGH and EXTRA_HIGH to 1, 2 and 3. Unknown strings are ignored, and the value
	 * is stored as an int so the constructor can read it back.
	 */
	public void setTouchSensitivity(String val) {
		editor = preferences.edit();

		if (val.equals("NORMAL")) {
			editor.putInt("TOUCH_SENSITIVITY", 1);
			editor.apply();

			touchSensitivity = 1;
		} else if (val.equals("HIGH")) {
			editor.putInt("TOUCH_SENSITIVITY", 2);
			editor.apply();

			touchSensitivity = 2;
		} else if (val.equals("EXTRA_HIGH")) {
			editor.putInt("TOUCH_SENSITIVITY", 3);
			editor.apply();

			touchSensitivity = 3;
		}
	}

	public void setVibrationNotification(boolean enabled) {
		editor = preferences.edit();
		editor.putBoolean("SETTINGS_NOTIFICATION_VIBRATION", enabled);
		editor.apply();

		vibrationNotification = enabled;
	}

	/**
	 * Maps LOW, NORMAL and BEST to 1, 2 and 3; any other string leaves both storage and the static
	 * unchanged.
	 */
	public void setImageQuality(String val) {
		editor = preferences.edit();

		if (val.equals("LOW")) {
			editor.putInt("IMAGE_QUALITY", 1);
			editor.apply();

			imageQuality = 1;
		} else if (val.equals("NORMAL")) {
			editor.putInt("IMAGE_QUALITY", 2);
			editor.apply();

			imageQuality = 2;
		} else if (val.equals("BEST")) {
			editor.putInt("IMAGE_QUALITY", 3);
			editor.apply();

			imageQuality = 3;
		}
	}

	public void setDisplayNotification(boolean enabled) {
		editor = preferences.edit();
		editor.putBoolean("SETTINGS_NOTIFICATION_DISPLAY_NOTIFICATION", enabled);
		editor.apply();

		displayNotification = enabled;
	}

	/**
	 * Maps PNG, JPG and WEBP to 1, 2 and 3; any other string leaves the setting unchanged.
	 */
	public void setImageFormat(String val) {
		editor = preferences.edit();

		if (val.equals("PNG")) {
			editor.putInt("IMAGE_FORMAT", 1);
			editor.apply();

			imageFormat = 1;
		} else if (val.equals("JPG")) {
			editor.putInt("IMAGE_FORMAT", 2);
			editor.apply();

			imageFormat = 2;
		} else if (val.equals("WEBP")) {
			editor.putInt("IMAGE_FORMAT", 3);
			editor.apply();

			imageFormat = 3;
		}
	}

	public void setInvisibleIcon(boolean enabled) {
		editor = preferences.edit();
		editor.putBoolean("SETTINGS_NOTIFICATION_INVISIBLE_ICON", enabled);
		editor.apply();

		invisibleIcon = enabled;
	}

	/**
	 * Storage gets the prefix with every character that is neither a word character nor whitespace
	 * removed, then spaces turned to underscores. For example, "My shot!" becomes "My_shot".
	 */
	public void setFilePrefix(String val) {
		editor = preferences.edit();
		editor.putString("FILE_PREFIX", val.replaceAll("[^\\w\\s]", "").replaceAll(" ", "_"));
		editor.apply();

		// The static keeps val exactly as passed, without the filtering applied to the stored
		// copy.
		filePrefix = val;
	}

	public void setSoundNotification(boolean enabled) {
		editor = preferences.edit();
		editor.putBoolean("SETTINGS_NOTIFICATION_SOUND", enabled);
		editor.apply();

		soundNotification = enabled;
	}

	public void setDefaultFormat(boolean enabled) {
		editor = preferences.edit();
		editor.putBoolean("FILE_DEFAULT_FORMAT", enabled);
		editor.apply();

		defaultFormat = enabled;
	}

	/**
	 * Turning the day on also clears defaultFormat in the same apply, so both keys are written
	 * together. Turning it off leaves defaultFormat false; only setDefaultFormat sets it back.
	 */
	public void setAddDay(boolean enabled) {
		editor = preferences.edit();
		editor.putBoolean("FILE_ADD_DAY", enabled);
		addDay = enabled;

		//If enabled, disable default format
		if (enabled) {
			defaultFormat = false;
			editor.putBoolean("FILE_DEFAULT_FORMAT", false);
		}

		editor.apply();
	}

	/**
	 * Same rule as setAddDay: enabling clears defaultFormat in the same write, and disabling does
	 * not restore it.
	 */
	public void setAddMonth(boolean enabled) {
		editor = preferences.edit();
		editor.putBoolean("FILE_ADD_MONTH", enabled);
		addMonth = enabled;

		//If enabled, disable default format
		if (enabled) {
			defaultFormat = false;
			editor.putBoolean("FILE_DEFAULT_FORMAT", false);
		}

		editor.apply();
	}

	/**
	 * Same rule as setAddDay, applied to the year key.
	 */
	public void setAddYear(boolean enabled) {
		editor = preferences.edit();
		editor.putBoolean("FILE_ADD_YEAR", enabled);
		addYear = enabled;

		//If enabled, disable default format
		if (enabled) {
			defaultFormat = false;
			editor.putBoolean("FILE_DEFAULT_FORMAT", false);
		}

		editor.apply();
	}

	/**
	 * Stored and mirrored as given, with no link to defaultFormat, unlike the day, month and year
	 * setters.
	 */
	public void setUseSeparator(boolean enabled) {
		editor = preferences.edit();
		editor.putBoolean("FILE_USE_SEPARATOR", enabled);
		editor.apply();

		useSeparator = enabled;
	}

	public void setCombineNotification(boolean enabled) {
		editor = preferences.edit();
		editor.putBoolean("SETTINGS_NOTIFICATION_COMBINE_NOTIFICATION", enabled);
		editor.apply();

		combineNotification = enabled;
	}
}
