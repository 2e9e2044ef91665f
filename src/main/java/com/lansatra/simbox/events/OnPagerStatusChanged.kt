package com.lansatra.simbox.events

import com.lansatra.simbox.view.fragment.MainHomePagerFragment

/**
 * 消息 电话界面ViewPager滑动到某个位置时，该事件修改当前的状态
 */
data class OnPagerStatusChanged(
    val pagerStatue: MainHomePagerFragment.PagerStatue
)
