/*
 * Lets the contacts list screen delete or fetch a contact by its int label through the shared
 * ContactRepository instance, adding no logic of its own.
 */
package com.lansatra.simbox.presenter;

import com.lansatra.simbox.entity.ContactEntity;
import com.lansatra.simbox.mvp.RxPresenter;
import com.lansatra.simbox.repository.ContactRepository;
import com.lansatra.simbox.view.fragment.contact.ContactsListFragment;

public  class ListContactsPresenter extends RxPresenter<ContactsListFragment> {

    public static final String TAG = "ListContactsPresenter";

    public void delate(int label){
        ContactRepository.getInstance().deleteContact(label);
    }

    public ContactEntity getContactEntity(int label){
       return ContactRepository.getInstance().getContactEntity(label);
    }

}
