package com.ixvonia.sdk.kefu.ui

import com.hyphenate.helpdesk.easeui.ui.ChatActivity

/**
 * The online customer-service chat screen: the helpdesk UI's chat with the title CustomServiceManager sets.
 */
class CSChatActivity : ChatActivity()
