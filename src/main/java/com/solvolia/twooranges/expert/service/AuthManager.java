/*
 * Builds and sends the account and profile requests of the expert app: login, verification codes,
 * password reset, registration, profile and avatar updates, and message, announcement and version
 * queries. Every method follows one pattern: log its name, create a JSONRequest for a fixed
 * endpoint, add string parameters, optionally mark it as POST or as an upload, and pass it with
 * the caller's callback and context to MethodUtil.invoke. The methods return nothing, so the
 * server's answer is left to the IJSONResponseCallback handed to invoke. The class keeps no fields
 * besides its log tag, so one instance can serve any number of calls in any order; only
 * get_problem_message depends on outside state, the session id held by JSONClient.
 */
package com.solvolia.twooranges.expert.service;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.net.IJSONResponseCallback;
import com.solvolia.twooranges.expert.net.JSONClient;
import com.solvolia.twooranges.expert.net.JSONRequest;
import com.solvolia.twooranges.expert.util.CLog;
import com.solvolia.twooranges.expert.util.MethodUtil;
import com.solvolia.twooranges.expert.util.TwoOrangesExpertApplication;

import java.util.Map;

public class AuthManager {
    private static final String TAG = "AuthManager";

    public AuthManager() {
    }


    /**
     * 登录
     *
     * @param j_username          用户名
     * @param j_password          密码
     * @param mJsonResponseResult 结果
     */
    public void login(final String j_username, final String j_password,
                      final IJSONResponseCallback mJsonResponseResult,
                      final Activity con, final boolean isCache) {
        CLog.info(TAG, "login");
        // The TelephonyManager is needed only for the device id sent below; the receiver must be
        // an Activity because getApplication is read from it on the next line.
        final TelephonyManager tm = (TelephonyManager) con
                .getSystemService(con.TELEPHONY_SERVICE);
        // The cast needs the app's Application class to be TwoOrangesExpertApplication, or it
        // throws ClassCastException before any request is built.
        final TwoOrangesExpertApplication app = (TwoOrangesExpertApplication) con.getApplication();
        // isCache is passed straight through as the second constructor argument; the third
        // argument is always null in this class.
        final JSONRequest req = new JSONRequest("http://api.service.example/professor/professor/login", isCache, null);
        req.addParameter("mobile", j_username);
        req.addParameter("password", j_password);
        // The client id comes from the application object, so it is whatever value the application
        // holds when login runs.
        req.addParameter("cid", app.getGeTuiCid());
        // TelephonyManager.getDeviceId needs the phone-state permission on Android and can return
        // null on devices without telephony; the value is added without a check.
        req.addParameter("devicetoken", tm.getDeviceId());
        // Login, code requests, password reset and registration are marked as POST so the password
        // and phone number travel in the request body.
        req.setIsPost(true);
        MethodUtil.invoke(req, mJsonResponseResult, con);
    }


    /**
     * 促发获取验证码
     * @param phone
     * @param isfind  是否是找回密码
     * @param mJsonResponseResult
     * @param con
     * @param isCache
     */
    public void getCode(final String phone,final String isfind ,
            final IJSONResponseCallback mJsonResponseResult,
            final Context con , final boolean isCache) {
        CLog.info(TAG, "getCode");
        final JSONRequest req = new JSONRequest("http://api.service.example/professor/professor/verifymobile", isCache, null);
        req.addParameter("mobile", phone);
        // isfind is forwarded as the caller's string, unchanged, so its format is up to the
        // caller.
        req.addParameter("isfind",  isfind);
        req.setIsPost(true);
        MethodUtil.invoke(req, mJsonResponseResult, con);
    }


    /**
     * 检查验证码
     * @param phone 电话号码
     * @param code 验证码
     * @param mJsonResponseResult
     * @param con
     * @param isCache
     */
    public void checkCode(final String phone, final String code,
                        final IJSONResponseCallback mJsonResponseResult,
                        final Context con , final boolean isCache) {
        CLog.info(TAG, "getCode");
        final JSONRequest req = new JSONRequest("http://api.service.example/professor/professor/checkverify", isCache, null);
        req.addParameter("mobile", phone);
        req.addParameter("verify",  code);
        // No setIsPost call here, so this request goes out with the JSONRequest default method,
        // unlike the other verification-code calls.
        MethodUtil.invoke(req, mJsonResponseResult, con);
    }


    /**
     * 重设密码
     *
     * @param phone               用户名
     * @param pwd                 密码
     * @param mJsonResponseResult
     * @param con
     * @param isCache
     */
    public void resetPwd( final String phone, final String pwd,
                                   final IJSONResponseCallback mJsonResponseResult,
                                   final Context con , final boolean isCache) {
        CLog.info(TAG, "resetPwd");
        final JSONRequest req = new JSONRequest("http://api.service.example/professor/professor/findpwd", isCache, null);
        req.addParameter("mobile", phone);
        req.addParameter("password",  pwd);
        req.setIsPost(true);
        MethodUtil.invoke(req, mJsonResponseResult, con);
    }

    /**
     * 注册
     *
     * @param phone
     * @param password
     * @param verify
     * @param name
     * @param province
     * @param city
     * @param school
     * @param desc
     * @param title 身份为 0 时作为 title 提交
     * @param specialty  只在身份为 0 时提交
     * @param academy 身份不为 0 时作为 title 提交
     * @param identity   描述身份的  0:教授  1：辅导员
     * @param mJsonResponseResult
     * @param con
     * @param isCache
     */
    public void register( final String phone, final String password, final String verify,
                          final String name, final String province,final String city, final String school,
                          final String desc, final String title, final String specialty, final String academy, final String identity,
                          final IJSONResponseCallback mJsonResponseResult,
                          final Context con , final boolean isCache) {
        // identity, province and city are compared or concatenated directly, so identity and
        // province must not be null or equals throws NullPointerException.
        CLog.info(TAG, "register");
        final JSONRequest req = new JSONRequest("http://api.service.example/professor/professor/register", isCache, null);
        req.addParameter("mobile", phone);
        req.addParameter("password",  password);
        req.addParameter("verify",  verify);
        req.addParameter("name",  name);
        req.addParameter("school", school);
        req.addParameter("desc", desc);
        req.addParameter("identity", identity);
        // The server field "title" carries one of two inputs: with identity "0" it holds title,
        // with any other value it holds academy; for identity "1" the academy string is sent as
        // title.
        req.addParameter("title", (identity.equals("0") ? title : academy));
        // specialty is added only for identity "0"; for any other identity the parameter is left
        // out entirely, not sent empty.
        if (identity.equals("0")) {
            req.addParameter("specialty", specialty);
        }
        // The city is always sent with the reg_setinfo_place_city string appended, whatever the
        // province is.
        req.addParameter("city", city  + con.getString(R.string.reg_setinfo_place_city));

        // 直辖市使用“市”后缀，其他使用“省”后缀
        String provinceSuffix = con.getString(R.string.reg_setinfo_place_province);
        // Matching is exact with String.equals, so only these four bare names switch to the city
        // suffix; any other value, including one already ending in a suffix, gets the
        // reg_setinfo_place_province string appended.
        if (province.equals("北京")) {
            provinceSuffix = con.getString(R.string.reg_setinfo_place_city);
        } else if (province.equals("天津")) {
            provinceSuffix = con.getString(R.string.reg_setinfo_place_city);
        } else if (province.equals("上海")) {
            provinceSuffix = con.getString(R.string.reg_setinfo_place_city);
        } else if (province.equals("重庆")) {
            provinceSuffix = con.getString(R.string.reg_setinfo_place_city);
        }
        req.addParameter("province",  province + provinceSuffix);

        req.setIsPost(true);
        MethodUtil.invoke(req, mJsonResponseResult, con);
    }


    /**
     * 获取回应式问题的所有回复消息--消息系统
     */
    public void get_problem_message(final int page,
                                        final IJSONResponseCallback mJsonResponseResult,
                                        final Context con, final boolean isCache) {
        CLog.info(TAG, "get_problem_message");
        // Without a non-empty session id nothing is sent and the callback is never called, so
        // callers must not wait on it before login has set SESSIONID.
        if (!MethodUtil.isStringEmpty(JSONClient.getInstance().SESSIONID)) {
            final JSONRequest req = new JSONRequest("http://api.service.example/v1/problem/message", isCache, null);
            req.addParameter("page", String.valueOf(page));
            MethodUtil.invoke(req, mJsonResponseResult, con);
        }
    }

    /**
     * 保存个人设置的信息
     */
    public void set_member_info( final String nickname, final String role,
                                       final String child_nickname,
                                       final String grade, final String sex,
                                       final String id,
                                       final IJSONResponseCallback mJsonResponseResult,
                                       final Activity con, final boolean isCache) {
        CLog.info(TAG, "set_member_info");
        // isCache is forwarded as given; only the name fields are rewritten before being added.
        JSONRequest req = new JSONRequest("http://api.service.example/v1/user/personal",
                isCache, null);
        // Each "&" is replaced with "%26" before the value is added; nickname must be non-null or
        // replaceAll throws NullPointerException.
        req.addParameter("nickname", nickname.replaceAll("&", "%26"));
        req.addParameter("role", role);
        if (!MethodUtil.isStringEmpty(child_nickname))
            req.addParameter("child_nickname", child_nickname.replaceAll("&", "%26"));
        // "-1" marks an unset grade or sex, so values that are empty or "-1" are omitted rather
        // than sent.
        if (!MethodUtil.isStringEmpty(grade) && !grade.equals("-1"))
            req.addParameter("grade", grade);
        if (!MethodUtil.isStringEmpty(sex) && !sex.equals("-1"))
            req.addParameter("sex", sex);
        // The optional fields child_nickname, grade, sex and id are only added when present, so
        // the server sees them missing rather than blank.
        if (!MethodUtil.isStringEmpty(id))
            req.addParameter("id", id);
        // type is fixed at "0" for every call; role is always added, even when empty.
        req.addParameter("type", "0");
        req.setIsPost(true);
        MethodUtil.invoke(req,mJsonResponseResult, con);
    }

    /**
     * 上传头像
     * @param file 上传的文件
     */
    public void set_head_view(Map<String, String> file,  IJSONResponseCallback mJsonResponseResult, Activity con, boolean isCache) {
        CLog.info(TAG, "set_head_view");
        JSONRequest req = new JSONRequest("http://api.service.example/v1/user/avatar",
                isCache, null);
        // The stored login name and password are read back through
        // MethodUtil.getOrSaveDataToSQLLite in "get" mode; toString is called on the result, so a
        // null return would throw NullPointerException.
        String username = MethodUtil.getOrSaveDataToSQLLite(con,
                "pref_is_login_name", "", "get", "", "").toString();
        String pwd = MethodUtil.getOrSaveDataToSQLLite(con,
                "pref_is_login_pwd", "", "get", "", "").toString();
        req.addParameter("username", username);
        req.addParameter("password", pwd);
        // The file map is attached and the upload flag set only when it has at least one entry;
        // with a null or empty map the request still goes out carrying only the credentials.
        if (file != null && file.size() > 0){
            req.setFileMap(file);
            req.setIsUpload(true);
        }
        MethodUtil.invoke(req, mJsonResponseResult, con);
    }

    public void get_config_version(IJSONResponseCallback mJsonResponseResult,
                                   Activity con){
        CLog.info(TAG, "get_config_version");
        // The version, announcement and message queries always bypass the cache by passing false,
        // so each call asks the server afresh.
        final JSONRequest req = new JSONRequest("http://api.service.example/v1/config/version", false, null);
        MethodUtil.invoke(req, mJsonResponseResult, con);
    }

    public void get_announcement_list(int page, IJSONResponseCallback mJsonResponseResult,
                                      Activity con) {
        CLog.info(TAG, "get_announcement_list");
        // page is sent as its decimal string, e.g. page 2 becomes "2".
        JSONRequest req = new JSONRequest("http://api.service.example/professor/announcement/list", false, null);
        req.addParameter("page", String.valueOf(page));
        MethodUtil.invoke(req, mJsonResponseResult, con);
    }

    public void get_message_list(int page, IJSONResponseCallback mJsonResponseResult,
                                 Activity con) {
        CLog.info(TAG, "get_message_list");
        // Unlike get_problem_message this list call does not check for a session id before
        // sending.
        JSONRequest req = new JSONRequest("http://api.service.example/professor/problem/message", false, null);
        req.addParameter("page", String.valueOf(page));
        MethodUtil.invoke(req, mJsonResponseResult, con);
    }

    public void get_version(IJSONResponseCallback mJsonResponseResult,Activity con) {
        CLog.info(TAG, "get_version");
        JSONRequest req = new JSONRequest("http://api.service.example/professor/config/version", false, null);
        MethodUtil.invoke(req, mJsonResponseResult, con);
    }
}
