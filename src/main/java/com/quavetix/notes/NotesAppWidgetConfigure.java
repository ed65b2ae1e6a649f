/*
 * Configuration screen for a notes widget, shown when the widget is added or reconfigured.
 * onCreate loads the widget's stored Settings, or builds defaults from the color resources, then
 * binds four preferences: background color with alpha, text color without alpha, text style and
 * text size. Each is marked non-persistent, and its change listener copies the new value into the
 * shared widgetSettings object and refreshes its summary. Nothing reaches the database until
 * Apply, when saveConfigurationSettings stores widgetSettings, redraws the widget, returns the
 * widget id with RESULT_OK and finishes. Leaving any other way sets no result, so the caller gets
 * the platform default of canceled.
 */
package com.quavetix.notes;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RemoteViews;

import com.quavetix.notes.colorpicker.ColorPickerPreference;
import com.quavetix.notes.model.Settings;
import com.quavetix.notes.widget.TextSizePickerPreference;

/**
 * The configuration screen for the {@link NotesAppWidgetProvider NotesAppWidgetProvider} AppWidget.
 */
public class NotesAppWidgetConfigure extends PreferenceActivity {

    /**
     * Stays at the Java default 0 when the intent carries no extras.
     */
    private int mAppWidgetId;
    private Settings widgetSettings;
    private NotesWidgetDbAdapter mDbAdapter;
    private ColorPickerPreference textColorPref;
    private ColorPickerPreference backgroundColorPref;
    private TextSizePickerPreference textSizePref;
    /**
     * Switched to RESULT_OK only in saveConfigurationSettings.
     */
    private int result = RESULT_CANCELED;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        mDbAdapter = new NotesWidgetDbAdapter(this);
        mDbAdapter.open();
        widgetSettings = mDbAdapter.fetchSettings(mAppWidgetId);

        // A null return means nothing is stored for this widget id yet.
        if (widgetSettings == null) {
            // nothing set
            // so load default values
            Resources resources = getResources();

            // Default colors are turned into ARGB strings because Settings holds colors as strings
            // that later code passes to Color.parseColor.
            String bgColor = ColorPickerPreference.convertToARGB(
                    resources.getInteger(R.integer.BACKGROUND_COLOR_DEFAULT));
            String txtColor = ColorPickerPreference.convertToARGB(
                    resources.getInteger(R.integer.TEXT_COLOR_DEFAULT));

            widgetSettings = new Settings(bgColor, txtColor);
        }

        // The preferences must be inflated from XML before findPreference below can return them.
        addPreferencesFromResource(R.xml.settings);
        setContentView(R.layout.configure);

        // background color preference
        backgroundColorPref = (ColorPickerPreference) findPreference("widgetColor");
        // Only the background may be translucent; the text color picker at the next preference has
        // its alpha slider off.
        backgroundColorPref.setAlphaSliderEnabled(true);
        backgroundColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is read as a decimal integer through its string form; returning true
                // lets the picker keep the new value.
                String bgColor = ColorPickerPreference.convertToARGB(
                        Integer.valueOf(String.valueOf(newValue)));
                widgetSettings.setBackgroundColor(bgColor);
                preference.setSummary(bgColor);
                return true;
            }
        });
        backgroundColorPref.setDefaultValue(
                Color.parseColor(widgetSettings.getBackgroundColor()));
        backgroundColorPref.setValue(
                Color.parseColor(widgetSettings.getBackgroundColor()));
        backgroundColorPref.getEditor().putInt("widgetColor",
                Color.parseColor(widgetSettings.getBackgroundColor()));
        // With persistence off, the picker does not save the color itself, so widgetSettings is
        // the only place the choice is kept until Apply.
        backgroundColorPref.setPersistent(false);

        // text color preference
        textColorPref = (ColorPickerPreference) findPreference("textColor");
        textColorPref.setAlphaSliderEnabled(false);
        textColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String txtColor = ColorPickerPreference.convertToARGB(
                        Integer.valueOf(String.valueOf(newValue)));
                widgetSettings.setTextColor(txtColor);
                preference.setSummary(txtColor);
                return true;
            }
        });
        textColorPref.setDefaultValue(
                Color.parseColor(widgetSettings.getTextColor()));
        textColorPref.setValue(Color.parseColor(widgetSettings.getTextColor()));
        textColorPref.getEditor().putInt("textColor",
                Color.parseColor(widgetSettings.getTextColor()));
        textColorPref.setPersistent(false);

        // text style preference
        final ListPreference textStylePref = (ListPreference) findPreference("textStyle");
        textStylePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The list's values are strings holding Typeface style integers, parsed back to
                // int for Settings.
                widgetSettings.setTextStyle(Integer.valueOf((String) newValue));
                int index = textStylePref.findIndexOfValue((String) newValue);
                // findIndexOfValue returns -1 for a value not among the entries; the summary is
                // then left unchanged.
                if (index != -1) {
                    preference.setSummary(((ListPreference) preference).getEntries()[index]);
                }
                return true;
            }
        });
        textStylePref.setPersistent(false);
        textStylePref.setDefaultValue(String.valueOf(widgetSettings.getTextStyle()));
        textStylePref.setValue(String.valueOf(widgetSettings.getTextStyle()));
        // The initial summary shows the readable entry label for the stored style, not its number.
        int index = textStylePref.findIndexOfValue(String.valueOf(widgetSettings.getTextStyle()));
        if (index != -1) {
            textStylePref.setSummary(textStylePref.getEntries()[index]);
        }

        // text size preference
        textSizePref = (TextSizePickerPreference) findPreference("textSize");
        textSizePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The size is kept as an integer, which DrawingUtil treats as sp when sizing the
                // widget text.
                widgetSettings.setTextSize(Integer.valueOf(String.valueOf(newValue)));
                preference.setSummary(String.valueOf(newValue));
                return true;
            }
        });
        textSizePref.setPersistent(false);
        // The stored size reaches the picker only as its default value; the summary shows the bare
        // number.
        textSizePref.setDefaultValue(widgetSettings.getTextSize());
        textSizePref.setSummary(String.valueOf(widgetSettings.getTextSize()));

    	Button applyButton = (Button) findViewById(R.id.btn_apply);
    	applyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Apply is the only path that writes the settings to the database.
				saveConfigurationSettings();
			}
        });

    }

    @Override
    public void onStart() {
        super.onStart();
    }

	private void saveConfigurationSettings() {
		result = RESULT_OK;

		// Settings are written first, and the widget is then rebuilt with the same adapter.
		mDbAdapter.saveSettings(mAppWidgetId, widgetSettings);

        AppWidgetManager awm = AppWidgetManager.getInstance(this);
        AppWidgetProviderInfo info = awm.getAppWidgetInfo(mAppWidgetId);
        NotesAppWidgetProvider awp = NotesAppWidgetProvider.getInstance(info);
        // When no provider instance is found, the settings are saved but the widget is not redrawn
        // from here.
        if (awp != null) {
            RemoteViews views = awp.buildView(this, mDbAdapter, mAppWidgetId);
            awm.updateAppWidget(mAppWidgetId, views);
        }

        // Make sure we pass back the original appWidgetId
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		setResult(result, resultValue);

		mDbAdapter.close();
		finish();
	}

	@Override
    public void finish() {
		// Closing here covers leaving the screen by Back as well as by Apply.
		mDbAdapter.close();
		super.finish();
    }
}
