/*
 * Holds one member's account, profile and withdrawal bank fields as plain strings, filled from a
 * JSON object, from setters or from a Parcel. The JSON constructor normalizes values as it reads
 * them: an empty nickname becomes a placeholder and sets isNullOfNickName, the balance is passed
 * through MethodUtil.getTwoBigDecimal, all bank fields are cleared when there is no card number,
 * and the card number is masked. setMoney and the bank setters repeat those steps for single
 * values. writeToParcel and the Parcel constructor must list fields in the same order, and the
 * Parcel path copies stored values back unchanged.
 */
package com.solvolia.twooranges.expert.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolia.twooranges.expert.util.MethodUtil;

import org.json.JSONObject;

/**
 * 会员类(公共类)
 *
 */
public class Member implements Parcelable {
	public String id;// 用户id
	public String password;// 密码
	public String mobile;// 手机号码
	public String nickname;// 昵称
	public String avatar;// 头像
	public String money;// 余额
	public String access_toke;// token

	public String desc;// 简介
	public String department;// 所在科室
	public String city;// 所在城市
	public String identity;// 医生身份标识
	public String title;// 职称
	public String province;// 所在省份
	public String grade;// 等级
	public String comment_count;// 评论数
	public String achievement;// 成就
	public String fans_count;// 粉丝数
	public String commonweal;// 公益
	public String is_notice;// 是否开启声音
	public String porblem_count;// 问题数
	public String promotion_price;// 推广价
	public String price;// 抢答价
	public String school;//毕业院校
	public String auth_title;//认证称号
	public String specialty;//专业特长
	public String rank;//擅长，技能名字，逗号隔开
	/**
	 * True only when the JSON constructor replaced an empty nickname with the placeholder text, so
	 * callers can tell a real nickname from the placeholder; it travels through the Parcel as one
	 * trailing byte.
	 */
	public boolean isNullOfNickName=false;
	
	/*--以下为提现界面使用--*/
	public String status;//账户状态
	public String bank_card_name;//户名
	public String bank_name;//银行名称
	public String open_an_account;//支行
	public String bank_card_number;//银行卡号

	public Member() {
	}

	/**
	 * A null object leaves every string field null and the flag false. Otherwise each field is
	 * read with optString, which gives an empty string for a missing key, and then the nickname,
	 * balance and bank fields are normalized in that order.
	 */
	public Member(JSONObject member) {
		if (member != null) {
			id = member.optString("id");
			password = member.optString("password");
			mobile = member.optString("mobile");
			// The nickname comes from the JSON key "name", not "nickname".
			nickname = member.optString("name");
			avatar = member.optString("avatar");
			// A missing balance defaults to "0", so the formatting step below still has a number
			// to parse.
			money = member.optString("balance","0");
			access_toke = member.optString("access_toke");
			desc = member.optString("desc");
			department = member.optString("department");
			city = member.optString("city");
			identity = member.optString("identity");
			title = member.optString("title");
			province = member.optString("province");
			grade = member.optString("grade");
			comment_count = member.optString("comment_count");
			achievement = member.optString("achievement");
			fans_count = member.optString("fans_count");
			commonweal = member.optString("commonweal");
			is_notice = member.optString("is_notice");
			porblem_count = member.optString("porblem_count");
			promotion_price = member.optString("promotion_price");
			price = member.optString("price");
			school = member.optString("school");
			auth_title = member.optString("auth_title");
			specialty = member.optString("specialty");
			rank = member.optString("rank");
			
			status=member.optString("status");
			bank_card_name=member.optString("bank_card_name");
			open_an_account=member.optString("open_an_account");
			bank_name=member.optString("bank_name");
			bank_card_number=member.optString("bank_card_number");
			
			// On Android a JSON null read with optString comes back as the text "null"; mapping it
			// to empty lets the check below treat it the same as a missing name.
			nickname=nickname.equals("null")?"":nickname;
            if (MethodUtil.isStringEmpty(nickname)) {
                nickname = "昵称";
                isNullOfNickName=true;
            }
			//处理金钱格式
            if(!MethodUtil.isStringEmpty(money)){
            	// -1 marks a failed parse: if Double.parseDouble throws, tmp stays -1 and money
            	// keeps its original text, e.g. "abc" stays "abc".
            	double tmp=-1;
            	try{
	            	tmp=MethodUtil.getTwoBigDecimal(Double.parseDouble(money));
            	}catch(Exception e){
            		e.printStackTrace();
            	}
            	// Only a result above -1 replaces the text, so the failure sentinel is never
            	// written into the field.
            	if(tmp>-1)
            		money=String.valueOf(tmp);
            }
            // When there is no card number, the other three bank fields are blanked too, so the
            // withdrawal fields are either all present or all "".
            if(MethodUtil.isStringEmpty(bank_card_number)){
            	bank_card_number="";
            	bank_name="";
            	bank_card_name="";
            	open_an_account="";
            }
            // Runs after the emptiness check above, so an empty number returns early and stays "".
            setBankNumberToHide();
		}
	}

	/** 银行卡号只保留前4位和后4位，其余用*代替 */
	private void setBankNumberToHide() {
		if(MethodUtil.isStringEmpty(bank_card_number)){
			return;
		}
		// Numbers of 8 characters or fewer are kept as they are; longer ones keep the first 4 and
		// last 4 characters and star the rest, e.g. "1234567890123456" (16 characters) becomes
		// "1234" + 8 stars + "3456", and "123456789" becomes "1234*6789".
		if(bank_card_number.length()>8){
			String hide="";
			int len=bank_card_number.length();
			// Builds one star for each hidden character, len - 8 in all.
			for (int i = 0; i < len-8; i++) {
				hide=hide+"*";
			}
			
			String font=bank_card_number.substring(0, 4);
			String finish=bank_card_number.substring(len-4, len);
			bank_card_number=font+hide+finish;
		}
	}

	/** 设置ID */
	public void setId(String id) {
		this.id = id;
	}
	/** 设置密码 */
	public void setPassword(String password) {
		this.password = password;
	}
	/** 设置手机号码 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	/** 设置昵称 */
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	/** 设置头像 */
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	/** 设置余额 */
	public void setMoney(String money) {
		this.money = money;
		// Same formatting as the JSON constructor: the raw value is stored first and replaced only
		// when parsing succeeds with a result above -1; null or empty input is stored without
		// formatting.
		if(!MethodUtil.isStringEmpty(money)){
        	double tmp=-1;
        	try{
            	tmp=MethodUtil.getTwoBigDecimal(Double.parseDouble(money));
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        	if(tmp>-1)
        		this.money=String.valueOf(tmp);
        }
	}
	/** 设置登录标记 */
	public void setAccess_toke(String access_toke) {
		this.access_toke = access_toke;
	}
	/** 户名*/
	public void setBank_card_name(String bank_card_name) {
		// Null or empty input is stored as "", matching how the JSON constructor clears bank
		// fields.
		this.bank_card_name = MethodUtil.isStringEmpty(bank_card_name)?"":bank_card_name;
	}

	/** 设置简介 */
	public void setDesc(String desc) {
		this.desc = desc;
	}
	/** 设置所在科室，“内科，外科” */
	public void setDepartment(String department) {
		this.department = department;
	}
	/** 设置所在城市 */
	public void setCity(String city) {
		this.city = city;
	}
	/** 设置专家身份 */
	public void setIdentity(String identity) {
		this.identity = identity;
	}
	/** 设置职称 */
	public void setTitle(String title) {
		this.title = title;
	}
	/** 设置所在省份 */
	public void setProvince(String province) {
		this.province = province;
	}
	/** 设置等级 */
	public void setGrade(String grade) {
		this.grade = grade;
	}
	/** 设置评论数 */
	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}
	/** 设置成就 */
	public void setAchievement(String achievement) {
		this.achievement = achievement;
	}
	/** 设置粉丝数 */
	public void setFans_count(String fans_count) {
		this.fans_count = fans_count;
	}
	/** 设置公益 */
	public void setCommonweal(String commonweal) {
		this.commonweal = commonweal;
	}
	/** 设置是否开启声音 */
	public void setIs_notice(String is_notice) {
		this.is_notice = is_notice;
	}
	/** 设置问题数 */
	public void setPorblem_count(String porblem_count) {
		this.porblem_count = porblem_count;
	}
	/** 设置推广价 */
	public void setPromotion_price(String promotion_price) {
		this.promotion_price = promotion_price;
	}
	/** 设置银行卡号申请的账户开户行支行*/
	public void setOpen_an_account(String open_an_account) {
		this.open_an_account = MethodUtil.isStringEmpty(open_an_account)?"":open_an_account;
	}
	
	/** 设置抢答价*/
	public void setPrice(String price) {
		this.price = price;
	}
	/** 设置毕业院校*/
	public void setSchool(String school) {
		this.school = school;
	}
	/** 设置认证称号*/
	public void setAuth_title(String auth_title) {
		this.auth_title = auth_title;
	}
	/** 设置专业特长*/
	public void setSpecialty(String specialty) {
		this.specialty = specialty;
	}
	/** 设置擅长（技能多个，用逗号隔开） */
	public void setRank(String rank) {
		this.rank = rank;
	}
	public void setBank_name(String bank_name) {
		this.bank_name = MethodUtil.isStringEmpty(bank_name)?"":bank_name;
	}

	public void setBank_card_number(String bank_card_number) {
		// Normalizes empty input to "" and then masks, so a number longer than 8 characters is
		// stored only in masked form.
		this.bank_card_number = MethodUtil.isStringEmpty(bank_card_number)?"":bank_card_number;
		setBankNumberToHide();
	}
	/**
	 * Rebuilds instances from a Parcel through the protected Parcel constructor, which reads back
	 * what writeToParcel wrote.
	 */
	public static final Parcelable.Creator<Member> CREATOR = new Parcelable.Creator<Member>() {
		public Member createFromParcel(Parcel source) {
			return new Member(source);
		}

		public Member[] newArray(int size) {
			return new Member[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// 31 strings followed by one byte; the Parcel constructor reads them in exactly this
		// order, so adding, removing or moving a field here needs the same change there.
		dest.writeString(this.id);
		dest.writeString(this.password);
		dest.writeString(this.mobile);
		dest.writeString(this.nickname);
		dest.writeString(this.avatar);
		dest.writeString(this.money);
		dest.writeString(this.access_toke);
		dest.writeString(this.desc);
		dest.writeString(this.department);
		dest.writeString(this.city);
		dest.writeString(this.identity);
		dest.writeString(this.title);
		dest.writeString(this.province);
		dest.writeString(this.grade);
		dest.writeString(this.comment_count);
		dest.writeString(this.achievement);
		dest.writeString(this.fans_count);
		dest.writeString(this.commonweal);
		dest.writeString(this.is_notice);
		dest.writeString(this.porblem_count);
		dest.writeString(this.promotion_price);
		dest.writeString(this.price);
		dest.writeString(this.school);
		dest.writeString(this.auth_title);
		dest.writeString(this.specialty);
		dest.writeString(this.rank);
		dest.writeString(this.status);
		dest.writeString(this.bank_card_name);
		dest.writeString(this.bank_name);
		dest.writeString(this.open_an_account);
		dest.writeString(this.bank_card_number);
		// The boolean is stored as a byte, 1 for true and 0 for false.
		dest.writeByte(isNullOfNickName ? (byte) 1 : (byte) 0);
	}
	
	/**
	 * Does not rerun the JSON normalization: money, nickname and the card number come back exactly
	 * as written, already formatted and masked if they passed through the JSON constructor or
	 * setters.
	 */
	protected Member(Parcel in) {
		this.id = in.readString();
		this.password = in.readString();
		this.mobile = in.readString();
		this.nickname = in.readString();
		this.avatar = in.readString();
		this.money = in.readString();
		this.access_toke = in.readString();
		this.desc = in.readString();
		this.department = in.readString();
		this.city = in.readString();
		this.identity = in.readString();
		this.title = in.readString();
		this.province = in.readString();
		this.grade = in.readString();
		this.comment_count = in.readString();
		this.achievement = in.readString();
		this.fans_count = in.readString();
		this.commonweal = in.readString();
		this.is_notice = in.readString();
		this.porblem_count = in.readString();
		this.promotion_price = in.readString();
		this.price = in.readString();
		this.school = in.readString();
		this.auth_title = in.readString();
		this.specialty = in.readString();
		this.rank = in.readString();
		this.status = in.readString();
		this.bank_card_name = in.readString();
		this.bank_name = in.readString();
		this.open_an_account = in.readString();
		this.bank_card_number = in.readString();
		this.isNullOfNickName = in.readByte() != 0;
	}

}
