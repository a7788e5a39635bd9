/*
 * Holds one question as shown on the rush-answer screen, including the asker's child details,
 * filled from a JSON object, from setters or from a Parcel. The JSON constructor copies each key
 * with optString and turns an empty child name into "". isLongClick is a display flag set from
 * outside. It is not read from JSON but is carried through the Parcel as a byte after the 14
 * strings, in the order that writeToParcel and the Parcel constructor share.
 */
package com.solvolia.twooranges.expert.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolia.twooranges.expert.util.MethodUtil;

import org.json.JSONObject;

/**
 * 抢答界面使用
 * */
public class RushAnswer implements Parcelable {

	public String id;//问题id
	public String img_url;//图片地址
	public String video_url;//语音地址
	public String child_grade;//子女年级
	public String status;//回答状态
	public String professor_id;//专家ID
	public String type;//问题分类
	public String avatar;//用户头像
	public String child_name;//子女姓名
	public String content;//问答文字
	public String create_date;//创建日期
	public String child_sex;//男，女
	public String user_id;//问题的用户id
	public String is_comment;//用户是否已经评价
	
	//以下为详情界面用到的标志
	public boolean isLongClick=false;//变色选中显示
	
	/**
	 * A null object leaves all strings null; otherwise missing keys give "" and isLongClick stays
	 * false.
	 */
	public RushAnswer(JSONObject json) {
		if(json!=null){
			id=json.optString("id");
			img_url=json.optString("img_url");
			video_url=json.optString("video_url");
			child_grade=json.optString("child_grade");
			
			status=json.optString("status");
			professor_id=json.optString("professor_id");
			type=json.optString("type");
			avatar=json.optString("avatar");
			child_name=json.optString("child_name");
			
			content=json.optString("content");
			create_date=json.optString("create_date");
			child_sex=json.optString("child_sex");
			is_comment=json.optString("is_comment");
			user_id=json.optString("user_id");
			// child_name ends up as "" whenever MethodUtil.isStringEmpty reports it empty.
			if(MethodUtil.isStringEmpty(child_name))
				child_name="";
		}
	}
	
	
	/**是否为长点击*/
	public boolean isLongClick() {
		return isLongClick;
	}
	/**设置是否为长点击*/
	public void setIsLongClick(boolean isLongClick) {
		this.isLongClick = isLongClick;
	}
	/** 设置问题ID */
	public void setId(String id) {
		this.id = id;
	}
	/** 设置图片地址 */
	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
	/** 设置子女年级 */
	public void setChild_grade(String child_grade) {
		this.child_grade = child_grade;
	}
	/** 设置问题是否被回答状态 */
	public void setStatus(String status) {
		this.status = status;
	}
	/** 设置回答此问题的专家ID */
	public void setProfessor_id(String professor_id) {
		this.professor_id = professor_id;
	}
	/** 设置问题类型*/
	public void setType(String type) {
		this.type = type;
	}
	/** 设置发问者头像 */
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	/** 设置发问者小孩的名字 */
	public void setChild_name(String child_name) {
		this.child_name = child_name;
	}
	/** 设置话语内容 */
	public void setContent(String content) {
		this.content = content;
	}
	/** 设置服务端保存的创建时间 */
	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}
	/** 设置发问者小孩性别：男，女 */
	public void setChild_sex(String child_sex) {
		this.child_sex = child_sex;
	}
	/** 设置发问者id */
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	
	/**
	 * Rebuilds instances through the protected Parcel constructor.
	 */
	public static final Parcelable.Creator<RushAnswer> CREATOR = new Parcelable.Creator<RushAnswer>() {
		public RushAnswer createFromParcel(Parcel source) {
			return new RushAnswer(source);
		}

		public RushAnswer[] newArray(int size) {
			return new RushAnswer[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	public RushAnswer(){
		
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// 14 strings then one byte; the Parcel constructor reads them in this order, so changes
		// must be made in both places.
		dest.writeString(this.id);
		dest.writeString(this.img_url);
		dest.writeString(this.video_url);
		dest.writeString(this.child_grade);
		dest.writeString(this.status);
		dest.writeString(this.professor_id);
		dest.writeString(this.type);
		dest.writeString(this.avatar);
		dest.writeString(this.child_name);
		dest.writeString(this.content);
		dest.writeString(this.create_date);
		dest.writeString(this.child_sex);
		dest.writeString(this.user_id);
		dest.writeString(this.is_comment);
		dest.writeByte(isLongClick ? (byte) 1 : (byte) 0);
	}
	
	/**
	 * Restores every field exactly as written, including is_comment, which has no setter here, and
	 * the long-click flag.
	 */
	protected RushAnswer(Parcel in) {
		this.id = in.readString();
		this.img_url = in.readString();
		this.video_url = in.readString();
		this.child_grade = in.readString();
		this.status = in.readString();
		this.professor_id = in.readString();
		this.type = in.readString();
		this.avatar = in.readString();
		this.child_name = in.readString();
		this.content = in.readString();
		this.create_date = in.readString();
		this.child_sex = in.readString();
		this.user_id = in.readString();
		this.is_comment = in.readString();
		this.isLongClick = in.readByte() != 0;
	}

	
}
