package com.lansatra.simbox.view.activity

import android.content.Intent
import android.os.Bundle

import com.lansatra.simbox.R
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.util.SharedPreferencesUtils
import com.lansatra.simbox.util.readyGoThenFinish

/**
 * Launcher: the intro on the first start, then home when a login is saved, else the login screen.
 * Extras such as GoToHistory, GoToChat and TEL_PHONE_INTENT go on to the next screen.
 */
class SplashActivity : BaseActivity() {

    override fun tellMeLayout(): Int = R.layout.activity_splash

    override fun needToolBar(): Boolean = false

    override fun initView(savedInstanceState: Bundle?) {
        val next = when {
            // The intro check comes first, so the intro shows even when a login is saved.
            DataTransfer.isFistGuide() -> AppGuideActivity::class.java
            SharedPreferencesUtils.getBoolean(this, "login_success", false) -> HomeActivity::class.java
            else -> LoginActivity::class.java
        }
        val intent = Intent(this, next)
        // All extras go on unchanged. None are copied when the launching intent had none.
        this.intent.extras?.let { intent.putExtras(it) }
        readyGoThenFinish(intent)
    }
}
