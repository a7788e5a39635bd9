/*
 * Builds and sends the requests behind question answering: listing open, answered, closed and
 * collected tasks, starting an answer, reading a question's dialogue, replying with text, image or
 * voice, collecting a task and paging a professor's comments. Each method logs, fills a
 * JSONRequest for a fixed endpoint and hands it with the callback and an Activity or Context to
 * MethodUtil.invoke; the class holds only its log tag. The three reply methods share one create
 * endpoint and differ in contenttype and in whether a file map is attached. getTaskList folds four
 * list views into one integer, choosing both the endpoint and the status filters from it.
 */
package com.solvolia.twooranges.expert.service;

import android.app.Activity;
import android.content.Context;

import com.solvolia.twooranges.expert.net.IJSONResponseCallback;
import com.solvolia.twooranges.expert.net.JSONRequest;
import com.solvolia.twooranges.expert.util.CLog;
import com.solvolia.twooranges.expert.util.MethodUtil;

import java.util.Map;

/**
 * 问题管理的工具类
 */
public class QuestionManager {
    private static final String TAG = "QuestionManager";
    public QuestionManager() {
    }

    /**
     * 获取答题列表数据
     */
    public void get_answers_list(final int page,final String is_city,
                                 final IJSONResponseCallback mJsonResponseResult,
                                 final Activity act) {
        CLog.info(TAG, "get_answers_list");
        // Never cached; the fixed filters type "free" and is_answer "1" separate this list from
        // getTaskList, which sends is_answer "0".
        final JSONRequest req = new JSONRequest("http://api.service.example/professor/task/answerlist", false, null);
        req.addParameter("page", String.valueOf(page));
        req.addParameter("is_city", is_city);
        req.addParameter("type", "free");
        req.addParameter("is_answer", "1");
        MethodUtil.invoke(req, mJsonResponseResult, act);
    }

    /**
     * 从列表中点击指定的问题，然后跳入答题界面的时候，需要链接服务器，告诉服务器开始答题了
     * @param problem_id   : 问题的ID
     * @param mJsonResponseResult
     * @param act
     */
    public void answer_task(final String problem_id,
                          final IJSONResponseCallback mJsonResponseResult,
                          final Activity act) {
        CLog.info(TAG, "answer_task");
        // Sent when an answer screen opens so the server records that answering has begun; only
        // the problem id is passed.
        final JSONRequest req = new JSONRequest("http://api.service.example/professor/task/answer", false, null);
        req.addParameter("problem_id", problem_id);
        MethodUtil.invoke(req, mJsonResponseResult, act);
    }
    /**
     * 根据任务类型，获取对应的任务列表--type 小于 3 时为答题列表，否则为收藏列表
     */
    public void getTaskList(final int type, final int page,
                            final IJSONResponseCallback mJsonResponseResult, final Activity act,
                            boolean isCache) {
        CLog.info(TAG, "getTaskList");
        // type picks the endpoint: below 3 goes to the answer list, 3 or more to the collect list,
        // e.g. type 4 fetches collected tasks with only the page parameter.
        final JSONRequest req = new JSONRequest((type < 3 ? "http://api.service.example/"
                + "professor/task/answerlist"
                : "http://api.service.example/" + "professor/task/collectlist"),
                isCache, null);
        req.addParameter("page", String.valueOf(page));
        // Only the answer-list branch gets filters; the collect list receives page and nothing
        // else.
        if (type < 3) {
            req.addParameter("is_answer", "0");
            // Case 0 asks for unsolved tasks awaiting an answer (status 0, answer_status 1), case
            // 1 unsolved ones already answered (answer_status 2), case 2 closed ones (status 2
            // only). A negative type matches no case and is sent with is_answer "0" and no status
            // filter.
            switch (type) {
                case 0:
                    req.addParameter("status", "0");//未解决
                    req.addParameter("answer_status",  "1"); //待解答
                    break;
                case 1 :
                    req.addParameter("status", "0");//未解决
                    req.addParameter("answer_status",  "2"); //已解答
                    break;
                case 2 :
                    req.addParameter("status", "2");//已关闭
                    break;
            }
        }
        MethodUtil.invoke(req, mJsonResponseResult, act);
    }

    /**
     * 根据问题id和对应的分页信息，获取该问题的对话列表
     *
     * @param problem_id
     * @param page
     * @param mJsonResponseResult
     * @param act
     */
    public void getProblemsList(String problem_id, int page, boolean isMessage,
                                final IJSONResponseCallback mJsonResponseResult,
                                final Activity act) {
        CLog.info(TAG, "getProblemsList");
        final JSONRequest req = new JSONRequest("http://api.service.example/professor/problem/list", false, null);
        req.addParameter("page", String.valueOf(page));
        req.addParameter("problem_id", problem_id);
        // The boolean is sent as "1" or "0", e.g. isMessage true gives is_message "1".
        req.addParameter("is_message", isMessage ? "1" : "0");
        MethodUtil.invoke(req, mJsonResponseResult, act);
    }
    /**
     * 回应式问题，发送文字问题
     */
    public void sendProblemQuestionByTxt(String content, String problem_id,
                                         final IJSONResponseCallback mJsonResponseResult, Activity act) {
        CLog.info(TAG, "sendProblemQuestionByTxt");
        final JSONRequest req = new JSONRequest("http://api.service.example/professor/problem/create", false, null);
        req.addParameter("content", content);
        req.addParameter("problem_id", problem_id);
        // contenttype "0" marks a text reply; the voice method sends "1" to the same endpoint,
        // while the image method sends no contenttype.
        req.addParameter("contenttype", "0");
        req.setIsPost(true);
        MethodUtil.invoke(req, mJsonResponseResult, act);
    }

    /**
     * 回应式问题，发送图像问题
     *
     * @param file
     */
    public void sendProblemQuestionByImg(Map<String, String> file,
                     String problem_id,
                     final IJSONResponseCallback mJsonResponseResult,
                     final Context con, final boolean isCache) {
        CLog.info(TAG, "sendProblemQuestionByImg");
        final JSONRequest req = new JSONRequest("http://api.service.example/professor/problem/create", isCache, null);

        // problem_id is optional here and is only added when non-null.
        if (problem_id != null){
            req.addParameter("problem_id", problem_id);
        }
        // The file map is attached and the image-message upload flag set only when the map has
        // entries; otherwise the request carries at most the problem id.
        if (file != null && file.size() > 0){
            req.setFileMap(file);
            req.setM_isImgMsgUpload(true);
        }
        MethodUtil.invoke(req, mJsonResponseResult, con);
    }


    /**
     * 回应式问题，发送语音问题
     * @param file
     * @param problem_id
     * @param professor_id
     * @param time
     * @param mJsonResponseResult
     * @param con
     * @param isCache
     */
    public void sendProblemQuestionByVoice(Map<String, String> file,
                                           String problem_id, String professor_id,
                                           String time,
                                           final IJSONResponseCallback mJsonResponseResult,
                                           final Context con, final boolean isCache) {
        CLog.info(TAG, "sendProblemQuestionByVoice");
        final JSONRequest req = new JSONRequest("http://api.service.example/professor/problem/create", isCache, null);
        // The voice reply reuses the image upload flag below for its audio file; the duration goes
        // in video_times as the caller's string.
        req.addParameter("contenttype", String.valueOf(1));
        if (problem_id != null){
            req.addParameter("problem_id", problem_id);
        }
        req.addParameter("video_times", time);
        // professor_id and video_times are added even when null, unlike problem_id, which is
        // guarded.
        req.addParameter("professor_id", professor_id);
        if (file != null && file.size() > 0){
            req.setFileMap(file);
            req.setM_isImgMsgUpload(true);
        }
        MethodUtil.invoke(req, mJsonResponseResult, con);
    }

    /**
     * 把指定的问题加入收藏
     */
    public void taskCollection(final String problem_id,
                               final IJSONResponseCallback mJsonResponseResult,
                               final Activity act){
        CLog.info(TAG, "taskCollection");
        // Adding a task to the collection needs only its id; the collect list in getTaskList (type
        // 3 or more) reads these back.
        final JSONRequest req = new JSONRequest("http://api.service.example/professor/task/collect", false, null);
        req.addParameter("problem_id", problem_id);
        MethodUtil.invoke(req, mJsonResponseResult, act);
    }


    /**
     * 获取评论列表信息
     *
     * @param page                当前页数
     * @param mJsonResponseResult jsonResponse
     */
    public void get_CommentListByPage(final String id, final int page,
                                      final IJSONResponseCallback mJsonResponseResult,
                                      final Context con, final boolean isCache) {
        CLog.info(TAG, "get_CommentList");
        // id and page are put into the URL path and query instead of addParameter, with no
        // escaping, e.g. id "12" and page 3 give a path ending "professor/12/comment?page=3".
        final JSONRequest req = new JSONRequest("http://api.service.example/professor/professor/" + id + "/comment?page=" + String.valueOf(page)
                , isCache, null);
        MethodUtil.invoke(req, mJsonResponseResult, con);
    }

}
