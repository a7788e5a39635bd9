/*
 * Covers the screens reached from the home screen's side entries and settings: applying for
 * commonweal dates through a calendar dialog, announcements, push switches, help and the statement
 * page. Calendar taps are synthesized. tapDay draws the calendar once, works out the grid cell of
 * a day, and sends a down and an up touch at that cell's centre. pickDay and day both count in
 * days from today, so the expected text follows the clock. Other tests log in, open a screen with
 * click and next, and check views, toasts and the backend's member map.
 */
package com.solvolia.twooranges.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.solvolia.twooranges.expert.activity.MainActivity;
import com.solvolia.twooranges.expert.activity.announcement.AnnouncementDetailActivity;
import com.solvolia.twooranges.expert.activity.announcement.AnnouncementListActivity;
import com.solvolia.twooranges.expert.activity.function.SociallyActivity;
import com.solvolia.twooranges.expert.activity.set.HelpActivity;
import com.solvolia.twooranges.expert.activity.set.SetAndHelpActivity;
import com.solvolia.twooranges.expert.activity.set.SetPushMsgActivity;
import com.solvolia.twooranges.expert.activity.set.StateMentActivity;
import com.solvolia.twooranges.expert.util.TwoOrangesExpertWebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

public class SettingsTest extends BackendTestCase {
	/**
	 * The member's backend map, read back to check the stored commonweal dates.
	 */
	private Map<String, Object> me;

	@Before
	public void addMe() {
		me = backend.addMember(MOBILE, PASSWORD, "王老师");
	}

	/** The day that many days from today, in the pattern. */
	private static String day(int days, String pattern) {
		// Calendar.add rolls over month and year ends; for example, 2 days from the last day of a
		// month gives the 2nd of the next month.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat(pattern).format(day.getTime());
	}

	/** Taps the day that many days from today, at most 4, on the calendar dialog just opened. */
	private static void pickDay(int days) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		// Today's month is the page. A day at most 4 days ahead is either in that month or among
		// the next month's days the grid still shows.
		tapDay(Calendar.getInstance(), day);
	}

	/**
	 * Taps day on the calendar dialog, which shows the month of page. Its six weeks from Sunday
	 * hold that month after at least one day of the last and before at least four of the next.
	 */
	private static void tapDay(Calendar page, Calendar day) {
		// Runs pending main-thread work so the dialog is shown and laid out before its size is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		View calendar = ShadowDialog.getLatestDialog().findViewById(R.id.calendar);
		// the frame a device shows first; the view works out its days as it draws them
		calendar.draw(new Canvas(Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888)));
		Calendar first = (Calendar) page.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// Grid index of the 1st, with the grid starting on Sunday: Monday gives 1, Saturday gives
		// 6, and Sunday gives 7, so a Sunday 1st still has a full week of the last month before
		// it. For example, a Wednesday 1st (DAY_OF_WEEK 4) gives 3.
		int start = first.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : first.get(Calendar.DAY_OF_WEEK) - 1;
		// Days of the next month follow the page month's length. With start 3 and a 30-day month,
		// the 2nd of the next month is 3 + 2 - 1 + 30 = 34. The day must be in the page month or
		// the next one. There are 42 cells, so with start 7 and a 31-day month the last day sits
		// at 37, leaving cells 38 to 41 for four days of the next month.
		int index = start + day.get(Calendar.DAY_OF_MONTH) - 1
				+ (day.get(Calendar.MONTH) == first.get(Calendar.MONTH) ? 0 : first.getActualMaximum(Calendar.DAY_OF_MONTH));
		// the weekday row takes 0.13 of the height, and six rows of days the rest
		float height = calendar.getMeasuredHeight();
		float x = (index % 7 + 0.5f) * calendar.getMeasuredWidth() / 7;
		float y = 0.13f * height + (index / 7 + 0.5f) * 0.87f * height / 6;
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point and time make a tap.
		calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void theCommonwealDatesArePickedSentAndTheHomeScreenShowsTheApplication() throws Exception {
		ActivityController<MainActivity> home = logInController(MOBILE, PASSWORD);
		MainActivity main = home.get();
		click(main, R.id.main_view_socially_useful_layout);
		SociallyActivity socially = next(SociallyActivity.class);
		click(socially, R.id.socially_view_submit);
		// The refused submit leaves the calendar dialog as the latest dialog, which pickDay then
		// taps.
		assertEquals(socially.getString(R.string.socially_view_start_failed), toast());
		pickDay(0);
		assertEquals(day(0, "yyyy年MM月dd日"), text(socially, R.id.socially_view_start_date_txt));
		// Picking a start date also fills the end date with the same day.
		assertEquals(day(0, "yyyy年MM月dd日"), text(socially, R.id.socially_view_end_date_txt));
		click(socially, R.id.socially_view_end_date_txt);
		pickDay(2);
		assertEquals(day(2, "yyyy年MM月dd日"), text(socially, R.id.socially_view_end_date_txt));
		click(socially, R.id.socially_view_start_date_txt);
		// A start 3 days out falls after the end 2 days out, so the end moves to 3 days out as
		// well.
		pickDay(3);
		assertEquals(day(3, "yyyy年MM月dd日"), text(socially, R.id.socially_view_end_date_txt));

		click(socially, R.id.socially_view_submit);
		waitFor(() -> socially.isFinishing());
		assertEquals(socially.getString(R.string.socially_success), toast());
		// The backend stores both dates in yyyy-MM-dd form.
		assertEquals(day(3, "yyyy-MM-dd"), me.get("commonweal_start"));
		assertEquals(day(3, "yyyy-MM-dd"), me.get("commonweal_end"));
		home.pause();
		// Hands the finished screen's result to the paused home screen, as returning to it would.
		// The home screen then shows its under-review label.
		returnResult(main, socially);
		home.resume();
		assertTrue(main.findViewById(R.id.main_view_socially_useful_shenheing_txt).isShown());
		click(main, R.id.main_view_socially_useful_layout);
		// While the application is under review, tapping the entry starts nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		backend.approve(MOBILE);
		MainActivity again = logIn(MOBILE, PASSWORD);
		// After approval, a new login shows the in-progress label instead.
		assertTrue(again.findViewById(R.id.main_view_socially_useful_ing_txt).isShown());
		assertFalse(again.findViewById(R.id.main_view_socially_useful_shenheing_txt).isShown());
	}

	@Test
	public void aDayOfJanuaryCanBePickedFromJanuarysPageInDecember() throws Exception {
		click(logIn(MOBILE, PASSWORD), R.id.main_view_socially_useful_layout);
		SociallyActivity socially = next(SociallyActivity.class);
		click(socially, R.id.socially_view_start_date_txt);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		Date december = new GregorianCalendar(2030, Calendar.DECEMBER, 12).getTime();
		// Sets the calendar's private today and curDate fields to a fixed day in December, so the
		// right arrow turns to January of the next year whatever the clock says.
		ReflectionHelpers.setField(dialog.findViewById(R.id.calendar), "today", december);
		ReflectionHelpers.setField(dialog.findViewById(R.id.calendar), "curDate", december);
		dialog.findViewById(R.id.calendarRight).performClick();
		Calendar january = new GregorianCalendar(2031, Calendar.JANUARY, 10);
		// January is both the page and the day, so the grid index comes from January's first
		// weekday.
		tapDay(january, january);
		assertEquals("2031年01月10日", text(socially, R.id.socially_view_start_date_txt));
	}

	@Test
	public void theAnnouncementsListPagesAndOpensEachAndTheBannerOpensTheNewest() throws Exception {
		for (int i = 1; i <= 12; i++) {
			// Numbered in order of posting, so 公告12 is the newest.
			backend.announce("公告" + i, "内容" + i);
		}
		MainActivity main = logIn(MOBILE, PASSWORD);
		// The home banner shows the newest announcement's content.
		waitFor(() -> "内容12".equals(text(main, R.id.main_view_top_msg_detail_txt)));
		click(main, R.id.main_view_top_msg_detail_txt);
		AnnouncementDetailActivity newest = next(AnnouncementDetailActivity.class);
		assertEquals("公告12", text(newest, R.id.msg_detail_title));

		click(main, R.id.main_view_top_message_rel);
		AnnouncementListActivity list = next(AnnouncementListActivity.class);
		// The first page of 10 is already there when next returns, so this check does not wait.
		assertEquals(10, rows(list, R.id.act_msg_list_pullview));
		loadMore(list, R.id.act_msg_list_pullview);
		waitFor(() -> rows(list, R.id.act_msg_list_pullview) == 12);
		// Once all 12 are loaded, the list has no load-more footer.
		assertNull(list.findViewById(R.id.refresh_bom_txt));
		// Row 11 is the last and oldest announcement.
		row(list, R.id.act_msg_list_pullview, 11).findViewById(R.id.adapter_announcement_out_layout).performClick();
		AnnouncementDetailActivity oldest = next(AnnouncementDetailActivity.class);
		assertEquals("公告1", text(oldest, R.id.msg_detail_title));
		assertEquals("内容1", text(oldest, R.id.msg_detail_content));
	}

	private SetAndHelpActivity settings() throws Exception {
		click(logIn(MOBILE, PASSWORD), R.id.main_view_top_set_lin);
		return next(SetAndHelpActivity.class);
	}

	private static int icon(Activity activity, int id) {
		// Returns the resource id the image's drawable was built from, so a switch's state can be
		// compared with the open and close icons.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void turningQuestionAlertsOffAsksFirstAndBothSwitchesOutliveARestart() throws Exception {
		ActivityController<SetPushMsgActivity> controller = nextPushSwitches();
		SetPushMsgActivity push = controller.get();
		// Turning question alerts off asks for confirmation first.
		click(push, R.id.set_pmsg_alert_question_img);
		assertEquals(push.getString(R.string.message_question_respond_close_info),
				text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_confirm_txt));
		clickInDialog(R.id.dialog_confirm_btns_cancel);
		// Cancelling leaves the switch on.
		assertEquals(R.drawable.push_msg_open_icon, icon(push, R.id.set_pmsg_alert_question_img));
		click(push, R.id.set_pmsg_alert_question_img);
		clickInDialog(R.id.dialog_confirm_btns_call);
		assertEquals(R.drawable.push_msg_close_icon, icon(push, R.id.set_pmsg_alert_question_img));
		// The idea switch turns off without a confirmation.
		click(push, R.id.set_pmsg_alert_idea_img);
		// Destroys the screen; both switch states must be restored when it is opened again.
		controller.pause().stop().destroy();

		SetPushMsgActivity restarted = nextPushSwitches().get();
		assertEquals(R.drawable.push_msg_close_icon, icon(restarted, R.id.set_pmsg_alert_question_img));
		assertEquals(R.drawable.push_msg_close_icon, icon(restarted, R.id.set_pmsg_alert_idea_img));
		// Clears the latest dialog, so the null check below proves that turning alerts back on
		// asks nothing.
		ShadowDialog.reset();
		click(restarted, R.id.set_pmsg_alert_question_img);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(R.drawable.push_msg_open_icon, icon(restarted, R.id.set_pmsg_alert_question_img));
	}

	private ActivityController<SetPushMsgActivity> nextPushSwitches() throws Exception {
		// Logs in afresh on each call, so the second call builds a new push screen.
		click(settings(), R.id.setandhelp_view_msg_layout);
		return nextController(SetPushMsgActivity.class);
	}

	@Test
	public void helpListsItsQuestionsAndAnswers() throws Exception {
		click(settings(), R.id.setandhelp_view_help_layout);
		HelpActivity help = next(HelpActivity.class);
		ListView list = (ListView) help.findViewById(R.id.help_view_list);
		// Help has 8 entries; row 1 is built straight from the adapter without laying out the
		// list.
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("问专家是否收费？", text(list.getAdapter().getView(1, null, list), R.id.adapter_help_question_txt));
	}

	@Test
	public void theStatementLoadsItsPageThroughTheAppsClient() throws Exception {
		click(settings(), R.id.setandhelp_view_statement_layout);
		StateMentActivity statement = next(StateMentActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		WebView page = (WebView) statement.findViewById(R.id.statement_content);
		assertEquals("http://api.app-host.example/terms.html", shadowOf(page).getLastLoadedUrl());
		// The statement's WebView uses the app's own client.
		assertTrue(shadowOf(page).getWebViewClient() instanceof TwoOrangesExpertWebViewClient);
	}
}
