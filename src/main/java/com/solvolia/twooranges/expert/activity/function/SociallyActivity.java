/*
 * Lets the user pick a start date and an end date from calendar dialogs, then submits that range
 * to the server through SetManager. Each label tap opens a CalendarViewDialog. Its callback stores
 * the chosen Date, its position and a last-date value in fields, and setDateToShow then writes the
 * label and pulls the end back to the start when the range is reversed or too long. Submitting
 * reads both labels, converts them to dash form and sends them. The network callback posts to the
 * handler, which on success shows a toast, sets RESULT_OK and finishes.
 */
package com.solvolia.twooranges.expert.activity.function;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.net.IJSONResponseCallback;
import com.solvolia.twooranges.expert.service.SetManager;
import com.solvolia.twooranges.expert.util.InjectViewFunction;
import com.solvolia.twooranges.expert.util.MethodUtil;
import com.solvolia.twooranges.expert.view.dialog.CalendarViewDialog;

import java.util.Date;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class SociallyActivity extends Activity {

	@InjectViewFunction(idValue = R.id.top_view_title_txt)
	private TextView titleView;
	@InjectViewFunction(idValue = R.id.top_back_img)
	private ImageView backView;
	@InjectViewFunction(idValue = R.id.socially_view_start_date_txt)
	private TextView startDateTxtView;
	@InjectViewFunction(idValue = R.id.socially_view_end_date_txt)
	private TextView endDateTxtView;
	@InjectViewFunction(idValue = R.id.socially_view_submit)
	private TextView submitBtn;
	
	/**
	 * Chosen start and end dates; initView sets both to the current time, and setDateToShow
	 * compares them after every pick.
	 */
	private Date dateStart;
	private Date dateEnd;
	/**
	 * Positions reported by the dialog callbacks, -1 until a date is picked; each is passed back
	 * into the next dialog of the same kind.
	 */
	private int dateStartIndex = -1;
	private int dateEndIndex = -1;
	/**
	 * Third values from the dialog callbacks; both are passed to either dialog.
	 */
	private Date startLastDate;
	private Date endLastDate;
	/**
	 * 日历中显示的时间范围的间隔
	 */
	private final int limitDay = 30;

	/**
	 * Routes network results: the success code goes to response processing, 20002 (sent by
	 * handleError) to the generic request-error toast, and 20001 shows its message object as a
	 * toast.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_RESPONSE_DATA_SUCCESS:
				onDataReadyForProcessData(msg.obj);
				break;
			case 20002:
				onDataReadyForErrorMessage();
				break;
			case 20001:
				onDataReadyForFailedMessage(msg.obj);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_socially);
		MethodUtil.autoInjectAllField(this);

		initView();
	}

	/**
	 * Initializes the view of this activity.
	 */
	private void initView() {
		titleView.setText(getString(R.string.socially_view_title));
		dateStart = new Date();
		dateEnd = new Date();
		setViewClickListener();
	}

	/**
	 * Set the view with click listener.
	 */
	private void setViewClickListener() {
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		startDateTxtView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The start dialog gets no second date and the flag true; the end dialog below
				// gets both dates and false.
				CalendarViewDialog calendarViewDialog = new CalendarViewDialog(
						SociallyActivity.this, dateStart, null, startLastDate,
						endLastDate, dateStartIndex, limitDay,
						new CalendarViewDialog.DateCalendarListener() {

							@Override
							public void dateClick(Date downDate, int position,Date lDate) {
								dateStart = downDate;
								dateStartIndex = position;
								startLastDate = lDate;
								setDateToShow(dateStart, 0);
							}
						}, true);
				calendarViewDialog.show();
			}
		});
		endDateTxtView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CalendarViewDialog calendarViewDialog = new CalendarViewDialog(
						SociallyActivity.this, dateStart, dateEnd,
						startLastDate, endLastDate, dateEndIndex, limitDay,
						new CalendarViewDialog.DateCalendarListener() {

							@Override
							public void dateClick(Date downDate, int position,Date lDate) {
								dateEnd = downDate;
								dateEndIndex = position;
								endLastDate = lDate;
								setDateToShow(downDate, 1);
							}
						}, false);
				calendarViewDialog.show();
			}
		});
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String start = startDateTxtView.getText().toString();
				String end = endDateTxtView.getText().toString();
				// An empty label means that date was never picked; after the toast, the matching
				// dialog is reopened through performClick.
				if(MethodUtil.isStringEmpty(start)){
					MethodUtil.showToast(SociallyActivity.this, getString(R.string.socially_view_start_failed));
					startDateTxtView.performClick();
				}else if(MethodUtil.isStringEmpty(end)){
					MethodUtil.showToast(SociallyActivity.this, getString(R.string.socially_view_end_failed));
					endDateTxtView.performClick();
				}else {
					// Labels use the year, month and day characters of the display format, so a
					// label "Y年M月D日" is sent as "Y-M-D".
					start = start.replace("年", "-").replace("月", "-").replace("日", "");
					end = end.replace("年", "-").replace("月", "-").replace("日", "");
					submitSocially(start.trim(), end.trim());
				}
			}
		});
	}

	private void submitSocially(String start, String end) {
		SetManager setManager = new SetManager();
		// The response goes to MethodUtil.SetMessageToSend with the errno key, the value "0", the
		// handler and GET_RESPONSE_DATA_SUCCESS; a transport failure posts 20002 instead.
		setManager.submitSocially(start, end, new IJSONResponseCallback() {
			@Override
			public void handleResponse(JSONObject response) {
				MethodUtil.SetMessageToSend(SociallyActivity.this, "errno", "0", response, handler, 0,
						GET_RESPONSE_DATA_SUCCESS);
			}

			@Override
			public void handleError(int statusCode) {
				handler.sendEmptyMessage(20002);
			}
		}, SociallyActivity.this);
	}
	
	private void onDataReadyForProcessData(final Object obj) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = (JSONObject) obj;
				// optInt returns 0 when resType is absent, so a response without it takes the
				// success branch.
				int type = jsonObject.optInt("resType");
				switch (type) {
				case 0:
					onDataReadyForGetInformationData();
					break;
				default:
					break;
				}
			}
		});
	}

	private void onDataReadyForGetInformationData() {
		MethodUtil.showToast(SociallyActivity.this, getString(R.string.socially_success));
		// The caller that started this screen for a result learns that the range was submitted.
		this.setResult(Activity.RESULT_OK);
		finish();
	}
	
	private void onDataReadyForFailedMessage(final Object obj) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MethodUtil.showToast(SociallyActivity.this, obj.toString());
			}
		});
	}

	/*
	 * A error occurred when call the service
	 */
	private void onDataReadyForErrorMessage() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MethodUtil
						.showToast(SociallyActivity.this, getResources()
								.getString(R.string.request_error));
			}
		});
	}
	
	/**
	 * Writes the formatted date into the start label (type 0) or the end label (any other type),
	 * then keeps the end within limitDay of the start.
	 */
	private void setDateToShow(Date downDate, int type) {
		String style = getString(R.string.socially_view_month_day);
		String date = MethodUtil.clanderToDateTime(downDate, style);
		TextView v;
		if (type == 0) {
			v = startDateTxtView;
		} else {
			v = endDateTxtView;
		}
		v.setText(date);
		if(dateStart.before(dateEnd)){
			// nd is one day in milliseconds, and the division truncates: an end 29 days and some
			// hours after the start gives 29, which is kept, while 30 days gives 30 > 29 and
			// resets the end to the start. An end before the start is reset the same way.
			long nd = 1000 * 24 * 60 * 60;
			long diff = dateEnd.getTime() - dateStart.getTime();
			if (diff / nd > limitDay - 1) {
				setDateToShow();
			}
		}else if(dateStart.after(dateEnd)){
			setDateToShow();
		}
		
	}
	
	/**
	 * Collapses the range to one day by copying the start date, its position and its last date
	 * into the end fields, then redraws the end label; the nested call sees equal dates and stops.
	 */
	private void setDateToShow(){
		dateEnd = dateStart;
		endLastDate = dateStart;
		dateEndIndex = dateStartIndex;
		setDateToShow(dateEnd, 1);
	}
	
	private static final int GET_RESPONSE_DATA_SUCCESS = 10011;

}
