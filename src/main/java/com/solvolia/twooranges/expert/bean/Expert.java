/*
 * Holds an expert's profile as strings plus an int follow value, built from a JSON object or from
 * a Parcel. JSON parsing copies each key, keeps the raw JSON text in jsonStr, then rewrites price
 * and promotion_price as whole numbers when they parse to a positive value. The Parcel write and
 * read methods share one fixed field order, ending with jsonStr and follow.
 */
package com.solvolia.twooranges.expert.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolia.twooranges.expert.util.MethodUtil;

import org.json.JSONObject;

public class Expert implements Parcelable {
	
	public String id;
	public String mobile;
	public String email;
	public String avatar;
	public String name;
	public String sex;
	public String province;
	public String city;
	public String district ;
	public String address;
	public String school;
	public String title;
	public String desc;
	public String specialty;
	public String achievement;
	public String auth_title;
	public String auth_info;
	public String price;
	public String promotion_price ;
	public String porblem_count ;
	public String fans_count;
	public String comment_count;
	public String rank;
	public String login_time;
	public String login_times;
	public String login_ip;
	public String create_time;
	public String create_ip ;
	public String status ;
	public String identity;
	/**
	 * Raw text of the source JSON object, captured before the price fields are rewritten.
	 */
	public String jsonStr;
	/**
	 * Taken with optInt, so it is 0 when the key is missing or its value is not a number.
	 */
	public int follow;
	
	/**
	 * A null jsonObject leaves every String field null and follow at 0.
	 */
	public Expert(JSONObject jsonObject) {
		if (jsonObject!=null) {
			setALLParams(jsonObject);
		}
	}
	
	/**
	 * Each optString gives an empty string for a missing key, so absent fields become "" rather
	 * than null here.
	 */
	private void setALLParams(JSONObject jsonObject) {
		this.id=jsonObject.optString("id");
		this.mobile=jsonObject.optString("mobile");
		this.email=jsonObject.optString("email");
		this.avatar=jsonObject.optString("avatar");
		this.name=jsonObject.optString("name");
		this.sex=jsonObject.optString("sex");
		this.province=jsonObject.optString("province");
		this.city=jsonObject.optString("city");
		this.district=jsonObject.optString("district");
		this.address=jsonObject.optString("address");
		this.school=jsonObject.optString("school");
		this.title=jsonObject.optString("title");
		this.desc=jsonObject.optString("desc");
		this.specialty=jsonObject.optString("specialty");
		this.achievement=jsonObject.optString("achievement");
		this.auth_title=jsonObject.optString("auth_title");
		this.auth_info=jsonObject.optString("auth_info");
		this.price=jsonObject.optString("price");
		this.promotion_price=jsonObject.optString("promotion_price");
		this.porblem_count=jsonObject.optString("porblem_count");
		this.fans_count=jsonObject.optString("fans_count");
		this.comment_count=jsonObject.optString("comment_count");
		this.rank=jsonObject.optString("rank");
		this.login_time=jsonObject.optString("login_time");
		this.login_times=jsonObject.optString("login_times");
		this.login_ip=jsonObject.optString("login_ip");
		this.create_time=jsonObject.optString("create_time");
		this.create_ip=jsonObject.optString("create_ip");
		this.status=jsonObject.optString("status");
		this.identity=jsonObject.optString("identity");
		this.follow=jsonObject.optInt("follow");
		// Because jsonStr is taken at this point, it keeps the price text as sent, e.g. "25.80"
		// even after price becomes "25".
		this.jsonStr=jsonObject.toString();
		// The cast truncates toward zero: "25.80" gives 25 and price becomes "25". "0.5" gives 0,
		// and "abc" fails to parse and leaves -1; neither is positive, so the original text is
		// kept. Values beyond int range clamp to Integer.MAX_VALUE under Java's narrowing rules.
		if (!MethodUtil.isStringEmpty(price)) {
			int priceInt=-1;
			try {
				priceInt=(int) Double.parseDouble(price);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (priceInt>0) {
				price=String.valueOf(priceInt);
			}
		}
		// Same truncation rule for promotion_price, with its own local so a parse failure of price
		// has no effect here.
		if (!MethodUtil.isStringEmpty(promotion_price)) {
			int priceInt=-1;
			try {
				priceInt=(int) Double.parseDouble(promotion_price);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (priceInt>0) {
				promotion_price=String.valueOf(priceInt);
			}
		}
	}

	public Expert() {
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.mobile);
		dest.writeString(this.email);
		dest.writeString(this.avatar);
		dest.writeString(this.name);
		dest.writeString(this.sex);
		dest.writeString(this.province);
		dest.writeString(this.city);
		dest.writeString(this.district);
		dest.writeString(this.address);
		dest.writeString(this.school);
		dest.writeString(this.title);
		dest.writeString(this.desc);
		dest.writeString(this.specialty);
		dest.writeString(this.achievement);
		dest.writeString(this.auth_title);
		dest.writeString(this.auth_info);
		dest.writeString(this.price);
		dest.writeString(this.promotion_price);
		dest.writeString(this.porblem_count);
		dest.writeString(this.fans_count);
		dest.writeString(this.comment_count);
		dest.writeString(this.rank);
		dest.writeString(this.login_time);
		dest.writeString(this.login_times);
		dest.writeString(this.login_ip);
		dest.writeString(this.create_time);
		dest.writeString(this.create_ip);
		dest.writeString(this.status);
		dest.writeString(this.identity);
		dest.writeString(this.jsonStr);
		dest.writeInt(this.follow);
	}
	
	/**
	 * Android looks up this static CREATOR to rebuild instances from a Parcel; newArray only
	 * allocates an empty array.
	 */
	public static final Parcelable.Creator<Expert> CREATOR = new Creator<Expert>() {
		@Override
		public Expert createFromParcel(Parcel source) {
			return new Expert(source);
		}

		@Override
		public Expert[] newArray(int size) {
			return new Expert[size];
		}
	};

	/**
	 * Read order must mirror writeToParcel. The prices come back already rewritten and are not
	 * parsed again.
	 */
	protected Expert(Parcel in) {
		this.id = in.readString();
		this.mobile = in.readString();
		this.email = in.readString();
		this.avatar = in.readString();
		this.name = in.readString();
		this.sex = in.readString();
		this.province = in.readString();
		this.city = in.readString();
		this.district = in.readString();
		this.address = in.readString();
		this.school = in.readString();
		this.title = in.readString();
		this.desc = in.readString();
		this.specialty = in.readString();
		this.achievement = in.readString();
		this.auth_title = in.readString();
		this.auth_info = in.readString();
		this.price = in.readString();
		this.promotion_price = in.readString();
		this.porblem_count = in.readString();
		this.fans_count = in.readString();
		this.comment_count = in.readString();
		this.rank = in.readString();
		this.login_time = in.readString();
		this.login_times = in.readString();
		this.login_ip = in.readString();
		this.create_time = in.readString();
		this.create_ip = in.readString();
		this.status = in.readString();
		this.identity = in.readString();
		this.jsonStr = in.readString();
		this.follow = in.readInt();
	}

}
