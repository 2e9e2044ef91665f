/*
 * Keeps the home screen's five state objects (normal, no cards, offline, search, edit) in one
 * process-wide singleton and tracks which one is current. init builds them all for one activity,
 * starts in the no-cards state and runs its process(). switchState changes the current state and
 * runs its process(). changePosition handles a tab change: it refreshes the chosen tab, then
 * leaves edit or search mode through editor2Normal or search2Normal, or else re-runs the current
 * state. onDestroy drops every reference, so init must run again before switching has any effect.
 */
package com.lansatra.simbox.state

import com.lansatra.simbox.R
import com.lansatra.simbox.view.activity.HomeActivity
import com.lansatra.simbox.view.custom.IndexButtonView
import com.lansatra.simbox.view.fragment.DialingHistoryFragment
import com.lansatra.simbox.view.fragment.MessageHistoryFragment
import com.lansatra.simbox.view.fragment.SimContactFragment

/**
 * 首页状态管理类：正常、无卡、离线、搜索、编辑
 */
object StateManager {

	private var normalState: BaseState? = null
	private var noCardsState: BaseState? = null
	private var outLineState: BaseState? = null
	private var searchState: BaseState? = null
	private var editorState: BaseState? = null
	/**
	 * Renames the generated getter so it does not clash on the JVM with the explicit
	 * getCurrentSate() below.
	 */
	@get:JvmName("currentSateOrNull")
	var currentSate: BaseState? = null

	fun getCurrentSate() = currentSate

	fun init(activity: HomeActivity?) {
		normalState = NormalState(activity)
		noCardsState = NoCardsState(activity)
		outLineState = OffLineState(activity)
		searchState = SearchState(activity)
		editorState = EditorState(activity)
		currentSate = noCardsState
		currentSate?.process()
	}

	fun changePosition(activity: HomeActivity?) {
		// lastPosition 0 to 3 picks the tab. Any other value, or a null activity, matches no
		// branch and skips this block.
		when (activity?.lastPosition) {
			0 -> {
				activity.existOutLineCards()
				activity.showEditCardNameDialog()
				activity.showTitleBadge()
				activity.resetIndexViewWithout(activity.findViewById(R.id.dialingHistory))
			}
			1 -> {
				activity.existOutLineCards()
				activity.showEditCardNameDialog()
				activity.showTitleBadge()
				activity.resetIndexViewWithout(activity.findViewById(R.id.contacts))
			}
			2 -> {
				activity.existOutLineCards()
				activity.showEditCardNameDialog()
				activity.showTitleBadge()
				activity.resetIndexViewWithout(activity.findViewById(R.id.messageHistory))
			}
			3 -> {
				// The tab at index 3 only resets the index buttons and clears its red-dot count to
				// 0.
				activity.resetIndexViewWithout(activity.findViewById(R.id.personal))
				activity.findViewById<IndexButtonView>(R.id.personal)?.updateMissCount(0) //更新消息小红点
			}
		}
		activity?.hideContactSearch()
		activity?.mPresenter?.updateNetworkByClick()
		// Edit and search mode must return to normal on a tab change. Those paths run the normal
		// state's process() through switchState, while the other states re-run their own
		// process().
		if (currentSate is EditorState) {
			editor2Normal(activity)
		} else if (currentSate is SearchState) {
			search2Normal(activity)
		} else {
			val fragments = activity?.adapter?.fragments
			if (fragments != null) {
				// Index 0 of the adapter is cast to DialingHistoryFragment, so a different
				// fragment there would throw ClassCastException. A contact filter is cleared with
				// empty strings before process() runs.
				val dialingHistoryFragment = activity.adapter.fragments[0] as DialingHistoryFragment
				// 拨号记录页存在被关联联系人的搜索条件，切换到其他页面时，需要清空
				if (dialingHistoryFragment.isQueryContact) {
					(activity.adapter.fragments[0] as DialingHistoryFragment).queryContactsByNumber(
						"",
						""
					)
					currentSate?.process()
				} else {
					currentSate?.process()
				}
			} else {
				currentSate?.process()
			}
		}
	}

	fun switchState(state: State) {
		when (state) {
			State.STATE_NORMAL -> {
				// The type check means that asking for the state already in use does nothing, so
				// process() is not run twice. Before init or after onDestroy, the target field is
				// null and process() is skipped.
				if (currentSate !is NormalState) {
					currentSate = normalState
					currentSate?.process()
				}
			}
			State.STATE_NO_CARDS -> {
				if (currentSate !is NoCardsState) {
					currentSate = noCardsState
					currentSate?.process()
				}
			}
			State.STATE_OUTLINE -> {
				if (currentSate !is OffLineState) {
					currentSate = outLineState
					currentSate?.process()

				}
			}
			State.STATE_SEARCH -> {
				if (currentSate !is SearchState) {
					currentSate = searchState
					currentSate?.process()
				}
			}
			State.STATE_EDIT -> {
				if (currentSate !is EditorState) {
					currentSate = editorState
					currentSate?.process()
				}
			}
			else -> {

			}
		}
	}

	/**
	 * Only tabs 0 and 2 have a selection view to hide. Other tabs go straight to the normal state.
	 */
	fun editor2Normal(activity: HomeActivity?) {
		val currentTabIndex = activity?.lastPosition
		when (currentTabIndex) {
			0 -> {
				(activity.adapter.fragments[0] as DialingHistoryFragment).hiddenSelectedView()
			}
			2 -> {
				(activity.adapter.fragments[2] as MessageHistoryFragment).hiddenSelectedView()
			}
		}
		switchState(State.STATE_NORMAL)

	}

	fun search2Normal(activity: HomeActivity?) {
		// Indexes 0, 1 and 2 are cast to the dialing, contact and message fragments. Each one
		// closes its search view only if it is open.
		if (activity?.adapter != null) {
			(activity.adapter.fragments[0] as DialingHistoryFragment).apply {
				if (this.isSearch) this.showSearch(false)
			}
			(activity.adapter.fragments[1] as SimContactFragment).apply {
				if (this.isSearch) this.showSearch(false)
			}
			(activity.adapter.fragments[2] as MessageHistoryFragment).apply {
				if (this.isSearch) this.showSearch(false)
			}

		}
		switchState(State.STATE_NORMAL)

	}

	/**
	 * After this, switchState assigns null fields, so no state runs until init is called again.
	 */
	fun onDestroy() {
		currentSate = null
		currentSate = null
		normalState = null
		noCardsState = null
		outLineState = null
		searchState = null
		editorState = null
	}


	enum class State {
		STATE_NORMAL,   //正常状态
		STATE_NO_CARDS,//无卡状态
		STATE_OUTLINE,//离线状态
		STATE_SEARCH,//搜索状态
		STATE_EDIT//编辑状态


	}


}
