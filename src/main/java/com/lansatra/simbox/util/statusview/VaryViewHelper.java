/*
 * Swaps a bound content view in its parent ViewGroup for a loading, error or empty view and back
 * again, placing each one in the same child slot with the same layout params. bindView must run
 * first to record the parent, the slot and the params. currentView tracks what fills the slot, so
 * each show call does nothing when its view is already displayed.
 */
package com.lansatra.simbox.util.statusview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lansatra.simbox.R;
import com.lansatra.simbox.view.custom.EmptyView;

public class VaryViewHelper implements IStatusView{
	private Context mCoxtect;
	private ViewGroup parentLayout;
	private int viewIndex = 0;
	private View dataView;//原view
	private ViewGroup.LayoutParams viewParams;//原view的params
	private View currentView;


	private LayoutInflater inflater;

	// 各种状态View
	private View loadingView;

	private EmptyView emptyView;

	private View errorView;


	/**
	 * The loading layout is inflated without a parent, which drops its root layout params, so
	 * showCurrentView applies the data view's params instead. The error view stays null until it
	 * is set, so showErrorView does nothing before then.
	 */
	public VaryViewHelper(Context activity) {
		this.mCoxtect = activity;
		inflater = LayoutInflater.from(activity);

		emptyView = new EmptyView(activity, EmptyView.Type.EMPTY_NONE);

		loadingView = inflater.inflate(R.layout.layout_status_layout_manager_loading, null, false);

		registerListener();
	}

	/**
	 * 设置loadingView
	 */
	public void setLoadingView(View loadingView) {
		this.loadingView = loadingView;
	}

	/**
	 * 设置loadingView
	 */
	public void setLoadingView(int layoutId) {
		this.loadingView = inflater.inflate(layoutId, null);
	}

	/**
	 * 设置错误View
	 */
	public void setErrorView(View errorView) {
		this.errorView = errorView;
		registerListener();
	}

	/**
	 * 设置错误View
	 */
	public void setErrorView(int layoutId) {
		this.errorView = inflater.inflate(layoutId, null);
		registerListener();
	}

	public void setEmptyView(EmptyView.Type type){
		emptyView.changeType(type);
	}

	private void registerListener() {
	}

	@Override
	public void bindView(View view) {
		if (view == null)
			return;
		dataView = view;
		// A detached view falls back to the window's content frame. If that is missing too,
		// binding stops and later show calls do nothing.
		parentLayout = (ViewGroup) dataView.getParent();
		if (parentLayout == null) {
			parentLayout = (ViewGroup) dataView.getRootView().findViewById(android.R.id.content);
			if (parentLayout == null)
				return;
		}
		int count = parentLayout.getChildCount();
		// 未找到时位置为0
		viewIndex = 0;
		// Finds the data view's position so that state views replace it in place. If it is not a
		// direct child, the slot stays 0.
		for (int index = 0; index < count; index++) {
			if (parentLayout.getChildAt(index) == dataView) {
				viewIndex = index;
				break;
			}
		}

		viewParams = dataView.getLayoutParams();

		currentView = dataView;
	}

	/**
	 * 绑定并显示空数据View
	 * @param type
	 */
	public void bindAndShowEmptyView(View view,EmptyView.Type type) {
		// Binding resets currentView to the data view, so the empty view is then swapped in
		// whenever a parent was found.
		bindView(view);
		emptyView.changeType(type);
		showEmptyView();
	}

	@Override
	public void showDataView() {
		if (parentLayout == null || dataView == null)
			return;

		if (currentView != dataView) {
			currentView = dataView;
			showCurrentView();
		}
	}

	@Override
	public void showLoadingView() {
		if (parentLayout == null || loadingView == null)
			return;

		if (currentView != loadingView) {
			currentView = loadingView;
			showCurrentView();
		}
	}

	private void showCurrentView() {
		if (currentView == null || parentLayout == null) {
			return;
		}
		ViewGroup parent = (ViewGroup) currentView.getParent();
		// A View can have only one parent, and addView throws if it is still attached elsewhere,
		// so it is detached first.
		if (parent != null && parent != parentLayout) {
			parent.removeView(currentView);
		}

		// Removes whatever fills the slot now, either the data view or the previous state view,
		// and inserts the new one with the saved params. For example, with the data view at index
		// 2, showLoadingView replaces child 2 with the loading view.
		parentLayout.removeViewAt(viewIndex);
		parentLayout.addView(currentView, viewIndex, viewParams);
	}

	/**
	 * 显示错误View
	 */
	@Override
	public void showErrorView() {
		if (parentLayout == null || errorView == null)
			return;

		if (currentView != errorView) {
			currentView = errorView;
			showCurrentView();
		}
	}

	/**
	 * 显示空数据View
	 */
	@Override
	public void showEmptyView() {
		if (emptyView == null)
			return;

		if (currentView != emptyView) {
			currentView = emptyView;
			showCurrentView();
		}
	}

	/**
	 * 隐藏所有View
	 */
	@Override
	public void hideRootView() {
		if (parentLayout != null) {
			// INVISIBLE hides the whole parent but keeps its layout space, unlike GONE.
			parentLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 显示Root view
	 */
	@Override
	public void showRootView() {
		if (parentLayout != null) {
			parentLayout.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * 重试点击回调
	 */
	public static interface OnRetryClickListener{
		abstract void onRetryClick();
	}

	private OnRetryClickListener onRetryClickListener;

	public void setOnRetryClickListener(OnRetryClickListener onRetryClickListener) {
		this.onRetryClickListener = onRetryClickListener;
	}

	/**
	 * 获取空数据状态View
	 */
	public EmptyView getEmptyView() {
		return emptyView;
	}

}
