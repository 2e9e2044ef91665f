/*
 * Hosts the contact screen with no toolbar. It reads the "imsi" extra from the launching intent
 * and hands it, under the same key, to a ContactsMainFragment placed in R.id.frameLayout.
 */
package com.lansatra.simbox.view.activity

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction

import com.lansatra.simbox.R
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.ContactPresenter
import com.lansatra.simbox.util.StatusBarUtil
import com.lansatra.simbox.view.fragment.contact.ContactsMainFragment

class ContactActivity : BaseMvpActivity<ContactActivity, ContactPresenter>() {
    private var imsi: String? = null
    internal var mFragmentTransaction: FragmentTransaction? = null
    internal var mFragmentManager: FragmentManager? = null

    override fun getPresenterClass() = ContactPresenter::class.java

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.StatusBarLightMode(this)
        // This is null if the intent has no "imsi" extra, and the null is passed unchanged into
        // the fragment's arguments.
        imsi = intent.getStringExtra("imsi")
        mFragmentManager = supportFragmentManager
        // On recreation the fragment manager restores the fragment it already holds. Returning
        // here stops a second ContactsMainFragment being stacked on top, and imsi has already been
        // read above.
        if (savedInstanceState != null) return
        mFragmentTransaction = mFragmentManager?.beginTransaction()
        val contactsMainFragment = ContactsMainFragment()
        val bundle = Bundle()
        bundle.putString("imsi", imsi)
        contactsMainFragment.arguments = bundle
        mFragmentTransaction?.add(R.id.frameLayout, contactsMainFragment)
        mFragmentTransaction?.show(contactsMainFragment)
        mFragmentTransaction?.commit()

    }

    override fun needToolBar(): Boolean {
        return false
    }

    override fun tellMeLayout(): Int {
        return R.layout.activity_contact
    }
}
