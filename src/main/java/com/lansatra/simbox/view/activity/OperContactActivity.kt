/*
 * Runs a screen for adding a new contact or editing an existing one: a name field, an avatar, a
 * RecyclerView of phone-number rows held in mLists, and a tag label. initView reads the intent's
 * "Edit" flag and optional "param" map, and then either requests the stored contact by id or
 * builds an empty ContactEntity with starter rows. The public show* methods fill fields from
 * loaded data, and the adapter's CallBack and TextChanged hooks change mLists and refresh the save
 * button through textChange. save derives the display name, pinyin spelling, sort key and first
 * letter before handing the contact to the presenter's addContact or editContact. The back icon
 * and the hardware back key both go through cancelEdit, and onActivityResult handles picked and
 * cropped avatars and the tag editor's result.
 */
package com.lansatra.simbox.view.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.lansatra.simbox.R
import com.lansatra.simbox.adapter.ContactPhoneAddItemAdapter
import com.lansatra.simbox.adapter.WrapContentLinearLayoutManager
import com.lansatra.simbox.entity.CardInfoEntity
import com.lansatra.simbox.entity.ContactEntity
import com.lansatra.simbox.entity.PhotoEntity
import com.lansatra.simbox.entity.TagEntity
import com.lansatra.simbox.events.FireGlobalEvent
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.NewContactsPresenter
import com.lansatra.simbox.repository.ContactRepository
import com.lansatra.simbox.util.BitmapAndStringUtils
import com.lansatra.simbox.util.ifNotNull
import com.lansatra.simbox.util.NoDoubleClickUtils
import com.lansatra.simbox.util.PinYinUtil
import com.lansatra.simbox.util.RxPhotoTool
import com.lansatra.simbox.util.StatusBarUtil
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.util.WeakAsyncTask
import com.lansatra.simbox.view.fragment.contact.DataChange
import com.lansatra.simbox.widget.ListBottomSheetDialog
import com.lansatra.simbox.widget.RxDialogEditSureCancel
import com.lansatra.simbox.widget.RxDialogSureCancel
import com.lansatra.simbox.widget.SimBottomSheetDialog
import com.tellenor.util.PinyinUtil
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions

import de.greenrobot.event.EventBus

import io.reactivex.Observable

import kotlinx.android.synthetic.main.activity_new_contact.*

import java.io.Serializable
import java.util.ArrayList
import java.util.HashSet

/**
 * Receives row events from ContactPhoneAddItemAdapter through CallBack and TextChanged, and view
 * clicks through onClick.
 */
class OperContactActivity : BaseMvpActivity<OperContactActivity, NewContactsPresenter>(), ContactPhoneAddItemAdapter.CallBackListener, View.OnClickListener {
    override fun getPresenterClass(): Class<NewContactsPresenter> {
        return NewContactsPresenter::class.java
    }

    override fun tellMeLayout(): Int {
        return R.layout.activity_new_contact
    }

    /**
     * init must run first because setHeadImage only requests permissions once mRxPermissions
     * exists; the no-arg initView then reads the intent and builds the adapter, and initEvent
     * attaches the remaining click listeners.
     */
    override fun initView(savedInstanceState: Bundle?) {
        init()
        initView()

        initEvent()
    }

    /** 静态内部类实现AsyncTask，避免Acitivty内存泄露  */
    class ConatctAsyncTask(operContactActivity: OperContactActivity,
                           private val contactEntity: ContactEntity,
                           private val list: MutableList<PhotoEntity>,
                           private val mDefaultCard: String?,
                           private val tags: List<String>,
                           private val number: String?,
                           private val isEdit: Boolean) : WeakAsyncTask<Void, Void, Boolean, OperContactActivity>(operContactActivity) {

        /**
         * The target is nullable, so if the activity can no longer be reached no loading indicator
         * is shown.
         */
        override fun onPreExecute(target: OperContactActivity?) {
            super.onPreExecute(target)
            target?.showLoading(false, false)
        }

        /**
         * Edit mode calls editContactEntity and add mode calls addContactEntity, and the two take
         * their arguments in different orders. The Boolean result is always false and is not
         * inspected by onPostExecute.
         */
        override fun doInBackground(operContactActivity: OperContactActivity, vararg voids: Void): Boolean? {
            if(isEdit){
                operContactActivity.getMPresenter()?.editContactEntity(contactEntity, list, mDefaultCard, number)
            }else{
                operContactActivity.getMPresenter()?.addContactEntity(contactEntity, number, list, tags, mDefaultCard)
            }

            return false
        }

        /**
         * After the background call, the loading indicator is hidden and the screen is closed, but
         * only if the activity is still reachable.
         */
        override fun onPostExecute(target: OperContactActivity?, result: Boolean?) {
            super.onPostExecute(target, result)
            target?.apply {
                hideLoading()
                finish()
            }
        }

        override fun onCancelled() {
            super.onCancelled()
        }

        override fun onCancelled(result: Boolean?) {
            super.onCancelled(result)
        }
    }

    /**
     * Holds the inner "msg_params" map from the "param" extra, which is where number and imsi are
     * read from.
     */
    internal var param: Map<String, Any>? = null
    /**
     * Phone number handed in through the intent; it seeds a number row and serves as a fallback
     * contact name in save.
     */
    internal var number: String? = null
    /**
     * SIM identifier passed to the adapter, the presenter and delete; it comes from param first
     * and from the "imsi" extra otherwise.
     */
    var imsi: String? = null
    /**
     * Row id read from the ContactEntity.TAGID extra in edit mode, with 0 as the default when the
     * extra is missing.
     */
    private var id_2: Int = 0
    private var isEdit: Boolean = false


    /**
     * Backing list shared with the adapter, so every change here must be followed by a notify
     * call. Each list built in this class ends with a blank entry that has added=false and no
     * number.
     */
    internal var mLists: MutableList<PhotoEntity> = ArrayList()
    /**
     * Tag entities sent to EditTagsActivity; they are replaced only by a non-empty showTags call.
     */
    internal var mTags: MutableList<TagEntity> = ArrayList()
    /**
     * Tag names returned by EditTagsActivity; in add mode they are passed to addContact.
     */
    internal var mDataTags: ArrayList<String> = ArrayList()
    /**
     * Latest card info list; a null list passed to showCardInfo leaves it unchanged.
     */
    internal var mCardInfoEntities: MutableList<CardInfoEntity> = ArrayList()
    internal var mAdapter: ContactPhoneAddItemAdapter? = null
    internal var mRxPermissions: RxPermissions? = null
    internal var rxDialogSureCancel: RxDialogSureCancel? = null
    /**
     * Contact being edited, or a fresh ContactEntity in add mode; save, the tag click and delete
     * all return early or do nothing while it is null.
     */
    internal var mContactEntity: ContactEntity? = null


    fun init() {
        mRxPermissions = RxPermissions(this@OperContactActivity)
    }

    /**
     * A null argument keeps the current mContactEntity and only logs it. The header string is
     * decoded into a bitmap, and if decoding yields null the default avatar stays visible. The
     * name cursor is moved to the end so typing appends to the name.
     */
    fun showContact(contactEntity: ContactEntity?) {
        if (contactEntity != null) {
            mContactEntity = contactEntity
            mContactEntity?.apply{
                header?.apply {
                    val bitmap = BitmapAndStringUtils.convertStringToIcon(this)
                    if (bitmap != null) {
                        mivHead!!.setImageBitmap(bitmap)
                        mivHead!!.visibility = View.VISIBLE
                        ivHeadDefault!!.visibility = View.GONE
                    }
                }

                if (contactName != null) {
                    mTvName!!.setText(contactName)
                    mTvName!!.setSelection(contactName!!.length)
                } else {
                    Timber.e("showContact:contactEntity!=null  mContactEntity.getContactName() is null")
                }
                Timber.e("showContact:contactEntity!=null  $contactName")
            }
        } else {
            Timber.e("showContact:contactEntity==null  ${mContactEntity?.rowid}")
        }

        // Called in both branches so the save button reflects the name that was just set.
        textChange()

    }

    /**
     * With a non-empty input, every loaded entry is marked added=true. The list is then rebuilt as
     * the loaded rows, then the intent number row (added=false), then a blank row. Example: two
     * loaded numbers and number "123" give four rows, the first two added=true and the last two
     * added=false. With a null or empty input, the list becomes the number row (added=true) if a
     * number exists, followed by the blank row.
     */
    fun showPhotos(photoEntityLists: List<PhotoEntity>?) {
        if (photoEntityLists != null && photoEntityLists.isNotEmpty()) {
            photoEntityLists.listIterator().forEach({ it.added = true })
            mLists.clear()
            mLists.addAll(photoEntityLists)
            if (number != null && !TextUtils.isEmpty(number)) {
                val entity = PhotoEntity()
                entity.added = false
                entity.number = number!!
                mLists.add(entity)
            }
            val photoEntity = PhotoEntity()
            photoEntity.added = false
            mLists.add(photoEntity)
            Timber.e("showPhotos:photoEntityLists!=null  " + photoEntityLists.size)
        } else {
            mLists.clear()
            if (number != null && !TextUtils.isEmpty(number)) {
                val entity = PhotoEntity()
                entity.added = true
                entity.number = number!!
                mLists.add(entity)
            }
            val photoEntity1 = PhotoEntity()
            photoEntity1.added = false
            mLists.add(photoEntity1)
            if (mAdapter != null) mAdapter!!.notifyItemRangeChanged(0, mLists.size)
            Timber.e("showPhotos:photoEntityLists= =null  ")
        }
        if (mAdapter != null) mAdapter!!.notifyItemRangeChanged(0, mLists.size)

        textChange()

    }

    /**
     * A null argument is ignored, so the previous card list survives.
     */
    fun showCardInfo(cardInfoEntities: List<CardInfoEntity>?) {
        if (cardInfoEntities != null) {
            mCardInfoEntities.clear()
            mCardInfoEntities.addAll(cardInfoEntities)
        }
    }


    /**
     * In edit mode tags are requested again on every resume, so a return from EditTagsActivity
     * refreshes them. No request is made until mContactEntity is loaded.
     */
    override fun onResume() {
        super.onResume()
        if (isEdit) {
            mContactEntity?.apply {
                getMPresenter()?.getTags(rowid)
            }
        }

        textChange()
    }

    /**
     * A null or empty list changes nothing, so the label keeps whatever text it had before.
     */
    fun showTags(tags: List<TagEntity>?, tag: String) {
        if (tags == null || tags.isEmpty()) {

        } else {
            mMarked!!.setText(tag)
            mTags.clear()
            mTags.addAll(tags)
        }

    }


    fun initView() {
        StatusBarUtil.StatusBarLightMode(this@OperContactActivity)

        ivBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                cancelEdit()
            }
        })
        tvOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Ignores a second tap that arrives too quickly, so one press cannot start two
                // saves.
                if (NoDoubleClickUtils.isDoubleClick()) return
                save()



            }
        })

        mivHead!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setHeadImage()
            }
        })
        ivHeadDefault!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setHeadImage()
            }
        })

        // The "Edit" extra chooses the mode, and it defaults to add mode when absent.
        if (intent != null) isEdit = intent.getBooleanExtra("Edit", false)

        val intent = intent!!
        // The "param" extra is expected to be a map whose "msg_params" entry is itself a map that
        // may carry "number" and "imsi" strings.
        val serializable = intent.getSerializableExtra("param")
        if (serializable != null) {
            val map = serializable as Map<String, Any>
            if (!map.isEmpty()) param = map["msg_params"] as Map<String, Any>
            number = param!!["number"] as String?
            imsi = param!!["imsi"] as String?
        }

        if (isEdit) {

            // In edit mode the contact is requested by row id, the delete row is shown, and focus
            // is taken off the name field so the keyboard does not open at once.
            id_2 = intent.getIntExtra(ContactEntity.TAGID, 0)
            getMPresenter()?.getContact(id_2)
            // imsi from param takes precedence, and the plain "imsi" extra is used only when param
            // did not supply one.
            if (imsi == null) imsi = intent.getStringExtra("imsi")
            mLLDelContact!!.visibility = View.VISIBLE
            mLLSelectSimCard!!.visibility = View.GONE
            mTvName!!.clearFocus()
        } else {
            if (imsi == null) imsi = intent.getStringExtra("imsi")

            // A fresh entity is created so that save and the tag click have a target. The intent
            // number row is marked added=true here, followed by the blank row.
            mContactEntity = ContactEntity()
            isEdit = false
            if (number != null && !TextUtils.isEmpty(number)) {
                val entity = PhotoEntity()
                entity.added = true
                entity.number = number!!
                mLists.add(entity)
            }
            val photoEntity = PhotoEntity()
            photoEntity.added = false
            mLists.add(photoEntity)
            if (mAdapter != null) mAdapter!!.notifyItemRangeChanged(0, mLists.size)

            mLLDelContact!!.visibility = View.GONE
            mLLSelectSimCard!!.visibility = View.GONE
        }
        // The adapter wraps the same mLists instance, so in-place changes show after each notify
        // call.
        mAdapter = ContactPhoneAddItemAdapter(this@OperContactActivity, mLists, imsi, this)
        val manager = WrapContentLinearLayoutManager(this@OperContactActivity, LinearLayoutManager.VERTICAL, false)
        manager.setAutoMeasureEnabled(true)
        mRecyclerView!!.layoutManager = manager
        mRecyclerView!!.adapter = mAdapter
        mRecyclerView.isNestedScrollingEnabled = false
        // Fixed size is off because rows are added and removed through the adapter callbacks.
        mRecyclerView.setHasFixedSize(false)

        mMarked!!.setOnClickListener(object : View.OnClickListener {


            // Opens the tag editor with request code 200, sending the current mTags and, only when
            // editing, the contact's rowid. The returned tags are handled in onActivityResult.
            override fun onClick(v: View) {
                if (mContactEntity == null) return

                val mIntent = Intent(mContext, EditTagsActivity::class.java)
                mIntent.putExtra(TagEntity.TAG, mTags as Serializable)
                if (isEdit) mIntent.putExtra(ContactEntity.TAGID, mContactEntity!!.rowid)

                mIntent.putExtra("Edit", isEdit)

                startActivityForResult(mIntent, 200)
            }
        })


        // Every name edit re-evaluates whether the save button appears active.
        mTvName!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                textChange()
            }
        })

        if (isEdit) tv_title.setText(R.string.edit_contact)

    }

    /**
     * The button is selected when the name is non-empty or when any row has a non-empty number;
     * only the number case also sets it clickable. Example: an empty name with rows ["555", blank]
     * gives selected=true, while an empty name with only a blank row gives selected=false.
     */
    private fun textChange() {
        val s = mTvName!!.text.toString()
        try {
            tvOk!!.isSelected = s.isNotEmpty()
            for (entity in mLists) {
                if (entity.number != null && !TextUtils.isEmpty(entity.number)) {
                    tvOk!!.apply {
                        isSelected = true
                        isClickable = true
                    }

                    break
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * requestEachCombined emits a single combined result, so the picker opens only when camera,
     * read storage and write storage are all granted; a denial does nothing.
     */
    private fun setHeadImage() {
        if (mRxPermissions != null) {
            val permission: Observable<Permission>? = mRxPermissions?.requestEachCombined(Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            permission?.subscribe({ permission ->
                if (permission.granted) {
                    selectPic()
                } else if (permission.shouldShowRequestPermissionRationale) {
                } else {
                }
            })
        }
    }

    fun initEvent() {
        mLLSelectSimCard.setOnClickListener(this@OperContactActivity)
        mLLDelContact.setOnClickListener(this@OperContactActivity)
    }

    /**
     * Only the delete row is handled here; clicks on mLLSelectSimCard also arrive but match no
     * branch.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.mLLDelContact) {
            deleteContact()
        }
    }

    /**
     * The adapter reports row actions by code and position. "ADD_ITEM_TYPE" opens the label picker
     * for that row.
     */
    override fun CallBack(code: String, position: Int) {
        when (code) {
            "ADD_ITEM_TYPE" -> {
                selectPhoneType(position)
            }
            "DETELE_ITEM" -> {
                // After a removal, positions shift, so every remaining row is rebound to keep the
                // adapter's positions in line with mLists.
                mLists.remove(mLists[position])
                if (mAdapter != null) mAdapter!!.notifyItemRemoved(position)
                if (mAdapter != null) mAdapter!!.notifyItemRangeChanged(0, mLists.size)
            }
            "ADD_ITEMPAY_ADD_ITEM" -> {
                // Appends a new blank row and refreshes the row at the reported position.
                val entity = PhotoEntity()
                entity.added = false
                mLists.add(entity)
                if (mAdapter != null) mAdapter!!.notifyItemChanged(position)
            }
        }
    }

    /**
     * The adapter calls this when a number is edited, so the save button follows number text as
     * well as the name.
     */
    override fun TextChanged() {
        textChange()
    }

    fun showError(msg: String) {
        ToastUtils.makeToastOnUIShort(msg)
    }


    private var mListBottomSheetDialog: ListBottomSheetDialog? = null

    /**
     * Any earlier sheet is dismissed first so only one sheet is held at a time. Options come from
     * R.array.imagecategory: position 0 opens the gallery and any other position opens the camera,
     * and both results come back through onActivityResult. A click and a long click behave the
     * same.
     */
    private fun selectPic() {
        if (mListBottomSheetDialog != null) {
            mListBottomSheetDialog!!.dismiss()
            mListBottomSheetDialog = null
        }
        val list = ArrayList<String>()
        val category = mContext.resources.getStringArray(R.array.imagecategory)
        for (item in category) {
            list.add(item)
        }
        if (mListBottomSheetDialog == null) {
            mListBottomSheetDialog = ListBottomSheetDialog(this@OperContactActivity, list, object : ListBottomSheetDialog.OnItemClickListener {

                override fun onClick(position: Int) {
                    if (position == 0) RxPhotoTool.openLocalImage(mActivity as Activity?)
                    else RxPhotoTool.openCameraImage(mActivity as Activity?)
                    if (mListBottomSheetDialog != null && mListBottomSheetDialog!!.isShowing) {
                        mListBottomSheetDialog!!.dismiss()
                        mListBottomSheetDialog = null
                    }
                }

                override fun onLongClick(position: Int) {
                    if (position == 0) RxPhotoTool.openLocalImage(mActivity as Activity?)
                    else RxPhotoTool.openCameraImage(mActivity as Activity?)
                    if (mListBottomSheetDialog != null && mListBottomSheetDialog!!.isShowing) {
                        mListBottomSheetDialog!!.dismiss()
                        mListBottomSheetDialog = null
                    }
                }
            })
        }
    }

    /**
     * Options come from R.array.photocategory. Example: with four entries, positions 0 to 2 copy
     * their text into the row's typeName, and position 3 opens the custom label input. The sheet
     * is dismissed after a click; long clicks are ignored.
     */
    private fun selectPhoneType(pos: Int) {
        if (mSimBottomSheetDialog != null) {
            mSimBottomSheetDialog!!.dismiss()
            mSimBottomSheetDialog = null
        }
        val spItems = ArrayList<String>()
        val category = mContext.resources.getStringArray(R.array.photocategory)
        for (item in category) {
            spItems.add(item)
        }

        if (mSimBottomSheetDialog == null) {
            mSimBottomSheetDialog = SimBottomSheetDialog(this@OperContactActivity, spItems, object : SimBottomSheetDialog.OnItemClickListener {

                override fun onClick(position: Int) {
                    // the last entry opens the custom label input
                    if (position == spItems.size -1) setPhoneType(pos)
                    else {
                        val biggestFlow = spItems[position]
                        if (!TextUtils.isEmpty(biggestFlow)) {
                            // pos is the row index captured when the sheet was opened, so the
                            // label goes to the row that was tapped.
                            mLists[pos].typeName = biggestFlow
                            if (mAdapter != null) mAdapter!!.notifyItemChanged(pos)
                        }
                    }
                    if (mSimBottomSheetDialog != null && mSimBottomSheetDialog!!.isShowing) {
                        mSimBottomSheetDialog!!.dismiss()
                        mSimBottomSheetDialog = null
                    }
                }

                override fun onLongClick(position: Int) {}
            })
        }
    }

    private var mSimBottomSheetDialog: SimBottomSheetDialog? = null

    /**
     * An empty entry leaves the row's label unchanged, and the dialog closes on either button.
     */
    private fun setPhoneType(position: Int) {
        val rxDialogEditSureCancel = RxDialogEditSureCancel(mContext)
        rxDialogEditSureCancel.setTitle(getString(R.string.custom_label))

        rxDialogEditSureCancel.sureView.setOnClickListener {
            val biggestFlow = rxDialogEditSureCancel.editText.text.toString()
            if (!TextUtils.isEmpty(biggestFlow)) {
                mLists[position].typeName = biggestFlow
                if (mAdapter != null) mAdapter!!.notifyItemChanged(position)
            }

            rxDialogEditSureCancel.cancel()
        }

        rxDialogEditSureCancel.cancelView.setOnClickListener { rxDialogEditSureCancel.cancel() }

        rxDialogEditSureCancel.show()

    }

    /**
     * An empty name is first replaced by the intent number, which is also stored as contactName.
     * If there is no intent number, the first row with a non-empty number is used instead.
     * Example: no intent number and rows ["", "555", blank] give the name "555". If the name is
     * still empty, an error toast is shown and nothing is saved.
     */
    private fun save() {
        var name = mTvName.getText().toString()
        if (TextUtils.isEmpty(name) || name==("")) {
            if (number != null && !TextUtils.isEmpty(number)) {
                mContactEntity!!.contactName = number
                mTvName!!.setText(number)
                name = mTvName!!.getText().toString()
            } else {
                for (entity in mLists) {
                    if (entity.number != null && !TextUtils.isEmpty(entity.number)) {

                        mTvName!!.setText(entity.number)
                        name = mTvName!!.getText().toString()

                        break
                    }
                }
            }
        }
        if (TextUtils.isEmpty(name) || name== ("")) {
            showError(getString(R.string.no_input))
            Timber.e("save()no_input")
            return
        }
        Timber.e("save()name:$name")
        if (mContactEntity == null) return
        // Derives the search and sort fields from the final name. The sort key comes from
        // PinyinUtil on a temporary ContactEntity and falls back to "#" when there is none.
        mContactEntity?.apply {
            contactName=name
            spell = PinYinUtil.getPinYin(name)
            firstCharSpell = PinYinUtil.converterToFirstSpell(name)
            val mTelleNorUnit= ContactEntity(contactName,spell)
            PinyinUtil.parse(mTelleNorUnit.nameTelleNorUnit)
            val key = if (mTelleNorUnit.nameTelleNorUnit != null && PinyinUtil.getSortKey(mTelleNorUnit.nameTelleNorUnit) != null) {
                PinyinUtil.getSortKey(mTelleNorUnit.nameTelleNorUnit).toUpperCase()
            } else "#"
            sortKey = ContactRepository.getInstance().praseSortKey(key)

            // firstChar is the upper-cased first letter of spell when it is A to Z, and "#"
            // otherwise. Example: spell "zhang" gives "Z", and spell "1abc" gives "#". An empty or
            // null spell becomes "" with firstChar "#".
            if (spell != null && !TextUtils.isEmpty(spell)) {
                val firstStr=spell!!.substring(0, 1).toUpperCase()
                firstChar = if (firstStr.matches("[A-Z]".toRegex())) firstStr
                else "#"
            } else {
                spell = ""
                firstChar = "#"
            }
        }

        if (isEdit) {
            getMPresenter()?.editContact(mContactEntity!!, mLists, imsi, number)
            Timber.e("save()mPresenter.editContact")
        } else {
            // In add mode, rows are de-duplicated through a HashSet using PhotoEntity's equals and
            // hashCode. A HashSet does not keep insertion order, so the rows reach addContact in
            // set order.
            val set = HashSet<PhotoEntity>(mLists)
            val lists1 = ArrayList(set)

            getMPresenter()?.addContact(mContactEntity!!, lists1, imsi, mDataTags, number)
            Timber.e("save()mPresenter.addContact")
        }

    }



    /**
     * 5002 crops the URI of the chosen gallery image, and 5001 crops the camera capture file; both
     * only run on RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            5002//选择相册之后的处理
            -> if (resultCode == Activity.RESULT_OK) RxPhotoTool.cropImage(mActivity as Activity?, data!!.data)


            5001//调用相机拍照
            -> if (resultCode == Activity.RESULT_OK) RxPhotoTool.cropImage(mActivity as Activity?, RxPhotoTool.imageUriFromCamera)

            // Loads the cropped image at full size, compresses it and shows it. In edit mode the
            // avatar is saved through the presenter at once; in add mode it is stored as a string
            // in header and written later by save.
            5003//调用相机拍照后裁剪
            -> Glide.with(this@OperContactActivity)
                    .load(RxPhotoTool.cropImageUri)
                    .asBitmap()
                    .placeholder(R.mipmap.avatar)
                    .thumbnail(0.1f)
                    //仅仅只是加载缩略图（原图的10%）
                    .error(R.mipmap.avatar)
                    .into(object : SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                        override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                            val resource1 = BitmapAndStringUtils.compressImage(resource)

                            mivHead!!.setImageBitmap(resource1)
                            mivHead!!.visibility = View.VISIBLE
                            ivHeadDefault!!.visibility = View.GONE
                            if (isEdit) {
                                if (mContactEntity != null) getMPresenter()?.saveEditHead(mContactEntity, resource1!!)
                            } else {
                                if (mContactEntity != null) {
                                    mContactEntity!!.apply {
                                        header=BitmapAndStringUtils.convertIconToString(resource1)
                                    }
                                }
                            }

                        }
                    })
            // Joins the returned tag names with commas and drops the trailing comma. Example:
            // ["a","b"] is built as "a,b," and shown as "a,b", while an empty result clears the
            // label.
            200 -> if (requestCode == 200 && data != null) {
                mDataTags.clear()
                val tags = data.getStringArrayListExtra(EditTagsActivity.TAGS)
                mDataTags.addAll(tags)

                val buffer = StringBuffer()
                for (i in mDataTags.indices) {
                    buffer.append(mDataTags[i] + ",")
                }
                var tag = buffer.toString()
                if (!TextUtils.isEmpty(tag)) {
                    if (tag.contains(",")) {
                        tag = tag.substring(0, tag.length - 1)
                    }
                }
                mMarked!!.text = tag
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Dialogs that are still showing are dismissed so none outlives the activity's window.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (rxDialogSureCancel != null && rxDialogSureCancel!!.isShowing) {
            rxDialogSureCancel!!.dismiss()
            rxDialogSureCancel = null
        }
        if (mSimBottomSheetDialog != null && mSimBottomSheetDialog!!.isShowing) {
            mSimBottomSheetDialog!!.dismiss()
            mSimBottomSheetDialog = null
        }
        if (mCancelEdit != null && mCancelEdit!!.isShowing) {
            mCancelEdit!!.dismiss()
            mCancelEdit = null
        }

        if (mConatctAsyncTask != null) {
            mConatctAsyncTask?.cancel(true)
        }

    }

    var mConatctAsyncTask: ConatctAsyncTask? = null
    fun deleteContact() {
        delete()
    }

    /**
     * The confirmation dialog is created once and reused; its listeners are set again on each
     * call.
     */
    fun delete() {
        if (rxDialogSureCancel == null) rxDialogSureCancel = RxDialogSureCancel(this@OperContactActivity)
        rxDialogSureCancel?.setContent(getString(R.string.ask_del_contact))
        rxDialogSureCancel?.setTitle("")

        rxDialogSureCancel?.sureView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Inside the ifNotNull block, the contact is deleted by rowid and imsi. Sticky
                // EventBus posts are used so subscribers that register later still receive the
                // update and delete events, and the screen is then closed.
                mContactEntity.ifNotNull(imsi){contactEntity, imsi ->
                    getMPresenter()?.delete(contactEntity.rowid, imsi)
                    EventBus.getDefault().postSticky(FireGlobalEvent("updateContact"))
                    EventBus.getDefault().postSticky(DataChange.DataChangeSwitch(DataChange.DELETE, mContactEntity!!))


                    finish()
                }



                // The dialog is dismissed and cleared so the next delete builds its content again.
                rxDialogSureCancel?.apply {
                    if (rxDialogSureCancel != null && rxDialogSureCancel!!.isShowing) {
                        dismiss()
                        rxDialogSureCancel = null
                    }
                }

            }
        })


        rxDialogSureCancel!!.cancelView.setOnClickListener {
            if (rxDialogSureCancel != null && rxDialogSureCancel!!.isShowing) {
                rxDialogSureCancel!!.dismiss()
                rxDialogSureCancel = null
            }
        }

        rxDialogSureCancel!!.show()
    }

    private var mCancelEdit: RxDialogSureCancel? = null

    /**
     * Any old prompt is cleared first. The screen closes at once when the name is empty and the
     * first row has no number; otherwise a bottom-aligned prompt asks whether to save. Example: an
     * empty name with rows ["555", blank] shows the prompt, but an empty name with rows ["",
     * "555"] closes at once because only the first row is checked.
     */
    private fun cancelEdit() {

        mCancelEdit?.dismiss()
        mCancelEdit = null

        if ((mTvName.text.toString().length == 0) and (mLists.isEmpty() || mLists[0].number == null || mLists[0].number!!.length == 0)) {
            finish()
        } else {
            if (mCancelEdit == null) {
                mCancelEdit = RxDialogSureCancel(this@OperContactActivity, 1.0f, 0.98f, Gravity.BOTTOM)
                mCancelEdit!!.setContent(getString(R.string.discard_edit))
                mCancelEdit!!.setTitle(getString(R.string.cancel_edit))

                // Confirming runs save, which still applies its own empty-name check.
                mCancelEdit!!.sureView.setOnClickListener { v ->
                    if (mCancelEdit != null && mCancelEdit!!.isShowing) {
                        mCancelEdit!!.dismiss()
                        mCancelEdit = null
                    }
                    save()
                    mCancelEdit?.dismiss()
                }



                // Discarding posts a CANCEL DataChange event before closing, so listeners learn
                // that the edit was abandoned.
                mCancelEdit!!.cancelView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (mCancelEdit != null && mCancelEdit!!.isShowing) {
                            mCancelEdit!!.dismiss()
                            mCancelEdit = null
                        }
                        EventBus.getDefault().post( DataChange.DataChangeSwitch(DataChange.CANCEL))
                        mCancelEdit?.dismiss()
                        finish()
                    }
                })
                mCancelEdit!!.show()
            }

        }

    }


    /**
     * The back key is consumed and sent through cancelEdit, so unsaved input is not lost without
     * the prompt.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelEdit()

            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    /**
     * The layout supplies its own title and back icon, so no toolbar is requested.
     */
    override fun needToolBar(): Boolean {
        return false
    }

}
