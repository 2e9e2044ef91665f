/*
 * The save button starts disabled, and a TextWatcher enables it whenever the field holds something
 * other than whitespace. A tap hands the number, with spaces removed, to the presenter's save.
 */
package com.lansatra.simbox.view.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText

import com.lansatra.simbox.R
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.BlacklistAddPresenter
import com.lansatra.simbox.util.StatusBarUtil

/**
 * Adds one typed number to the blacklist; the save button works only once a number is typed.
 */
class BlacklistAddActivity : BaseMvpActivity<BlacklistAddActivity, BlacklistAddPresenter>() {

    override fun getPresenterClass(): Class<BlacklistAddPresenter> = BlacklistAddPresenter::class.java

    override fun tellMeLayout(): Int = R.layout.activity_blacklist_add

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.StatusBarLightMode(this)
        mToolBar.showLeftImage(R.mipmap.back, { onBackPressed() })
        mToolBar.setTitle(R.string.blacklist_add_title)
        val etNumber = findViewById<EditText>(R.id.etBlackNumber)
        val btnSave = findViewById<Button>(R.id.btnBlackSave)
        // It is disabled up front because the watcher only fires after the first edit.
        btnSave.isEnabled = false
        etNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                btnSave.isEnabled = !s.isNullOrBlank()
            }
        })
        btnSave.setOnClickListener {
            // Spaces are stripped, so "123 456" is saved as "123456"; other separators stay.
            mPresenter?.save(etNumber.text.toString().replace(" ", ""))
        }
    }

    /**
     * Public entry for closing the screen from outside this class.
     */
    fun onFinish() {
        finish()
    }
}
