package com.lansatra.simbox.util.statusview;

import android.view.View;

/**
 * A helper shows one of the data, loading, error or empty views in a single place.
 */
public interface IStatusView {
	/**
	 * 绑定真实View
	 * @param view 真实的View，不允许为null
	 */
	void bindView(View view);
	
	/**
	 * 显示真实View
	 */
	void showDataView();
	
	/**
	 * 显示Loading的View
	 */
	void showLoadingView();
	
	/**
	 * 显示错误View
	 */
	void showErrorView();
	
	/**
	 * 显示空数据View
	 */
	void showEmptyView();
	
	/**
	 * 隐藏所有View
	 */
	void hideRootView();
	
	/**
	 * 显示Root view
	 */
	void showRootView();
}
