/*
 * Dialog hosting a CalendarDateView for picking a date, with a year-month header and two buttons
 * that step the shown month. The constructor only stores the dates and options. onCreate inflates
 * the layout, and initView hands those values to the calendar. A tap on a date is passed to the
 * DateCalendarListener, and then the dialog is cancelled.
 */
package com.solvolia.twooranges.expert.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.view.CalendarDateView;

import java.util.Date;

public class CalendarViewDialog extends Dialog {
	
	private Date thisDate,endDate,sLastDate,eLastDate;
	private int cellPosition,limitDay;
	
	private CalendarDateView calendarView;// 日历
	
	private TextView calendarCenter;
	private ImageButton calendarLeft;
	private ImageButton calendarRight;
	
	
	private boolean isCanAllClick = true;//是否可以全部点击
	
	private DateCalendarListener listener;
	
	public interface DateCalendarListener {
		public void dateClick(Date downDate,int selectNum,Date lastDate);
	}
	
	/**
	 * Values are kept until onCreate. setCalendarData receives limitDay before cellPosition, the
	 * reverse of the order here.
	 */
	public CalendarViewDialog(Context context,Date thisDate, Date endDate, Date sLastDate,Date eLastDate, int cellPosition,int limitDay,DateCalendarListener listener,boolean isCanAllClick) {
		super(context,R.style.Theme_CustomDialog5);
		this.thisDate = thisDate;
		this.endDate = endDate;
		this.sLastDate = sLastDate;
		this.eLastDate = eLastDate;
		this.limitDay = limitDay;
		this.cellPosition = cellPosition;
		this.isCanAllClick = isCanAllClick;
		this.listener = listener;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_date_calendar);
        initView();
    }
    
    private void initView(){
    	calendarView = (CalendarDateView)findViewById(R.id.calendar);
    	calendarView.setCalendarData(thisDate, endDate, sLastDate,eLastDate, limitDay, cellPosition, isCanAllClick);
    	calendarView.setSelectMore(false);
    	calendarLeft = (ImageButton) findViewById(R.id.calendarLeft);
		calendarCenter = (TextView) findViewById(R.id.calendarCenter);
		calendarRight = (ImageButton) findViewById(R.id.calendarRight);
		// Localized suffixes placed after the year and month parts. They are final so the click
		// listeners below can use them.
		final String year = getContext().getResources().getString(R.string.socially_view_year), monty = getContext().getResources().getString(R.string.socially_view_month);
		// The calendar reports its shown month as a string split on '-'. Part 0 goes before the
		// year suffix and part 1 before the month suffix.
		String ya[] = calendarView.getYearAndmonth().split("-");
		calendarCenter.setText(ya[0] + year + ya[1] + monty);
		
		calendarLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// clickLeftMonth and clickRightMonth return the new year-month string in the same
				// form, so the header is rebuilt from it.
				String ya[] = calendarView.clickLeftMonth().split("-");
				calendarCenter.setText(ya[0] + year + ya[1] + monty);
			}
		});
		calendarRight.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String ya[] = calendarView.clickRightMonth().split("-");
				calendarCenter.setText(ya[0] + year + ya[1] + monty);
			}
		});
		calendarView.setOnItemClickListener(new CalendarDateView.OnItemClickListener() {

			public void OnItemClick(Date downDate,int selectNum,Date lDate) {
				// The listener runs before cancel, while the dialog is still open. With a null
				// listener, the tap only closes the dialog.
				if(listener != null)listener.dateClick(downDate, selectNum, lDate);
				CalendarViewDialog.this.cancel();
			}

		});
    }
}
