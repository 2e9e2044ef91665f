/*
 * Drives the contacts screen: it counts stored contacts, searches them by name or number, and
 * copies the device address book into the app's local database. Database and content-provider work
 * runs on the RxJava io scheduler or in an AsyncTask, and results reach the view on the main
 * thread, most of them behind a null check on getView(). onLocalSync picks a full import when the
 * per-user loaded flag is missing or false, and an incremental sync otherwise. A successful import
 * and every incremental sync end with saveLocalContactIdAndVersion. It writes '#'-joined id and
 * version lists to shared preferences, which compareContacts reads back on the next sync to fill
 * the shared addedContacts and modifiedContacts fields.
 */
package com.lansatra.simbox.presenter;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.lansatra.simbox.R;
import com.lansatra.simbox.SimboxApp;
import com.lansatra.simbox.databases.DbHelper3;
import com.lansatra.simbox.entity.ContactEntity;
import com.lansatra.simbox.entity.PhotoEntity;
import com.lansatra.simbox.enums.SearchByType;
import com.lansatra.simbox.loader.ContactInfo;
import com.lansatra.simbox.loader.ContactsDataLoader;
import com.lansatra.simbox.mvp.RxPresenter;
import com.lansatra.simbox.repository.ContactRepository;
import com.lansatra.simbox.util.GeoUtil;
import com.lansatra.simbox.util.PinYinUtil;
import com.lansatra.simbox.util.SharedPreferencesUtils;
import com.lansatra.simbox.util.Timber;
import com.lansatra.simbox.view.fragment.contact.ContactsMainFragment;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.tellenor.model.TelleNorUnit;
import com.tellenor.util.PinyinUtil;
import com.tellenor.util.QwertyUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.ex.DbException;

/**
 * Presents to a ContactsMainFragment view; each asynchronous callback fetches getView() again at
 * the moment it runs.
 */
public class MainContactsPresenter extends RxPresenter<ContactsMainFragment> {
    private int mCount;
    private ProgressNumber mProgressNumber;
    /**
     * Column order is relied on: index 0 is the raw contact id, 1 its version and 2 the display
     * name, and they are read by position in saveLocalContactIdAndVersion and compareContacts.
     */
    private String[] CONTACT_PROJECTION = new String[]{
            ContactsContract.RawContacts._ID,
            ContactsContract.RawContacts.VERSION,
            ContactsContract.Contacts.DISPLAY_NAME,
    };
    /**
     * Entries are "id#version" strings; compareContacts clears and refills both lists on each
     * incremental sync, and the background task then reads them.
     */
    private ArrayList addedContacts = new ArrayList();//新增的联系人
    private ArrayList modifiedContacts = new ArrayList();//修改的联系人
    /**
     * Raw contact ids from the latest compareContacts query, replaced by a new list on every call.
     */
    private ArrayList<String> newIds;//当前的id

    public void setProgressNumber(ProgressNumber progressNumber) {
        mProgressNumber = progressNumber;
    }

    /**
     * Reads the stored row count of the groupContact table on the io thread and passes it to
     * showContent. Any failure, including a null or non-numeric count that makes the parse throw,
     * reaches the error callback, which shows the contacts-permission message.
     */
    public void loadData() {
        addSubscribe(Observable
                .create((ObservableOnSubscribe<Integer>) emitter -> {
                    String num = DbHelper3.getInstance().getTableNum("groupContact");
                    int count = 0;
                    if (num.equals("0")) {
                        count = 0;
                    } else {
                        count = Integer.valueOf(num);
                    }
                    Timber.e("getLocalContactNums>count:" + count);
                    emitter.onNext(count);
                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(count -> {
                    ContactsMainFragment view = getView();
                    if (view != null) {
                        getView().showContent(count);
                    }
                }, throwable -> {
                    ContactsMainFragment view = getView();
                    if (view != null) {
                        throwable.printStackTrace();
                        String message = SimboxApp.getInstance().getString(R.string.message_open_contacts_permission);
                        getView().showError(message);
                    }
                }));
    }

    public void queryMessageBySearch(String keyword) {
        // A null or empty keyword clears the results with (null, null) and skips the search.
        if (TextUtils.isEmpty(keyword)) {
            ContactsMainFragment view = getView();
            if (view != null) {
                getView().showMessageBySearch(null, null);
            }
            return;
        }
        addSubscribe(Observable
                .create((ObservableOnSubscribe<List<ContactEntity>>) emitter -> {
                    // searchContact2 runs on the io thread; an exception it throws goes to the
                    // error callback below.
                    emitter.onNext(searchContact2(keyword));
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    ContactsMainFragment view = getView();
                    if (view != null) {
                        getView().showMessageBySearch(list, keyword);
                    }
                }, throwable -> {
                    ContactsMainFragment view = getView();
                    if (view != null) {
                        // On failure the view gets an empty list with the keyword, so it shows no
                        // matches rather than old ones.
                        getView().showMessageBySearch(new ArrayList<>(), keyword);
                        Timber.e("mgg", throwable.getMessage());
                        throwable.printStackTrace();
                    }
                }));
    }

    /**
     * Each candidate from checkContacts heads a chain linked through getNextContacts. If the
     * head's name unit matches the keyword through QwertyUtil.match, every entry in the chain is
     * returned as a name match. Otherwise only chain entries whose number contains the keyword are
     * returned, as phone matches. Candidates with no name unit are skipped. The result is sorted
     * with mSearchComparator and may be empty.
     */
    public List<ContactEntity> searchContact2(String keyword) throws Exception {
        List<ContactEntity> resultList = new ArrayList<>();
        List<ContactEntity> contactEntities = ContactRepository.getInstance().checkContacts(keyword);
        for (int i = 0; i < contactEntities.size(); i++) {
            TelleNorUnit unit = contactEntities.get(i).getNameTelleNorUnit();
            if (null != unit) {
                if (true == QwertyUtil.match(unit, keyword)) {
                    ContactEntity contactEntity = contactEntities.get(i);
                    while (contactEntity != null) {
                        contactEntity.setSearchByType(SearchByType.SearchByName);
                        contactEntity.setMatchKeywords(unit.getMatchKeyword().toString());
                        if (contactEntities.get(i).getContactName() != null) {
                            // Start index and length are read from the head entity, so every
                            // chained entry carries the head's name position; indexOf gives -1
                            // when the matched text is not in the name.
                            contactEntity.setMatchStartIndex(contactEntities.get(i).getContactName().indexOf(contactEntities.get(i).getMatchKeywords().toString()));
                        } else {
                            contactEntity.setMatchStartIndex(0);
                        }
                        contactEntity.setMatchLength(contactEntities.get(i).getMatchKeywords().length());
                        resultList.add(contactEntity);
                        contactEntity = contactEntity.getNextContacts();
                    }
                } else {
                    ContactEntity contactEntity = contactEntities.get(i);
                    while (contactEntity != null) {
                        if (contactEntity.getNumber() != null && contactEntity.getNumber().contains(keyword)) {
                            contactEntity.setSearchByType(SearchByType.SearchByPhoneNumber);
                            contactEntity.setMatchKeywords(keyword);
                            // Example: keyword "55" in number "0125567" gives start index 3 and
                            // length 2.
                            contactEntity.setMatchStartIndex(contactEntity.getNumber().indexOf(keyword));
                            contactEntity.setMatchLength(keyword.length());
                            resultList.add(contactEntity);
                        }
                        contactEntity = contactEntity.getNextContacts();
                    }
                }
            }
        }
        if (resultList.size() > 0) {
            Collections.sort(resultList, ContactEntity.mSearchComparator);
        }
        return resultList;
    }

    /**
     * Looks up one stored contact by its integer key through the repository.
     */
    public ContactEntity getContactEntity(int key) {
        return ContactRepository.getInstance().getContactEntity(key);
    }

    /**
     * Does nothing when the device reports no contacts.
     */
    public void onLocalSync() {
        int count = ContactsDataLoader.getInstance().getAllCounts();
        if (count == 0) {
            return;
        }
        // The loaded flag key is the saved user name plus "&isContactLoaded", so each user name
        // keeps its own flag.
        String userName = SharedPreferencesUtils.getString(SimboxApp.getInstance(),
                "user_name", "");
        /**
         * 判断是否需要同步
         */
        if (SharedPreferencesUtils.isContain(SimboxApp.getInstance(), userName + "&isContactLoaded")) {
            // A false flag leads to a full import and a true one to an incremental sync; a missing
            // flag also leads to a full import.
            if (!SharedPreferencesUtils.getBoolean(SimboxApp.getInstance(), userName + "&isContactLoaded", false)) {
                insertContact();
                // The flag is written as soon as insertContact has scheduled the import, before
                // the load has finished.
                SharedPreferencesUtils.putBoolean(SimboxApp.getInstance(), userName + "&isContactLoaded", true);
            } else {
                //增量同步
                modifyContacts();
            }
        } else {
            //导入所有联系人
            insertContact();
            SharedPreferencesUtils.putBoolean(SimboxApp.getInstance(), userName + "&isContactLoaded", true);
        }
    }

    /**
     * Shows an indeterminate loader (-1), then on the io thread replaces it with the device
     * contact total and runs loadContacts, whose Boolean tells whether the import worked. Only a
     * true result with a view present records the id and version snapshot. A false result just
     * hides the loader, and an error also shows its message.
     */
    private void insertContact() {
        getView().showLoading(-1);
        addSubscribe(Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                int allCounts = ContactsDataLoader.getInstance().getAllCounts();
                getView().showLoading(allCounts);
                emitter.onNext(ContactsDataLoader.getInstance().loadContacts());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response) {
                        if (null != getView()) {
                            getView().hideLoading();
                            getView().showContent();
                            saveLocalContactIdAndVersion();
                        }
                    } else {
                        if (null != getView()) {
                            getView().hideLoading();
                        }
                    }
                }, error -> {
                    if (null != getView()) {
                        getView().hideLoading();
                        getView().showError(error.getMessage());
                    }
                }));
    }

    /**
     * Removes the stored contact with this id through the repository.
     */
    public void delate(int contactId) {
        ContactRepository.getInstance().deleteContact(contactId);
    }


    //保存本地联系人的id和版本
    public void saveLocalContactIdAndVersion() {
        // Only raw contacts with DELETED 0 and DIRTY 1 are listed, in localized sort-key order.
        // This is the same query compareContacts uses, so the lists are comparable. Ids and
        // versions are each followed by '#': ids 5 and 9 at versions 3 and 7 are saved as "5#9#"
        // and "3#7#", which keeps position i of both strings paired.
        addSubscribe(Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter emitter) throws Exception {
                //读取本地联系人并记录在xml中
                String contactIds = "";
                String contactVersions = "";
                Cursor cursor = SimboxApp.getInstance().getContentResolver().query(
                        ContactsContract.RawContacts.CONTENT_URI, CONTACT_PROJECTION,
                        ContactsContract.RawContacts.DELETED + "==0 and "
                                + ContactsContract.RawContacts.DIRTY + "==1", null,
                        "sort_key COLLATE LOCALIZED asc");
                // With no matching rows the preferences keep the previous snapshot.
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        contactIds = contactIds + cursor.getString(0) + "#";
                        contactVersions = contactVersions + cursor.getString(1) + "#";
                        Timber.e("id: " + cursor.getString(0) + ", version: " + cursor.getString(1)
                                + ", name: " + cursor.getString(2));
                    }
                    SharedPreferencesUtils.putString(SimboxApp.getInstance(), "contactIds", contactIds);
                    SharedPreferencesUtils.putString(SimboxApp.getInstance(), "contactVersions", contactVersions);
                    cursor.close();
                }
                // Emits one value whether or not rows were found, so a present view leaves the
                // loading state.
                emitter.onNext(1);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (null != getView()) {
                            getView().hideLoading();
                            getView().showContent();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {

                    }
                })
        );
    }

    //增量同步联系人
    public void modifyContacts() {
        // The three background steps must run in this order: compareContacts fills addedContacts
        // and modifiedContacts, which addContacts and the list overload of modifyContacts then
        // read. onPostExecute runs on the main thread and saves a fresh snapshot, so the next sync
        // compares against the current state.
        AsyncTask<Void, Void, Void> modifyContactTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                if (null != getView()) {
                    getView().showLoading(-1);
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                compareContacts();
                addContacts(addedContacts);
                // This call resolves to the private modifyContacts(ArrayList) overload, not to the
                // enclosing method.
                modifyContacts(modifiedContacts);
                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
                saveLocalContactIdAndVersion();
            }
        };
        modifyContactTask.execute();
    }

    /**
     * Pairs each current raw contact id with its version and looks it up in the saved snapshot by
     * linear search. A known id with a different version goes to modifiedContacts, and an unknown
     * id goes to addedContacts, both as "id#version". Ids found only in the snapshot are not
     * reported. Example: saved "5#9#" and "3#7#" with current ids 5, 9, 12 at versions 4, 7, 1
     * give modified "5#4" and added "12#1".
     */
    private void compareContacts() {
        addedContacts.clear();
        modifiedContacts.clear();
        newIds = new ArrayList<>();
        ArrayList<String> newVersions = new ArrayList<>();//放修改和新增时候的version
        String oldIdsTmp = SharedPreferencesUtils.getString(SimboxApp.getInstance(), "contactIds");
        String oldVersionsTmp = SharedPreferencesUtils.getString(SimboxApp.getInstance(), "contactVersions");
        // split drops the trailing empty field, so "5#9#" yields two ids; oldVersions is read at
        // the same positions, which holds because both strings are written together.
        String[] oldIds = oldIdsTmp.split("#");
        String[] oldVersions = oldVersionsTmp.split("#");
        Timber.e("oldIds:" + oldIds.toString());
        Timber.e("oldVersions:" + oldVersions.toString());
        //读取联系人版本
        Cursor cursor = SimboxApp.getInstance().getContentResolver().query(
                ContactsContract.RawContacts.CONTENT_URI, CONTACT_PROJECTION,
                ContactsContract.RawContacts.DELETED + "==0 and "
                        + ContactsContract.RawContacts.DIRTY + "==1", null,
                "sort_key COLLATE LOCALIZED asc");
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                newIds.add(cursor.getString(0));
                newVersions.add(cursor.getString(1));
            }
            cursor.close();
        }
        Timber.e("newIds:" + newIds.toString());
        Timber.e("newVersions:" + newVersions.toString());
        for (int j = 0; j < newIds.size(); j++) {
            boolean isExist = false;
            for (int i = 0; i < oldIds.length; i++) {
                if (newIds.get(j).equals(oldIds[i])) {
                    isExist = true;
                    if (!newVersions.get(j).equals(oldVersions[i])) {//修改
                        modifiedContacts.add(newIds.get(j) + "#" + newVersions.get(j));
                        Timber.e("modify: " + newIds.get(j) + "#" + newVersions.get(j));
                    }
                    break;
                }
            }
            if (!isExist) {//新增
                addedContacts.add(newIds.get(j) + "#" + newVersions.get(j));
                Timber.e("add: " + newIds.get(j) + "#" + newVersions.get(j));
            }
        }
    }

    /**
     * Imports each added raw contact. The device record is loaded, and a ContactEntity is built
     * with its name, pinyin, sort key and first letter, then saved. It is read back by contactId
     * to get its database row id, which becomes the contactKey of one PhotoEntity per phone
     * number.
     */
    private void addContacts(ArrayList<String> addedContacts) {
        for (String str : addedContacts) {
            String contactId = str.split("#")[0];
            ContactInfo contactInfo = ContactsDataLoader.getInstance().getContacts(contactId);
            String name = contactInfo.getDisplayName();
            String fullPinYin = "";
            if (contactInfo.getDisplayName() != null && !TextUtils.isEmpty(contactInfo.getDisplayName())) {
                fullPinYin = PinYinUtil.getPinYin(contactInfo.getDisplayName());
            }
            ContactEntity contactEntity = new ContactEntity(name, fullPinYin);
            PinyinUtil.parse(contactEntity.getNameTelleNorUnit());
            String sortkey;
            // The sort key falls back to "#" when there is no name unit or the unit gives no sort
            // key; otherwise the uppercased key goes through praseSortKey.
            if (null == contactEntity.getNameTelleNorUnit()) {
                sortkey = "#";
            } else if (PinyinUtil.getSortKey(contactEntity.getNameTelleNorUnit()) == null) {
                sortkey = "#";
            } else {
                sortkey = PinyinUtil.getSortKey(contactEntity.getNameTelleNorUnit()).toUpperCase();
            }
            contactEntity.setContactId(String.valueOf(contactId));
            contactEntity.setSortKey(ContactRepository.getInstance().praseSortKey(sortkey));
            if (fullPinYin != null && !TextUtils.isEmpty(fullPinYin)) {
                // The uppercased first letter of the pinyin is kept only if it is A to Z; for
                // example "zhang" gives "Z" and "3d" gives "#".
                String sortKey = fullPinYin.substring(0, 1).toUpperCase();
                if (sortKey.matches("[A-Z]")) {
                    contactEntity.setFirstChar(sortKey);
                } else {
                    contactEntity.setFirstChar("#");
                }
            } else {
                contactEntity.setSpell("");
                contactEntity.setFirstChar("#");
            }
            try {
                if (DbHelper3.getInstance().getDbManager().saveBindingId(contactEntity)) {
                    // Reading back is needed because the row id used as contactKey is assigned by
                    // the database on save.
                    ContactEntity entity = (ContactEntity) DbHelper3.getInstance().searchOne(ContactEntity.class, "contactId", contactId);
                    if (entity != null) {
                        List<ContactInfo.Phone> phones = contactInfo.getPhones();
                        if (phones != null && !phones.isEmpty()) {
                            for (ContactInfo.Phone phone : phones) {
                                PhotoEntity photoEntity = new PhotoEntity();
                                photoEntity.setContactKey(entity.getRowid());
                                photoEntity.setContactName(entity.getContactName());
                                photoEntity.setNumber(phone.phoneNumber);
                                photoEntity.setTypeName(phone.typeName);
                                try {
                                    // Country code and region are filled only when
                                    // checkPhoneNumber passes. Any failure in the check or parse
                                    // is caught here, so the phone row is still saved without
                                    // them.
                                    boolean checked = GeoUtil.checkPhoneNumber(SimboxApp.getInstance(), photoEntity.getNumber(),
                                            getView().getImsi());
                                    if (checked) {
                                        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                                        // Numbers without a country prefix are read with the current
                                        // country ISO, while "+44 ..." keeps 44.
                                        Phonenumber.PhoneNumber referenceNumber = phoneUtil.parse(photoEntity.getNumber(), GeoUtil.getCurrentCountryIso(SimboxApp.getInstance(), getView().getImsi()));
                                        photoEntity.setCountryCode(String.valueOf(referenceNumber.getCountryCode()));
                                        photoEntity.setDefaultRegion(GeoUtil.getCurrentCountryIso(SimboxApp.getInstance(), getView().getImsi()));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (!DbHelper3.getInstance().save(photoEntity)) {
                                    Timber.e("phone save failed");
                                } else {
                                    Timber.e("phone save success");
                                }

                            }
                        }
                    }
                } else {
                    Timber.e("contactTest--contact save failed");
                }
            } catch (DbException e) {
                // A database error ends this contact's work, and the loop goes on to the next one.
                e.printStackTrace();
            }
        }
    }

    /**
     * For each modified raw contact, the stored entity gets the device's current name and pinyin
     * and is updated. Phone rows are then added only for numbers not already stored under its row
     * id; stored rows are left unchanged.
     */
    private void modifyContacts(ArrayList<String> modifiedContacts) {
        for (String str : modifiedContacts) {
            String contactId = str.split("#")[0];
            ContactEntity entity = (ContactEntity) DbHelper3.getInstance()
                    .searchOne(ContactEntity.class, "contactId", contactId);
            ContactInfo contactInfo = ContactsDataLoader.getInstance().getContacts(contactId);
            entity.setContactName(contactInfo.getDisplayName());
            entity.setSpell(PinYinUtil.getPinYin(contactInfo.getDisplayName()));
            DbHelper3.getInstance().update(entity);
            int contactKey = entity.getRowid();
            List<String> phoneNumbers = new ArrayList<>();
            try {
                // contactKey is an int, so it goes into the SQL as a plain number.
                String sql = "select number from phone where contactKey=" + contactKey;
                Cursor cursor = DbHelper3.getInstance().getDbManager().execQuery(sql);
                while (cursor.moveToNext()) {
                    phoneNumbers.add(cursor.getString(0));
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            List<ContactInfo.Phone> phones = contactInfo.getPhones();
            for (ContactInfo.Phone phone : phones) {
                if (!phoneNumbers.contains(phone.phoneNumber)) {
                    PhotoEntity photoEntity = new PhotoEntity();
                    photoEntity.setContactKey(contactKey);
                    photoEntity.setContactName(contactInfo.getDisplayName());
                    photoEntity.setNumber(phone.phoneNumber);
                    photoEntity.setTypeName(phone.typeName);
                    ContactsMainFragment view = getView();
                    // Without a view there is no IMSI to check against, so the number is saved
                    // with no country data.
                    boolean checked = view != null && GeoUtil.checkPhoneNumber(SimboxApp.getInstance(), photoEntity.getNumber(),
                            view.getImsi());
                    if (checked) {
                        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                        Phonenumber.PhoneNumber referenceNumber = null;
                        try {
                            // A parse failure leaves the country code unset, but the default
                            // region below is still recorded.
                            referenceNumber = phoneUtil.parse(photoEntity.getNumber(), GeoUtil.getCurrentCountryIso(SimboxApp.getInstance(), view.getImsi()));
                            photoEntity.setCountryCode(String.valueOf(referenceNumber.getCountryCode()));
                        } catch (NumberParseException e) {
                            e.printStackTrace();
                        }
                        photoEntity.setDefaultRegion(GeoUtil.getCurrentCountryIso(SimboxApp.getInstance(), view.getImsi()));
                    }
                    try {
                        DbHelper3.getInstance().getDbManager().save(photoEntity);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
