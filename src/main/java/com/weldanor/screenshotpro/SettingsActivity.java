/*
 * Settings screen that copies the static AppSettings values into radio buttons, switches and a
 * prefix field, and saves each user change through one AppSettings instance. Changes to side,
 * touch sensitivity or the invisible icon restart ScreenshotService if it is running; otherwise a
 * snackbar offers to open MainActivity. Changes to format, prefix, separator or date parts rebuild
 * a file-name preview and store the final base name under FINAL_FILE_NAME. A nested preference
 * fragment shows the save directory and stores a newly chosen one. refreshCheckedStates runs after
 * every listener is attached in onCreate and again on each resume, so the stored values override
 * the layout defaults.
 */
package com.weldanor.screenshotpro;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.b.a.c_2;
import com.weldanor.screenshotpro.core.ScreenshotService;
import com.weldanor.screenshotpro.helper.AppSettings;

import java.util.Calendar;

public class SettingsActivity extends BaseActivity {

    private FragmentManager supportFragmentManager;
    private RadioButton radioScreenshotFormatJpg;
    private RadioButton radioScreenshotFormatPng;
    private RadioButton radioScreenshotFormatWebp;
    private EditText filePrefixText;
    private TextView screenshotFileNameView;
    private SwitchCompat fileDefaultFormatSwitch;
    private SwitchCompat fileAddDaySwitch;
    private SwitchCompat fileAddMonthSwitch;
    private SwitchCompat fileAddYearSwitch;
    private SwitchCompat fileSeparatorSwitch;
    private SwitchCompat notificationCombineSwitch;
    private RadioButton bothSidesRadio;
    private RadioButton leftSideRadio;
    private RadioButton rightSideRadio;
    private SwitchCompat notificationToastSwitch;
    private SwitchCompat notificationVibrateSwitch;
    private SwitchCompat notificationBarSwitch;
    private SwitchCompat notificationInvisibleIconSwitch;
    private SwitchCompat notificationSoundSwitch;
    private RadioButton touchSensitivityNormalRadio;
    private RadioButton touchSensitivityHighRadio;
    private RadioButton touchSensitivityExtraHighRadio;
    private RadioButton imageQualityLowRadio;
    private RadioButton imageQualityNormalRadio;
    private RadioButton imageQualityBestRadio;


    /**
     * Scans the running-service list for an entry whose class name equals the given class's fully
     * qualified name; an empty list or no match returns false. From Android 8 on,
     * getRunningServices lists only the caller's own services, which still covers a service
     * started by this app.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        boolean running = false;

        for (ActivityManager.RunningServiceInfo service :
                manager.getRunningServices(Integer.MAX_VALUE)) {

            if (serviceClass.getName().equals(service.service.getClassName())) {
                running = true;
                break;
            }
        }

        return running;
    }

    /**
     * Called by the side, touch-sensitivity and invisible-icon handlers. A running service is
     * stopped and started again with the same explicit intent. A service that is not running is
     * left alone, and a long snackbar on the coordinator layout asks the user to activate it
     * instead.
     */
    private void restartScreenshotService() {
        if (isServiceRunning(ScreenshotService.class)) {
            //restart by stopping then starting the service
            Intent intent = new Intent(this, ScreenshotService.class);
            stopService(intent);
            startService(intent);
        } else {
            //show message to the user to ask for the service to start
            Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinatorLayout),
                    getString(R.string.msg_activate_service),
                    Snackbar.LENGTH_LONG);

            View view = snackbar.getView();
            view.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));

            // The action only opens MainActivity; it does not start the service itself.
            snackbar.setAction(getString(R.string.text_activate),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(getApplicationContext(), MainActivity.class);
                            startActivity(i);
                        }
                    });

            snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.actionBarButton));

            // The message view is looked up through the support library's snackbar_text id so its
            // text colour can be changed to match the accent background.
            TextView tv = view.findViewById(R.id.snackbar_text);
            tv.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            snackbar.show();
        }
    }


    /**
     * Pushes the static AppSettings values into the widgets. The radio buttons use click
     * listeners, so checking them here never saves a setting or restarts the service. The switches
     * and the prefix field use change listeners, so a switch whose state changes here, and the
     * prefix field on every call, run their handlers and write the same value back.
     */
    private void refreshCheckedStates() {

        bothSidesRadio.setChecked(AppSettings.bothSides);
        leftSideRadio.setChecked(AppSettings.leftSide);
        rightSideRadio.setChecked(AppSettings.rightSide);

        notificationSoundSwitch.setChecked(AppSettings.soundNotification);
        notificationToastSwitch.setChecked(AppSettings.toastNotification);
        notificationVibrateSwitch.setChecked(AppSettings.vibrationNotification);
        notificationBarSwitch.setChecked(AppSettings.displayNotification);
        notificationInvisibleIconSwitch.setChecked(AppSettings.invisibleIcon);

        // touchSensitivity 3 selects extra high and 2 selects high; every other value, 0 and 1
        // included, falls back to normal. All three buttons are set explicitly.
        if (AppSettings.touchSensitivity == 3) {
            touchSensitivityNormalRadio.setChecked(false);
            touchSensitivityHighRadio.setChecked(false);
            touchSensitivityExtraHighRadio.setChecked(true);
        } else if (AppSettings.touchSensitivity == 2) {
            touchSensitivityNormalRadio.setChecked(false);
            touchSensitivityHighRadio.setChecked(true);
            touchSensitivityExtraHighRadio.setChecked(false);
        } else {
            touchSensitivityNormalRadio.setChecked(true);
            touchSensitivityHighRadio.setChecked(false);
            touchSensitivityExtraHighRadio.setChecked(false);
        }

        // Same three-way mapping for quality: 3 is best, 2 is normal and any other value is low.
        if (AppSettings.imageQuality == 3) {
            imageQualityLowRadio.setChecked(false);
            imageQualityNormalRadio.setChecked(false);
            imageQualityBestRadio.setChecked(true);
        } else if (AppSettings.imageQuality == 2) {
            imageQualityLowRadio.setChecked(false);
            imageQualityNormalRadio.setChecked(true);
            imageQualityBestRadio.setChecked(false);
        } else {
            imageQualityLowRadio.setChecked(true);
            imageQualityNormalRadio.setChecked(false);
            imageQualityBestRadio.setChecked(false);
        }

        // Format codes: 3 is WebP, 2 is JPG and any other value shows PNG.
        if (AppSettings.imageFormat == 3) {
            radioScreenshotFormatJpg.setChecked(false);
            radioScreenshotFormatPng.setChecked(false);
            radioScreenshotFormatWebp.setChecked(true);
        } else if (AppSettings.imageFormat == 2) {
            radioScreenshotFormatJpg.setChecked(true);
            radioScreenshotFormatPng.setChecked(false);
            radioScreenshotFormatWebp.setChecked(false);
        } else {
            radioScreenshotFormatJpg.setChecked(false);
            radioScreenshotFormatPng.setChecked(true);
            radioScreenshotFormatWebp.setChecked(false);
        }

        // setText fires the prefix field's TextWatcher, so this call also saves the prefix again
        // and rebuilds the file-name preview.
        filePrefixText.setText(AppSettings.filePrefix);
        // The order matters while the listeners are attached. The default-format switch is set
        // first. If a stored date flag is true, checking that date switch afterwards unchecks the
        // default-format switch again through the date switch's own handler.
        fileDefaultFormatSwitch.setChecked(AppSettings.defaultFormat);
        fileAddDaySwitch.setChecked(AppSettings.addDay);
        fileAddMonthSwitch.setChecked(AppSettings.addMonth);
        fileAddYearSwitch.setChecked(AppSettings.addYear);
        fileSeparatorSwitch.setChecked(AppSettings.useSeparator);
        notificationCombineSwitch.setChecked(AppSettings.combineNotification);

    }

    /**
     * Builds two names from the static AppSettings values: a preview for screenshotFileNameView,
     * and a final base name without extension that goes to the SCREENSHOT_PRO preferences and to
     * AppSettings.finalFileName. Date parts come from the current time, are not zero padded, and
     * each starts with the separator when useSeparator is on. Example: prefix "My Shot!",
     * separator on, day and month on, day 5, Calendar.MONTH 2, format 2 gives the preview "
     * My_Shot_5_3.jpg" and the final name "My_Shot_5_3".
     */
    private void updateFileName() {

        String finalScreenshotFileName = "";
        String screenshotFileName = "";
        String imageExtension = "";
        String symbol = "";
        String day = "";
        String month = "";
        String year = "";

        // Extension mapping: 1 is png, 2 is jpg and any other value is webp.
        if (AppSettings.imageFormat == 1) {
            imageExtension = ".png";
        } else if (AppSettings.imageFormat == 2) {
            imageExtension = ".jpg";
        } else {
            imageExtension = ".webp";
        }

        if (AppSettings.useSeparator) {
            symbol = "_";
        }

        // Calendar.getInstance uses the device's default time zone, so the date parts follow local
        // time.
        Calendar c = Calendar.getInstance();

        if (AppSettings.addDay) {
            int dayValue = c.get(Calendar.DAY_OF_MONTH);
            day = symbol + dayValue;
        }

        if (AppSettings.addMonth) {
            // Calendar.MONTH is zero-based, so the first month reads 0 and is shifted to 1.
            int monthValue = (c.get(Calendar.MONTH) + 1);
            month = symbol + monthValue;
        }

        if (AppSettings.addYear) {
            int yearValue = c.get(Calendar.YEAR);
            year = symbol + yearValue;
        }

        // In default format the date parts are ignored. The preview puts the current epoch
        // milliseconds after the prefix and separator, and the stored final name is left empty.
        if (AppSettings.defaultFormat) {
            // The prefix loses every character that is neither a word character ([A-Za-z0-9_] by
            // default in Java) nor whitespace. Then each space becomes an underscore; other
            // whitespace such as tabs stays as it is.
            screenshotFileName = " " + AppSettings.filePrefix.replaceAll("[^\\w\\s]", "").replaceAll(" ", "_") + symbol + System.currentTimeMillis() + imageExtension;
            finalScreenshotFileName = "";
        } else {
            screenshotFileName = " " + AppSettings.filePrefix.replaceAll("[^\\w\\s]", "").replaceAll(" ", "_") + day + month + year + imageExtension;
            finalScreenshotFileName = AppSettings.filePrefix.replaceAll("[^\\w\\s]", "").replaceAll(" ", "_") + day + month + year;
        }

        screenshotFileNameView.setText(screenshotFileName);

        //store the final file name
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("SCREENSHOT_PRO", Context.MODE_PRIVATE);
        // apply writes to disk asynchronously, but the in-memory preference value changes at once,
        // so later reads in this process see the new name.
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString("FINAL_FILE_NAME", finalScreenshotFileName);
        editor.apply();

        // The static field and the stored preference hold the same value after each call.
        AppSettings.finalFileName = finalScreenshotFileName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_settings);

        supportFragmentManager = getSupportFragmentManager();

        // DirectoryFragment extends the platform PreferenceFragment, so it goes through the
        // platform fragment manager and not the support one. replace also swaps out any fragment
        // already in the container, such as one restored after recreation.
        getFragmentManager().beginTransaction()
                .replace(R.id.container, new DirectoryFragment())
                .commit();

        // Every handler below captures this one instance as its only way of saving settings.
        final AppSettings appSettings = new AppSettings(this);

        bothSidesRadio = findViewById(R.id.radioBoth);
        leftSideRadio = findViewById(R.id.radioLeft);
        rightSideRadio = findViewById(R.id.radioRight);
        notificationToastSwitch = findViewById(R.id.switchNotificationToast);
        notificationVibrateSwitch = findViewById(R.id.switchNotificationVibrate);
        notificationBarSwitch = findViewById(R.id.switchNotificationBar);
        notificationInvisibleIconSwitch = findViewById(R.id.switchNotificationInvisibleIcon);
        notificationSoundSwitch = findViewById(R.id.switchNotificationSound);
        touchSensitivityNormalRadio = findViewById(R.id.radioTouchSensitivityNormal);
        touchSensitivityHighRadio = findViewById(R.id.radioTouchSensitivityHigh);
        touchSensitivityExtraHighRadio = findViewById(R.id.radioTouchSensitivityExtraHigh);
        imageQualityLowRadio = findViewById(R.id.radioImageQualityLow);
        imageQualityNormalRadio = findViewById(R.id.radioImageQualityNormal);
        imageQualityBestRadio = findViewById(R.id.radioImageQualityBest);
        radioScreenshotFormatJpg = findViewById(R.id.radioScreenshotFormatJPG);
        radioScreenshotFormatPng = findViewById(R.id.radioScreenshotFormatPNG);
        radioScreenshotFormatWebp = findViewById(R.id.radioScreenshotFormatWEBP);
        filePrefixText = findViewById(R.id.textFilePrefix);
        screenshotFileNameView = findViewById(R.id.screenshotFileName);
        fileDefaultFormatSwitch = findViewById(R.id.switchFileDefaultFormat);
        fileAddDaySwitch = findViewById(R.id.switchFileAddDay);
        fileAddMonthSwitch = findViewById(R.id.switchFileAddMonth);
        fileAddYearSwitch = findViewById(R.id.switchFileAddYear);
        fileSeparatorSwitch = findViewById(R.id.switchFileSeparator);
        notificationCombineSwitch = findViewById(R.id.switchNotificationCombine);

        // The side buttons use click listeners, so only a user tap saves the choice and restarts
        // the service.
        bothSidesRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appSettings.setSide("BOTH");
                restartScreenshotService();
            }
        });

        leftSideRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appSettings.setSide("LEFT");
                restartScreenshotService();
            }
        });

        rightSideRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appSettings.setSide("RIGHT");
                restartScreenshotService();
            }
        });

        // The toast, vibrate, bar and sound switches only save their flag and do not restart the
        // service.
        notificationToastSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                appSettings.setToastNotification(b);
            }
        });

        notificationVibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                appSettings.setVibrationNotification(b);
            }
        });

        notificationBarSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                appSettings.setDisplayNotification(b);
            }
        });

        // Of all the switches, only this one restarts the service when it changes.
        notificationInvisibleIconSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                appSettings.setInvisibleIcon(b);
                restartScreenshotService();
            }
        });

        notificationSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                appSettings.setSoundNotification(b);
            }
        });

        // Touch-sensitivity taps save the level and restart the service, like the side buttons.
        touchSensitivityNormalRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appSettings.setTouchSensitivity("NORMAL");
                restartScreenshotService();
            }
        });

        touchSensitivityHighRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appSettings.setTouchSensitivity("HIGH");
                restartScreenshotService();
            }
        });

        touchSensitivityExtraHighRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appSettings.setTouchSensitivity("EXTRA_HIGH");
                restartScreenshotService();
            }
        });

        // Quality changes are saved with no service restart and no file-name update.
        imageQualityLowRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appSettings.setImageQuality("LOW");
            }
        });

        imageQualityNormalRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appSettings.setImageQuality("NORMAL");
            }
        });

        imageQualityBestRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appSettings.setImageQuality("BEST");
            }
        });

        // A format change alters only the extension, so the preview and the final name are
        // rebuilt.
        radioScreenshotFormatJpg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appSettings.setImageFormat("JPG");
                updateFileName();
            }
        });

        radioScreenshotFormatPng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appSettings.setImageFormat("PNG");
                updateFileName();
            }
        });

        radioScreenshotFormatWebp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appSettings.setImageFormat("WEBP");
                updateFileName();
            }
        });

        // Only onTextChanged does anything. Every keystroke and every programmatic setText passes
        // the unsanitized text to setFilePrefix. Sanitizing happens only inside updateFileName.
        filePrefixText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                appSettings.setFilePrefix(charSequence.toString());
                updateFileName();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Toggling this switch either way unchecks all three date switches. When the user toggles
        // it, each date switch that was on runs its own handler, which saves false and rebuilds
        // the name before this handler's own updateFileName call.
        fileDefaultFormatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                appSettings.setDefaultFormat(b);
                fileAddDaySwitch.setChecked(false);
                fileAddMonthSwitch.setChecked(false);
                fileAddYearSwitch.setChecked(false);
                updateFileName();
            }
        });

        // Turning a date part on unchecks the default-format switch. If that switch was on, its
        // handler unchecks all three date switches, this one included, so the next line checks
        // this switch again.
        fileAddDaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                appSettings.setAddDay(b);

                if (b) {
                    fileDefaultFormatSwitch.setChecked(false);
                    fileAddDaySwitch.setChecked(true);
                }

                updateFileName();
            }
        });

        // Same pattern as the day switch, for the month part.
        fileAddMonthSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                appSettings.setAddMonth(b);

                if (b) {
                    fileDefaultFormatSwitch.setChecked(false);
                    fileAddMonthSwitch.setChecked(true);
                }

                updateFileName();
            }
        });

        // Same pattern as the day switch, for the year part.
        fileAddYearSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                appSettings.setAddYear(b);

                if (b) {
                    fileDefaultFormatSwitch.setChecked(false);
                    fileAddYearSwitch.setChecked(true);
                }

                updateFileName();
            }
        });

        // The separator also goes in front of each date part and the timestamp, so the name is
        // rebuilt.
        fileSeparatorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                appSettings.setUseSeparator(b);
                updateFileName();
            }
        });

        // Only saves the flag, with no restart or file-name update.
        notificationCombineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                appSettings.setCombineNotification(b);
            }
        });

        //CHECK STATES OF EVERTHING
        refreshCheckedStates();
    }

    /**
     * Re-reads the stored values each time the screen comes back, so the widgets show the current
     * AppSettings values. On first launch this runs right after onCreate's own refresh.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshCheckedStates();
    }

    /**
     * Platform preference fragment holding one preference whose summary shows
     * AppSettings.directoryPath. A click builds a c_2 object and saves the path that its callback
     * returns.
     */
    public static class DirectoryFragment extends PreferenceFragment {

        Preference directoryPreference;

        private void updateSummary() {
            directoryPreference.setSummary(AppSettings.directoryPath);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.directory);

            // findPreference returns null when no preference in R.xml.directory has this key, so
            // the key must match that resource.
            directoryPreference = getPreferenceScreen().findPreference("pref_custom");

            updateSummary();

            directoryPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    // Create the dialog
                    c_2 directoryChooser = new c_2.a()
                            .a(getActivity())
                            .b(true)
                            .a(getFragmentManager())
                            .a("dir")
                            .a(true)
                            .a();

                    // Store the chosen directory
                    directoryChooser.a(new c_2.c() {
                        @Override
                        public void a(String returnedPath) {
                            // The path is kept both in the static field, which updateSummary
                            // reads, and under DIRECTORY_PATH in the same SCREENSHOT_PRO file that
                            // holds FINAL_FILE_NAME.
                            AppSettings.directoryPath = returnedPath;
                            SharedPreferences sharedPref = getActivity().getSharedPreferences("SCREENSHOT_PRO", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putString("DIRECTORY_PATH", returnedPath);
                            editor.apply();

                            updateSummary();
                        }
                    });

                    // Show the directory chooser
                    directoryChooser.a();

                    // Returning true marks the click as handled.
                    return true;
                }
            });
        }


    }
}
