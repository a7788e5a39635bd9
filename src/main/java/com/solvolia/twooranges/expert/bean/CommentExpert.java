/*
 * Holds one comment record as plain strings, filled either from a JSON object or from a Parcel so
 * it can be passed between Android components. writeToParcel and the Parcel constructor must
 * handle the fields in the same order. A new field has to be added at the same position in both.
 */
package com.solvolia.twooranges.expert.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class CommentExpert implements Parcelable {
	
	public String id;
	public String user_id;
	public String object ;
	public String object_id;
	public String content;
	public String score;
	public String praise;
	public String create_time;
	public String status ;
	public String avatar;
	public String nickname;

	/**
	 * optString yields an empty string for a missing key, while a null jsonObject leaves every
	 * field null.
	 */
	public CommentExpert(JSONObject jsonObject) {
		if (jsonObject!=null) {
			this.id=jsonObject.optString("id");
			this.user_id=jsonObject.optString("user_id");
			this.object=jsonObject.optString("object");
			this.object_id=jsonObject.optString("object_id");
			this.content=jsonObject.optString("content");
			this.score=jsonObject.optString("score");
			this.praise=jsonObject.optString("praise");
			this.create_time=jsonObject.optString("create_time");
			this.status=jsonObject.optString("status");
			this.avatar=jsonObject.optString("avatar");
			this.nickname=jsonObject.optString("nickname");
		}
	}
	

	public CommentExpert() {
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.user_id);
		dest.writeString(this.object);
		dest.writeString(this.object_id);
		dest.writeString(this.content);
		dest.writeString(this.score);
		dest.writeString(this.praise);
		dest.writeString(this.create_time);
		dest.writeString(this.status);
		dest.writeString(this.avatar);
		dest.writeString(this.nickname);
	}
	
	/**
	 * Android looks up this static CREATOR to rebuild instances from a Parcel; newArray only
	 * allocates an empty array.
	 */
	public static final Parcelable.Creator<CommentExpert> CREATOR = new Creator<CommentExpert>() {
		@Override
		public CommentExpert createFromParcel(Parcel source) {
			return new CommentExpert(source);
		}

		@Override
		public CommentExpert[] newArray(int size) {
			return new CommentExpert[size];
		}
	};

	/**
	 * Reads in exactly the order writeToParcel wrote; any mismatch shifts every later field into
	 * the wrong slot.
	 */
	protected CommentExpert(Parcel in) {
		this.id = in.readString();
		this.user_id = in.readString();
		this.object = in.readString();
		this.object_id = in.readString();
		this.content = in.readString();
		this.score = in.readString();
		this.praise = in.readString();
		this.create_time = in.readString();
		this.status = in.readString();
		this.avatar = in.readString();
		this.nickname = in.readString();
	}

}
