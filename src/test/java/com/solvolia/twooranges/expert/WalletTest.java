package com.solvolia.twooranges.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.solvolia.twooranges.expert.activity.MainActivity;
import com.solvolia.twooranges.expert.activity.bank.AOrMBankCardActivity;
import com.solvolia.twooranges.expert.activity.bank.BankCardActivity;
import com.solvolia.twooranges.expert.activity.bank.BankCardWithDrawActivity;
import com.solvolia.twooranges.expert.activity.bank.OrderDetailActivity;
import com.solvolia.twooranges.expert.activity.bank.OrderListActivity;
import com.solvolia.twooranges.expert.activity.function.OrangePotActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

public class WalletTest extends BackendTestCase {
	private static final int[] CARD_FIELDS = {R.id.mybankbindormodify_view_bind_per_edittext,
			R.id.mybankbindormodify_view_setinfo_pwd_edittext, R.id.mybankbindormodify_view_bankname_edittext,
			R.id.mybankbindormodify_view_accountbank_edittext};

	private Map<String, Object> me;

	@Before
	public void addMe() {
		me = backend.addMember(MOBILE, PASSWORD, "王老师");
	}

	private void bindCard() {
		me.put("bank_card_name", "王某");
		me.put("bank_name", "招商银行");
		me.put("open_an_account", "科技园支行");
		me.put("bank_card_number", "6225880112345678");
	}

	/** A paid question to me that I answered and its asker closed. */
	private void earn(String price) {
		me.put("price", price);
		Map<String, Object> problem = backend.ask(MOBILE, "北京", "小红", "3", "1", "孩子不爱写作业", "", "");
		problem.put("answer_status", "2");
		backend.close((String) problem.get("id"));
	}

	private ActivityController<OrangePotActivity> pot() throws Exception {
		click(logIn(MOBILE, PASSWORD), R.id.main_view_money_pot_layout);
		return nextController(OrangePotActivity.class);
	}

	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).isShown();
	}

	/** Types the amount, sends it and waits for the success dialog. */
	private static Dialog withdraw(BankCardWithDrawActivity withdraw, String amount) throws Exception {
		type(withdraw, R.id.mybank_withdraw_view_ablecash_edittext, amount);
		click(withdraw, R.id.mybank_withdraw_view_btn);
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_round_sure_btn) != null);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void theBalanceShowsWithTheButtonsACardAndMoneyAllow() throws Exception {
		MainActivity main = logIn(MOBILE, PASSWORD);
		earn("20.00");
		assertEquals("20.00", me.get("balance"));
		click(main, R.id.main_view_money_pot_layout);
		ActivityController<OrangePotActivity> controller = nextController(OrangePotActivity.class);
		OrangePotActivity pot = controller.get();
		waitFor(() -> "20.0元".equals(text(pot, R.id.orange_money_pot_txt)));
		assertFalse(shown(pot, R.id.orange_money_pot_withdraw_btn));
		assertFalse(shown(pot, R.id.orange_money_pot_order_btn));

		bindCard();
		controller.pause().resume();
		waitFor(() -> shown(pot, R.id.orange_money_pot_order_btn));
		assertTrue(shown(pot, R.id.orange_money_pot_withdraw_btn));

		me.put("balance", "0.00");
		controller.pause().resume();
		waitFor(() -> "0.0元".equals(text(pot, R.id.orange_money_pot_txt)));
		assertFalse(shown(pot, R.id.orange_money_pot_withdraw_btn));
		assertTrue(shown(pot, R.id.orange_money_pot_order_btn));
	}

	@Test
	public void aCardIsBoundThenChanged() throws Exception {
		click(pot().get(), R.id.top_view_right_grey_txt);
		BankCardActivity cards = next(BankCardActivity.class);
		assertFalse(shown(cards, R.id.bank_card_showview));
		click(cards, R.id.bank_card_view_add_lin);
		AOrMBankCardActivity form = next(AOrMBankCardActivity.class);
		int[] failed = {R.string.mybackcard_bind_per_failed, R.string.mybackcard_bind_num_failed,
				R.string.mybackcard_bind_bankname_failed, R.string.mybackcard_bind_abank_failed};
		String[] values = {"王某", "6225880112345678", "招商银行深圳分行", "科技园支行"};
		for (int i = 0; i < CARD_FIELDS.length; i++) {
			click(form, R.id.mybankbindormodify_view_bind_or_modify_btn);
			assertEquals(form.getString(failed[i]), toast());
			type(form, CARD_FIELDS[i], values[i]);
		}
		click(form, R.id.mybankbindormodify_view_bind_or_modify_btn);
		waitFor(() -> form.getString(R.string.mybackcard_bind_success).equals(toast()));
		returnResult(cards, form);
		assertEquals("招商银行", text(cards, R.id.adapter_cardbank_card_bank_txt));
		assertEquals("6225********5678", text(cards, R.id.adapter_cardbank_card_num_txt));
		assertEquals("持卡人：王某", text(cards, R.id.adapter_cardbank_card_per_txt));

		click(cards, R.id.bank_card_bom_modify_view);
		AOrMBankCardActivity change = next(AOrMBankCardActivity.class);
		assertEquals("6225********5678", text(change, R.id.mybankbindormodify_view_setinfo_pwd_edittext));
		click(change, R.id.mybankbindormodify_view_bind_or_modify_btn);
		assertEquals(change.getString(R.string.mybackcard_bind_change_failed), toast());
		type(change, R.id.mybankbindormodify_view_accountbank_edittext, "南山支行");
		click(change, R.id.mybankbindormodify_view_bind_or_modify_btn);
		waitFor(() -> change.getString(R.string.mybackcard_modify_success).equals(toast()));
		assertEquals("南山支行", me.get("open_an_account"));
		assertEquals("6225880112345678", me.get("bank_card_number"));
	}

	@Test
	public void aWithdrawalIsCheckedTakenAndRefusedASecondTimeThisMonth() throws Exception {
		bindCard();
		me.put("balance", "88.50");
		ActivityController<OrangePotActivity> controller = pot();
		OrangePotActivity pot = controller.get();
		click(pot, R.id.orange_money_pot_withdraw_btn);
		BankCardWithDrawActivity withdraw = next(BankCardWithDrawActivity.class);
		assertEquals("科技园支行(5678)", text(withdraw, R.id.mybank_withdraw_view_accountbank_edittext));
		type(withdraw, R.id.mybank_withdraw_view_ablecash_edittext, "100");
		assertEquals("88", text(withdraw, R.id.mybank_withdraw_view_ablecash_edittext));
		type(withdraw, R.id.mybank_withdraw_view_ablecash_edittext, "12345678901");
		assertEquals("88", text(withdraw, R.id.mybank_withdraw_view_ablecash_edittext));
		type(withdraw, R.id.mybank_withdraw_view_ablecash_edittext, "12.5");
		assertEquals("12", text(withdraw, R.id.mybank_withdraw_view_ablecash_edittext));
		for (String amount : new String[] {"", "0"}) {
			type(withdraw, R.id.mybank_withdraw_view_ablecash_edittext, amount);
			click(withdraw, R.id.mybank_withdraw_view_btn);
			assertEquals(withdraw.getString(R.string.mybackcard_withdraw_failed), toast());
		}
		Dialog success = withdraw(withdraw, "50");
		assertEquals(withdraw.getString(R.string.mybackcard_withdraw_success), text(success.getWindow().getDecorView(), R.id.dialog_round_sure_txt));
		clickInDialog(R.id.dialog_round_sure_btn);
		assertEquals(OrderListActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("38.50", me.get("balance"));

		controller.pause().resume();
		waitFor(() -> "38.5元".equals(text(pot, R.id.orange_money_pot_txt)));
		click(pot, R.id.orange_money_pot_withdraw_btn);
		BankCardWithDrawActivity again = next(BankCardWithDrawActivity.class);
		waitFor(() -> shown(again, R.id.mybank_withdraw_time_txt));
		assertTrue(text(again, R.id.mybank_withdraw_time_txt).matches("本月已于\\d\\d月\\d\\d日 \\d\\d:\\d\\d申请提现"));
		assertFalse(again.findViewById(R.id.mybank_withdraw_view_btn).hasOnClickListeners());
		assertFalse(again.findViewById(R.id.mybank_withdraw_view_ablecash_edittext).isEnabled());
	}

	@Test
	public void withNoMemberLoadedAWithdrawalIsRefused() throws Exception {
		BankCardWithDrawActivity withdraw = Robolectric.buildActivity(BankCardWithDrawActivity.class).setup().get();
		type(withdraw, R.id.mybank_withdraw_view_ablecash_edittext, "5");
		click(withdraw, R.id.mybank_withdraw_view_btn);
		assertEquals(withdraw.getString(R.string.mybackcard_withdraw_failed), toast());
	}

	@Test
	public void aLoadMoreThatFailsOffersThePageAgain() throws Exception {
		bindCard();
		for (int i = 0; i < 11; i++) {
			earn("20.00");
		}
		click(pot().get(), R.id.orange_money_pot_order_btn);
		OrderListActivity records = next(OrderListActivity.class);
		waitFor(() -> rows(records, R.id.order_list_loadmoreview) == 10);
		backend.stop();
		// a fling to the bottom, as the list reports it
		ListView list = list(records, R.id.order_list_loadmoreview);
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScroll(list, 1, 10, 11);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(records.getString(R.string.load_more_doing_update), text(records, R.id.refresh_bom_txt));
		waitFor(() -> records.getString(R.string.request_error).equals(toast()));
		assertEquals(records.getString(R.string.load_more_more), text(records, R.id.refresh_bom_txt));
	}

	@Test
	public void theRecordsShowIncomeAndWithdrawalsByPageAndOneInDetail() throws Exception {
		bindCard();
		for (int i = 0; i < 11; i++) {
			earn("20.00");
		}
		ActivityController<OrangePotActivity> controller = pot();
		click(controller.get(), R.id.orange_money_pot_withdraw_btn);
		withdraw(next(BankCardWithDrawActivity.class), "100");
		clickInDialog(R.id.dialog_round_sure_btn);
		OrderListActivity records = next(OrderListActivity.class);
		waitFor(() -> rows(records, R.id.order_list_loadmoreview) == 10);
		View withdrawal = row(records, R.id.order_list_loadmoreview, 0);
		assertEquals(records.getString(R.string.mybackcard_get), text(withdrawal, R.id.adapter_orderlist_info_txt));
		assertEquals("-100.00", text(withdrawal, R.id.adapter_orderlist_cash));
		assertEquals(records.getString(R.string.mybackcard_check), text(withdrawal, R.id.adapter_orderlist_status_txt));
		View income = row(records, R.id.order_list_loadmoreview, 1);
		assertEquals(records.getString(R.string.mybackcard_ask), text(income, R.id.adapter_orderlist_info_txt));
		assertEquals("+20.00", text(income, R.id.adapter_orderlist_cash));
		assertFalse(income.findViewById(R.id.adapter_orderlist_status_txt).getVisibility() == View.VISIBLE);
		loadMore(records, R.id.order_list_loadmoreview);
		waitFor(() -> rows(records, R.id.order_list_loadmoreview) == 12);
		assertNull(records.findViewById(R.id.refresh_bom_txt));

		withdrawal.findViewById(R.id.adapter_orderlist_view_layout).performClick();
		OrderDetailActivity detail = next(OrderDetailActivity.class);
		assertEquals("100.00", text(detail, R.id.order_detail_cash));
		assertEquals(records.getString(R.string.mybackcard_check), text(detail, R.id.order_detail_type));
		String orderNo = text(detail, R.id.order_detail_no);
		assertTrue(orderNo.startsWith("W"));

		backend.settle(orderNo);
		click(controller.get(), R.id.orange_money_pot_order_btn);
		OrderListActivity settled = next(OrderListActivity.class);
		waitFor(() -> rows(settled, R.id.order_list_loadmoreview) == 10);
		assertEquals(records.getString(R.string.mybackcard_finish),
				text(row(settled, R.id.order_list_loadmoreview, 0), R.id.adapter_orderlist_status_txt));
	}
}
