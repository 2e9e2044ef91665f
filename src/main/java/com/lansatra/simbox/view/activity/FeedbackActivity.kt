/*
 * Feedback screen that sends a contact value and a description through FeedbackPresenter. initView
 * sets up the toolbar, hands the intent to the presenter and strips spaces from both inputs. The
 * confirm button hides the keyboard, stores etContent's text in content and calls feedback.
 * showTestView and showFeedView set the same tip and button text, and differ only in the title and
 * in the service icon that showFeedView adds. The other show methods report results as toasts, and
 * showSuccess also closes the screen.
 */
package com.lansatra.simbox.view.activity

import android.os.Bundle
import android.view.View
import com.lansatra.simbox.R
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.FeedbackPresenter
import com.lansatra.simbox.util.StatusBarUtil
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.util.filterSpace
import com.lansatra.simbox.util.hideSoftInput
import kotlinx.android.synthetic.main.activity_feedback.*

/**
 * 问题反馈界面
 */

class FeedbackActivity : BaseMvpActivity<FeedbackActivity, FeedbackPresenter>(){

    override fun getPresenterClass(): Class<FeedbackPresenter> {
        return FeedbackPresenter::class.java
    }

    override fun tellMeLayout(): Int = R.layout.activity_feedback

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.StatusBarLightMode(this)
        this.mToolBar.showLeftImage(R.mipmap.back, View.OnClickListener {
            onBackPressed()
        })
        this.mToolBar.setTitle(R.string.problem_feedback)
        mPresenter?.let {
            it.processIntent(intent)
        }

        etNumber.filterSpace()
        etContent.filterSpace()
        btConfirm.setOnClickListener {
            hideSoftInput(btConfirm)
            // The content is read again on every click, so a resubmission sends the latest text.
            content = etContent.text.toString()
            mPresenter?.feedback(`number`, content)
        }
    }

    /**
     * 显示测试的view
     */
    fun showTestView() {

        mToolBar.setTitle(R.string.test_problem_feedback)
        tvTip.text = getString(R.string.problem_content_tip)
        btConfirm.text = getString(R.string.submission)
        tvKefu.visibility = View.GONE
    }

    /**
     * 显示反馈的view
     */
    fun showFeedView() {
        mToolBar.setTitle(R.string.problem_feedback)
        tvTip.text = getString(R.string.problem_content_tip)
        btConfirm.text = getString(R.string.submission)
        tvKefu.visibility = View.GONE

        // Only this mode gets the right toolbar icon, which calls openEaseService on the
        // presenter.
        mToolBar.showRightImageTwo(R.mipmap.kefu, View.OnClickListener {
            mPresenter?.openEaseService()
        })
    }

    // Sent as the first argument of feedback on each confirm click; nothing in this class assigns
    // it.
    var `number`: String = "由于需求变更，标题没有了"

    var content: String = ""


    // The screen closes only here, after the toast; showError leaves it open for another attempt.
    fun showSuccess() {
        ToastUtils.makeToastOnUIShort(getString(R.string.commit_success))
        finish()
    }

    fun showError(msg: String) {
        ToastUtils.makeToastOnUIShort(msg)
    }


    fun showNumEmpty() {
        ToastUtils.makeToastOnUIShort(getString(R.string.phone_or_qq_is_null))

    }

    fun showContentEmpty() {
        ToastUtils.makeToastOnUIShort(getString(R.string.description_problem_is_null))
    }
}
