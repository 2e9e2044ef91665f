/*
 * Backs a conversation's message list in a RecyclerView, where each message is a string map whose
 * "msgFrom" value picks a sending or receiving row holder. Holders call back into the adapter for
 * long clicks, checkbox changes and resend taps, and the adapter passes these to a single
 * OnItemClickListener. A long click turns on selection mode by writing "showSelected" into every
 * map. Checked items are tracked by the "checked_true" value and read back with getCheckedMessage.
 * A resend tap, once the floating-window permission check passes, shows a small popup window above
 * or below the tapped view; clicking the popup removes it before the resend is forwarded.
 */
package com.lansatra.simbox.adapter;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lansatra.simbox.R;
import com.lansatra.simbox.util.PermissionManager;
import com.lansatra.simbox.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * RecyclerView适配器：会话对话界面消息列表
 */
public class MessageAdapter extends RecyclerView.Adapter<BaseMixtureHolder> {

    /**
     * The adapter's own list. The constructors and notifyData copy entries into it, so the
     * caller's list object is never the one changed here, though the message maps themselves are
     * shared.
     */
    private List<Map<String, String>> messages = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private OnItemClickListener listener;
    /**
     * Passed unchanged to every holder created. It stays 0 when the two-argument constructor is
     * used.
     */
    private int cardStatus = 0;

    /**
     * windowManager and params are created for the first popup and reused after that. windowView
     * is the popup currently attached, or null when none is shown.
     */
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private View windowView;

    public MessageAdapter(List<Map<String, String>> messages, int cardStatus, Context context) {
        this.messages.addAll(messages);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.cardStatus = cardStatus;
    }

    public MessageAdapter(List<Map<String, String>> messages, Context context) {
        this.messages.addAll(messages);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces all items in place and redraws every row, so holders rebind against the new maps.
     */
    public void notifyData(List<Map<String, String>> messages) {
        this.messages.clear();
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Writes the flag as the string "true" or "false" into every map for the holders to read.
     * Leaving selection mode also unchecks all items before the redraw.
     */
    public void setShowSelected(boolean isShow) {
        for (Map<String, String> item : messages) {
            item.put("showSelected", String.valueOf(isShow));
        }
        if (!isShow) {
            resetChecked();
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made by the caller affect what is
     * shown after the next notify.
     */
    public List<Map<String, String>> getMessages() {
        return messages;
    }

    /**
     * Collects the maps whose "checked_true" value is exactly "true"; a missing value or "false"
     * counts as unchecked. Returns an empty list when nothing is checked.
     */
    public List<Map<String, String>> getCheckedMessage() {
        List<Map<String, String>> checkedMessages = new ArrayList<>();
        for (Map<String, String> item : messages) {
            if ("true".equals(item.get("checked_true"))) {
                checkedMessages.add(item);
            }
        }
        return checkedMessages;
    }

    /**
     * 根据token删除列表中对应的数据
     *
     * @return 删除后列表是否为空
     */
    public boolean deleteEndAndResultEmpty(List<Map<String, String>> results) {
        // For each result, removes at most the first message with an equal token. The break leaves
        // the inner loop right after the removal, so that loop never continues over a list it has
        // just changed. Results whose token matches nothing are ignored.
        for (Map<String,String> item:results) {
            String token = item.get("token");
            for (Map<String,String> data:messages) {
                if (token.equals(data.get("token"))) {
                    messages.remove(data);
                    break;
                }
            }
        }
        notifyDataSetChanged();
        return messages.isEmpty();
    }

    /**
     * Marks every message unchecked but does not redraw on its own; setShowSelected follows it
     * with a notify.
     */
    public void resetChecked() {
        for (Map<String, String> item : messages) {
            item.put("checked_true", "false");
        }
    }

    @Override
    public BaseMixtureHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type comes from getItemViewType: 1 means a sent message, and any other value
        // means a received one.
        if (viewType == 1) {
            return new SendMessageHolder(inflater.inflate(R.layout.message_send, parent, false), this, cardStatus);
        }
        return new ReceiveMessageHolder(inflater.inflate(R.layout.message_receive, parent, false), this, cardStatus);
    }

    @Override
    public void onBindViewHolder(BaseMixtureHolder holder, int position) {
        // Besides the message, each holder receives its own time and the previous message's time.
        // The first row has no predecessor, so it gets "0" as the previous time.
        holder.bindMessage(messages.get(position));
        if (position == 0) {
            holder.setLastTimeStamp(this.messages.get(position).get("time"), "0");
        } else {
            holder.setLastTimeStamp(this.messages.get(position).get("time"), this.messages.get(position - 1).get("time"));
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Parses "msgFrom" as an integer, so a missing or non-numeric value throws here.
        return Integer.parseInt(messages.get(position).get("msgFrom"));
    }

    /**
     * The single receiver of row events. Holders reach it only through the adapter's methods of
     * the same names.
     */
    public interface OnItemClickListener {
        void onLongClick(Map<String, String> message);

        void onCheckBoxStateChange(Map<String, String> message);

        void onResendClick(Map<String, String> message);
    }

    /**
     * Switches every row into selection mode before telling the listener, so the redraw has
     * already been requested when the listener runs.
     */
    public void onLongClick(Map<String, String> message) {
        setShowSelected(true);
        if (listener != null) {
            listener.onLongClick(message);
        }
    }

    public void onCheckBoxStateChange(Map<String, String> message) {
        if (listener != null) {
            listener.onCheckBoxStateChange(message);
        }
    }

    /**
     * Uses the tapped view's on-screen rectangle to anchor the popup. Nothing is shown when the
     * permission check returns false.
     */
    public void onResendClick(View view, final Map<String, String> message) {
        //需要进行判定，如果已经开启了悬浮窗权限就显示重发框，否则不能进行重发
        boolean hasOpenAccess = PermissionManager.INSTANCE.askFloatPermissionWithDialog(context, null, null);
        if (hasOpenAccess) {
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            showResendWindow(rect, message);
        }
    }

    /**
     * 隐藏弹出框
     *
     * @return true 成功隐藏  false 不需要隐藏
     */
    public boolean hideResendWindow() {
        // removeViewImmediate detaches the view at once. Clearing windowView means a second call
        // returns false instead of removing the same view again.
        if (windowView != null && windowManager != null) {
            windowManager.removeViewImmediate(windowView);
            windowView = null;
            return true;
        } else {
            return false;
        }
    }

    /**
     * 重发的弹出框
     * 有可能点击按钮的上方不足以放置弹出框，这个时候需要放在按钮的下方
     */
    private void showResendWindow(Rect rect, final Map<String, String> message) {
        // Subtracted from the computed y below to turn the view's global coordinates into the
        // popup's layout position.
        int statusBarHeight = ViewUtil.getSystemUiHeightForPx(context);
        //初始化需要弹出的位置
        float denstiy = context.getResources().getDisplayMetrics().density;
        int x = rect.left;
        int y = rect.top;

        // Only one popup exists at a time, so any popup still attached is removed before a new one
        // is inflated.
        if (windowView != null && windowManager != null) {
            windowManager.removeViewImmediate(windowView);
            windowView = null;
        }
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            params = new WindowManager.LayoutParams();
        }
        // Inflated fresh on each show so that its click listener captures the current message.
        windowView = LayoutInflater.from(context).inflate(R.layout.message_resend, null);
        windowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideResendWindow();
                if (listener != null) {
                    listener.onResendClick(message);
                }
            }
        });
        // A spec of 0 is MeasureSpec.UNSPECIFIED, so the popup is measured at its natural size,
        // and that size becomes the window size.
        windowView.measure(0, 0);
        int measuredWidth = windowView.getMeasuredWidth();
        int measuredHeight = windowView.getMeasuredHeight();
        params.width = measuredWidth;
        params.height = measuredHeight;
        params.gravity = Gravity.TOP | Gravity.LEFT;

        //根据当前y坐标决定显示位置
        if (y < (measuredHeight + statusBarHeight + 10 * denstiy)) {
            y = rect.bottom - statusBarHeight + (int) (10 * denstiy);
            windowView.setBackgroundResource(R.mipmap.resend_bottom);
        } else {
            windowView.setBackgroundResource(R.mipmap.resend_top);
            y = y - measuredHeight - statusBarHeight - (int) (10 * denstiy);
        }
        //需要考虑到x轴偏移
        int distance = (rect.right - rect.left - measuredWidth) / 2;
        x += distance;
        //防止偏移过大而越界
        if (x < 0) {
            x = 0;
        }
        params.x = x;
        params.y = y;
        // TYPE_PHONE is a system overlay window type, which is why onResendClick checks the
        // floating-window permission before the popup is shown.
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        //FLAG_NOT_TOUCH_MODAL：需要使得除了自己以外的地方都可以接受事件，否则区域外的其他地方无法实现点击动作
        //FLAG_NOT_FOCUSABLE：悬浮框不获取按键焦点
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.RGBA_8888;
        windowManager.addView(windowView, params);
    }
}
