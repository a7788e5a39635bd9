package com.solvolia.twooranges.expert.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.activity.question.QuestionDetailActivity;
import com.solvolia.twooranges.expert.net.IJSONResponseCallback;
import com.solvolia.twooranges.expert.net.JSONClient;
import com.solvolia.twooranges.expert.net.JSONRequest;
import com.solvolia.twooranges.expert.view.dialog.SystemUpdateDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the screens: requests and reply routing, view injection, input and
 * toasts, stored settings, images and date formatting.
 */
public final class MethodUtil {
	private static final String TAG = "MethodUtil";

	/** Handler code: the request failed or the server returned an error; obj is a String. */
	private static final int FAILED_MESSAGE = 20001;
	/** Handler code: the request errored; no obj. */
	private static final int ERROR_MESSAGE = 20002;

	/** Default date pattern for file names and message tags: no '+' or ',', unique per ms. */
	private static final String FILE_NAME_PATTERN = "yyyyMMddHHmmssSSS";
	/** Folder of camera shots, upload thumbnails and compressed avatars, on external storage. */
	private static final String IMAGE_DIR = "twoorangesexpert/image";
	/** Longest side of an uploaded picture, in pixels. */
	private static final int THUMB_MAX_SIZE = 1024;
	/**
	 * JPEG quality, 0 to 100, for both thumbnails and avatars.
	 */
	private static final int JPEG_QUALITY = 80;
	/** Delay before the soft keyboard is shown, so the view is laid out and focused. */
	private static final long SOFT_INPUT_DELAY = 200;

	/** Codes 0..2 are kindergarten classes and 3..11 school grades 1 to 9. */
	private static final String[] GRADE_NAMES = { "小班", "中班", "大班", "一年级", "二年级",
			"三年级", "四年级", "五年级", "六年级", "七年级", "八年级", "九年级" };

	private MethodUtil() {
	}

	/**
	 * True for null or "". The text "null" is not empty.
	 */
	public static boolean isStringEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static void showToast(Context con, String msg) {
		Toast.makeText(con, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(Context con, String msg) {
		Toast.makeText(con, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Sends the request through JSONClient; the callback is invoked on a pool thread.
	 */
	public static void invoke(JSONRequest request, IJSONResponseCallback callback, Context con) {
		try {
			// The callback runs on a pool thread, so it must post any view work to the UI thread.
			JSONClient.getInstance().sendRequest(request, callback, con);
		} catch (InterruptedException e) {
			CLog.error(TAG, "invoke interrupted: " + e.getMessage());
			// An interrupted send is reported as error -1, so the caller still gets exactly one
			// answer.
			callback.handleError(-1);
		}
	}

	/**
	 * Routes a server reply to the handler. With value "" the reply succeeds when key is present
	 * and not null; otherwise when the value under key, as text, equals value as text (so 0 and
	 * "0" match either form). On success resType is put into the reply and it is sent as what;
	 * on failure 20001 is sent with the server's errmsg text, or infor_list_return_failed when
	 * errmsg is not a non-empty String. A null reply sends 20002. Safe off the UI thread.
	 */
	public static void SetMessageToSend(Context con, String key, Object value, JSONObject response,
			Handler handler, int resType, int what) {
		if (response == null) {
			handler.sendEmptyMessage(ERROR_MESSAGE);
			return;
		}
		if (isResponseOk(response, key, value)) {
			try {
				// The reply object itself is changed and sent as obj, so the handler reads resType
				// from it.
				response.put("resType", resType);
			} catch (JSONException e) {
				CLog.error(TAG, e.getMessage());
				handler.sendEmptyMessage(ERROR_MESSAGE);
				return;
			}
			handler.sendMessage(handler.obtainMessage(what, response));
		} else {
			handler.sendMessage(handler.obtainMessage(FAILED_MESSAGE, getFailedText(con, response)));
		}
	}

	/**
	 * As the 7-argument form, but a failed first load is fetched once more: while isCache is true
	 * refreshView is asked to reload with isCache false instead of reporting the failure.
	 */
	public static void SetMessageToSend(Context con, String key, Object value, JSONObject response,
			Handler handler, int resType, int what, String question_id, boolean loadMore,
			boolean isShow, boolean isCache, QuestionDetailActivity.RefreshView refreshView) {
		// The retry passes isCache false, so it reaches the 7-argument form below instead of
		// retrying again. A chain retries at most once.
		if (isCache && (response == null || !isResponseOk(response, key, value))) {
			CLog.warn(TAG, "reply without " + key + ", fetching again");
			refreshView.refresh(question_id, loadMore, isShow, false);
			return;
		}
		SetMessageToSend(con, key, value, response, handler, resType, what);
	}

	private static boolean isResponseOk(JSONObject response, String key, Object value) {
		// With value "", {"data":[]} passes for key "data" and {"data":null} fails. With value 0,
		// {"code":"0"} passes, because both sides compare as "0".
		if ("".equals(value))
			return response.has(key) && !response.isNull(key);
		return String.valueOf(response.opt(key)).equals(String.valueOf(value));
	}

	private static String getFailedText(Context con, JSONObject response) {
		Object errmsg = response.opt("errmsg");
		// A numeric or empty errmsg falls back to the string resource.
		if (errmsg instanceof String && ((String) errmsg).length() > 0)
			return (String) errmsg;
		return con.getString(R.string.infor_list_return_failed);
	}

	/**
	 * Fills every field of the activity's own class marked with InjectViewFunction from
	 * findViewById. A field whose type does not match its view is logged and left null.
	 */
	public static void autoInjectAllField(Activity activity) {
		// getDeclaredFields covers only the activity's own class, so marked fields in a superclass
		// are not filled.
		for (Field field : activity.getClass().getDeclaredFields()) {
			InjectViewFunction inject = field.getAnnotation(InjectViewFunction.class);
			if (inject == null)
				continue;
			try {
				field.setAccessible(true);
				// Before setContentView, findViewById finds nothing and the field is set to null.
				field.set(activity, activity.findViewById(inject.idValue()));
			} catch (Exception e) {
				CLog.error(activity, "cannot inject " + field.getName() + ": " + e.getMessage());
			}
		}
	}

	/**
	 * True if the view or its text is null, or the text is blank.
	 */
	public static boolean getTextIsNullOrLengthIsZero(TextView textView) {
		// trim removes only characters up to U+0020, so text made of full-width spaces is not
		// blank.
		return textView == null || textView.getText() == null
				|| textView.getText().toString().trim().length() == 0;
	}

	public static int dip2px(Context con, float dp) {
		// Adding 0.5 rounds to the nearest pixel. At density 1.5, 3 dp is 4.5 + 0.5, which gives 5
		// px.
		return (int) (dp * con.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Options with resId shown while loading, for an empty URI and on failure (0 for none), cached
	 * in memory and on disk.
	 */
	public static DisplayImageOptions GetDisplayImageOptions(int resId) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(resId)
				.showImageForEmptyUri(resId)
				.showImageOnFail(resId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	/**
	 * As GetDisplayImageOptions(int) with a drawable (null for none); it also stays on failure,
	 * so a local preview is kept when the URI cannot be loaded.
	 */
	public static DisplayImageOptions GetDisplayImageOptions(Drawable drawable) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(drawable)
				.showImageForEmptyUri(drawable)
				.showImageOnFail(drawable)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	/**
	 * Focuses the view and shows the keyboard for it after a short delay, so it also works from
	 * onCreate.
	 */
	public static void showSoftInput(final View view) {
		// Focus is requested first so that the delayed show applies to a focused view.
		view.requestFocus();
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) view.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
			}
		}, SOFT_INPUT_DELAY);
	}

	public static void hideSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Hides the keyboard of the focused view, or of the window when nothing has focus.
	 */
	public static void hideSoftInput(Activity activity) {
		View view = activity.getCurrentFocus();
		// With no focused view the decor view supplies the window token.
		if (view == null)
			view = activity.getWindow().getDecorView();
		hideSoftInput(view);
	}

	/**
	 * True when the text is non-empty and made of the digits 0-9 only.
	 */
	public static boolean isNumeric(String str) {
		// str must not be null. "" is false because + needs at least one digit. "+5" and "-1" are
		// also false.
		return str.matches("[0-9]+");
	}

	/**
	 * The current time in the pattern, or with null in a file-name-safe pattern that is also used
	 * as a message tag (no '+' or ',').
	 */
	public static String getTimeForFileNameByDate(String pattern) {
		// A new SimpleDateFormat is made on every call because the class is not thread-safe, and
		// this also runs on the thumbnail and avatar threads.
		return new SimpleDateFormat(pattern != null ? pattern : FILE_NAME_PATTERN, Locale.getDefault())
				.format(new Date());
	}

	/**
	 * Display name of a grade code; "" for null or unknown codes.
	 */
	public static String getGradeNameByNo(String code) {
		if (code == null)
			return "";
		try {
			// Surrounding spaces are allowed. "3" gives "一年级", while "12" or "-1" give "".
			int no = Integer.parseInt(code.trim());
			if (no >= 0 && no < GRADE_NAMES.length)
				return GRADE_NAMES[no];
		} catch (NumberFormatException e) {
			// not a grade code, e.g. "null"
		}
		return "";
	}

	/**
	 * Rounds to two decimals, half up.
	 */
	public static double getTwoBigDecimal(double value) {
		// valueOf uses the double's shortest decimal text, so 2.675 becomes 2.68. new
		// BigDecimal(2.675) would hold 2.67499… and give 2.67.
		return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * Removes all whitespace from an account name or password.
	 */
	public static String filterAccoutWithoutSpace(String str) {
		// \s matches only ASCII whitespace here, so a full-width space stays. A null str throws.
		return str.replaceAll("\\s", "");
	}

	/**
	 * Creates the file a camera shot is written to. Returns its Uri at [0] and its absolute path
	 * at [1].
	 */
	public static Object[] uriSaveFromCamera(Activity activity) {
		// Only the name is chosen here; the file does not exist until the camera writes it.
		File file = newImageFile("camera_");
		return new Object[] { Uri.fromFile(file), file.getAbsolutePath() };
	}

	/**
	 * The file path behind a file: or content: Uri, or null when it cannot be resolved.
	 */
	public static String getRealFilePath(Context con, Uri uri) {
		if (uri == null)
			return null;
		String scheme = uri.getScheme();
		// A Uri without a scheme is taken to be a plain path.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme))
			return uri.getPath();
		if (!ContentResolver.SCHEME_CONTENT.equals(scheme))
			return null;
		String path = null;
		// Only the MediaStore DATA column is read; a provider without it leaves the path null.
		Cursor cursor = con.getContentResolver().query(uri,
				new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				if (index > -1)
					path = cursor.getString(index);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * On a background thread: scales the picture at srcPath down, turns it upright and writes it
	 * as JPEG to outPath (a new file in the image folder when null). Then sends msg with
	 * obj = obj + "+" + the written path, or with obj = null when it failed.
	 */
	public static void getThumbImgUploadPath(Context con, final String srcPath, final String outPath,
			final Handler handler, final Message msg) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String thumbPath = null;
				try {
					// The picture is decoded already scaled down to bound memory. For example,
					// 4000×3000 gives sampleSize 4 and a 1000×750 bitmap.
					Bitmap bitmap = decodeSampledBitmap(srcPath, THUMB_MAX_SIZE);
					if (bitmap != null) {
						int degree = readPictureDegree(srcPath);
						if (degree != 0) {
							Matrix matrix = new Matrix();
							matrix.postRotate(degree);
							// A 90 or 270 degree turn swaps the width and height.
							bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
									bitmap.getHeight(), matrix, true);
						}
						String path = outPath != null ? outPath : newImageFile("thumb_").getAbsolutePath();
						if (saveBitmap(bitmap, path))
							thumbPath = path;
					}
				} catch (Exception e) {
					CLog.error(TAG, "thumbnail failed: " + e.getMessage());
				}
				// The receiver splits obj on '+'. This is why the default file-name pattern
				// contains no '+'.
				msg.obj = thumbPath != null ? msg.obj + "+" + thumbPath : null;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * On a background thread: writes the bitmap as JPEG to a new file and sends what with the
	 * file path as obj, or 20002 when it could not be written.
	 */
	public static void compressImage(final Bitmap bitmap, final Handler handler, final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the UI thread. The bitmap must not be recycled until compress has
				// finished.
				String path = newImageFile("avatar_").getAbsolutePath();
				if (saveBitmap(bitmap, path))
					handler.sendMessage(handler.obtainMessage(what, path));
				else
					handler.sendEmptyMessage(ERROR_MESSAGE);
			}
		}).start();
	}

	/**
	 * The EXIF rotation of a picture: 0, 90, 180 or 270.
	 */
	public static int readPictureDegree(String path) {
		try {
			// Mirrored orientations fall to the default and count as 0.
			int orientation = new ExifInterface(path).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			CLog.error(TAG, "readPictureDegree: " + e.getMessage());
			return 0;
		}
	}

	/**
	 * Time relative to now in Chinese ("刚刚", "5分钟前", "3小时前", "2天前"), or the date for
	 * anything older than a month. Accepts epoch seconds or "yyyy-MM-dd HH:mm:ss"; any other
	 * text is returned unchanged.
	 */
	public static String getTimeChineseByBack(String time) {
		if (isStringEmpty(time))
			return "";
		long millis;
		try {
			// An all-digit text is epoch seconds, multiplied by 1000 to get ms. More than 19
			// digits overflows parseLong and the text is returned unchanged.
			if (time.matches("[0-9]+"))
				millis = Long.parseLong(time) * 1000;
			else
				millis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time).getTime();
		} catch (ParseException e) {
			return time;
		} catch (NumberFormatException e) {
			return time;
		}
		// A future time gives negative minutes and shows as "刚刚". 125 minutes gives "2小时前", and 30
		// days or more gives the date.
		long minutes = (System.currentTimeMillis() - millis) / 60000;
		if (minutes < 1)
			return "刚刚";
		if (minutes < 60)
			return minutes + "分钟前";
		if (minutes < 60 * 24)
			return (minutes / 60) + "小时前";
		if (minutes < 60 * 24 * 30)
			return (minutes / (60 * 24)) + "天前";
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(millis));
	}

	public static String clanderToDateTime(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/**
	 * Shows the update prompt with the version description.
	 */
	public static void showUpdateDialog(Activity activity, String desc, View.OnClickListener sureListener,
			View.OnClickListener cancelListener) {
		SystemUpdateDialog dialog = new SystemUpdateDialog(activity, desc, sureListener, cancelListener);
		dialog.show();
		// the dialog's views exist only once it is shown
		dialog.setViewToLayout(activity);
	}

	/**
	 * A small key/value store in private SharedPreferences. action "set" stores value (a Boolean
	 * or text) and returns it. action "get" returns the stored value, or defValue when none is
	 * stored: a Boolean when typeValue is a Boolean, otherwise a String; never null.
	 */
	public static Object getOrSaveDataToSQLLite(Context con, String key, Object value, String action,
			Object defValue, Object typeValue) {
		SharedPreferences prefs = con.getSharedPreferences(TwoOrangesExpertApplication.PREFS_NAME,
				Context.MODE_PRIVATE);
		if ("set".equals(action)) {
			SharedPreferences.Editor editor = prefs.edit();
			if (value instanceof Boolean)
				editor.putBoolean(key, (Boolean) value);
			else
				editor.putString(key, String.valueOf(value));
			// apply writes to disk later, but a get right after already sees the new value.
			editor.apply();
			return value;
		}
		// defValue must then be a Boolean; a null one throws on unboxing.
		if (typeValue instanceof Boolean)
			return prefs.getBoolean(key, (Boolean) defValue);
		// A null defValue comes back as the text "null". A key stored as a Boolean makes getString
		// throw ClassCastException.
		return prefs.getString(key, String.valueOf(defValue));
	}

	/** A new, not yet existing file in the image folder. */
	private static File newImageFile(String prefix) {
		File dir = new File(Environment.getExternalStorageDirectory(), IMAGE_DIR);
		if (!dir.exists())
			dir.mkdirs();
		// Names differ only by the millisecond, so two calls with the same prefix in one ms give
		// the same file.
		return new File(dir, prefix + getTimeForFileNameByDate(null) + ".jpg");
	}

	/** Decodes the file scaled down by a power of two so its longest side is at most maxSize. */
	private static Bitmap decodeSampledBitmap(String path, int maxSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The bounds pass allocates no pixels. An unreadable file leaves outWidth at -1, so
		// sampleSize stays 1 and the second decode returns null.
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > maxSize)
			sampleSize *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	private static boolean saveBitmap(Bitmap bitmap, String path) {
		FileOutputStream out = null;
		try {
			File file = new File(path);
			// Needed when outPath lies outside the image folder.
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			// compress returns false when it cannot write; the stream is closed in finally either
			// way.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
		} catch (IOException e) {
			CLog.error(TAG, "saveBitmap: " + e.getMessage());
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					CLog.error(TAG, "saveBitmap close: " + e.getMessage());
				}
			}
		}
	}
}
