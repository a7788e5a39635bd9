/*
 * Drives the expert app's question screens under Robolectric against the test backend: the pool of
 * open questions, claiming and answering, the member's task tabs, collecting closed questions,
 * askers' comments and the message centre. Each test seeds the backend first, logs in as the
 * member added in addMe, then follows taps from screen to screen with next and nextStarted. Loads
 * finish asynchronously, so tests wait on row counts, toasts or dialogs before asserting. Several
 * tests change a backend map after a screen has loaded, then pause and resume the screen so it
 * fetches again and shows the change.
 */
package com.solvolia.twooranges.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvolia.twooranges.expert.activity.MainActivity;
import com.solvolia.twooranges.expert.activity.MessageActivity;
import com.solvolia.twooranges.expert.activity.question.AnswersInfoActivity;
import com.solvolia.twooranges.expert.activity.question.AnswersListActivity;
import com.solvolia.twooranges.expert.activity.question.ExpertCommentsActivity;
import com.solvolia.twooranges.expert.activity.question.QuestionDetailActivity;
import com.solvolia.twooranges.expert.activity.question.TaskListActivity;
import com.solvolia.twooranges.expert.bean.RushAnswer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class QuestionsTest extends BackendTestCase {
	/**
	 * The logged-in member's backend map; later assertions compare its id with professor ids
	 * stored on questions and sent in intents.
	 */
	private Map<String, Object> me;

	@Before
	public void addMe() {
		me = backend.addMember(MOBILE, PASSWORD, "王老师");
		// The city decides which questions count as local: those asked in 石家庄 show under the local
		// tab, while those from 北京 show only under the public tab.
		me.put("city", "石家庄市");
	}

	/**
	 * Asks a question addressed to this member by the asker 小红. The pool test shows such a
	 * question stays out of both pool tabs, so it reaches the member only through tasks and
	 * messages.
	 */
	private Map<String, Object> askMe(String content) {
		return backend.ask(MOBILE, "北京", "小红", "3", "1", content, "", "");
	}

	/**
	 * Logs in afresh on every call, then opens the task list from the bottom bar.
	 */
	private TaskListActivity tasks() throws Exception {
		click(logIn(MOBILE, PASSWORD), R.id.main_bom_task_img);
		return next(TaskListActivity.class);
	}

	/**
	 * Pages hold ten rows, newest first. Eleven local questions give 10 rows, then 11 after load
	 * more. The public tab adds the two from 北京 for 13. The paid question addressed to this member
	 * is counted in neither tab.
	 */
	@Test
	public void theOpenQuestionsShowByCityAndPage() throws Exception {
		MainActivity main = logIn(MOBILE, PASSWORD);
		click(main, R.id.main_bom_answer_img);
		ActivityController<AnswersListActivity> controller = nextController(AnswersListActivity.class);
		AnswersListActivity pool = controller.get();
		// The pool starts empty and reports the list failure string as a toast, which also shows
		// that the first load has finished.
		waitFor(() -> pool.getString(R.string.infor_list_return_failed).equals(toast()));

		for (int i = 1; i <= 11; i++) {
			backend.ask(null, "石家庄", "小明", "5", "0", "问题" + i, "", "");
		}
		// An image-only and an audio-only question with no text, which the list titles with
		// placeholders.
		backend.ask(null, "北京", "小刚", "0", "1", "", "http://api.service.example/uploads/a.png", "");
		backend.ask(null, "北京", "小刚", "0", "1", "", "", "http://api.service.example/uploads/a.mp3");
		backend.ask(MOBILE, "石家庄", "小红", "3", "1", "付费问题", "", "");
		// Pausing and resuming makes the screen fetch again, now that the backend holds the
		// questions.
		controller.pause().resume();
		int local = R.id.answer_list_local_loadview;
		waitFor(() -> rows(pool, local) == 10);
		View newest = row(pool, local, 0);
		// The row joins the asker's name, grade and sex with double tabs inside brackets, while
		// the detail screen uses single tabs around each field.
		assertEquals("(小明\t\t三年级\t\t男)", text(newest, R.id.adapter_rush_answer_des));
		assertEquals("问题11", text(newest, R.id.adapter_rush_answer_title));
		// Only the length is checked, because the time text depends on when the question was
		// asked.
		assertEquals(19, text(newest, R.id.adapter_rush_answer_time).length());
		loadMore(pool, local);
		View foot = pool.findViewById(local).findViewById(R.id.refresh_bom_txt);
		// While the second page loads, the footer shows the loading text and its parent view is
		// disabled.
		assertEquals(pool.getString(R.string.load_more_doing_update), ((TextView) foot).getText().toString());
		assertFalse(((View) foot.getParent()).isEnabled());
		waitFor(() -> rows(pool, local) == 11);
		// The first question asked is the oldest, so it ends the list at index 10.
		assertEquals("问题1", text(row(pool, local, 10), R.id.adapter_rush_answer_title));

		click(pool, R.id.answers_list_top_public_txt);
		int open = R.id.answer_list_public_loadview;
		waitFor(() -> rows(pool, open) == 10);
		// The newest question comes first: audio was asked after image, so row 0 reads [语音] and
		// row 1 reads [图片].
		assertEquals("[语音]", text(row(pool, open, 0), R.id.adapter_rush_answer_title));
		assertEquals("[图片]", text(row(pool, open, 1), R.id.adapter_rush_answer_title));
		loadMore(pool, open);
		// 11 questions from 石家庄 plus 2 from 北京 make 13; the question addressed to the member is
		// not among them.
		waitFor(() -> rows(pool, open) == 13);
	}

	@Test
	public void claimingAQuestionPutsItUnderNotAnswered() throws Exception {
		backend.ask(null, "石家庄", "小明", "5", "0", "孩子不爱写作业", "", "");
		click(logIn(MOBILE, PASSWORD), R.id.main_bom_answer_img);
		AnswersListActivity pool = next(AnswersListActivity.class);
		// The single question asked in the member's city.
		waitFor(() -> rows(pool, R.id.answer_list_local_loadview) == 1);
		row(pool, R.id.answer_list_local_loadview, 0).findViewById(R.id.adapter_rush_answer_layout).performClick();

		AnswersInfoActivity info = next(AnswersInfoActivity.class);
		assertEquals("(\t小明\t三年级\t男\t)", text(info, R.id.answer_info_des));
		assertEquals("孩子不爱写作业", text(info, R.id.answer_info_content));
		// Claiming shows a dialog whose text arrives with the reply, so the test waits until the
		// dialog has its text view.
		click(info, R.id.answer_info_identify);
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_round_sure_txt) != null);
		assertEquals(info.getString(R.string.answers_info_identify_success),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_round_sure_txt)).getText().toString());
		// Confirming the dialog leads to the task list, where the claimed question waits under the
		// not-answered tab.
		clickInDialog(R.id.dialog_round_sure_btn);

		TaskListActivity tasks = next(TaskListActivity.class);
		waitFor(() -> rows(tasks, R.id.task_list_no_loadview) == 1);
		assertEquals("孩子不爱写作业", text(row(tasks, R.id.task_list_no_loadview, 0), R.id.adapter_task_list_title));
	}

	@Test
	public void claimAndAnswerOpensTheThreadUnlessAnotherMemberWasFirst() throws Exception {
		Map<String, Object> first = backend.ask(null, "石家庄", "小明", "5", "0", "第一个问题", "", "");
		Map<String, Object> taken = backend.ask(null, "石家庄", "小明", "5", "0", "第二个问题", "", "");
		click(logIn(MOBILE, PASSWORD), R.id.main_bom_answer_img);
		AnswersListActivity pool = next(AnswersListActivity.class);
		// Rows are newest first, so row 0 is 第二个问题 (taken) and row 1 is 第一个问题 (first).
		waitFor(() -> rows(pool, R.id.answer_list_local_loadview) == 2);

		row(pool, R.id.answer_list_local_loadview, 0).findViewById(R.id.adapter_rush_answer_layout).performClick();
		AnswersInfoActivity info = next(AnswersInfoActivity.class);
		// While the detail screen is open, the second question's record gets another member as
		// professor, so the claim-and-answer tap that follows finds it taken.
		taken.put("professor_id", backend.addMember("13900139000", PASSWORD, "李老师").get("id"));
		click(info, R.id.answer_info_identify_answer);
		waitFor(() -> "该问题已被其他专家抢答".equals(toast()));
		// A refused claim leaves the detail screen open.
		assertFalse(info.isFinishing());

		row(pool, R.id.answer_list_local_loadview, 1).findViewById(R.id.adapter_rush_answer_layout).performClick();
		AnswersInfoActivity second = next(AnswersInfoActivity.class);
		click(second, R.id.answer_info_identify_answer);
		// A successful claim starts the question thread with the question and professor ids and
		// finishes the detail screen.
		Intent thread = nextStarted();
		assertEquals(QuestionDetailActivity.class.getName(), thread.getComponent().getClassName());
		assertEquals(first.get("id"), thread.getStringExtra("QUESTION_ID"));
		assertTrue(thread.hasExtra("PROFESSOR_ID"));
		assertTrue(second.isFinishing());
		// The first question's backend record now names this member as its professor.
		assertEquals(me.get("id"), first.get("professor_id"));
	}

	@Test
	public void myTasksListByStatusAndOpenTheirThreads() throws Exception {
		// Three questions addressed to the member land in three tabs. The untouched one goes under
		// not answered, the one with answer_status "2" under answered, and the closed one under
		// finished.
		Map<String, Object> waiting = askMe("还没回答");
		askMe("已经回答").put("answer_status", "2");
		Map<String, Object> closed = askMe("已经关闭");
		backend.close((String) closed.get("id"));
		TaskListActivity tasks = tasks();

		waitFor(() -> rows(tasks, R.id.task_list_no_loadview) == 1);
		View row = row(tasks, R.id.task_list_no_loadview, 0);
		assertEquals("还没回答", text(row, R.id.adapter_task_list_title));
		// The marker shows because the question was addressed to this member directly.
		assertEquals(View.VISIBLE, row.findViewById(R.id.adapter_task_list_to_me_question).getVisibility());
		row.findViewById(R.id.adapter_task_list_info_layout).performClick();
		Intent open = nextStarted();
		assertEquals(waiting.get("id"), open.getStringExtra("QUESTION_ID"));
		assertEquals(me.get("id"), open.getStringExtra("PROFESSOR_ID"));
		// A thread opened from the not-answered tab carries no QUESTION_STATE, while one opened
		// from the finished tab carries "2".
		assertFalse(open.hasExtra("QUESTION_STATE"));

		click(tasks, R.id.task_list_top_answer_already_txt);
		waitFor(() -> rows(tasks, R.id.task_list_already_loadview) == 1);
		assertEquals("已经回答", text(row(tasks, R.id.task_list_already_loadview, 0), R.id.adapter_task_list_title));

		click(tasks, R.id.task_list_top_finish_txt);
		waitFor(() -> rows(tasks, R.id.task_list_finish_loadview) == 1);
		row = row(tasks, R.id.task_list_finish_loadview, 0);
		// The question was closed without a comment, so the row shows the no-comment string.
		assertEquals(tasks.getString(R.string.tasks_list_comment_no), text(row, R.id.adapter_task_list_comment));
		row.findViewById(R.id.adapter_task_list_info_layout).performClick();
		assertEquals("2", nextStarted().getStringExtra("QUESTION_STATE"));
	}

	@Test
	public void aTabThatBecomesEmptyShowsNoRows() throws Exception {
		Map<String, Object> waiting = askMe("还没回答");
		click(logIn(MOBILE, PASSWORD), R.id.main_bom_task_img);
		ActivityController<TaskListActivity> controller = nextController(TaskListActivity.class);
		ListView list = list(controller.get(), R.id.task_list_no_loadview);
		// Counts adapter items minus footers, so a list holding only its footer reads 0.
		waitFor(() -> list.getCount() - list.getFooterViewsCount() == 1);

		// Moving the question to answered must empty the not-answered tab after the next resume,
		// not leave its old row in place.
		waiting.put("answer_status", "2");
		controller.pause().resume();
		waitFor(() -> list.getCount() - list.getFooterViewsCount() == 0);
	}

	@Test
	public void aLongPressCollectsAClosedQuestion() throws Exception {
		Map<String, Object> closed = askMe("已经关闭");
		backend.close((String) closed.get("id"));
		TaskListActivity tasks = tasks();
		click(tasks, R.id.task_list_top_finish_txt);
		waitFor(() -> rows(tasks, R.id.task_list_finish_loadview) == 1);

		// A long press on a finished row opens a popup with a collect action.
		row(tasks, R.id.task_list_finish_loadview, 0).findViewById(R.id.adapter_task_list_info_layout).performLongClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.popup_collection_txt).performClick();
		waitFor(() -> tasks.getString(R.string.tasks_list_collection_success).equals(toast()));
		// Collecting closes the popup. The question then appears under the collection tab and
		// opens with state "2".
		assertFalse(popup.isShowing());

		click(tasks, R.id.task_list_top_collection_txt);
		waitFor(() -> rows(tasks, R.id.task_list_collection_loadview) == 1);
		row(tasks, R.id.task_list_collection_loadview, 0).findViewById(R.id.adapter_task_list_info_layout).performClick();
		Intent open = nextStarted();
		assertEquals(closed.get("id"), open.getStringExtra("QUESTION_ID"));
		assertEquals("2", open.getStringExtra("QUESTION_STATE"));
	}

	@Test
	public void aLongPressOnARowOfAScrolledListShowsThePopup() throws Exception {
		for (int i = 1; i <= 10; i++) {
			// Ten finished rows are enough that selecting the last one scrolls the list.
			backend.close((String) askMe("已经关闭" + i).get("id"));
		}
		TaskListActivity tasks = tasks();
		click(tasks, R.id.task_list_top_finish_txt);
		waitFor(() -> rows(tasks, R.id.task_list_finish_loadview) == 10);
		ListView list = list(tasks, R.id.task_list_finish_loadview);
		// After scrolling, the first visible position is at least the child count, so child 1
		// stands for a different adapter position. For example, with 5 children on screen and
		// position 5 first, child 1 is position 6. The long press on it must still open the popup.
		list.setSelection(9);
		// Lets the list lay out its children after the scroll.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.getFirstVisiblePosition() >= list.getChildCount());
		list.getChildAt(1).findViewById(R.id.adapter_task_list_info_layout).performLongClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void theCommentsAskersLeftShowWithPaging() throws Exception {
		for (int i = 1; i <= 11; i++) {
			// Each question is closed before the asker comments on it.
			String id = (String) askMe("问题" + i).get("id");
			backend.close(id);
			backend.comment(id, "评价" + i, 5);
		}
		MainActivity main = logIn(MOBILE, PASSWORD);
		// The home screen's comment count matches the eleven comments.
		assertEquals("11", text(main, R.id.main_view_top_comments_txt));
		click(main, R.id.main_view_top_comments_layout);
		ExpertCommentsActivity comments = next(ExpertCommentsActivity.class);
		int id = R.id.expert_comments_view_loadmoreview;
		waitFor(() -> rows(comments, id) == 10);
		View newest = row(comments, id, 0);
		// The nickname is the asker's name followed by 家长; askMe always asks as 小红.
		assertEquals("小红家长", text(newest, R.id.adapter_comments_nickname));
		assertEquals("评价11", text(newest, R.id.adapter_comments_content));
		// The comment was made moments ago, so its time reads 刚刚.
		assertEquals("刚刚", text(newest, R.id.adapter_comments_time));
		loadMore(comments, id);
		waitFor(() -> rows(comments, id) == 11);
		assertEquals("评价1", text(row(comments, id, 10), R.id.adapter_comments_content));
	}

	@Test
	public void theMessageCentreOpensNewQuestionsAndReplies() throws Exception {
		// One new question is addressed to the member, and the asker replies on a question the
		// member already holds, so the message count reaches 2.
		Map<String, Object> asked = askMe("新问题");
		Map<String, Object> answered = backend.ask(null, "石家庄", "小明", "5", "0", "旧问题", "", "");
		answered.put("professor_id", me.get("id"));
		// Only the professor_id set just above ties this reply to the member.
		backend.reply((String) answered.get("id"), "老师，那怎么办？");
		MainActivity main = logIn(MOBILE, PASSWORD);
		waitFor(() -> "2".equals(text(main, R.id.main_view_msg_count_txt)));
		click(main, R.id.main_view_top_msg_lin);
		MessageActivity centre = next(MessageActivity.class);
		int id = R.id.msg_view_pullview;
		waitFor(() -> rows(centre, id) == 2);

		// The reply is the newer message, so it is row 0, and the new question is row 1.
		View reply = row(centre, id, 0);
		assertEquals("老师，那怎么办？", text(reply, R.id.adapter_msg_content_txt));
		assertEquals("小明家长", text(reply, R.id.adapter_msg_type_txt));
		reply.findViewById(R.id.adapter_msg_out_layout).performClick();
		Intent thread = nextStarted();
		assertEquals(QuestionDetailActivity.class.getName(), thread.getComponent().getClassName());
		assertEquals(answered.get("id"), thread.getStringExtra("QUESTION_ID"));
		// The thread is told it was opened from the message centre.
		assertTrue(thread.getBooleanExtra("ISFROMMSGCENTER", false));

		row(centre, id, 1).findViewById(R.id.adapter_msg_out_layout).performClick();
		Intent info = nextStarted();
		assertEquals(AnswersInfoActivity.class.getName(), info.getComponent().getClassName());
		// The new-question row passes the whole question as a RushAnswer parcel, not just its id.
		RushAnswer question = info.getParcelableExtra("RUSHANSWER");
		assertEquals(asked.get("id"), question.id);
		assertEquals("新问题", question.content);
	}
}
