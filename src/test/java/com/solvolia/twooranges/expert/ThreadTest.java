package com.solvolia.twooranges.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.solvolia.twooranges.expert.activity.MainActivity;
import com.solvolia.twooranges.expert.activity.MessageActivity;
import com.solvolia.twooranges.expert.activity.question.QuestionDetailActivity;
import com.solvolia.twooranges.expert.activity.question.QuestionShowImgActivity;
import com.solvolia.twooranges.expert.activity.question.TaskListActivity;
import com.solvolia.twooranges.expert.activity.set.SetAndHelpActivity;
import com.solvolia.twooranges.expert.net.JSONClient;
import com.solvolia.twooranges.expert.util.ConstantsApi;
import com.solvolia.twooranges.expert.util.TwoOrangesExpertApplication;
import com.solvolia.twooranges.expert.util.push.PushService;
import com.solvolia.twooranges.expert.view.LoadMoreView;
import com.solvolia.twooranges.expert.view.pull.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class ThreadTest extends BackendTestCase {
	private Map<String, Object> question;

	@Before
	public void askMe() {
		backend.addMember(MOBILE, PASSWORD, "王老师");
		question = backend.ask(MOBILE, "北京", "小红", "3", "1", "孩子不爱写作业", "", "");
	}

	private String id() {
		return (String) question.get("id");
	}

	/** Opens the question from my tasks and waits for its thread. */
	private QuestionDetailActivity thread(int rows) throws Exception {
		click(logIn(MOBILE, PASSWORD), R.id.main_bom_task_img);
		TaskListActivity tasks = next(TaskListActivity.class);
		ListView list = ((LoadMoreView) tasks.findViewById(R.id.task_list_no_loadview)).getListViewOfMoreView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getFooterViewsCount());
		list.getAdapter().getView(0, null, list).findViewById(R.id.adapter_task_list_info_layout).performClick();
		QuestionDetailActivity thread = next(QuestionDetailActivity.class);
		waitFor(() -> count(thread) == rows);
		return thread;
	}

	private static ListView list(Activity thread) {
		return ((PullToRefreshListView) thread.findViewById(R.id.question_detail_view_list)).getRefreshableView();
	}

	private static int count(Activity thread) {
		return list(thread).getAdapter().getCount();
	}

	private static View row(Activity thread, int position) {
		ListView list = list(thread);
		return list.getAdapter().getView(position, null, list);
	}

	private List<Map<String, Object>> sent() {
		return backend.thread(id());
	}

	private static void send(Activity thread, String text) {
		type(thread, R.id.question_detail_bom_edittext, text);
		click(thread, R.id.question_detail_bom_send_txt);
	}

	private static void touch(View view, int action) {
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
	}

	/** The red mark the adapter puts beside a bubble whose sending failed. */
	private static boolean marked(View row) {
		ViewGroup bubble = (ViewGroup) row.findViewById(R.id.message_discuss_white);
		View third = bubble.getChildAt(2);
		return third instanceof TextView && "!".equals(((TextView) third).getText().toString());
	}

	@Test
	public void theThreadShowsTheQuestionAndItsRepliesAndPullingLoadsOlderPages() throws Exception {
		for (int i = 1; i <= 11; i++) {
			backend.reply(id(), "回复" + i);
		}
		QuestionDetailActivity thread = thread(10);
		assertEquals("回复2", text(row(thread, 0), R.id.comment_top_content_green));
		assertEquals("回复11", text(row(thread, 9), R.id.comment_top_content_green));

		PullToRefreshListView pull = (PullToRefreshListView) thread.findViewById(R.id.question_detail_view_list);
		list(thread).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		touch(pull, MotionEvent.ACTION_DOWN);
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 900, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 900, 0));
		waitFor(() -> count(thread) == 12);
		assertEquals("孩子不爱写作业", text(row(thread, 0), R.id.comment_top_content_green));
		assertEquals("回复1", text(row(thread, 1), R.id.comment_top_content_green));
		assertEquals(1, pull.getChildCount());
		KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
		assertFalse(thread.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume));
		assertTrue(backend.requests().stream().anyMatch(r -> r.contains("/problem/list?") && r.contains("is_message=0")));
	}

	@Test
	public void aTextIsSentByTheButtonOrTheKeyboardAndAnEmptyOneIsRefused() throws Exception {
		QuestionDetailActivity thread = thread(1);
		click(thread, R.id.question_detail_bom_send_txt);
		assertEquals(thread.getString(R.string.want_question_failed), toast());

		send(thread, "可以先试试番茄钟。");
		waitFor(() -> sent().size() == 1);
		type(thread, R.id.question_detail_bom_edittext, "每天固定时间写作业。");
		((TextView) thread.findViewById(R.id.question_detail_bom_edittext)).onEditorAction(EditorInfo.IME_ACTION_SEND);
		waitFor(() -> sent().size() == 2);
		assertEquals("可以先试试番茄钟。", sent().get(0).get("content"));
		assertEquals("0", sent().get(0).get("user_id"));
		assertEquals("2", question.get("answer_status"));
		assertEquals(3, count(thread));
		assertEquals("每天固定时间写作业。", text(row(thread, 2), R.id.comment_top_content_white));
		assertFalse(marked(row(thread, 2)));

		send(thread, "a+b=c & d?");
		waitFor(() -> sent().size() == 3);
		assertEquals("a+b=c & d?", sent().get(2).get("content"));
	}

	@Test
	public void aRefusedReplyIsMarkedAndTappingTheMarkSendsItAgain() throws Exception {
		QuestionDetailActivity thread = thread(1);
		backend.close(id());
		send(thread, "可以先试试番茄钟。");
		waitFor(() -> "该问题已关闭".equals(toast()));
		waitFor(() -> marked(row(thread, 1)));

		question.put("status", "0");
		row(thread, 1).findViewById(R.id.message_discuss_white).performClick();
		waitFor(() -> sent().size() == 1);
		waitFor(() -> !marked(row(thread, 1)));
		assertEquals(2, count(thread));
	}

	@Test
	public void aPictureFromTheGalleryOrTheCameraIsUploadedShownAndOpens() throws Exception {
		MediaProvider media = Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY).get();
		QuestionDetailActivity thread = thread(1);
		click(thread, R.id.act_question_detail_image_layout);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		pickInSheet(thread.getString(R.string.expert_select_by_g));
		Intent pick = shadowOf(thread).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picked = jpeg(thread.getCacheDir() + "/picked.jpg");
		shadowOf(thread).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		waitFor(() -> sent().size() == 1);

		click(thread, R.id.act_question_detail_image_layout);
		pickInSheet(thread.getString(R.string.expert_select_by_c));
		Intent camera = shadowOf(thread).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		jpeg(media.scanned.get(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(thread).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> sent().size() == 2);

		String url = (String) sent().get(1).get("img_url");
		assertEquals(640, ImageIO.read(new ByteArrayInputStream(backend.upload(url))).getWidth());
		waitFor(() -> url.equals(questionImage(thread, 2)));
		row(thread, 2).findViewById(R.id.message_discuss_white).performClick();
		Intent show = nextStarted();
		assertEquals(QuestionShowImgActivity.class.getName(), show.getComponent().getClassName());
		assertEquals(url, show.getStringExtra("IMG_URL"));
	}

	private static String questionImage(Activity thread, int position) {
		Object tag = row(thread, position).findViewById(R.id.comment_top_content_img_white).getTag();
		return tag == null ? null : tag.toString();
	}

	/** The microphone: a 440 Hz tone of 16-bit samples at 16 kHz, delivered as fast as it is spoken. */
	private static final ShadowAudioRecord.AudioRecordSource MICROPHONE = new ShadowAudioRecord.AudioRecordSource() {
		private int sample;

		@Override
		public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
			try {
				Thread.sleep(size / 32);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			for (int i = offset; i + 1 < offset + size; i += 2, sample++) {
				short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 16000));
				data[i] = (byte) value;
				data[i + 1] = (byte) (value >> 8);
			}
			return size;
		}
	};

	@Test
	public void holdingTheSpeechButtonRecordsEncodesAndUploadsAVoiceClip() throws Exception {
		ShadowAudioRecord.setSource(MICROPHONE);
		QuestionDetailActivity thread = thread(1);
		View speech = thread.findViewById(R.id.act_question_detail_speech_layout);
		touch(speech, MotionEvent.ACTION_DOWN);
		touch(speech, MotionEvent.ACTION_UP);
		assertEquals(thread.getString(R.string.question_voice_send_time_failed), toast());
		File raw = new File(ConstantsApi.RAW_AUDIO_FILE);
		touch(speech, MotionEvent.ACTION_DOWN);
		waitFor(raw::exists);
		touch(speech, MotionEvent.ACTION_CANCEL);
		assertFalse(raw.exists());

		touch(speech, MotionEvent.ACTION_DOWN);
		Thread.sleep(2100);
		touch(speech, MotionEvent.ACTION_UP);
		waitFor(() -> sent().size() == 1);
		Map<String, Object> clip = sent().get(0);
		String seconds = (String) clip.get("video_times");
		assertTrue(Integer.parseInt(seconds) >= 2);
		byte[] mp3 = backend.upload((String) clip.get("video_url"));
		assertEquals((byte) 0xFF, mp3[0]);
		assertEquals(0xE0, mp3[1] & 0xE0);
		waitFor(() -> (seconds + "'s").equals(text(row(thread, 1), R.id.comment_voice_white_txt)));

		// Held past the countdown (shortened to its last two ticks), the clip goes at 60 seconds,
		// and lifting the finger afterwards sends nothing more.
		touch(speech, MotionEvent.ACTION_DOWN);
		ReflectionHelpers.setField(ReflectionHelpers.getField(thread, "mShowView"), "time", 2);
		waitFor(() -> sent().size() == 2);
		assertEquals("60", sent().get(1).get("video_times"));
		touch(speech, MotionEvent.ACTION_UP);
		Thread.sleep(500);
		waitFor(() -> count(thread) == 3);
		assertEquals(2, sent().size());
	}

	@Test
	public void tappingAnAskersVoiceClipPlaysIt() throws Exception {
		String url = "http://api.service.example/uploads/question.mp3";
		question.put("video_url", url);
		question.put("content", "");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
		QuestionDetailActivity thread = thread(1);
		row(thread, 0).findViewById(R.id.comment_voice_green_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, row(thread, 0).findViewById(R.id.comment_voice_green_pbar).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(View.GONE, row(thread, 0).findViewById(R.id.comment_voice_green_pbar).getVisibility());
	}

	@Test
	public void aClosedQuestionOpensReadOnly() throws Exception {
		backend.reply(id(), "谢谢老师");
		backend.close(id());
		click(logIn(MOBILE, PASSWORD), R.id.main_view_top_msg_lin);
		Activity centre = next(MessageActivity.class);
		ListView list = ((LoadMoreView) centre.findViewById(R.id.msg_view_pullview)).getListViewOfMoreView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getFooterViewsCount());
		list.getAdapter().getView(0, null, list).findViewById(R.id.adapter_msg_out_layout).performClick();
		QuestionDetailActivity thread = next(QuestionDetailActivity.class);
		waitFor(() -> count(thread) == 2);
		assertEquals(View.GONE, thread.findViewById(R.id.act_question_detail_bom_layout).getVisibility());
		assertEquals(thread.getString(R.string.question_title_end), text(thread, R.id.top_view_title_txt));
	}

	@Test
	public void customerServiceOpensOneThreadOnTheFirstMessage() throws Exception {
		click(logIn(MOBILE, PASSWORD), R.id.main_view_top_set_lin);
		click(next(SetAndHelpActivity.class), R.id.setandhelp_view_call_layout);
		QuestionDetailActivity chat = next(QuestionDetailActivity.class);
		assertEquals(chat.getString(R.string.set_call_title), text(chat, R.id.top_view_title_txt));
		assertEquals(View.GONE, chat.findViewById(R.id.question_detail_time_layout).getVisibility());

		send(chat, "提现什么时候到账？");
		waitFor(() -> chat.question_id != null);
		send(chat, "银行卡号填错了");
		waitFor(() -> backend.thread(chat.question_id).size() == 2);
		assertEquals("银行卡号填错了", backend.thread(chat.question_id).get(1).get("content"));
		backend.reply(chat.question_id, "您好，请提供订单号");
		assertEquals(3, backend.thread(chat.question_id).size());
	}

	@Test
	public void aPushOpensTheQuestionAndLogsInByItself() throws Exception {
		logIn(MOBILE, PASSWORD);
		TwoOrangesExpertApplication app = (TwoOrangesExpertApplication) RuntimeEnvironment.getApplication();
		// the app's process is gone when the push comes: nothing is logged in
		app.setIsLogin(false);
		JSONClient.SESSIONID = null;
		String payload = "{\"id\":\"" + id() + "\",\"type\":\"2\",\"nickname\":\"小红家长\",\"content\":\"老师在吗？\"}";
		Robolectric.buildService(PushService.class, new Intent().putExtra(PushService.EXTRA_PAYLOAD, payload))
				.create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(manager).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("老师在吗？", shadowOf(shown.get(0)).getContentText().toString());

		Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		QuestionDetailActivity thread = Robolectric.buildActivity(QuestionDetailActivity.class, open).setup().get();
		waitFor(() -> count(thread) == 1);
		assertTrue(app.getIsLogin());
		assertEquals("王老师", app.getMember().nickname);
		assertEquals("孩子不爱写作业", text(row(thread, 0), R.id.comment_top_content_green));
		click(thread, R.id.top_back_img);
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(thread.isFinishing());

		app.setIsQuestionAlert(false);
		manager.cancelAll();
		Robolectric.buildService(PushService.class, new Intent().putExtra(PushService.EXTRA_PAYLOAD, payload))
				.create().startCommand(0, 1);
		assertNull(shadowOf(manager).getNotification(id().hashCode()));
	}
}
