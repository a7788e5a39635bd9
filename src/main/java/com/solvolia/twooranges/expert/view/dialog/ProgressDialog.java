/*
 * Static helper that keeps one loading dialog in the shared loadingDialog field, built entirely in
 * code: a transparent outer layout centres a panel holding a spinner and a tip text. Each show
 * call first clears the previous dialog through remove, then creates and shows a new one. cancel
 * closes the dialog only while it is showing, remove closes it in any case, and both clear the
 * field.
 */
package com.solvolia.twooranges.expert.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.util.MethodUtil;

public class ProgressDialog {
    /**
     * Dialog对象
     */
    static Dialog loadingDialog;

    /**
     * 显示View信息加载对话框
     *
     * @param context
     *            上下文
     * @param isCancel
     *            是否可取消
     */
    public static boolean show(Context context, boolean isCancel, boolean isRight) {
        return creatDialog(context, "", isCancel,isRight);
    }

    /**
     * 显示View信息加载对话框
     *
     * @param context
     *            上下文
     * @param msg
     *            文字描述
     * @param isCancel
     *            是否可取消
     */
    public static boolean show(Context context, String msg, boolean isCancel,boolean isRight) {
        return creatDialog(context, msg, isCancel,isRight);
    }

    /**
     * 显示View信息加载对话框
     *
     * @param context
     *            上下文
     * @param msg
     *            文字描述
     * @param isCancel
     *            是否可取消
     */
    private static boolean creatDialog(Context context, String msg,
                                       boolean isCancel,boolean isRight) {
        // Any earlier dialog is closed first, so repeated show calls never stack dialogs.
        remove();
        boolean isAdd = true;
        LinearLayout.LayoutParams wrap_contentTxt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams wrap_contentDialog = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout main = new LinearLayout(context); // 定义一个弹出框的最外部的布局
        main.setBackgroundColor(context.getResources().getColor(
                R.color.color_transparent)); // 设置整体透明度
        main.setOrientation(LinearLayout.VERTICAL); // 布局方式（垂直均匀分布）
        // These margins are raw pixels, unlike the padding below, which is converted through
        // dip2px.
        wrap_contentTxt.setMargins(0, 5, 0, 0);
        wrap_contentDialog.setMargins(35, 0, 35, 0);

        try { // 如果该Activity加载对应的xml文件后创建控件出错，则返回false
            main.setGravity(Gravity.CENTER);

            int dip10 = MethodUtil.dip2px(context, 10);// 内边距高度
            int dip15 = MethodUtil.dip2px(context, 15);// 内边距宽度

            LinearLayout innerLayout = new LinearLayout(context);// 板子布局
            innerLayout.setOrientation(LinearLayout.VERTICAL);
            innerLayout.setGravity(Gravity.CENTER);
            innerLayout.setBackgroundResource(R.drawable.pro_dialog_load_bg);
            innerLayout.setPadding(dip15, dip10, dip15, dip15);

            ProgressBar progressBar = new ProgressBar(context);// 进度条
            progressBar.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progress_dialog_loading));

            TextView tipTextView = new TextView(context);// 提示文字
            tipTextView.setText(context.getString(R.string.pro_load_txt));

            // msg replaces the default tip only when MethodUtil.isStringEmpty does not report it
            // empty. The show overload without a message passes an empty string.
            if(!MethodUtil.isStringEmpty(msg))tipTextView.setText(msg);

            loadingDialog = new Dialog(context,R.style.loading_dialog); // 创建自定义样式dialog
            // isCancel decides whether the back key may close the loading dialog.
            loadingDialog.setCancelable(isCancel);

            // The spinner gets 35 px side margins, and the text gets a 5 px top gap.
            innerLayout.addView(progressBar,wrap_contentDialog);
            innerLayout.addView(tipTextView,wrap_contentTxt);
            main.addView(innerLayout); // 在整体框架中增加内部框架
            LinearLayout.LayoutParams fill_parent = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT); // 设置显示的效果

            loadingDialog.setContentView(main,fill_parent);

            if(!loadingDialog.isShowing())loadingDialog.show(); // 显示出来
        } catch (Exception e) {
            // If the failure comes after the dialog was created, loadingDialog still holds it, and
            // the next show or remove cancels it.
            isAdd = false;
        }

        return isAdd;
    }

    /**
     * 取消对话框显示
     */
    public static void cancel() {
        // A dialog that exists but is not showing is left in place here. remove handles that case.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // The field is cleared even if cancel throws, so a failed close does not get in the
            // way of later calls.
            try {
                loadingDialog.cancel();
                loadingDialog = null;
            } catch (Exception e) {
                loadingDialog = null;
            }
        }
    }

    /**
     * 移除
     */
    public static void remove() {
        if (loadingDialog != null) {
            try {
                loadingDialog.cancel();
                loadingDialog = null;
            } catch (Exception e) {
                loadingDialog = null;
            }
        }
    }

}
