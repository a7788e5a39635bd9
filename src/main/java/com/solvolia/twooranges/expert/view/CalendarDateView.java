/*
 * Draws a month grid of six rows by seven columns under a weekday header and lets the user pick
 * one day relative to a reference date, which is today when picking by start and startDate
 * otherwise. onDraw fills the shared 42-slot date array through calculateDate, which also sets
 * curStartIndex and curEndIndex. The touch handling and selectability checks read those fields
 * afterward, so they depend on an earlier draw. A touch down maps the point to a cell and rejects,
 * with a toast, days before the reference, beyond limitDay, or more than a month ahead; otherwise
 * it stores downDate, and the matching touch up reports it to the listener. Drawing reads
 * startDate (and endDate when not picking by start), so setCalendarData must run before the first
 * draw.
 */
package com.solvolia.twooranges.expert.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.util.CLog;
import com.solvolia.twooranges.expert.util.MethodUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CalendarDateView extends View implements View.OnTouchListener {

	private static final String TAG = "CalendarDateView";
	/**
	 * Holds the colors, paints and grid geometry shared by every draw and hit test; its geometry
	 * stays zero until Surface.init runs.
	 */
	private Surface surface;
	private Date curDate;// 当前日历显示的月
	private Date startDate;// 开始日期
	private Date endDate;// 结束日期
	/**
	 * Cell pressed by the last touch down; it is reset to thisIndex when a touch is rejected or
	 * falls outside the allowed years.
	 */
	private int downIndex;
	private Date downDate;// 选择的日期
	/**
	 * Cell of the reference day, set by the first calculateDate call and kept afterward; -1 means
	 * not yet computed.
	 */
	private int thisIndex = -1;
	private int limitDay = 7;// 最大限制选择天数
	private int cellPosition = -1;// 选中单元格的下标
	/**
	 * Day of month shown in each cell, row-major; cells below curStartIndex hold previous-month
	 * days and cells from curEndIndex on hold next-month days.
	 */
	private int[] date = new int[42];
	private Date today;
	private Calendar calendar;
	/**
	 * Cell holding day 1 of the shown month; it is always 1 to 7, so the first row always contains
	 * previous-month days.
	 */
	private int curStartIndex;
	/**
	 * One past the cell of the shown month's last day.
	 */
	private int curEndIndex;
	private OnItemClickListener onItemClickListener;
	private Date sLastDate;// 按开始日期算时选中的日期
	private Date eLastDate;// 按结束日期算时选中的日期
	private boolean completed = false;// 是否完成时间选择
	private boolean isSelectMore = false;// 是否多选
	private boolean isClickByStart = true;

	// 按当前日期或按开始日期的标志

	public CalendarDateView(Context context) {
		super(context);
		init();
	}

	public CalendarDateView(Context context, AttributeSet attre) {
		super(context, attre);
		init();
	}

	/**
	 * Also runs from setCalendarData, so curDate returns to today's month and a fresh Surface is
	 * built without geometry until Surface.init runs.
	 */
	public void init() {
		today = new Date();// 初始化时间为今天
		curDate = today;
		calendar = Calendar.getInstance();
		calendar.setTime(curDate);
		surface = new Surface();// 画布
		surface.setWeeks();// 设置周显示
		DisplayMetrics metric = getResources().getDisplayMetrics();
		// Surface.init reads density to size the border, so it must be set before layout.
		surface.density = metric.density;
		setBackgroundColor(surface.bgColor);// 设置view的背景
		setOnTouchListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's specs: the width is 300dp and the height is two fifths of the
		// screen height.
		surface.width = MethodUtil.dip2px(getContext(), 300);// 获取控件的宽度
		surface.height = getResources().getDisplayMetrics().heightPixels * 2 / 5;
		final int w = MeasureSpec.makeMeasureSpec(surface.width,
				MeasureSpec.EXACTLY);
		final int h = MeasureSpec.makeMeasureSpec(surface.height,
				MeasureSpec.EXACTLY);
		setMeasuredDimension(w, h);

		// With EXACTLY specs, the default View measurement resolves to the same size set above.
		super.onMeasure(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		CLog.info(
				TAG,
				"[onLayout] changed:" + (changed ? "new size" : "not change")
						+ " left:" + left + " top:" + top + " right:" + right
						+ " bottom:" + bottom);
		if (changed) {
			// Rebuilds paints and grid geometry from the width and height stored in onMeasure,
			// only when the size changed.
			surface.init();
		}

		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		CLog.info(TAG, "onDraw");
		canvas.drawPath(surface.boxPath, surface.borderPaint); // 画日历表格

		// 画星期所在行
		final float weekYTextBasic = surface.monthHeight
				+ surface.weekHeight * 3 / 4;
		for (int i = 0; i < surface.weekText.length; i++) {
			// Centers each weekday label within its column; the baseline sits at three quarters of
			// the header height.
			float xBaisc = i * surface.cellWidth
					+ (surface.cellWidth - surface.weekPaint
							.measureText(surface.weekText[i])) / 2;
			canvas.drawText(surface.weekText[i], xBaisc, weekYTextBasic,
					surface.weekPaint);
		}

		// 画日期
		calculateDate();
		int todayNumber = -1;
		calendar.setTime(curDate);
		// Year and zero-based month are concatenated; for example, March 2024 gives "20242".
		String currentYearAndMonth = "" + calendar.get(Calendar.YEAR)
				+ calendar.get(Calendar.MONTH);
		calendar.setTime(today);
		String todayYearAndMonth = "" + calendar.get(Calendar.YEAR)
				+ calendar.get(Calendar.MONTH);
		if (currentYearAndMonth.equals(todayYearAndMonth)) { // 如果当前月就是当月，则当前日用特殊颜色标示出来
			todayNumber = calendar.get(Calendar.DAY_OF_MONTH);
			// Turns today's day of month into a cell index; with curStartIndex 5, day 12 lands in
			// cell 16.
			todayNumber = curStartIndex + todayNumber - 1;
		}

		int length = date.length;
		int currentDayNumber = getNumByCalculate(todayNumber);
		drawDownOrSelectedBg(canvas, currentDayNumber);// 设置选中日期
		// 画日期数字
		for (int i = 0; i < length; i++) {
			int color = surface.textColor;
			// Cells that cannot be picked are drawn in the border color; the highlighted cell
			// overrides this.
			if (isLastMonthNotCanClick(i)) {
				color = surface.borderColor;
			}
			if (i == currentDayNumber) {
				color = surface.todayNumberColor;
			}
			drawCellText(canvas, i, date[i] + "", color);// 根据下标画出相应日期
		}
		super.onDraw(canvas);
	}

	/**
	 * Finds the cell to highlight: the remembered cellPosition when the remembered date is in the
	 * shown month, or a matching cell among the adjacent-month days at the top or bottom of the
	 * grid; otherwise -1.
	 */
	private int getNumByCalculate(int todayNumber) {
		int result = -1;

		// The first draw defaults the start-side memory to today and its cell.
		if (isClickByStart && sLastDate == null) {
			sLastDate = today;
			this.cellPosition = todayNumber;
		}
		// The first draw on the end side places the cell at today's cell plus the days from
		// startDate to endDate, wrapping past cell 41 back to 0.
		if (!isClickByStart && eLastDate == null) {
			eLastDate = endDate;
			this.cellPosition = todayNumber;
			int numOfDates = getDaysByDate(endDate, startDate);
			int position = this.cellPosition + numOfDates;
			if (position > date.length - 1) {
				position = position - date.length;
			}
			this.cellPosition = position;
		}

		Date lasDate = isClickByStart ? sLastDate : eLastDate;
		// The day of month a candidate cell must show to count as the remembered date.
		int lastDay = isClickByStart ? startDate.getDate() : endDate.getDate();
		if (lasDate.getMonth() == curDate.getMonth()
				&& lasDate.getYear() == curDate.getYear()) {
			result = this.cellPosition != -1 ? this.cellPosition : todayNumber;
		}
		int nextMonthDay = -1;
		// A position in the first two rows may belong to the following month, shown again at the
		// bottom of this grid: +28 when curEndIndex is below 35, +35 when below 41; for example,
		// cellPosition 3 with curEndIndex 33 checks cell 31.
		if (cellPosition < 14) {
			if (curEndIndex < 35) {
				nextMonthDay = cellPosition + 27 + 1;
			} else if (curEndIndex < 41) {
				nextMonthDay = cellPosition + 34 + 1;
			}
			boolean ecFlag = (lasDate.getMonth() - curDate.getMonth()) == 1
					|| ((lasDate.getYear() - curDate.getYear()) == 1
							&& curDate.getMonth() == 11 && lasDate.getMonth() == 0);
			if (nextMonthDay != -1 && ecFlag && nextMonthDay < 42
					&& date[nextMonthDay] == lastDay) {
				result = nextMonthDay;
			}
		}

		// A position at or past curEndIndex in a later row may belong to the previous month, shown
		// again at the top: 42 minus cellPosition trailing cells map back; for example, 36 leaves
		// 6 cells and checks cell 1, while 30 leaves 12 and checks cell 2.
		if (cellPosition > 27 && cellPosition >= curEndIndex) {
			int lastMonthDay = -1;
			int lastMonthCells = date.length - this.cellPosition;
			if (lastMonthCells >= 8) {
				lastMonthDay = 14 - lastMonthCells;
			} else {
				lastMonthDay = 7 - lastMonthCells;
			}
			boolean scFlag = (curDate.getMonth() - lasDate.getMonth()) == 1
					|| ((curDate.getYear() - lasDate.getYear()) == 1
							&& curDate.getMonth() == 0 && lasDate.getMonth() == 11);
			if (lastMonthDay != -1 && scFlag && lastMonthDay < 42
					&& date[lastMonthDay] == lastDay) {
				result = lastMonthDay;
			}

		}

		return result;
	}

	private void calculateDate() {
		int currentDay;// 当前日期
		// Used only to seed thisIndex on the first call.
		if (isClickByStart) {
			currentDay = today.getDate();
		} else {
			currentDay = startDate.getDate();
		}
		calendar.setTime(curDate);
		calendar.set(Calendar.DAY_OF_MONTH, 1);// 当前第一天

		int dayInWeek = calendar.get(Calendar.DAY_OF_WEEK);// 获取本周的第几天
		CLog.info(TAG, "day in week:" + dayInWeek);
		// DAY_OF_WEEK runs 1 (Sunday) to 7; mapping Sunday to 8 and subtracting one puts Monday in
		// column 1 and a Sunday start at index 7, matching the header, which begins with Sunday.
		if (dayInWeek == 1) {
			dayInWeek = 8;
		}
		dayInWeek--;

		curStartIndex = dayInWeek;
		thisIndex = thisIndex == -1 ? dayInWeek + currentDay - 1 : thisIndex;
		date[dayInWeek] = 1;
		if (dayInWeek > 0) { // 如果当月有上月的日期，就计算
			// Day 0 rolls the calendar back to the last day of the previous month.
			calendar.set(Calendar.DAY_OF_MONTH, 0);
			int dayInmonth = calendar.get(Calendar.DAY_OF_MONTH); // 上月最后一天（也是最后一天）
			// Counts backward from that last day; for example, March 2024 starts on Friday (index
			// 5), so cells 0 to 4 get 25 to 29.
			for (int i = dayInWeek - 1; i >= 0; i--) {
				date[i] = dayInmonth;
				dayInmonth--;
			}
			calendar.set(Calendar.DAY_OF_MONTH, date[0]);
		}

		calendar.setTime(curDate);
		calendar.add(Calendar.MONTH, 1);
		// Adding one month and then setting day 0 yields the last day of the shown month.
		calendar.set(Calendar.DAY_OF_MONTH, 0);

		int maxDayInCurrentMonth = calendar.get(Calendar.DAY_OF_MONTH);
		// Day 1 is already in cell dayInWeek, so this fills days 2 through the last.
		for (int i = 1; i < maxDayInCurrentMonth; i++) {
			date[dayInWeek + i] = i + 1;
		}// 上面这个for循环遍历完之后，就算出了当前日历中最后一个日期的下标。因为当前月的日历下面有可能显示下一个月的日历
		// For March 2024 this is 5 + 31 = 36.
		curEndIndex = dayInWeek + maxDayInCurrentMonth;// 循环遍历完之后的日历的最后一个日历下标

		// Trailing cells restart at 1; in the example, cells 36 to 41 get 1 to 6.
		for (int i = (dayInWeek + maxDayInCurrentMonth); i < 42; i++) {
			date[i] = i - (dayInWeek + maxDayInCurrentMonth) + 1;
		}

		if (curEndIndex < 42) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		calendar.set(Calendar.DAY_OF_MONTH, date[41]);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		int[] drawableState = super.onCreateDrawableState(extraSpace);
		return drawableState;
	}

	/**
	 * 画cell的文字
	 * 
	 * @param canvas
	 * @param cellInfoIndex
	 *            cell所在的下标
	 * @param text
	 *            要画的文字
	 * @param color
	 *            文字颜色
	 */
	private void drawCellText(Canvas canvas, int cellInfoIndex, String text,
			int color) {
		int x = getXByIndex(cellInfoIndex);
		int y = getYByIndex(cellInfoIndex);
		surface.datePaint.setColor(color);
		// x and y are 1-based; the baseline sits at three quarters of the cell height, and the
		// text is centered horizontally.
		float yBasic = surface.monthHeight + surface.weekHeight + (y - 1)
				* surface.cellHeight + surface.cellHeight * 3 / 4;
		float xBasic = surface.cellWidth * (x - 1) + (surface.cellWidth - surface.datePaint.measureText(text)) / 2;
		// 当前行+当前行修正
		canvas.drawText(text, xBasic, yBasic, surface.datePaint);
	}

	/**
	 * 画cell的背景
	 * 
	 * @param canvas
	 * @param cellInfoIndex
	 * @param color
	 */
	private void drawCellBg(Canvas canvas, int cellInfoIndex, int color) {
		int x = getXByIndex(cellInfoIndex);
		int y = getYByIndex(cellInfoIndex);
		surface.cellBgPaint.setColor(color);
		// The rectangle is inset by the border width at the top and left so the grid lines stay
		// visible.
		float startY = surface.monthHeight + surface.weekHeight + (y - 1)
				* surface.cellHeight + surface.borderWidth;
		float startX = surface.cellWidth * (x - 1) + surface.borderWidth;
		canvas.drawRect(startX, startY, startX + surface.cellWidth
				- surface.borderWidth, startY + surface.cellHeight
				- surface.borderWidth, surface.cellBgPaint);
	}

	/**
	 * 画cell按下时的背景
	 * 
	 * @param canvas
	 * @param currentDayNumber
	 *            选中日期的下标，-1表示没有
	 */
	private void drawDownOrSelectedBg(Canvas canvas, int currentDayNumber) {
		// The pressed cell is painted first, so the selected cell's color wins when both are the
		// same cell.
		if (downDate != null) {
			drawCellBg(canvas, downIndex, surface.cellDownColor);
		}
		if (currentDayNumber != -1) {
			drawCellBg(canvas, currentDayNumber, surface.cellSelectedColor);
		}
	}

	/**
	 * True for cells that cannot be picked: before the reference date, beyond limitDay days from
	 * it, or more than one month away. Months are counted across years, and cells in a year other
	 * than the reference year or the following one are always unselectable here.
	 */
	private boolean isLastMonthNotCanClick(int i) {// 某个日期是否不可选择
		boolean result = true;
		// The reference is today when picking by start and startDate otherwise.
		Date newDate = isClickByStart ? today : startDate;
		if (curDate.getYear() == newDate.getYear()
				|| curDate.getYear() == newDate.getYear() + 1) {
			int curDateMonth = curDate.getYear() * 12 + curDate.getMonth();
			int lastDateMonth = newDate.getYear() * 12 + newDate.getMonth();
			// Cells before day 1 count as the previous month and cells after the last day as the
			// next, before the month comparison.
			if (i < curStartIndex) {
				curDateMonth--;
			} else if (i > curEndIndex - 1) {
				curDateMonth++;
			}
			// 设置过的日期不可用
			result = curDateMonth < lastDateMonth
					|| (curDateMonth == lastDateMonth && date[i] < newDate
							.getDate())
					|| (curDateMonth == lastDateMonth && date[i]
							- newDate.getDate() > limitDay - 1)
					|| curDateMonth - lastDateMonth > 1
					|| (curDateMonth - lastDateMonth == 1 && (date[i]
							+ getDayToEndOfMonth() > limitDay - 1));
		}
		// Worked through the checks above: with a reference of 28 January, limitDay 7 and 3 days
		// left in January, January 28 to 31 and February 1 to 3 are selectable, since a February
		// day d needs d + 3 ≤ 6.
		return result;
	}

	private boolean isLastMonth(int i) {
		return i < curStartIndex;
	}

	private boolean isNextMonth(int i) {
		return i >= curEndIndex;
	}

	/**
	 * 通过cellInfo下标得到该下标cell的x，y坐标
	 * 
	 * @param index
	 *            cellInfo数组的下标
	 */
	private int getXByIndex(int index) {// 通过占位单元下标，得到X轴坐标
		// Index 16 gives column 3 and, from getYByIndex, row 3.
		return index % 7 + 1;
	}

	private int getYByIndex(int index) {// 通过占位单元下标，得到Y轴坐标
		return index / 7 + 1;
	}

	public String getYearAndmonth() {
		calendar.setTime(curDate);
		int year = calendar.get(Calendar.YEAR);
		// Calendar months are zero-based, so March is reported as "2024-3", without zero padding.
		int month = calendar.get(Calendar.MONTH) + 1;
		return year + "-" + month;
	}

	/**
	 * 点击左边按钮
	 * 
	 * @return String 年-月
	 */
	public String clickLeftMonth() {
		calendar.setTime(curDate);
		// Calendar.add clamps the day, so 31 March becomes 29 February; the following redraw
		// recalculates the grid for the new month.
		calendar.add(Calendar.MONTH, -1);
		curDate = calendar.getTime();
		invalidate();
		return getYearAndmonth();
	}

	public String clickRightMonth() {
		calendar.setTime(curDate);
		calendar.add(Calendar.MONTH, 1);
		curDate = calendar.getTime();
		invalidate();
		return getYearAndmonth();
	}

	/**
	 * 设置日历的显示
	 * 
	 * @param startDate
	 *            开始时间
	 * @param endDate
	 *            结束时间
	 * @param startLastDate
	 *            按开始日期算时选中的日期
	 * @param endLastDate
	 *            按结束日期算时选中的日期
	 * @param limitDay
	 *            设置的最大允许期间天数
	 * @param cellPosition
	 *            选中单元格的下标
	 * @param isClickByStart
	 *            是否按开始日期算的
	 */
	public void setCalendarData(Date startDate, Date endDate,
			Date startLastDate, Date endLastDate, int limitDay,
			int cellPosition, boolean isClickByStart) {
		// Resets curDate to today and rebuilds the Surface, so any month navigation is discarded.
		init();
		if (getWidth() > 0) {// 已布局过：新画布不会再经过 onLayout
			surface.width = getWidth();
			surface.height = getHeight();
			surface.init();
		}
		this.startDate = startDate;
		this.endDate = endDate;
		sLastDate = startLastDate;
		eLastDate = endLastDate;
		// Days from today to the reference: 0 when picking by start, otherwise the days until
		// startDate; limitDay is reduced by that much, so a limit of 7 with startDate 3 days ahead
		// becomes 4.
		int usedDays = getDaysByDate(isClickByStart ? today : startDate, today);
		this.limitDay = limitDay - usedDays;
		this.cellPosition = cellPosition;
		this.isClickByStart = isClickByStart;
		invalidate();
	}

	/**
	 * Returns d1 minus d2 in days. When d1 is in a later month or year, it adds the days left in
	 * d2's month to d1's day of month; for example, d2 = 30 January and d1 = 2 February give 31 -
	 * 30 + 2 = 3.
	 */
	private int getDaysByDate(Date d1, Date d2) {
		int d1Month = d1.getMonth();
		int d2Month = d2.getMonth();
		int d1year = d1.getYear();
		int d2year = d2.getYear();
		boolean flag = d1Month > d2Month || d1year > d2year;
		int days = -1;
		if (flag) {
			Calendar lastDayCalendar = new GregorianCalendar();
			lastDayCalendar.setTime(d2);
			lastDayCalendar.set(Calendar.DAY_OF_MONTH, 1);
			lastDayCalendar.add(Calendar.MONTH, 1);
			lastDayCalendar.add(Calendar.DAY_OF_MONTH, -1);
			int lastday = lastDayCalendar.getTime().getDate();
			int fromDay = d2.getDate();
			int toDay = d1.getDate();
			days = lastday - fromDay + toDay;
		} else {
			int from = d1.getDate();
			int to = d2.getDate();
			days = from - to;
		}
		return days;
	};

	public void getCalendatData() {
		calendar.getTime();
	}

	public boolean isSelectMore() {
		return isSelectMore;
	}

	public void setSelectMore(boolean isSelectMore) {
		this.isSelectMore = isSelectMore;
	}

	/**
	 * Colors come from resources when the Surface is constructed; width, height and density must
	 * be set before init builds the paints and geometry.
	 */
	private class Surface {
		// 背景颜色
		public int bgColor = getContext().getResources().getColor(
				R.color.color_data_bgcolor);
		private int textColor = getContext().getResources().getColor(
				R.color.color_data_textcolor);
		private int btnColor = getContext().getResources().getColor(
				R.color.color_data_btncolor);
		private int borderColor = getContext().getResources().getColor(
				R.color.color_data_bordercolor);
		public int todayNumberColor = getContext().getResources().getColor(
				R.color.color_data_todaynumbercolor);
		public int cellDownColor = getContext().getResources().getColor(
				R.color.color_data_celldowncolor);
		public int cellSelectedColor = getContext().getResources().getColor(
				R.color.color_data_cellselectedcolor);

		public Paint datePaint; // 画日期的paint
		public Paint weekPaint; // 画星期所在行的paint
		public Path boxPath; // 画边框的cellInfo。包括横纵边框线
		public float monthHeight; // 显示月份的单元格高度。
		public float weekHeight; // 显示星期x的单元格高度
		public float cellWidth; // 表格单元的宽度，均等划分
		public float cellHeight; // 表格单元的高度（指的是日期的高度，不包括月份和星期几的高度）
		public Paint borderPaint; // 画表格paint
		public Paint monthChangeBtnPaint; // 月份切换按钮paint
		public float density; // 屏幕密度
		public int width; // 本类控件的宽度
		public int height; // 本类控件的高度
		public float borderWidth; // 边框的宽度，在画border的时候有用
		public String[] weekText; // 星期要显示的文字
		public Paint monthPaint; // 月份文字
		public Paint cellBgPaint;

		public void setWeeks() {
			String week = getContext().getString(R.string.socially_view_week_info);
			String monday = getContext().getString(R.string.socially_view_week_monday);
			String tuesday = getContext().getString(R.string.socially_view_week_tuesday);
			String wedn = getContext().getString(R.string.socially_view_week_wednesday);
			String thursday = getContext().getString(R.string.socially_view_week_thursday);
			String friday = getContext().getString(R.string.socially_view_week_friday);
			String saturday = getContext().getString(R.string.socially_view_week_saturday);
			String sunday = getContext().getString(R.string.socially_view_week_sunday);
			// The order starts with Sunday to match the column mapping in calculateDate.
			weekText = new String[] { week + sunday, week + monday,
					week + tuesday, week + wedn, week + thursday,
					week + friday, week + saturday };
		}

		public void init() {
			// Height is split into seven units, and the month row has zero height. The header
			// takes 1.3 × 0.7 = 0.91 of a unit and the six date rows share the rest; height 700
			// gives a header of 91 and rows of 101.5.
			float cellHeight0 = height / 7.0f;
			monthHeight = 0 * cellHeight0;
			weekHeight = (float) ((cellHeight0 * 0.3f + cellHeight0) * 0.7);
			cellHeight = (height - monthHeight - weekHeight) / 6;
			cellWidth = width / 7.0f;

			// 表格线画笔初始化
			borderPaint = new Paint();
			borderPaint.setColor(borderColor);
			borderPaint.setStyle(Style.STROKE);
			// Half a dp, but at least 1 pixel: density 1.5 gives 0.75, raised to 1.
			borderWidth = (float) (0.5 * density);
			borderWidth = borderWidth < 1 ? 1 : borderWidth;
			borderPaint.setStrokeWidth(borderWidth);
			// 月份文字画笔初始化
			monthPaint = new Paint();
			monthPaint.setColor(textColor);
			monthPaint.setAntiAlias(true);
			float textS = cellHeight * 0.4f;
			CLog.info(TAG, "text size:" + textS);
			monthPaint.setTextSize(textS);
			monthPaint.setTypeface(Typeface.DEFAULT_BOLD);
			// 星期文字画笔初始化
			weekPaint = new Paint();
			weekPaint.setColor(textColor);
			weekPaint.setAntiAlias(true);
			float weekTextSize = weekHeight * 0.4f;
			weekPaint.setTextSize(weekTextSize);
			weekPaint.setTypeface(Typeface.DEFAULT_BOLD);

			// 日期文字画笔初始化
			datePaint = new Paint();
			datePaint.setColor(textColor);
			datePaint.setAntiAlias(true);
			float dateTextSize = cellHeight * 0.5f;
			datePaint.setTextSize(dateTextSize);
			datePaint.setTypeface(Typeface.DEFAULT_BOLD);

			// 表格单元格 画笔初始化
			boxPath = new Path();

			// A new Path starts at the origin, so this first segment is the top edge.
			boxPath.rLineTo(width, 0);
			// 画完横线
			boxPath.moveTo(0, monthHeight + weekHeight);
			boxPath.rLineTo(width, 0);
			// Adds the five inner horizontal lines between date rows and vertical lines at columns
			// 1 to 5, which run through the header too; column 6 follows after the loop.
			for (int i = 1; i < 6; i++) {
				boxPath.moveTo(0, monthHeight + weekHeight + i * cellHeight);
				boxPath.rLineTo(width, 0);

				boxPath.moveTo(i * cellWidth, monthHeight);
				boxPath.rLineTo(0, height - monthHeight);
			}
			// 画完竖线
			boxPath.moveTo(cellWidth * 6, monthHeight);
			boxPath.rLineTo(0, height - monthHeight);

			monthChangeBtnPaint = new Paint();
			monthChangeBtnPaint.setAntiAlias(true);
			monthChangeBtnPaint.setStyle(Style.FILL_AND_STROKE);
			monthChangeBtnPaint.setColor(btnColor);

			cellBgPaint = new Paint();
			cellBgPaint.setAntiAlias(true);
			cellBgPaint.setStyle(Style.FILL);
			cellBgPaint.setColor(cellSelectedColor);

		}
	}

	private void setSelectedDateByCoor(float x, float y) {
		// Touches in the header leave downIndex unchanged and only trigger a redraw.
		if (y > surface.monthHeight + surface.weekHeight) {
			// Columns and rows are 1-based; x = 100 with cellWidth 40 gives column 3.
			int colum = (int) (Math.floor(x / surface.cellWidth) + 1);
			int line = (int) (Math.floor((y - surface.monthHeight - surface.weekHeight)
							/ Float.valueOf(surface.cellHeight)) + 1);
			downIndex = (line - 1) * 7 + colum - 1;
			CLog.info(TAG, "downIndex:" + downIndex);
			Date newDate = isClickByStart ? today : startDate;
			// Outside the reference year and the next, the touch is ignored with no redraw.
			if (curDate.getYear() != newDate.getYear()
					&& curDate.getYear() != newDate.getYear() + 1) {
				downIndex = thisIndex;
				return;
			}
			int curDateMonth = curDate.getYear() * 12 + curDate.getMonth();
			int lastDateMonth = newDate.getYear() * 12 + newDate.getMonth();
			if (downIndex < curStartIndex) {
				--curDateMonth;
			} else if (downIndex > curEndIndex - 1) {
				++curDateMonth;
			}
			// 设置过的日期不可用 下个月超过间隔
			if (curDateMonth < lastDateMonth
					|| (curDateMonth == lastDateMonth && date[downIndex] < newDate
							.getDate())) {
				CLog.error(TAG, "失败原因0：选择了以前的日期！");
				setDateFailedFunction(0);
				return;
			} else if ((curDateMonth == lastDateMonth && date[downIndex]
					- newDate.getDate() > limitDay - 1)) {
				CLog.error(TAG, "失败原因1：在当前月，时间跨度选择超过限制天数！");
				setDateFailedFunction(1);
				return;
			} else if (curDateMonth - lastDateMonth > 1) {
				CLog.error(TAG, "失败原因2：时间跨度选择超过了1个月！");
				setDateFailedFunction(2);
				return;
			} else if ((curDateMonth - lastDateMonth == 1 && (date[downIndex]
					+ getDayToEndOfMonth() > limitDay - 1))) {
				CLog.error(TAG, "失败原因3：在下一月，时间跨度选择超过限制天数！");
				setDateFailedFunction(2);
				return;
			}

			// Builds downDate in the month the cell belongs to, so a leading cell gives a
			// previous-month date.
			calendar.setTime(curDate);
			// 点到了上个月或下个月的日期
			if (isLastMonth(downIndex)) {
				calendar.add(Calendar.MONTH, -1);
			} else if (isNextMonth(downIndex)) {
				calendar.add(Calendar.MONTH, 1);
			}

			calendar.set(Calendar.DAY_OF_MONTH, date[downIndex]);
			downDate = calendar.getTime();

		}
		invalidate();
	}

	/**
	 * 获取开始的时候指定的目标日期所在月到本月最后一天的天数
	 * 
	 * @return
	 */
	private int getDayToEndOfMonth() {
		// Days from the reference date to the end of its month; a reference of 28 January gives 31
		// - 28 = 3.
		Date newDate = isClickByStart ? today : startDate;
		Calendar lastDayCalendar = new GregorianCalendar();
		lastDayCalendar.setTime(newDate);
		lastDayCalendar.set(Calendar.DAY_OF_MONTH, 1);
		lastDayCalendar.add(Calendar.MONTH, 1);
		lastDayCalendar.add(Calendar.DAY_OF_MONTH, -1);
		int lastday = lastDayCalendar.getTime().getDate();
		int fromDay = newDate.getDate();
		int days = lastday - fromDay;
		return days;
	}

	private void setDateFailedFunction(int index) {
		// downDate was cleared on touch down, so the following touch up reports nothing.
		downIndex = thisIndex;
		MethodUtil.showToast(getContext(),
				getContext().getString(R.string.socially_view_day_failed_t));
		invalidate();
	}

	/**
	 * Receives the picked date, its cell index and the date whose month is shown.
	 */
	public interface OnItemClickListener {
		public void OnItemClick(Date downDate, int downIndex, Date curDate);
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// The listener must be set by now, because it is called without a null check.
			if (downDate != null) {
				// In multi-select mode, reports alternate: one touch up reports and sets
				// completed, the next only clears it.
				if (isSelectMore) {
					if (!completed) {
						completed = true;
						// Cells before thisIndex are remapped; with curStartIndex 5 and downIndex
						// 3, the index becomes 42 - 2 + 3 - 1 = 42.
						int index = downIndex < thisIndex ? date.length
								- (7 - curStartIndex) + downIndex - 1
								: downIndex;
						onItemClickListener.OnItemClick(downDate, index,
								curDate);
					} else {
						completed = false;
					}
				} else {
					onItemClickListener.OnItemClick(downDate, downIndex,
							curDate);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_DOWN:
			downDate = null;
			setSelectedDateByCoor(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		}
		// Consuming every event ensures that ACTION_UP reaches this view after ACTION_DOWN.
		return true;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClick) {
		this.onItemClickListener = onItemClick;
	}
}
