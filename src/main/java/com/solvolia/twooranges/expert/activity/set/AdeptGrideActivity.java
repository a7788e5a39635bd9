/*
 * Lets the user pick grade levels, kept as a comma-separated string of numeric codes in chooseStr.
 * The string arrives in the "SETGRIDE" extra and is parsed once to show the check mark of each
 * matching row. Each row click then edits it, and it is returned in the "SETGRADE" extra on save.
 * All twelve rows share one listener, and chooseStr is the only selection state; on each click the
 * visible mark and the string are toggled side by side rather than rebuilt from each other. Codes
 * 0 to 2 belong to the three mini rows and codes 3 to 11 to grade rows 1 to 9.
 */
package com.solvolia.twooranges.expert.activity.set;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.util.InjectViewFunction;
import com.solvolia.twooranges.expert.util.MethodUtil;

/**
 * 擅长领域页面
 * 
 */
@SuppressLint("HandlerLeak")
public class AdeptGrideActivity extends Activity
{

	/** 上方的返回按钮 */
	@InjectViewFunction(idValue = R.id.top_back_img)
	private ImageView backView;

	/** 标题 */
	@InjectViewFunction(idValue = R.id.top_view_title_txt)
	private TextView titleView;

	/** 上方的保存按钮 */
	@InjectViewFunction(idValue = R.id.top_view_right_txt)
	private TextView rightView;

	/** mini 0布局 */
	@InjectViewFunction(idValue = R.id.adept_grade_mini_0_layout)
	private RelativeLayout mini0View;

	/** mini 1布局 */
	@InjectViewFunction(idValue = R.id.adept_grade_mini_1_layout)
	private RelativeLayout mini1View;

	/** mini 2布局 */
	@InjectViewFunction(idValue = R.id.adept_grade_mini_2_layout)
	private RelativeLayout mini2View;

	/** 年级1布局 */
	@InjectViewFunction(idValue = R.id.adept_grade_1_layout)
	private RelativeLayout grade1View;

	/** 年级2布局 */
	@InjectViewFunction(idValue = R.id.adept_grade_2_layout)
	private RelativeLayout grade2View;

	/** 年级3布局 */
	@InjectViewFunction(idValue = R.id.adept_grade_3_layout)
	private RelativeLayout grade3View;

	/** 年级4布局 */
	@InjectViewFunction(idValue = R.id.adept_grade_4_layout)
	private RelativeLayout grade4View;

	/** 年级5布局 */
	@InjectViewFunction(idValue = R.id.adept_grade_5_layout)
	private RelativeLayout grade5View;

	/** 年级6布局 */
	@InjectViewFunction(idValue = R.id.adept_grade_6_layout)
	private RelativeLayout grade6View;

	/** 年级7布局 */
	@InjectViewFunction(idValue = R.id.adept_grade_7_layout)
	private RelativeLayout grade7View;

	/** 年级8布局 */
	@InjectViewFunction(idValue = R.id.adept_grade_8_layout)
	private RelativeLayout grade8View;

	/** 年级9布局 */
	@InjectViewFunction(idValue = R.id.adept_grade_9_layout)
	private RelativeLayout grade9View;

	/** 选中的擅长年级拼串 */
	private String chooseStr = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout is set before injection because the annotated fields name view ids inside it.
		setContentView(R.layout.activity_adept_gride);
		// 注入所有的属性
		MethodUtil.autoInjectAllField(this);
		// initInstance must run before initView, which reads chooseStr to restore the marks.
		initInstance();
		initView();
	}

	/**
	 * 初始化实例
	 */
	private void initInstance()
	{
		Bundle pageData = getIntent().getExtras();
		if (pageData != null)
		{
			// Bundle.getString returns null when the key is missing, which replaces the empty
			// default of chooseStr.
			chooseStr = pageData.getString("SETGRIDE");
		}
	}

	/** 初始化view */
	private void initView()
	{
		titleView.setText(getString(R.string.userinfo_grade));
		// 保存按钮显示
		rightView.setText(R.string.userinfo_right_txt);
		rightView.setVisibility(View.VISIBLE);

		// 设置点击事件
		setViewClickListener();

		// 判断是否已经选择过年级了
		if (!MethodUtil.isStringEmpty(chooseStr))
		{
			// Empty pieces, such as one left by a leading comma, are skipped below. A piece that
			// is not an integer makes parseInt throw, which ends the whole loop and leaves the
			// later codes unmarked.
			String[] chooseStrArray = chooseStr.split(",");
			try
			{
				for (String str : chooseStrArray)
				{
					// 转换成int
					if (!MethodUtil.isStringEmpty(str))
					{
						int grade = Integer.parseInt(str);
						// Child 1 of each row is its check mark, and a code outside 0 to 11 falls
						// to default and marks nothing. Example: "3,11" shows the marks of grade
						// rows 1 and 9.
						switch (grade)
						{
							case 0:
							{
								mini0View.getChildAt(1).setVisibility(View.VISIBLE);
								break;
							}
							case 1:
							{
								mini1View.getChildAt(1).setVisibility(View.VISIBLE);
								break;
							}
							case 2:
							{
								mini2View.getChildAt(1).setVisibility(View.VISIBLE);
								break;
							}
							case 3:
							{
								grade1View.getChildAt(1).setVisibility(View.VISIBLE);
								break;
							}
							case 4:
							{
								grade2View.getChildAt(1).setVisibility(View.VISIBLE);
								break;
							}
							case 5:
							{
								grade3View.getChildAt(1).setVisibility(View.VISIBLE);
								break;
							}
							case 6:
							{
								grade4View.getChildAt(1).setVisibility(View.VISIBLE);
								break;
							}
							case 7:
							{
								grade5View.getChildAt(1).setVisibility(View.VISIBLE);
								break;
							}
							case 8:
							{
								grade6View.getChildAt(1).setVisibility(View.VISIBLE);
								break;
							}
							case 9:
							{
								grade7View.getChildAt(1).setVisibility(View.VISIBLE);
								break;
							}
							case 10:
							{
								grade8View.getChildAt(1).setVisibility(View.VISIBLE);
								break;
							}
							case 11:
							{
								grade9View.getChildAt(1).setVisibility(View.VISIBLE);
								break;
							}
							default:
							{
								break;
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/** 设置点击事件 */
	private void setViewClickListener()
	{
		// 返回按钮事件
		backView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Finishing without setResult gives the caller RESULT_CANCELED, so the edits made
				// here are dropped.
				finish();
			}
		});
		// 保存按钮事件
		rightView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// This intent only carries the result back through setResult; it is never started.
				Intent intent = new Intent(AdeptGrideActivity.this, UserInfoActivity.class);
				// 传递选择的学段年级
				intent.putExtra("SETGRADE", chooseStr);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		mini0View.setOnClickListener(viewClickListener);
		mini1View.setOnClickListener(viewClickListener);
		mini2View.setOnClickListener(viewClickListener);
		grade1View.setOnClickListener(viewClickListener);
		grade2View.setOnClickListener(viewClickListener);
		grade3View.setOnClickListener(viewClickListener);
		grade4View.setOnClickListener(viewClickListener);
		grade5View.setOnClickListener(viewClickListener);
		grade6View.setOnClickListener(viewClickListener);
		grade7View.setOnClickListener(viewClickListener);
		grade8View.setOnClickListener(viewClickListener);
		grade9View.setOnClickListener(viewClickListener);
	}

	/** 点击事件 */
	private OnClickListener viewClickListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Every row given this listener must be a RelativeLayout whose child 1 is an
			// ImageView, or these casts throw.
			RelativeLayout layout = (RelativeLayout) v;
			ImageView chooseImg = (ImageView) layout.getChildAt(1);
			// 控制是否显示
			chooseImg.setVisibility(chooseImg.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
			// The row's tag supplies its grade code, so each tag has to match the code that
			// initView maps to the same row.
			String grade = v.getTag().toString();
			// 判断是否已经有选中了
			if (MethodUtil.isStringEmpty(chooseStr))
			{
				chooseStr = grade;
			}
			else
			{
				// Rebuilds chooseStr without the clicked code, and appends the code if it was not
				// there. Example: "3,5" with tag "5" becomes "3", and "3,5" with tag "7" becomes
				// "3,5,7".
				String[] chooseStrArray = chooseStr.split(",");
				int length = chooseStrArray.length;
				boolean hasAdd = false;
				chooseStr = "";
				for (int i = 0; i < length; i++)
				{
					String str = chooseStrArray[i];
					// 如果原来是选择状态就去除掉
					if (str.equals(grade))
					{
						hasAdd = true;
					}
					else
					{
						chooseStr = i == 0 ? str : chooseStr + "," + str;
					}
				}
				// 之前没有添加
				if (!hasAdd)
				{
					chooseStr = chooseStr + "," + grade;
				}
			}
		}
	};
}
