// Stand-in for the Easemob customer-service SDK's UserUtil (not served by any registry; a chat service):
// without a server there is no agent profile, so the views keep what they show.
package com.hyphenate.helpdesk.easeui.util;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.Message;

public class UserUtil {
    public static void setAgentNickAndAvatar(Context context, Message message, ImageView userAvatarView, TextView usernickView) {
    }
}
