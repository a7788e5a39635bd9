/*
 * Reads provinces and their cities from the XML asset addressCity.txt and offers them on two
 * linked wheels. The constructor opens the stream, and onCreate parses it into Province objects
 * with City lists. The province wheel lists all provinces; changing it rebuilds the city wheel
 * through checkMonth. Confirm looks up both names by the current wheel positions, passes names and
 * indexes to WheelDataListener, and then closes the dialog.
 */
package com.solvolia.twooranges.expert.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.Button;

import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.bean.City;
import com.solvolia.twooranges.expert.bean.Province;
import com.solvolia.twooranges.expert.util.MethodUtil;
import com.solvolia.twooranges.expert.view.wheelview.ArrayWheelAdapter;
import com.solvolia.twooranges.expert.view.wheelview.OnWheelChangedListener;
import com.solvolia.twooranges.expert.view.wheelview.WheelView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class WheelDialog extends Dialog {
	/**
	 * Opened in the constructor and read and closed once in initView; it stays null if the asset
	 * cannot be opened, and the dialog then dismisses itself.
	 */
	private InputStream is = null;
	private List<Province> provinces = null;
	private Province province;
	/**
	 * The initial wheel positions must be valid indexes into the parsed data; p_index is used
	 * directly as an array index.
	 */
	private int p_index = 0;
	private int c_index = 0;
	private WheelDataListener wheelDataListener;
	/**
	 * Both limits are 5; the city wheel turns cyclic only when its list has more than
	 * maxLength_province entries.
	 */
	private final static int maxLength_province = 5;
	private final static int maxLength_city = 5;
	
	public WheelDialog(Context context, WheelDataListener clickListener,int pIndex,int cIndex) {
		super(context, R.style.Theme_CustomDialog5);
		wheelDataListener = clickListener;
		this.p_index = pIndex;
		this.c_index = cIndex;
	    try {
			is =context.getAssets().open("addressCity.txt");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_datepicker);
		initView();
	}

	private void initView() {
		if (is == null) {
			dismiss();
		} else {
			//解析XML
			XmlPullParser pullParser = Xml.newPullParser();
			try {
				pullParser.setInput(is, "UTF-8");
	            int event = pullParser.getEventType();
	            while (event != XmlPullParser.END_DOCUMENT) {
	                switch (event) {
	                case XmlPullParser.START_DOCUMENT:
	                	// The list is created on START_DOCUMENT, so it stays null if parsing fails
	                	// before the first event.
	                	provinces = new ArrayList<Province>();
	                    break;
	                case XmlPullParser.START_TAG:
	                    // An <array> element starts a province, its <keys> text names it, each
	                    // <key> text adds a city, and the closing </array> appends the province to
	                    // the list.
	                    if ("array".equals(pullParser.getName())) {
	                    	province = new Province();
	                    }
	                    if ("keys".equals(pullParser.getName())) {
	                    	String name = pullParser.nextText();
	                    	province.setName(name);
	                    }
	                    if ("key".equals(pullParser.getName())) {
	                    	String name = pullParser.nextText();
	                    	City city = new City(name);
	                    	province.setCity(city);
	                    }
	                    break;
	                case XmlPullParser.END_TAG:
	                    if ("array".equals(pullParser.getName())) {
	                    	provinces.add(province);
	                    	province = null;
	                    }
	                    break;
                }
                //开始读取下一个标签
                event = pullParser.next();
            }
			
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			// The array and the list hold the same provinces in the same order, so one index
			// selects the same province in both.
			Province[] list_Province = provinces.toArray(new Province[provinces.size()]);
			City[] list_City = list_Province[p_index].cities.toArray(new City[provinces.get(p_index).cities.size()]);
			Resources resources = getContext().getResources();
			
			final WheelView wv_month = (WheelView) findViewById(R.id.month);
			wv_month.setAdapter(new ArrayWheelAdapter<Object>(list_Province,maxLength_province));
			wv_month.setCyclic(true);// 可循环滚动
			wv_month.setLabel(resources.getString(R.string.reg_setinfo_place_province));// 添加文字
			wv_month.setCurrentItem(p_index);// 初始化时显示的数据
	
			final WheelView wv_day = (WheelView) findViewById(R.id.day);
			wv_day.setAdapter(new ArrayWheelAdapter<Object>(list_City,maxLength_city));
			wv_day.setCyclic(list_City.length>maxLength_province?true:false);
			wv_day.setLabel(resources.getString(R.string.reg_setinfo_place_city));// 添加文字
			wv_day.setCurrentItem(c_index);
	
			// 添加省份监听
			OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					checkMonth(wv_day,list_Province,newValue);
				}
			};
			
			wv_month.addChangingListener(wheelListener_month);
	
			// 设置字体大小
			int textSize = MethodUtil.dip2px(getContext(), 22);
			wv_day.TEXT_SIZE = textSize;
			wv_month.TEXT_SIZE = textSize;
	
			// 确定
			Button btn_sure = (Button) findViewById(R.id.btn_datetime_sure);
			btn_sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The city index is valid for the current province because checkMonth resets
					// the city wheel to 0 on each province change.
					String pName=provinces.get(wv_month.getCurrentItem()).name;
					String cName=provinces.get(wv_month.getCurrentItem()).cities.get(wv_day.getCurrentItem()).name;
					if (wheelDataListener != null) {
						wheelDataListener.dataClick(pName, cName,wv_month.getCurrentItem(),wv_day.getCurrentItem());
					}
					cancel();
				}
			});
			// 取消
			Button btn_cancel = (Button) findViewById(R.id.btn_datetime_cancel);
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancel();
				}
			});
		}
	}

	/**
	 * 按所选省份设置城市列表
	 *@param	wv_day 城市控件
	 *@param	pros 省份列表
	 *@param	newValue 所选省份序号
	 */
	private void checkMonth(WheelView wv_day,Province[] pros, int newValue) {
		// The new adapter replaces the old city list, and the reset to 0 keeps the old city
		// position from pointing past a shorter list.
		City[] list_City = pros[newValue].cities.toArray(new City[provinces.get(newValue).cities.size()]);
		wv_day.setAdapter(new ArrayWheelAdapter<Object>(list_City,maxLength_city));
		wv_day.setCyclic(list_City.length>maxLength_province?true:false);
		wv_day.setCurrentItem(0);
	}

	/**
	 * The indexes returned here can be passed back as pIndex and cIndex to reopen the dialog at
	 * the same selection.
	 */
	public interface WheelDataListener {
		public void dataClick(String pName,String cName,int pIndex,int cIndex);
	}
}
