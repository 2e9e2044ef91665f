package com.lansatra.simbox.view.fragment.contact

/**
 * The contact views ContactsMainFragment switches between: the empty view or the contact list.
 */
enum class FragmentsAvailable {
    /**
     * Sent inside FragmentSwitch. EMPTY selects the empty view and CHAT_LIST the contact list.
     */
    EMPTY,
    CHAT_LIST;

    /**
     * EventBus event asking ContactsMainFragment to show the given view.
     */
    class FragmentSwitch(val fragmentsAvailable: FragmentsAvailable)
}
