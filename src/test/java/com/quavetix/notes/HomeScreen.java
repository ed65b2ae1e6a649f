/*
 * Stands in for the launcher under Robolectric. The constructor registers each widget provider in
 * the manifest with the shadow AppWidgetManager. place binds a fresh id and starts that provider's
 * configure activity. press clicks a view inside a widget's current RemoteViews and starts
 * whatever activity the click asked for. Widget ids start at 1 and count up within each
 * HomeScreen, so tests can predict them.
 */
package com.quavetix.notes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.xmlpull.v1.XmlPullParser;

/**
 * Plays Android's home screen, the widget host, under Robolectric: it installs the widget
 * providers that the manifest declares, places widgets, starts their configure screens and
 * presses the buttons that the widgets show.
 */
public class HomeScreen {
	private static final String ANDROID = "http://schemas.android.com/apk/res/android";

	public final Application context = RuntimeEnvironment.getApplication();
	public final AppWidgetManager manager = AppWidgetManager.getInstance(context);
	private int nextWidgetId = 1;

	/** Reads each receiver's android.appwidget.provider meta-data, as AppWidgetService does. */
	public HomeScreen() throws Exception {
		PackageManager pm = context.getPackageManager();
		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName());
		// Every receiver in this package that handles APPWIDGET_UPDATE is taken as a widget
		// provider, and its label is what place matches.
		for (ResolveInfo receiver : pm.queryBroadcastReceivers(update, PackageManager.GET_META_DATA)) {
			AppWidgetProviderInfo info = new AppWidgetProviderInfo();
			info.provider = new ComponentName(context, receiver.activityInfo.name);
			info.label = receiver.loadLabel(pm).toString();
			XmlResourceParser xml = receiver.activityInfo.loadXmlMetaData(pm, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
			// Skips the prolog to the root element, whose configure and initialLayout attributes
			// are read next.
			while (xml.next() != XmlPullParser.START_TAG) {
			}
			info.configure = new ComponentName(context, xml.getAttributeValue(ANDROID, "configure"));
			// Falls back to 0 when the attribute is absent.
			info.initialLayout = xml.getAttributeResourceValue(ANDROID, "initialLayout", 0);
			shadowOf(manager).addInstalledProvider(info);
		}
	}

	/** Adds a widget of the size with this label and starts its configure screen. */
	public ActivityController<? extends Activity> place(String label) throws Exception {
		for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
			if (info.label.equals(label)) {
				// Ids are never reused within one HomeScreen.
				int widgetId = nextWidgetId++;
				// The id is bound first, so getAppWidgetInfo for it already answers when the
				// configure screen runs.
				manager.bindAppWidgetIdIfAllowed(widgetId, info.provider);
				Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
						.setComponent(info.configure).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
				return start(configure);
			}
		}
		// Reached only when no installed provider carries the label.
		throw new IllegalArgumentException("No widget labelled " + label);
	}

	/** What the widget shows. */
	public View view(int widgetId) {
		return shadowOf(manager).getViewFor(widgetId);
	}

	/** Presses a button on the widget; returns the activity it starts, or null for a broadcast. */
	public ActivityController<? extends Activity> press(int widgetId, int buttonId) throws Exception {
		view(widgetId).findViewById(buttonId).performClick();
		// Runs the click's posted work before checking which activity it started.
		idle();
		Intent started = shadowOf(context).getNextStartedActivity();
		return started == null ? null : start(started);
	}

	/** Starts the activity that the manifest declares for the intent. */
	public ActivityController<? extends Activity> start(Intent intent) throws Exception {
		String name = context.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		Class<? extends Activity> activity = Class.forName(name).asSubclass(Activity.class);
		// setup takes the activity through create, start and resume, so its views exist when it is
		// returned.
		return Robolectric.buildActivity(activity, intent).setup();
	}

	public static void idle() {
		// Runs everything queued on the main looper; tests call it after clicks and broadcasts so
		// that their effects have landed.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
