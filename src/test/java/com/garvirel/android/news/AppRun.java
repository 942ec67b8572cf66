package com.garvirel.android.news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvirel.android.news.cache.NewsCacheSharePref;
import com.garvirel.android.news.db.DBManager;
import com.garvirel.android.news.service.OfflineDownloadService;
import com.garvirel.android.news.tool.AnalysisVerifyLoginJson;
import com.garvirel.android.news.tool.SharePrefUtil;
import com.garvirel.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Drives the app under Robolectric as a user would: start, let it settle, follow screens, read and click. */
public class AppRun {
	public Activity current;

	/**
	 * Makes the next start that of a newly installed app: the app's singletons keep an earlier test's
	 * context and preferences for the whole JVM, so they go.
	 */
	public static void newInstall() {
		for (Class<?> c : new Class<?>[] { SharePrefUtil.class, NewsCacheSharePref.class }) {
			for (String field : new String[] { "instance", "mContext", "preferences", "editor" }) {
				// ReflectionHelpers fails when a field is missing, so both classes must declare
				// all four.
				ReflectionHelpers.setStaticField(c, field, null);
			}
		}
		ReflectionHelpers.setStaticField(AnalysisVerifyLoginJson.class, "instance", null);
		ReflectionHelpers.setField(DBManager.getInstance(), "mHelper", null);
	}

	public AppRun() throws Exception {
		StubServer.start();
	}

	/** Starts the manifest's launcher activity and follows the screens it opens. */
	public AppRun launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric does not create bound services itself: hand it the app's offline download service, as Android would.
		OfflineDownloadService service = Robolectric.buildService(OfflineDownloadService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OfflineDownloadService.class), service.onBind(null));
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(intent);
	}

	public AppRun start(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		current = Robolectric.buildActivity(cls, intent).setup().get();
		return settle();
	}

	/** Runs the main looper and waits for background work until nothing changes, then follows a newly started screen. */
	public AppRun settle() throws Exception {
		// A fixed 30 rounds of idle plus a 100 ms sleep give background threads about three
		// seconds of real time, and each idle runs whatever they posted to the main thread.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		// This runs the posts made during the last sleep before the started screens are read.
		shadowOf(Looper.getMainLooper()).idle();
		// A start from an activity is recorded on that activity, and a start from the application
		// context on the application, so both are checked.
		Intent next = shadowOf(current).getNextStartedActivity();
		if (next == null) {
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		// Only intents that name a component are followed; any other leaves the current screen in
		// place. Each followed screen settles again, so a chain of screens ends on the last one.
		if (next != null && next.getComponent() != null) {
			return start(next);
		}
		return this;
	}

	/** The texts the screen shows, in view order. */
	public List<String> texts() {
		List<String> out = new ArrayList<String>();
		collect(current.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A hidden view is skipped together with everything inside it.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Clicks the shown view with this text. */
	public AppRun click(String text) throws Exception {
		View v = find(current.getWindow().getDecorView(), text);
		if (v == null) {
			throw new AssertionError("no view shows " + text + " in " + texts());
		}
		v.performClick();
		return settle();
	}

	private static View find(View v, String text) {
		if (!v.isShown()) {
			return null;
		}
		// Only an exact match of the whole text counts, and the first in depth-first order wins.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Lets this much time pass on the main thread's clock (delayed posts run), then settles. */
	public AppRun idleFor(long millis) throws Exception {
		// Sleeps in settle pass only real time; delayed posts need the looper's clock moved here.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
		return settle();
	}

	/** Clicks the view with this id on the current screen. */
	public AppRun clickId(int id) throws Exception {
		current.findViewById(id).performClick();
		return settle();
	}

	/** Taps the list or grid row that shows this text, as a tap on the row would (item click). */
	public AppRun clickItem(String text) throws Exception {
		return clickItem(current.getWindow().getDecorView(), text);
	}

	/** Taps the list or grid row that shows this text inside the given view tree (e.g. a popup's). */
	public AppRun clickItem(View root, String text) throws Exception {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("no view shows " + text);
		}
		// The row is the direct child of the AdapterView, which position lookup and item click
		// expect. The text must lie inside an AdapterView.
		while (!(v.getParent() instanceof android.widget.AdapterView)) {
			v = (View) v.getParent();
		}
		android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
		int position = list.getPositionForView(v);
		list.performItemClick(v, position, list.getItemIdAtPosition(position));
		return settle();
	}

	/** Back to the screen that started the current one, which gets its result as Android would hand it. */
	public AppRun backTo(Activity caller) throws Exception {
		Activity done = current;
		if (!done.isFinishing()) {
			throw new AssertionError(done + " has not finished");
		}
		// The finished activity's own intent identifies the request, and its result code and data
		// go to the caller as onActivityResult.
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		current = caller;
		return settle();
	}

	/** Types this text into the edit field with this id, as the keyboard would. */
	public AppRun type(int id, String text) {
		((android.widget.EditText) current.findViewById(id)).setText(text);
		return this;
	}

	/** The text of the last toast shown (its custom view's texts when it has one), or null. */
	public String toast() {
		android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		if (toast.getView() == null) {
			return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
		}
		List<String> out = new ArrayList<String>();
		collectAll(toast.getView(), out);
		return String.join(" ", out);
	}

	/**
	 * Unlike collect, this skips the isShown check, so it also reads views outside a shown window,
	 * as a toast's view may be.
	 */
	private static void collectAll(View v, List<String> out) {
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectAll(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Clicks the view with this text in the dialog shown last (e.g. its 确定 button). */
	public AppRun clickDialog(String text) throws Exception {
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		View v = dialog == null ? null : find(dialog.getWindow().getDecorView(), text);
		if (v == null) {
			throw new AssertionError("no dialog shows " + text);
		}
		v.performClick();
		return settle();
	}

	/** Draws the screen into a PNG file. */
	public File screenshot(String name) throws Exception {
		View root = current.getWindow().getDecorView();
		// A zero width or height is raised to 1, because createBitmap rejects zero; a screen not
		// yet laid out gives a 1x1 image.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must already exist.
		File file = new File("target", name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
