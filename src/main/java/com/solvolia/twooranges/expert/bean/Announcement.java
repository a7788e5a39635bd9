/*
 * An announcement with a title, a publish date and content. It is built from a server JSON object
 * or rebuilt from a Parcel, so it can be passed between screens.
 */
package com.solvolia.twooranges.expert.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 醫訊息（公告）类
 * */
public class Announcement implements Parcelable {
	public String title;//	标题
	public String create_date;//	发布日期
	public String content;//	内容

	/**
	 * A null object leaves every field null. Absent keys become "".
	 */
	public Announcement(JSONObject json) {
		if(json!=null){
			title=json.optString("title");
			create_date=json.optString("create_date");
			content=json.optString("content");
		}
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.title);
		dest.writeString(this.create_date);
		dest.writeString(this.content);
	}
	/**
	 * Reads the fields in the order writeToParcel writes them: title, create_date, content.
	 * Changing the order on one side only would put values in the wrong fields.
	 */
	protected Announcement(Parcel in) {
		this.title = in.readString();
		this.create_date = in.readString();
		this.content = in.readString();
	}
	public static final Parcelable.Creator<Announcement> CREATOR = new Parcelable.Creator<Announcement>() {
		public Announcement createFromParcel(Parcel source) {
			return new Announcement(source);
		}

		public Announcement[] newArray(int size) {
			return new Announcement[size];
		}
	};

}
