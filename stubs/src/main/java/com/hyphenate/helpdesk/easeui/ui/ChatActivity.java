// Stand-in for the Easemob customer-service SDK's chat screen base (not served by any registry; a chat
// service): without a server there are no messages; it shows the title the IntentBuilder set.
package com.hyphenate.helpdesk.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.hyphenate.helpdesk.easeui.util.IntentBuilder;

public class ChatActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(IntentBuilder.EXTRA_TITLE_NAME);
        if (title != null) {
            setTitle(title);
        }
    }
}
