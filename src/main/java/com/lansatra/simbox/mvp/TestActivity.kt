/*
 * Sample screen that is its own view for TestPresenter. A button click sends addCount to the
 * presenter and opens the toolbar's edit view, and setCount shows a number in the text view.
 */
package com.lansatra.simbox.mvp

import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import com.lansatra.simbox.R
import com.lansatra.simbox.view.custom.ToolBar

/**
 * The activity passes itself as V, which satisfies the cast in BaseMvpActivity.
 */
class TestActivity : BaseMvpActivity<TestActivity, TestPresenter>() {

    override fun getPresenterClass(): Class<TestPresenter> = TestPresenter::class.java



    override fun initView(savedInstanceState: Bundle?) {

        findViewById<Button>(R.id.button).setOnClickListener {
            addCount()
            findViewById<ToolBar>(R.id.mToolBar).showEditView()
        }

        findViewById<ToolBar>(R.id.mToolBar).showSearchImageTwo {  }

        findViewById<ToolBar>(R.id.mToolBar).showLeftEditTitle {  }
    }

    override fun tellMeLayout(): Int {
        return R.layout.activity_test
    }

    fun addCount() {
        // Does nothing if the presenter could not be created or has already been destroyed.
        mPresenter?.addCount()
    }

    fun setCount(count: Int) {
        // The view is looked up on every call. For example, setCount(3) shows "3".
        val view = findViewById<TextView>(R.id.textView)
        view.text = count.toString()
    }
}
