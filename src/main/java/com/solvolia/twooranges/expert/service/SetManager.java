/*
 * Builds and sends the requests for an expert's settings and wallet: binding a bank card, reading
 * this month's withdrawal figures, balance and records, withdrawing, submitting volunteer time,
 * and editing profile fields, grade and avatar. Each method logs its name, fills a JSONRequest for
 * its endpoint, marks it POST or upload where the server expects it, and passes it with the
 * callback and Activity to MethodUtil.invoke. The class keeps only its log tag, so calls share no
 * state and can be made in any order.
 */
package com.solvolia.twooranges.expert.service;

import android.app.Activity;

import com.solvolia.twooranges.expert.net.IJSONResponseCallback;
import com.solvolia.twooranges.expert.net.JSONRequest;
import com.solvolia.twooranges.expert.util.CLog;
import com.solvolia.twooranges.expert.util.MethodUtil;

import java.util.Map;

/**
 * 设置管理的工具类
 */
public class SetManager {
    private static final String TAG = "SetManager";

    public SetManager() {
    }

    /**
     * 设置绑定用户的银行卡信息
     *
     * @param bank_card_name     : 名称
     * @param bank_name          ：支行名称
     * @param open_an_account    ：所在银行
     * @param bank_card_number   : 卡号
     * @param mJsonResponseResult
     * @param con
     * @param isCache
     */
    public void bank_bindcard(String bank_card_name,
                              String bank_name, String open_an_account,
                              String bank_card_number,
                              final IJSONResponseCallback mJsonResponseResult,
                              final Activity con, final boolean isCache) {
        CLog.info(TAG, "bank_bindcard");
        // The four card fields are forwarded as given, with no local checks, and sent by POST.
        JSONRequest req = new JSONRequest("http://api.service.example/professor/bank/bindcard", isCache, null);
        req.addParameter("bank_card_name", bank_card_name);
        req.addParameter("bank_name", bank_name);
        req.addParameter("open_an_account", open_an_account);
        req.addParameter("bank_card_number", bank_card_number);
        req.setIsPost(true);
        MethodUtil.invoke(req, mJsonResponseResult, con);
    }

    /**
     *  获取本月提现、累计积分的信息
     * @param mJsonResponseResult
     * @param con
     */
    public void bank_withdraw_info(final IJSONResponseCallback mJsonResponseResult,
                           final Activity con) {
        CLog.info(TAG, "bank_withdraw_info");
        // Read-only wallet queries (this, balance and records) always pass false for caching so
        // the figures are fetched afresh each time.
        JSONRequest req = new JSONRequest("http://api.service.example/professor/bank/nowmonth", false, null);
        MethodUtil.invoke(req, mJsonResponseResult, con);
    }

    /**
     *  提现
     * @param cash
     * @param mJsonResponseResult
     * @param con
     * @param isCache
     */
    public void bank_cash_out(String cash,
                           final IJSONResponseCallback mJsonResponseResult,
                           final Activity con , final boolean isCache) {
        CLog.info(TAG, "bank_cash_out");
        // Withdrawal forwards isCache and sends without setIsPost, so it uses the JSONRequest
        // default method.
        JSONRequest req = new JSONRequest("http://api.service.example/professor/bank/withdrawals", isCache, null);
        // The amount is sent as the caller's string, unparsed, so formatting and limits are left
        // to the server.
        req.addParameter("amount", cash);
        MethodUtil.invoke(req, mJsonResponseResult, con);
    }

    /**
     *  钱袋-余额
     * @param mJsonResponseResult
     * @param con
     */
    public void get_member_balance(final IJSONResponseCallback mJsonResponseResult,
                          final Activity con) {
        CLog.info(TAG, "get_member_balance");
        JSONRequest req = new JSONRequest("http://api.service.example/professor/bank/balance", false, null);
        MethodUtil.invoke(req, mJsonResponseResult, con);
    }


    /**
     *  钱袋-记录列表
     * @param page
     * @param mJsonResponseResult
     * @param con
     */
    public void get_bank_records(final int page, final IJSONResponseCallback mJsonResponseResult,
                          final Activity con) {
        CLog.info(TAG, "get_bank_records");
        JSONRequest req = new JSONRequest("http://api.service.example/professor/bank/records", false, null);
        // page is sent as its decimal string, e.g. page 1 becomes "1".
        req.addParameter("page", String.valueOf(page));
        MethodUtil.invoke(req, mJsonResponseResult, con);
    }

    /**
     * 提交公益
     * @param start_time
     * @param end_time
     * @param mJsonResponseResult
     * @param con
     */
    public void submitSocially(String start_time,
                String end_time ,  final IJSONResponseCallback mJsonResponseResult,
                final Activity con){
        CLog.info(TAG, "submitSocially");
        // start_time and end_time are forwarded as strings in whatever format the caller built;
        // never cached, sent by POST.
        final JSONRequest req = new JSONRequest("http://api.service.example/professor/commonweal/create", false, null);
        req.addParameter("start_time", start_time);
        req.addParameter("end_time", end_time);
        req.setIsPost(true);
        MethodUtil.invoke(req, mJsonResponseResult, con);
    }

    /**
     * 设置用户基本信息
     * @param nickName
     * @param cName 城市
     * @param cSchool
     * @param cTitle
     * @param cGrade
     * @param cSpecialty
     * @param cDSesc
     * @param mJsonResponseResult
     * @param con
     * @param isCache
     */
    public void setUserInfo(String nickName, String cName,
                                String cSchool, String cTitle,
                                String cGrade, String cSpecialty,
                                String cDSesc,
                                final IJSONResponseCallback mJsonResponseResult,
                                final Activity con, final boolean isCache) {
        CLog.info(TAG, "setUserInfo");
        // Every profile field is added even when null or empty, so one call overwrites all seven
        // server fields at once; cName is sent under "city".
        final JSONRequest req = new JSONRequest("http://api.service.example/professor/professor/personal", isCache, null);
        req.addParameter("name", nickName);
        req.addParameter("city", cName);
        req.addParameter("school", cSchool);
        req.addParameter("title", cTitle);
        req.addParameter("grade", cGrade);
        req.addParameter("specialty", cSpecialty);
        req.addParameter("desc", cDSesc);
        req.setIsPost(true);
        MethodUtil.invoke(req, mJsonResponseResult, con);
    }

    /**
     * 设置用户基本信息--grade
     * @param cGrade
     * @param mJsonResponseResult
     * @param con
     * @param isCache
     */
    public void setUserGrade( String cGrade,
                              final IJSONResponseCallback mJsonResponseResult,
                              final Activity con, final boolean isCache) {
        CLog.info(TAG, "setUserInfo");
        // Updating just the grade goes to its own endpoint, leaving the other profile fields
        // untouched.
        final JSONRequest req = new JSONRequest("http://api.service.example/professor/professor/grade", isCache, null);
        req.addParameter("grade", cGrade);
        req.setIsPost(true);
        MethodUtil.invoke(req, mJsonResponseResult, con);
    }

    /**
     * 上传用户头像
     * @param map 上传的文件
     * @param mJsonResponseResult
     * @param con
     * @param isCache
     */
    public void setUserAvatar(Map<String, String> map,
                              final IJSONResponseCallback mJsonResponseResult,
                              final Activity con, final boolean isCache) {
        CLog.info(TAG, "setUserAvatar");
        final JSONRequest req = new JSONRequest("http://api.service.example/professor/professor/avatar", isCache, null);
        // The map is attached and the upload flag set without checking for null or empty entries,
        // unlike the guarded upload in AuthManager.set_head_view.
        req.setFileMap(map);
        req.setIsUpload(true);
        MethodUtil.invoke(req, mJsonResponseResult, con);
    }

}
