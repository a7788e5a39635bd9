/*
 * Represents one question or chat message in a question-and-answer thread, built from a server
 * JSON object, from the four-argument constructor for a locally sent text message, or from a
 * Parcel. setAll_url and setDefault_url fill image or voice addresses after an upload, keyed by
 * the type codes 2 and 3. The flags isMediaPlay, isUpload and isError track display state. Only
 * isMediaPlay is written to the Parcel along with the string fields other than tagOfTime, so after
 * unparcelling isUpload and isError are false and tagOfTime is null.
 */
package com.solvolia.twooranges.expert.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 问题类 问答聊天信息类
 */
public class Question implements Parcelable {
	public String id;// 问题ID
	public String user_id;// 用户id
	public String child_id;// 子女id
	public String type;// 提问分类
	public String professor_id;// 专家id

	public String content;// 问题描述
	public String avatar;// 问题图片 --> 根据ID判断 用户avatar/专家avatar
	public String img_url;// 问答描述图片地址
	public String video_url;// 问答回复语音地址
	public String video_times;// 语音时长
	public String create_date;// 问题创建日期
	public String city;// 所在城市

	public String clicks;// 点击量
	public String comment_count;// 评论数
	public String price;// 价格
	public String pay_status;// 支付状态
	public String status;// 回答状态
	
	public String user_avatar;// 用户头像
	public String professor_avatar;// 专家图片

	public String default_img_url;// 默认图片地址
	public String default_voice_url;//默认语音地址
	
	/*--以下为消息内容显示使用--*/
	public boolean isMediaPlay=false;

	/*--以下为发送结果显示使用--*/
	public boolean isUpload=false;
	public boolean isError=false;

	/**
	 * Set only through setTagOfTime; it is neither read from JSON nor written to the Parcel.
	 */
	public String tagOfTime;
	/**带参构造器，发出文本消息使用*/
	public Question(String id, String content, String user_id, String avatar) {
		this.id= id;
		this.content= content;
		this.user_id= user_id;
		this.avatar= avatar;
		//以下为空字符串
		user_avatar="";
		professor_id="";
		professor_avatar="";
		child_id="";
		type="";
		img_url="";
		default_img_url="";
		default_voice_url="";
		
		create_date="";
		city="";
		clicks="";
		comment_count="";
		price="";
		pay_status="";
		status="";
	}

	/**
	 * A null object leaves every field null; default_img_url, default_voice_url and tagOfTime are
	 * never read from JSON.
	 */
	public Question(JSONObject json) {
		if (json != null) {
			id = json.optString("id");
			user_id = json.optString("user_id");
			child_id = json.optString("child_id");
			type = json.optString("type");
			
			professor_id = json.optString("professor_id");
			content = json.optString("content");
			avatar = json.optString("avatar");
			img_url = json.optString("img_url");
			video_url = json.optString("video_url");
			video_times = json.optString("video_times");
			
			create_date = json.optString("create_date");
			city = json.optString("city");
			clicks = json.optString("clicks");
			comment_count = json.optString("comment_count");
			price = json.optString("price");
			pay_status = json.optString("pay_status");
			status = json.optString("status");
			
			// The nested userInfo and professorInfo objects are optional; when one is absent, its
			// avatar field stays null rather than becoming "".
			if(json.optJSONObject("userInfo")!=null){
				user_avatar = json.optJSONObject("userInfo").optString("avatar");
			}
			if(json.optJSONObject("professorInfo")!=null){
				professor_avatar = json.optJSONObject("professorInfo").optString(
						"avatar");
			}
		}
	}
	/** 设置上传成功后的地址URL，供消息体（图片Body、语音Body）使用；2为图片，3为语音*/
	public void setAll_url(int type,String dir,String fileUrl,String videoTimes){
		// Type 2 stores dir as both the default and the real image address; type 3 stores fileUrl
		// as both voice addresses and records videoTimes. Any other type changes nothing, and the
		// arguments a type does not use are ignored.
		if(type==2){
			default_img_url = dir;
			img_url=dir;
		}else if(type==3){
			video_times=videoTimes;
			default_voice_url = fileUrl;
			video_url=fileUrl;
		}
	}
	/** 设置默认值，供转换为消息体（图片Body、语音Body）使用；2为图片，3为语音*/
	public void setDefault_url(int type,String dir,String fileUrl,String videoTimes){
		// Same type codes as setAll_url, but only the default addresses and the duration are set;
		// img_url and video_url keep their current values.
		if(type==2){
			default_img_url = dir;
		}else if(type==3){
			video_times=videoTimes;
			default_voice_url = fileUrl;
		}
	}
	/** 设置图片问答默认地址URL*/
	public void setDefault_img_url(String default_img_url) {
		this.default_img_url = default_img_url;
	}
	/** 设置语音问答默认地址URL*/
	public void setDefault_voice_url(String voiceUrl) {
		default_voice_url = voiceUrl;
	}

	/**语音问答是否正在播放*/
	public boolean isMediaPlay() {
		return isMediaPlay;
	}
	public void setIsMediaPlay(boolean isMediaPlay) {
		this.isMediaPlay = isMediaPlay;
	}
	
	/**设置问答的用户ID*/
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	/**问答是否上传完成*/
	public boolean isUpload() {
		return isUpload;
	}
	public void setIsUpload(boolean isUpload) {
		this.isUpload = isUpload;
	}
	/**问答是否上传错误*/
	public boolean isError() {
		return isError;
	}
	public void setIsError(boolean isError) {
		this.isError = isError;
	}

	/**设置问答内容*/
	public void setContent(String content) {
		this.content = content;
	}

	/**设置问答创建时间*/
	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}
	/**设置问答tag，是否需要显示消息Item时间*/
	public void setTagOfTime(String tagOfTime){
		this.tagOfTime=tagOfTime;
	}

	public static final Parcelable.Creator<Question> CREATOR = new Parcelable.Creator<Question>() {
		public Question createFromParcel(Parcel source) {
			return new Question(source);
		}

		public Question[] newArray(int size) {
			return new Question[size];
		}
	};

	public Question() {
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor reads these 21 strings and the trailing byte in this same order,
		// so both lists must change together.
		dest.writeString(this.id);
		dest.writeString(this.user_id);
		dest.writeString(this.child_id);
		dest.writeString(this.type);
		dest.writeString(this.professor_id);
		dest.writeString(this.content);
		dest.writeString(this.avatar);
		dest.writeString(this.img_url);
		dest.writeString(this.video_url);
		dest.writeString(this.video_times);
		dest.writeString(this.create_date);
		dest.writeString(this.city);
		dest.writeString(this.clicks);
		dest.writeString(this.comment_count);
		dest.writeString(this.price);
		dest.writeString(this.pay_status);
		dest.writeString(this.status);
		dest.writeString(this.user_avatar);
		dest.writeString(this.professor_avatar);
		dest.writeString(this.default_img_url);
		dest.writeString(this.default_voice_url);
		dest.writeByte(isMediaPlay ? (byte) 1 : (byte) 0);
	}

	/**
	 * Reads back exactly what writeToParcel wrote; isUpload and isError keep their initial false.
	 */
	protected Question(Parcel in) {
		this.id = in.readString();
		this.user_id = in.readString();
		this.child_id = in.readString();
		this.type = in.readString();
		this.professor_id = in.readString();
		this.content = in.readString();
		this.avatar = in.readString();
		this.img_url = in.readString();
		this.video_url = in.readString();
		this.video_times = in.readString();
		this.create_date = in.readString();
		this.city = in.readString();
		this.clicks = in.readString();
		this.comment_count = in.readString();
		this.price = in.readString();
		this.pay_status = in.readString();
		this.status = in.readString();
		this.user_avatar = in.readString();
		this.professor_avatar = in.readString();
		this.default_img_url = in.readString();
		this.default_voice_url = in.readString();
		this.isMediaPlay = in.readByte() != 0;
	}
}
