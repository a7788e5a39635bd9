/*
 * Binds Order records to rows of an order list, choosing the label, status, signed amount and text
 * styles by whether the order has a question_id and whether its status is "0". Rows are recycled
 * through a ViewHolder kept in the view's tag, and the divider under each row is indented except
 * on the last one. Each row's layout carries its position as a tag and shares the caller's click
 * listener, so the listener can map a tap back to an entry in the list.
 */
package com.solvolia.twooranges.expert.adapter;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.bean.Order;
import com.solvolia.twooranges.expert.util.MethodUtil;

import java.util.List;

/**
 * 订单列表
 */
public class OrderListAdapter extends BaseAdapter {

    private List<Order> list;

    private LayoutInflater layoutInflater;

    private View.OnClickListener orderDetailListener;

    public OrderListAdapter(Activity activity, List<Order> list, View.OnClickListener orderDetailListener) {
        layoutInflater = activity.getLayoutInflater();
        this.list = list;
        this.orderDetailListener = orderDetailListener;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.adapter_orderlist, null);
            viewHolder = new ViewHolder();

            TextView content = (TextView) view.findViewById(R.id.adapter_orderlist_info_txt);
            TextView statusTxtView = (TextView) view.findViewById(R.id.adapter_orderlist_status_txt);
            TextView time = (TextView) view.findViewById(R.id.adapter_orderlist_time_txt);
            TextView cashTextView = (TextView) view.findViewById(R.id.adapter_orderlist_cash);
            ImageView lineImg = (ImageView) view.findViewById(R.id.adapter_orderlist_line);
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.adapter_orderlist_view_layout);

            viewHolder.contentTextView = content;
            viewHolder.timeTextView = time;
            viewHolder.layout = layout;
            viewHolder.lineImg = lineImg;
            viewHolder.cashTextView = cashTextView;
            viewHolder.statusTextView = statusTxtView;
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        Order order = list.get(position);


        // An empty question_id selects the mybackcard_get label, shows the status text and gives
        // the amount a "-" sign in the black style. A non-empty one selects mybackcard_ask, hides
        // the status and prefixes "+" in the green style, so amount "50" shows as "-50" or "+50".
        if (MethodUtil.isStringEmpty(order.question_id)) {
            viewHolder.contentTextView.setText(R.string.mybackcard_get);
        } else {
            viewHolder.contentTextView.setText(R.string.mybackcard_ask);
        }

        viewHolder.timeTextView.setText(order.create_time);
        viewHolder.statusTextView.setVisibility(MethodUtil.isStringEmpty(order.question_id) ? View.VISIBLE : View.GONE);
        // Status "0" pairs the mybackcard_check text with the blue style, and any other value
        // pairs the finish text with the black style. The appearance is set on every bind so a
        // recycled row does not keep the previous row's style.
        viewHolder.statusTextView.setText( order.status.equals("0")?R.string.mybackcard_check:R.string.mybackcard_finish );
        viewHolder.statusTextView.setTextAppearance(view.getContext(), order.status.equals("0")?R.style.text_style_font12_resend_blue:R.style.text_style_font12_login_forget_black);
        viewHolder.cashTextView.setText(MethodUtil.isStringEmpty(order.question_id) ? ("-" + order.amount) : "+" + order.amount);
        viewHolder.cashTextView.setTextAppearance(view.getContext(), MethodUtil.isStringEmpty(order.question_id)? R.style.text_style_font16_reg_info_black:R.style.text_style_font16_order_list_green);

        // the last row's divider spans the full width
        int padding = MethodUtil.dip2px(view.getContext(), 15);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.lineImg.getLayoutParams();
        // Margins are set on every bind because recycled rows keep their old params. With 3
        // orders, positions 0 and 1 get a left margin of 15dp converted to pixels, and position 2
        // gets 0.
        params.setMargins(position == list.size() - 1 ? 0 : padding, 0, 0, 0);
        viewHolder.lineImg.setLayoutParams(params);

        // Refreshed per bind so the shared listener reads this row's current position, not one
        // left over from recycling.
        viewHolder.layout.setTag(position);
        viewHolder.layout.setOnClickListener(orderDetailListener);
        return view;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private static class ViewHolder {
        private TextView contentTextView;
        private TextView statusTextView;
        private TextView cashTextView;
        private TextView timeTextView;
        private RelativeLayout layout;
        private ImageView lineImg;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }
}
