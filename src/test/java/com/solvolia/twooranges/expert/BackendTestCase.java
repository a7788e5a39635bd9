package com.solvolia.twooranges.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solvolia.twooranges.expert.activity.MainActivity;
import com.solvolia.twooranges.expert.activity.StartActivity;
import com.solvolia.twooranges.expert.net.JSONClient;
import com.solvolia.twooranges.expert.view.LoadMoreView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import standin.StandInBackend;

/**
 * Runs the app from its launcher against the stand-in backend, which each test starts on a free
 * port of 127.0.0.1 and the JVM's HTTP proxy setting points the app's URLs at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestCase {
	protected static final String MOBILE = "13800138000";
	protected static final String PASSWORD = "abc123";

	protected StandInBackend backend;

	@Before
	public void startBackend() throws Exception {
		backend = new StandInBackend();
		// Plain http: URLs opened through the JVM's networking go to this proxy, whatever host
		// they name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(backend.port()));
		// The session id is static, so clearing it keeps one test's login out of the next.
		JSONClient.SESSIONID = null;
		// granted at install on a device, as the manifest asks and the target SDK is 22
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	@After
	public void stopBackend() {
		backend.stop();
		// Cleared so nothing later in the JVM is sent to the stopped port.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Runs the main looper until done holds, as replies arrive on the client's own threads. */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		// 400 rounds of 25 ms: about ten seconds of sleeping before failing.
		for (int i = 0; i < 400; i++) {
			// Runs the main-looper work that reply threads queued before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(25);
		}
		fail("timed out");
	}

	protected static StartActivity launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Always StartActivity, whichever activity the manifest marks as launcher.
		return Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
	}

	/** Waits for the next screen the app starts, checks it is cls and brings it up. */
	protected <T extends Activity> T next(Class<T> cls) throws Exception {
		return nextController(cls).get();
	}

	/**
	 * The stand-in answers once the screen is up and laid out, as a device's first frame comes
	 * before a network reply; a reply must not overtake the layout of the lists it fills.
	 */
	protected <T extends Activity> ActivityController<T> nextController(Class<T> cls) throws Exception {
		Intent started = nextStarted();
		// A screen other than cls fails here, before it is built.
		assertEquals(cls.getName(), started.getComponent().getClassName());
		// The lock is held for the whole setup, so a reply held on it reaches the screen only
		// after setup() returns.
		synchronized (backend) {
			return Robolectric.buildActivity(cls, started).setup();
		}
	}

	protected static Intent nextStarted() throws Exception {
		// A one-slot array, since a lambda can only capture effectively final locals.
		final Intent[] started = new Intent[1];
		// Each started intent is taken off the queue, so successive calls return successive
		// screens.
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Hands the result child finished with back to the screen that started it. */
	protected static void returnResult(Activity parent, Activity child) {
		// The child's own intent stands as the request; the result code and data are those the
		// child set.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static ListView list(Activity activity, int id) {
		LoadMoreView view = (LoadMoreView) activity.findViewById(id);
		// null when the screen has no such view.
		return view == null ? null : view.getListViewOfMoreView();
	}

	/** The rows the list holds, leaving out its footer; -1 before the list has its adapter. */
	protected static int rows(Activity activity, int id) {
		ListView list = list(activity, id);
		return list == null || list.getAdapter() == null ? -1
				: list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** One row as the list's adapter draws it, listeners included. */
	protected static View row(Activity activity, int id, int position) {
		ListView list = list(activity, id);
		// A null convertView makes the adapter build a new row on each call; the row is not
		// attached to the list.
		return list.getAdapter().getView(position, null, list);
	}

	protected static void loadMore(Activity activity, int id) {
		((View) activity.findViewById(id).findViewById(R.id.refresh_bom_txt).getParent()).performClick();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	protected static void clickInDialog(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the latest dialog shown is searched.
		dialog.findViewById(id).performClick();
	}

	protected MainActivity logIn(String mobile, String password) throws Exception {
		return logInController(mobile, password).get();
	}

	protected ActivityController<MainActivity> logInController(String mobile, String password) throws Exception {
		StartActivity start = launch();
		type(start, R.id.act_start_login_name_etext, mobile);
		type(start, R.id.act_start_login_pwd_etext, password);
		click(start, R.id.act_start_login_btn);
		return nextController(MainActivity.class);
	}

	/** Taps the row of the ActionSheetDialog that shows text. */
	protected static void pickInSheet(String text) {
		Dialog sheet = ShadowDialog.getLatestDialog();
		// Takes the first match, depth first; no match gives null and a NullPointerException.
		find(sheet.getWindow().getDecorView(), text).performClick();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		// The condition repeats the instanceof test, so a view that is not a group runs no rounds.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	protected static File jpeg(String path) throws Exception {
		File file = new File(path);
		file.getParentFile().mkdirs();
		// A blank 640x480 picture, enough for the crop screen and the upload.
		ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	/**
	 * The device's media provider. For an app that targets SDK 29 or lower, starting the camera
	 * with a file: output has it scan that file first, and the camera gets the content Uri.
	 */
	public static class MediaProvider extends ContentProvider {
		/** The file that was scanned for each content Uri handed out, where the camera writes. */
		final Map<Uri, File> scanned = new HashMap<Uri, File>();

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			// Uris are numbered from 1 in the order of scans: the second scan gets .../media/2.
			Uri uri = Uri.parse("content://media/external/images/media/" + (scanned.size() + 1));
			scanned.put(uri, new File(path));
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, uri);
			return out;
		}

		@Override
		public boolean onCreate() {
			// true reports the provider as loaded; the other operations answer null or 0 without
			// doing anything.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
