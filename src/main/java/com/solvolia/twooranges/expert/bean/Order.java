/*
 * A record of a money change, such as income from a question or a withdrawal. It is parsed from a
 * server JSON object and is Parcelable, so it can be passed between screens.
 */
package com.solvolia.twooranges.expert.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 金额变动记录类
 * */
public class Order implements Parcelable {
	public String question_id;//	问题id，为空表示提现
	public String status;//	状态，"0"为审核中
	public String amount;//	金额
	public String create_time;//	创建时间
	public String order_no;//	订单号

	/**
	 * A null object leaves every field null. Absent keys become "", so status is never null for a
	 * parsed record.
	 */
	public Order(JSONObject json) {
		if(json!=null){
			question_id=json.optString("question_id");
			status=json.optString("status");
			amount=json.optString("amount");
			create_time=json.optString("create_time");
			order_no=json.optString("order_no");
		}
	}
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Fields are written in a fixed order that the Parcel constructor must match. Null fields,
	 * which an object built from null JSON has, are written as null strings.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.question_id);
		dest.writeString(this.status);
		dest.writeString(this.amount);
		dest.writeString(this.create_time);
		dest.writeString(this.order_no);
	}
	/**
	 * Reads the five fields in the same order they were written: question_id, status, amount,
	 * create_time, order_no.
	 */
	protected Order(Parcel in) {
		this.question_id = in.readString();
		this.status = in.readString();
		this.amount = in.readString();
		this.create_time = in.readString();
		this.order_no = in.readString();
	}
	/**
	 * Android uses this to rebuild Order objects and Order arrays from a Parcel.
	 */
	public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
		public Order createFromParcel(Parcel source) {
			return new Order(source);
		}

		public Order[] newArray(int size) {
			return new Order[size];
		}
	};

}
