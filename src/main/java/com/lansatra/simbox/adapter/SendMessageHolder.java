/*
 * Renders one outgoing message row from a string map: content text with auto-linked addresses,
 * send-state icons, favourite mark, selection checkbox and formatted time and date. The
 * constructor looks up the views once and caps the content width; bindMessage then resets and
 * refills them each time the holder is reused. Click handlers are attached only when cardStatus is
 * "0". They pass long presses, checkbox changes and resend taps to the MessageAdapter, or turn
 * taps into checkbox clicks while selection mode (showSelected) is on.
 */
package com.lansatra.simbox.adapter;

import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lansatra.simbox.R;

import java.util.Calendar;
import java.util.Map;

/**
 * 消息发送者管理器
 */
public class SendMessageHolder extends BaseMixtureHolder {

    private MessageAdapter adapter;
    private View itemView;
    private TextView tv_date;
    private TextView tv_content;
    private TextView tv_name;
    private CheckBox cb_selected;
    private ImageView img_tip;//重发图标
    private ImageView ivCollect;//消息收藏标记
    private ProgressBar pb_send;//发送中图标

    public void setAdapter(MessageAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * An autoLinkMask of 1 leaves phone numbers unlinked; any other value links them as well.
     */
    public SendMessageHolder(View itemView, int autoLinkMask) {
        super(itemView);
        this.itemView = itemView;
        tv_date = itemView.findViewById(R.id.tv_date);
        tv_content = itemView.findViewById(R.id.tv_content);
        if (autoLinkMask == 1) {
            tv_content.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);//自动匹配网址、邮箱和地址，不匹配电话号码
        } else {
            tv_content.setAutoLinkMask(Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.WEB_URLS);//自动匹配所有类型超链接
        }
        // Example: on a 1080-pixel-wide screen, 1080 * 0.68 = 734.4, which the cast truncates to
        // 734 pixels.
        tv_content.setMaxWidth((int) (itemView.getContext().getResources().getDisplayMetrics().widthPixels * 0.68f));//消息内容最大宽度为屏幕宽度的68%
        tv_name = itemView.findViewById(R.id.tv_name);//时间
        cb_selected = itemView.findViewById(R.id.cb_selected);
        img_tip = itemView.findViewById(R.id.img_tip);
        ivCollect = itemView.findViewById(R.id.ivCollect);
        pb_send = itemView.findViewById(R.id.pb_send);
    }

    @Override
    protected View getDateView() {
        return tv_date;
    }

    /**
     * Chains to the two-argument constructor so the views are resolved before the adapter is
     * stored; setAdapter can also supply it later, and every callback checks it for null.
     */
    public SendMessageHolder(View itemView, MessageAdapter adapter, int autoLinkMask) {
        this(itemView, autoLinkMask);
        this.adapter = adapter;
    }

    @Override
    public void bindMessage(final Map<String, String> message) {
        // A missing key yields null, and "true".equals(null) is false, so an absent flag hides and
        // unchecks the box.
        cb_selected.setVisibility("true".equals(message.get("showSelected")) ? View.VISIBLE : View.GONE);
        cb_selected.setChecked("true".equals(message.get("checked_true")));
        // Clearing first stops a recycled holder from showing the previous message's date or time
        // if the parsing below fails.
        tv_date.setText("");
        tv_content.setText("");
        tv_name.setText("");
        String target = message.get("cardName");
        String time = message.get("time");
        String sms_content = message.get("text");
        tv_content.setText(sms_content);//用户消息内容
//消息的状态（0 消息发送成功  1消息发送失败   2发送中）
        if ("1".equals(message.get("status"))) {//消息发送失败
            img_tip.setVisibility(View.VISIBLE);//显示重发图标
            pb_send.setVisibility(View.GONE);//发送中图标隐藏
        } else if ("2".equals(message.get("status"))) {//消息发送中
            img_tip.setVisibility(View.GONE);
            pb_send.setVisibility(View.VISIBLE);//发送中图标显示
        } else {//消息发送成功
            img_tip.setVisibility(View.GONE);
            pb_send.setVisibility(View.GONE);
        }
//消息收藏标记：1显示，其他不显示
        if ("1".equals(message.get("isCollect"))) {
            ivCollect.setVisibility(View.VISIBLE);
        } else {
            ivCollect.setVisibility(View.GONE);
        }
//cardStatus 为 "0" 时才设置点击事件
        if ("0".equals(message.get("cardStatus"))) {
            tv_content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
//长按某条消息
                    if (adapter != null) {
                        adapter.onLongClick(message);
                    }
                    return true;
                }
            });
            cb_selected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The map itself is changed, so the checked state survives rebinding; the
                    // adapter is refreshed before it is told which message changed.
                    message.put("checked_true", cb_selected.isChecked() + "");
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (adapter != null) {
                        adapter.onCheckBoxStateChange(message);
                    }
                }
            });
            img_tip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
//重发
                    if ("true".equals(message.get("showSelected"))) {
                        cb_selected.performClick();
                    } else {
                        if (adapter != null) {
                            adapter.onResendClick(v, message);
                        }
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
//点击某条消息
                    if ("true".equals(message.get("showSelected"))) {
                        cb_selected.performClick();
                    }
                }
            });
            tv_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("true".equals(message.get("showSelected"))) {
                        cb_selected.performClick();
                    }
                }
            });
        }
//获取日期
        try {
            // A null or non-numeric time throws NumberFormatException, which is caught below and
            // leaves both time views empty.
            long timestamp = Long.parseLong(time); // 某一个时间戳
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestamp);
            String formatTime = timeFormat.format(calendar.getTime());
            // An empty formatted string leaves the view blank, as set by the reset above.
            if (!TextUtils.isEmpty(formatTime)) {
                tv_name.setText(formatTime);//内容时间
            }
            String current_date = dateFormat.format(calendar.getTime());
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). It is passed to getDayOfWeek, and
            // that result is appended after the date with a space.
            int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
            if (!TextUtils.isEmpty(current_date)) {
                tv_date.setText(current_date + " " + getDayOfWeek(weekDay));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
