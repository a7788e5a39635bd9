/*
 * Carries one push message's fields as strings, filled from a JSON object or from a Parcel. The
 * JSON constructor copies each key with optString, and writeToParcel and the Parcel constructor
 * move the same 12 strings in the same order.
 */
package com.solvolia.twooranges.expert.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * push消息类
 * */
public class PushMessage implements Parcelable {
	public String id;//		消息id
	public String content;//	内容
	/**
	 * Filled from the JSON key "message", not "messageFont".
	 */
	public String messageFont;
	public String nickname;//	名称
	public String create_date;//	创建日期
	public String num;
	public String avatar;//	图片（用户、专家）
	public String type;
	public String img_url;
	public String child_grade;
	public String child_name;
	public String child_sex;
	
	/**
	 * A null object leaves all fields null; a missing key gives an empty string, except type,
	 * which defaults to "0".
	 */
	public PushMessage(JSONObject json) {
		if(json!=null){
			id=json.optString("id");
			content=json.optString("content");
			messageFont=json.optString("message");
			nickname=json.optString("nickname");
			create_date=json.optString("create_date");
			num=json.optString("num");
			avatar=json.optString("avatar");
			type=json.optString("type","0");
			child_grade=json.optString("child_grade");
			child_name=json.optString("child_name");
			child_sex=json.optString("child_sex");
			img_url=json.optString("img_url");
		}
	}
	public PushMessage(){
		
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor reads these 12 strings in this exact order, so any change here
		// must be matched there.
		dest.writeString(this.id);
		dest.writeString(this.content);
		dest.writeString(this.messageFont);
		dest.writeString(this.nickname);
		dest.writeString(this.create_date);
		dest.writeString(this.num);
		dest.writeString(this.avatar);
		dest.writeString(this.type);
		dest.writeString(this.img_url);
		dest.writeString(this.child_grade);
		dest.writeString(this.child_name);
		dest.writeString(this.child_sex);
	}
	/**
	 * Reads back the order written by writeToParcel; a mismatch would shift every later field into
	 * the wrong slot.
	 */
	protected PushMessage(Parcel in) {
		this.id = in.readString();
		this.content = in.readString();
		this.messageFont = in.readString();
		this.nickname = in.readString();
		this.create_date = in.readString();
		this.num = in.readString();
		this.avatar = in.readString();
		this.type = in.readString();
		this.img_url = in.readString();
		this.child_grade = in.readString();
		this.child_name = in.readString();
		this.child_sex = in.readString();
	}
	public static final Parcelable.Creator<PushMessage> CREATOR = new Parcelable.Creator<PushMessage>() {
		public PushMessage createFromParcel(Parcel source) {
			return new PushMessage(source);
		}

		public PushMessage[] newArray(int size) {
			return new PushMessage[size];
		}
	};

}
