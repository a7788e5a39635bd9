/*
 * Shows the details of one Order passed in by the calling screen under the "ORDER" extra. onCreate
 * inflates the layout, fills the annotated view fields, reads the Order, then sets the title, the
 * back button and the field values. The injection step must follow setContentView and come before
 * initView, because every view field is null until it runs.
 */
package com.solvolia.twooranges.expert.activity.bank;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.bean.Order;
import com.solvolia.twooranges.expert.util.InjectViewFunction;
import com.solvolia.twooranges.expert.util.MethodUtil;

/**
 * 金额变动详情
 */
@SuppressLint("HandlerLeak")
public class OrderDetailActivity extends Activity {

	@InjectViewFunction(idValue = R.id.top_back_img)
	private ImageView backView;
	@InjectViewFunction(idValue = R.id.top_view_title_txt)
	private TextView titleView;
	
	@InjectViewFunction(idValue = R.id.order_detail_cash)
	private TextView cashTxtView;
	@InjectViewFunction(idValue = R.id.order_detail_no_layout)
	private RelativeLayout orderNoLayout;
	@InjectViewFunction(idValue = R.id.order_detail_no)
	private TextView orderNoTxtView;
	@InjectViewFunction(idValue = R.id.order_detail_type)
	private TextView orderTypeTxtView;
	@InjectViewFunction(idValue = R.id.order_detail_time)
	private TextView orderTimeTxtView;

	private Order order;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetail);

		MethodUtil.autoInjectAllField(this);

		initInstance();
		initView();
	}

	private void initInstance() {
		Bundle pageData = getIntent().getExtras();
		if (pageData != null) {
			// setViewToShow reads the fields of order directly, so the caller must put a
			// parcelable Order under this key.
			order = pageData.getParcelable("ORDER");
		}
	}

	private void initView() {
		titleView.setText(getString(R.string.mybackcard_amountchange_title));

		setViewClickListener();
		setViewToShow();
	}

	private void setViewClickListener() {
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setViewToShow() {
		cashTxtView.setText(order.amount);
		// The style of the amount depends on question_id: an empty value gives the black info
		// style, and any other value gives the green style.
		cashTxtView.setTextAppearance(
				this,
				MethodUtil.isStringEmpty(order.question_id) ? R.style.text_style_font18_reg_info_black
						: R.style.text_style_font18_sure_login_green);

		// The row and its text are both hidden when order_no is empty, so an order without a
		// number leaves no blank line.
		orderNoLayout
				.setVisibility(MethodUtil.isStringEmpty(order.order_no) ? View.GONE
						: View.VISIBLE);
		orderNoTxtView
				.setVisibility(MethodUtil.isStringEmpty(order.order_no) ? View.GONE
						: View.VISIBLE);
		orderNoTxtView.setText(order.order_no);

		// Status "0" selects the check text and the blue style, and any other status, such as "1",
		// selects the finish text and the black style; status is compared with equals, so it must
		// be present.
		orderTypeTxtView.setText(order.status.equals("0") ? R.string.mybackcard_check
				: R.string.mybackcard_finish);
		orderTypeTxtView
				.setTextAppearance(
						this,
						order.status.equals("0") ? R.style.text_style_font14_finddoc_blue
								: R.style.text_style_font14_store_black);
		orderTimeTxtView.setText(order.create_time);
	}
}
