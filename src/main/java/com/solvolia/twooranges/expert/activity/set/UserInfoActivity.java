/*
 * Shows the signed-in member's profile from the Member held by the application, and lets the
 * member edit job or academy title, specialty, description, grade and avatar. ShowUserInfoOrModify
 * switches between display and edit modes. The finish button sends the text fields through
 * modifyUserInfo and the grade through sendGrade. The callbacks of both SetManager requests post
 * message codes to the handler, which sends each reply to an onDataReady method that writes the
 * sent values back into the shared Member. The avatar goes from an action sheet to the camera or
 * album, then CropImageActivity, then MethodUtil.compressImage, then sendAvatatImg, and the
 * handler finally shows the new image.
 */
package com.solvolia.twooranges.expert.activity.set;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.bean.Member;
import com.solvolia.twooranges.expert.net.IJSONResponseCallback;
import com.solvolia.twooranges.expert.service.SetManager;
import com.solvolia.twooranges.expert.util.CLog;
import com.solvolia.twooranges.expert.util.InjectViewFunction;
import com.solvolia.twooranges.expert.util.MethodUtil;
import com.solvolia.twooranges.expert.util.TwoOrangesExpertApplication;
import com.solvolia.twooranges.expert.util.cropimg.CropImageActivity;
import com.solvolia.twooranges.expert.view.dialog.ActionSheetDialog;
import com.solvolia.twooranges.expert.view.dialog.ProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人详情页面
 */
@SuppressLint("HandlerLeak")
public class UserInfoActivity extends Activity {
	
	/**
	 * Fields tagged with InjectViewFunction get their views from MethodUtil.autoInjectAllField in
	 * onCreate, after setContentView. Nothing else assigns them, so they are null before that
	 * call.
	 */
	@InjectViewFunction(idValue = R.id.top_back_img)
	private ImageView backView;
	
	//头像
	@InjectViewFunction(idValue = R.id.userinfo_view_headimg)
	private ImageView userHeadImg;
	
	//昵称
	@InjectViewFunction(idValue = R.id.userinfo_view_nickname)
	private TextView nickNameView;
	
	//地区
	@InjectViewFunction(idValue = R.id.userinfo_view_place)
	private TextView placeTxtView;
	
	//学校
	@InjectViewFunction(idValue = R.id.userinfo_view_school)
	private TextView schoolTxtView;
	
	/**
	 * The grade is shown in a TextView, although its id ends in edittxt. In edit mode a tap on it
	 * opens the grade picker through viewClickListener.
	 */
	@InjectViewFunction(idValue = R.id.userinfo_grade_edittxt)
	private TextView gradeTxtView;
	
	/**
	 * The label text switches between job and academy depending on member.identity in
	 * setDataToShow.
	 */
	@InjectViewFunction(idValue = R.id.userinfo_job_txt)
	private TextView jobOrAcademyTxtView;
	
	@InjectViewFunction(idValue = R.id.userinfo_job_edittxt)
	private EditText jobOrAcademyEditView;
	
	/**
	 * Holds the specialty. It is visible only when member.identity is "0".
	 */
	@InjectViewFunction(idValue = R.id.userinfo_area_edittxt)
	private EditText areaTxtView;
	
	@InjectViewFunction(idValue = R.id.userinfo_info_edittxt)
	private EditText infoTxtView;

	/** 拍照或从相册选取头像 */
	private static final int RESULT_TAKE_PIC_CAMERA = 10014;
	/**
	 * The camera, album, crop and grade values are request codes for startActivityForResult.
	 * MODIFY_USERINFO_ERROR is a handler message code, not a request code.
	 */
	private static final int RESULT_TAKE_PIC_ALBUM = 10015;
	private static final int RESULT_MODIFY_PIC = 10016;// 修改裁剪后的图片
	private static final int MODIFY_USERINFO_ERROR = 10017;
	private static final int RESULT_SET_GRADE = 10018;
	
	/**
	 * Set by startCameraForSetting and read back in onActivityResult. The Uri goes to the crop
	 * screen, and fName is used to read the photo's rotation.
	 */
	private Uri mUri;
	private String fName;
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	/**
	 * Holds a single "content" entry with the compressed image between compression and upload. The
	 * upload-success step reads it back to update the avatar.
	 */
	private Map<String,String> fileMap = new HashMap<String,String>();
	
	/** 返回数据已经准备完毕 */
	private static final int GET_RESPONSE_DATA_SUCCESS = 10011;
	/** 图片上传后返回路径成功之后提示 */
	private static final int UPLOAD_IMAGE_SUCCESS = 10012;
	/**
	 * Posted by MethodUtil.compressImage, which puts the compressed result in msg.obj.
	 */
	private static final int COMPRESS_IMAGE_SUCCESS = 10013;//压缩图片成功
	/**
	 * Comma-separated grade codes, taken from member.grade or from the grade picker. When it is
	 * null, submitting skips sendGrade.
	 */
	private String setGride;
	/**
	 * These three values are captured from the edit fields when the request is sent. The success
	 * handler then stores exactly what was sent, not what the fields hold later.
	 */
	private String setTitle;
	private String setSpecialy;
	private String setDesc;
	
	/**
	 * The handler is built as a field initializer with no Looper argument, so it is bound to the
	 * thread that creates the activity. Network callbacks and the image compressor reach the UI
	 * only through these message codes.
	 */
	private final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// A failure of either the info request or the grade request closes the whole page.
			case MODIFY_USERINFO_ERROR://请求错误提示
				ProgressDialog.cancel();
				finish();
				break;
				
			case GET_RESPONSE_DATA_SUCCESS:
				onDataReadyForProcessData(msg.obj);
				break;
				
			case UPLOAD_IMAGE_SUCCESS:
				onDataReadyForUploadSuccess();
				break;
			
			// msg.obj is shown as a toast through its toString.
			case 20001:
				onDataReadyForErrorMessage(msg.obj);
				break;
				
			// A failed avatar upload keeps the page open and only shows a toast.
			case 20002:
				ProgressDialog.cancel();
				MethodUtil.showToast(UserInfoActivity.this, getResources().getString(R.string.request_error));
				break;
			
			case COMPRESS_IMAGE_SUCCESS:
				onDataReadyForCompressSuccess(msg.obj);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@InjectViewFunction(idValue = R.id.top_view_right_grey_txt)
	private TextView rightFinishView;
	
	@InjectViewFunction(idValue = R.id.top_right_control_img)
	private ImageView rightView;
	
	@InjectViewFunction(idValue = R.id.top_view_title_txt)
	private TextView titleView;
	
	@InjectViewFunction(idValue = R.id.userinfo_view_head_layout)
	private RelativeLayout headLayout;
	
	/**
	 * The order matters: the layout must be set before injection looks up view ids, and injection
	 * must finish before initView uses the fields.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		
		MethodUtil.autoInjectAllField(this);
		
		initView();
	}

	/*
	 * description:初始化上面的控件
	 */
	private void initView() {
		titleView.setText(R.string.userinfo_title);//标题
		TwoOrangesExpertApplication toApplication=(TwoOrangesExpertApplication)getApplication();
		Member member=toApplication.getMember();
		// Only a member whose status is "1" gets the edit button. Any other status hides it.
		if(member.status.equals("1"))
		{
			rightView.setVisibility(View.VISIBLE);//显示右上角编辑按钮
		}
		else{
			rightView.setVisibility(View.GONE);
		}
		rightView.setImageResource(R.drawable.main_top_setmessage);
		// 重新设置监听事件
		setViewClickListener(member);
		setDataToShow();//设置要展示的数据
	}
	
	//监听返回和右上角编辑按钮
	private void setViewClickListener(Member member) {
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// The avatar row is tappable only for status "1" at first. ShowUserInfoOrModify later
		// assigns the listener in both modes.
		if(member.status.equals("1")){
			headLayout.setOnClickListener(viewClickListener);
		}else{
			headLayout.setOnClickListener(null);
		}
		
		
		
		// Each tap enters edit mode, focuses the job field, opens the keyboard and sets the finish
		// button's listener again.
		rightView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v){
				ShowUserInfoOrModify(1);
				jobOrAcademyEditView.requestFocus();
				MethodUtil.showSoftInput(jobOrAcademyEditView);//弹出键盘
				rightFinishView.setText(R.string.userinfo_right_txt);
				rightFinishView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Both requests are sent together, so their replies can arrive in either
						// order. Only the info reply cancels the progress dialog that
						// modifyUserInfo opens.
						modifyUserInfo();//修改用户信息
						if (null != setGride)
							sendGrade();
					}
				});
			}
		});	
	}
	/*
	 * description:修改页面
	 * @param status 0:显示界面  1：编辑界面
	 */
	private void ShowUserInfoOrModify(int status) {
		// status 0 is display mode and 1 is edit mode. Every control below is switched by that
		// single value.
		headLayout.setOnClickListener(viewClickListener);
		((ImageView)findViewById(R.id.userinfo_view_right_icon)).setVisibility(0 == status ? View.INVISIBLE : View.VISIBLE);
		((ImageView)findViewById(R.id.userinfo_view_job_right_icon)).setVisibility(0 == status ? View.INVISIBLE : View.VISIBLE);
		((ImageView)findViewById(R.id.userinfo_view_grade_right_icon)).setVisibility(0 == status ? View.INVISIBLE : View.VISIBLE);
		((ImageView)findViewById(R.id.userinfo_view_area_right_icon)).setVisibility(0 == status ? View.INVISIBLE : View.VISIBLE);
		((ImageView)findViewById(R.id.userinfo_view_info_right_icon)).setVisibility(0 == status ? View.INVISIBLE : View.VISIBLE);
		jobOrAcademyEditView.setEnabled(0 == status ? false:true);
		areaTxtView.setEnabled(0 == status ? false:true);
		infoTxtView.setEnabled(0 == status ? false:true);
		// The grade row accepts taps only in edit mode.
		gradeTxtView.setOnClickListener(0 == status ? null:viewClickListener);
		areaTxtView.setHint(0 == status ? "":getString(R.string.reg_setinfo_input));
		infoTxtView.setHint(0 == status ? "":getString(R.string.reg_setinfo_input));
		// The edit icon and the finish text swap places, so exactly one of them is visible.
		rightView.setVisibility(0 == status ? View.VISIBLE : View.GONE);
		rightFinishView.setVisibility(0 == status ? View.GONE : View.VISIBLE);
		titleView.setText(0 == status ?  R.string.userinfo_title :  R.string.userinfo_title_modify);
	}
	/*
	 * description:展示数据
	 */
	private void setDataToShow() {
		TwoOrangesExpertApplication appilication=(TwoOrangesExpertApplication)getApplication();
		Member member=appilication.getMember();
		// setDataToShow checks member for null, but initView has already dereferenced it.
		if (null != member)
		{
			if (!MethodUtil.isStringEmpty(member.avatar))
			{
				appilication.getImageLoader().displayImage(
						member.avatar, userHeadImg,
						MethodUtil.GetDisplayImageOptions(R.drawable.default_headimg));// 用户头像图片
			} else
			{
				userHeadImg.setImageResource(R.drawable.default_headimg);
			}
			// When the member has no nickname of their own, the value is shown as a grey hint
			// rather than as text.
			if(member.isNullOfNickName)
				nickNameView.setHint(member.nickname);
			else
				nickNameView.setText(member.nickname);
			if (!MethodUtil.isStringEmpty(member.city))
				placeTxtView.setText(member.city);
			if (!MethodUtil.isStringEmpty(member.school))
				schoolTxtView.setText(member.school);
			if (!MethodUtil.isStringEmpty(member.desc))
				infoTxtView.setText(member.desc);
			// Identity "0" selects the job label and shows the specialty field. Any other identity
			// selects the academy label and hides specialty.
			boolean isPublic = member.identity.equals("0") ? true : false;
			jobOrAcademyTxtView.setText(isPublic ? R.string.userinfo_job : R.string.userinfo_academy);
			if (!MethodUtil.isStringEmpty(member.title))
				jobOrAcademyEditView.setText(member.title);
			areaTxtView.setVisibility(isPublic ? View.VISIBLE : View.GONE);
			if (!MethodUtil.isStringEmpty(member.specialty))
				areaTxtView.setText(member.specialty);
			// The literal string "null" counts as no grade. Seeding setGride here means a save
			// without visiting the picker sends the existing grade again.
			if (!MethodUtil.isStringEmpty(member.grade)&&!member.grade.equals("null"))
			{
				setGride = member.grade.toString();
				gradeTxtView.setVisibility(View.VISIBLE);
				gradeTxtView.setText(getGradeToSet(member.grade));// 年级
			}

		}
	}
	
	/*
	 * description:年级格式
	 */
	private String getGradeToSet(String str){
		// Codes 0 to 2 map to kindergarten small, middle and large classes, and 3 to 11 map to
		// primary grades 1 to 9. For example, "1,2,4,5" takes the else branch and gives
		// 幼儿园(中大),小学(23年级). Digits come out in ascending order whatever the input order, and
		// duplicates appear once. Input with no code from 0 to 11 gives an empty string.
		String[] shuzu = str.split(",");//字符串转换成数组
		List<String> listGrade = Arrays.asList(shuzu);//数组转换成list
		StringBuffer sb = new StringBuffer("");
		if (!listGrade.contains("0")&&!listGrade.contains("1")&&!listGrade.contains("2"))
		{
			// The check on 0 to 2 repeats the outer condition. What decides here is whether any
			// primary code from 3 to 11 is present.
			if (!listGrade.contains("0")&&!listGrade.contains("1")&&!listGrade.contains("2") && (listGrade.contains("3")||listGrade.contains("4")||listGrade.contains("5")||listGrade.contains("6")||listGrade.contains("7")||listGrade.contains("8")||listGrade.contains("9")||listGrade.contains("10")||listGrade.contains("11")))
			{
				sb.append("小学(");
				if (listGrade.contains("3"))
				{
					sb.append("1");
				}
				if (listGrade.contains("4"))
				{
					sb.append("2");
				}
				if (listGrade.contains("5"))
				{
					sb.append("3");
				}
				if (listGrade.contains("6"))
				{
					sb.append("4");
				}
				if (listGrade.contains("7"))
				{
					sb.append("5");
				}
				if (listGrade.contains("8"))
				{
					sb.append("6");
				}
				if (listGrade.contains("9"))
				{
					sb.append("7");
				}
				if (listGrade.contains("10"))
				{
					sb.append("8");
				}
				if (listGrade.contains("11"))
				{
					sb.append("9");
				}
				sb.append("年级)");
			}
		}else{
			sb.append("幼儿园(");
			if (listGrade.contains("0"))
			{
				sb.append("小");
			}
			if (listGrade.contains("1"))
			{
				sb.append("中");
			}
			if (listGrade.contains("2"))
			{
				sb.append("大");
			}
			sb.append(")");
			// The primary section follows the kindergarten one only when some code from 3 to 11 is
			// also present.
			if (listGrade.contains("3")||listGrade.contains("4")||listGrade.contains("5")||listGrade.contains("6")||listGrade.contains("7")||listGrade.contains("8")||listGrade.contains("9")||listGrade.contains("10")||listGrade.contains("11"))
			{
				sb.append(",小学(");
				if (listGrade.contains("3"))
				{
					sb.append("1");
				}
				if (listGrade.contains("4"))
				{
					sb.append("2");
				}
				if (listGrade.contains("5"))
				{
					sb.append("3");
				}
				if (listGrade.contains("6"))
				{
					sb.append("4");
				}
				if (listGrade.contains("7"))
				{
					sb.append("5");
				}
				if (listGrade.contains("8"))
				{
					sb.append("6");
				}
				if (listGrade.contains("9"))
				{
					sb.append("7");
				}
				if (listGrade.contains("10"))
				{
					sb.append("8");
				}
				if (listGrade.contains("11"))
				{
					sb.append("9");
				}
				sb.append("年级)");
			}
		}
		return sb.toString().trim();
	}
	
	/*
	 * description:请求服务器修改用户信息：nickname，地区，学校，职称/学历，年级，专业，说明
	 */
	private void modifyUserInfo()
	{
		// Nickname, city and school are sent unchanged from Member. Only title, specialty,
		// description and setGride come from this page.
		CLog.info(this, "modifyUserInfo !!");
		ProgressDialog.show(this, false, true);
		
		TwoOrangesExpertApplication twoOrangesExpertApplication = (TwoOrangesExpertApplication)getApplication();
		Member member = twoOrangesExpertApplication.getMember();
		
		setTitle = jobOrAcademyEditView.getText().toString();
		setSpecialy = areaTxtView.getText().toString();
		setDesc = infoTxtView.getText().toString();
		
		SetManager manager = new SetManager();
		manager.setUserInfo(member.nickname, member.city, member.school, setTitle, setGride, setSpecialy, setDesc, new IJSONResponseCallback()
		{
			@Override
			public void handleResponse(JSONObject response)
			{
				// The 0 passed here and the 1 in sendGrade line up with resType cases 0 and 1 in
				// onDataReadyForProcessData.
				MethodUtil.SetMessageToSend(UserInfoActivity.this, "errno", "0", response, handler, 0, GET_RESPONSE_DATA_SUCCESS);
			}

			@Override
			public void handleError(int statusCode)
			{
				handler.sendEmptyMessage(MODIFY_USERINFO_ERROR);
			}
		}, this, false);
	}
	
	/*
	 * description:设置用户年级
	 */
	private void sendGrade() {
		// sendGrade opens no progress dialog of its own and relies on the one opened by
		// modifyUserInfo.
		SetManager manager = new SetManager();
		manager.setUserGrade(setGride, new IJSONResponseCallback()
		{
			@Override
			public void handleResponse(JSONObject response)
			{
				MethodUtil.SetMessageToSend(UserInfoActivity.this, "errno", "0", response, handler, 1, GET_RESPONSE_DATA_SUCCESS);
			}

			@Override
			public void handleError(int statusCode)
			{
				handler.sendEmptyMessage(MODIFY_USERINFO_ERROR);
				
			}
		}, this, false);
	}
	
	/*
	 * description:设置用户头像
	 */
	private void sendAvatatImg(Map<String, String> avatarImg)
	{
		SetManager manager = new SetManager();
		manager.setUserAvatar(avatarImg, new IJSONResponseCallback()
		{
			@Override
			public void handleResponse(JSONObject response)
			{
				// The reply is checked with an integer 0 for errno here, while the other two
				// requests use the string "0".
				MethodUtil.SetMessageToSend(UserInfoActivity.this, "errno", 0, response, handler, 0, UPLOAD_IMAGE_SUCCESS);
			}

			@Override
			public void handleError(int statusCode)
			{
				// Upload errors use 20002, which shows a toast and keeps the page open.
				handler.sendEmptyMessage(20002);
				
			}
		}, this, false);
	}
	/*
	 * description:请求数据成功，判断是修改成功或者设置年级成功
	 */
	private void onDataReadyForProcessData(final Object response) {
		// The handler already runs on the main thread, so runOnUiThread runs this at once. Any
		// resType other than 0 or 1 is ignored and leaves the progress dialog showing.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				int type = ((JSONObject) response).optInt("resType");
				switch (type)
				{
				case 0:
					// 修改用户信息成功
					CLog.error("", "修改用户信息成功!");
					onDataReadyForGetData();
					break;
				case 1:
					// 设置年级成功
					CLog.error("", "修改年级成功!");
					onDataReadyForSetGrade();
					break;
				default:
					break;
				}
			}
		});
	}
	/*
	 * description:设置用户信息成功
	 */
	private void onDataReadyForGetData() {
		// Shows a success toast, stores the submitted title, specialty and description in Member,
		// returns to display mode and closes the dialog.
		MethodUtil.showToast(this, getString(R.string.userinfo_modify_success));
		// 保存修改后的职称，专业，说明
		Member member = ((TwoOrangesExpertApplication) getApplication())
				.getMember();
		member.setTitle(setTitle);
		member.setSpecialty(setSpecialy);
		member.setDesc(setDesc);
		((TwoOrangesExpertApplication) getApplication()).setMember(member);
		ShowUserInfoOrModify(0);//恢复页面状态
		ProgressDialog.cancel();
	}
	/*
	 * description:设置好年级，重新设置年级
	 */
	private void onDataReadyForSetGrade() {
		// The grade is stored only if a value was sent. The label was already refreshed when the
		// picker returned.
		if (null != setGride)
		{
			Member member = ((TwoOrangesExpertApplication) getApplication())
					.getMember();
			member.setGrade(setGride);
			((TwoOrangesExpertApplication) getApplication()).setMember(member);
		}
	}
	/*
	 * description:压缩成功
	 */
	private void onDataReadyForCompressSuccess(final Object obj) {
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				// A null result is ignored, which leaves the dialog opened before compression on
				// screen. Clearing the map first keeps exactly one entry to upload.
				if(null != obj)
				{
					fileMap.clear();
					fileMap.put("content", obj.toString());
					sendAvatatImg(fileMap);
				}
			}
		});
	}

	/*
	 * description:上传成功
	 */
	private void onDataReadyForUploadSuccess() {
		runOnUiThread(new Runnable()
		{			
			@Override
			public void run()
			{
				// The loop runs once, over the single "content" entry. Its value is turned into a
				// file URI and stored in Member as the avatar, and the image view is reloaded with
				// its current drawable as placeholder.
				if(null != fileMap)
				{
					Iterator<?> iterator = fileMap.entrySet().iterator();
					while (iterator.hasNext())
					{
						@SuppressWarnings("unchecked")
						Map.Entry<String,String> entry=(Map.Entry<String, String>) iterator.next();
						final String key = entry.getKey();
						String imagePath = entry.getValue();
						
						//重新设置avatar值
						imagePath = "file://" + imagePath;
						TwoOrangesExpertApplication twoApp = ((TwoOrangesExpertApplication)getApplication());
						Member member = twoApp.getMember();
						member.setAvatar(imagePath);
						twoApp.setMember(member);
						if (!MethodUtil.isStringEmpty(imagePath))
						{
							//刷新显示
							twoApp.getImageLoader().displayImage(
								imagePath, userHeadImg,
								MethodUtil.GetDisplayImageOptions(userHeadImg.getDrawable()));
						}
					}
				}
				ProgressDialog.cancel();
				MethodUtil.showToast(UserInfoActivity.this, getString(R.string.userinfo_edit_upload_success));
			}
		});
	}

	/*
	 * description:错误信息提示
	 */
	private void onDataReadyForErrorMessage(final Object obj)
	{
		
		// Shows obj's text as a toast after closing the progress dialog. obj must not be null.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				ProgressDialog.cancel();
				MethodUtil.showToast(UserInfoActivity.this, obj.toString());
			}
		});
	}
	/*
	 * description:调用系统的摄像机
	 */
	private void startCameraForSetting()
	{
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// MethodUtil.uriSaveFromCamera returns the target Uri in element 0 and a file name in
		// element 1. EXTRA_OUTPUT tells the camera to write into that Uri, so the result Intent is
		// not read for the camera case.
		Object[] resultUri = MethodUtil
				.uriSaveFromCamera(this);
		mUri = (Uri) resultUri[0];
		fName = String.valueOf(resultUri[1]);
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				mUri);
		startActivityForResult(takePictureIntent,
				RESULT_TAKE_PIC_CAMERA);
	}
	/*
	 * description:从本地图库中取图
	 */
	private void startAlbumForSetting()
	{
		// Picks an image from the internal media store. The chosen content Uri comes back in
		// data.getData().
		Intent pickIntent = new Intent(
				Intent.ACTION_PICK,
				MediaStore.Images.Media.INTERNAL_CONTENT_URI);
		pickIntent.setType("image/*");
		startActivityForResult(pickIntent, RESULT_TAKE_PIC_ALBUM);
	}	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Each step of the avatar chain starts the next one: a camera or album result opens the
		// crop screen, and the crop result starts compression. A grade picker result only updates
		// the page.
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == RESULT_TAKE_PIC_CAMERA)
		{
			CLog.info(this, "requestCode == RESULT_TAKE_PIC_CAMERA");
			if (resultCode == Activity.RESULT_OK)
			{
				if (mUri != null && mUri.toString().length()>0)
				{
					// 裁剪相机拍摄的照片
					int degree = MethodUtil.readPictureDegree(fName);
					Intent intent = new Intent(this,CropImageActivity.class);
					intent.putExtra("imagepath", mUri.toString());
					if (degree != 0)
						intent.putExtra("ROTATE", degree);
					intent = putImageMarginToIntent(intent);
					startActivityForResult(intent, RESULT_MODIFY_PIC);

				}
			} else
			{
				CLog.info(this, "\t RESULT_TAKE_PIC_CAMERA error");
			}
		}
		else if (requestCode == RESULT_TAKE_PIC_ALBUM)
		{
			CLog.info(this, "requestCode == RESULT_TAKE_PIC_ALBUM");
			if (resultCode == Activity.RESULT_OK)
			{
				Intent intent = new Intent(this,CropImageActivity.class);
				// 裁剪从相册拾取的相片
				String selectedImage = null;
				if (data.getData() != null)
				{
					selectedImage = data.getData().toString();
					intent.putExtra("imagepath", selectedImage);
				}

				// Without a Uri from the album, the crop step is skipped and only a log line is
				// written.
				if (selectedImage == null)
				{
					CLog.error(this, "selectedImage == null !!!!");
				} else
				{
					intent = putImageMarginToIntent(intent);
					startActivityForResult(intent, RESULT_MODIFY_PIC);
				}
			} else
			{
				CLog.info(this, "\t RESULT_TAKE_PIC_ALBUM error");
			}
		}
		// 修改完之后的图片
		else if (requestCode == RESULT_MODIFY_PIC)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// The crop screen returns its bitmap in the CROPBITMAP extra. The dialog opened
				// here stays until the upload succeeds or fails.
				Bitmap bitmap = data
						.getParcelableExtra("CROPBITMAP");
				if (bitmap != null)
				{
					ProgressDialog.show(UserInfoActivity.this, false, true);
					MethodUtil.compressImage(bitmap, handler, COMPRESS_IMAGE_SUCCESS);
				}
			}
		}
		else if (requestCode == RESULT_SET_GRADE)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				String grade = data.getStringExtra("SETGRADE");
				// A null result also clears setGride, so the next save skips sendGrade. The label
				// is refreshed only for a non-null grade.
				setGride = grade;
				if (null != setGride)
				{
					gradeTxtView.setText(getGradeToSet(grade));
				}
			}
		}
	}
	/**
	 * Shared by the avatar row and the grade row, and dispatches on the tapped view's id.
	 */
	private View.OnClickListener viewClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
			case R.id.userinfo_view_head_layout:
				// The two sheet items start the camera and album paths, which both meet again in
				// onActivityResult.
				new ActionSheetDialog(UserInfoActivity.this)
						.builder()
						.setCancelable(true)
						.setCanceledOnTouchOutside(true)
						.addSheetItem(getString(R.string.expert_select_by_c),
							new ActionSheetDialog.OnSheetItemClickListener()
							{
								@Override
								public void onClick(int which)
								{
									startCameraForSetting();
								}
							})
						.addSheetItem(
							getString(R.string.expert_select_by_g),
							new ActionSheetDialog.OnSheetItemClickListener()
							{
								@Override
								public void onClick(int which)
								{
									startAlbumForSetting();
								}
							}).show();
				break;
			case R.id.userinfo_grade_edittxt:
				Intent gradeIntent = new Intent(UserInfoActivity.this,AdeptGrideActivity.class);
				// Passes the current grade codes to the picker as SETGRIDE.
				gradeIntent.putExtra("SETGRIDE", setGride);
				startActivityForResult(gradeIntent, RESULT_SET_GRADE);
				break;
			}
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back behaves the same as the top-left back arrow. Every other key goes on to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			backView.performClick();
			// The back arrow's listener calls finish(). Returning false reports the key as not
			// consumed.
			return false;
		} else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	private Intent putImageMarginToIntent(Intent intent){
		// A 90dp length converted to pixels is used for both the aspect ratio and the output size,
		// which gives a square crop. At density 2 this is about 180px on each side.
		int line = MethodUtil.dip2px(this, 90);
		intent.putExtra("aspectX", line);
		intent.putExtra("aspectY", line);
		intent.putExtra("outputX", line);
		intent.putExtra("outputY", line);
		return intent;
	}

}
