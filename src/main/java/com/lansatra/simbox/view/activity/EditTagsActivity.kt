/*
 * Lets the user pick or type tags for a contact and returns them to the caller. It starts from the
 * tag names passed in the intent, asks the presenter for the common tags, and in showCommonTags
 * preselects the passed tags in both tag groups. The small group holds the current choice plus the
 * text being typed, while the large group lists common tags and acts as a single-choice toggle.
 * Each change to the small group runs changSubmitState. Confirming returns the chosen tags with
 * result code 2, and saves them for the row only in edit mode.
 */
package com.lansatra.simbox.view.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import com.lansatra.simbox.R
import com.lansatra.simbox.entity.ContactEntity
import com.lansatra.simbox.entity.TagEntity
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.TagContactsPresenter
import com.lansatra.simbox.util.StatusBarUtil
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.widget.TagGroup
import kotlinx.android.synthetic.main.activity_edit_tags.*

class EditTagsActivity : BaseMvpActivity<EditTagsActivity, TagContactsPresenter>() {
    override fun getPresenterClass(): Class<TagContactsPresenter> {
        return TagContactsPresenter::class.java
    }

    private var mTagGroup: TagGroup? = null
    private var isEdit = false
    // Row whose tags are saved on confirm. It is read from the intent only when isEdit is true;
    // otherwise it stays 0 and no row save happens.
    private var mRowId = 0

    // Names of the common tags. They are replaced in showCommonTags and extended in onAppend, and
    // decide whether an appended tag counts as new.
    internal var mCommonTags = ArrayList<String>()
    // Tag names passed in by the caller; they are preselected in both groups once showCommonTags
    // runs.
    internal var mDefaultTags = ArrayList<String>()
    private var mEditTagGroup: TagGroup? = null

    override fun initView(savedInstanceState: Bundle?) {
        initView()
    }

    override fun needToolBar(): Boolean {
        return false
    }

    override fun tellMeLayout(): Int {
        return R.layout.activity_edit_tags
    }


    fun initView() {
        StatusBarUtil.StatusBarLightMode(this)
        mEditTagGroup = findViewById(R.id.tag_group)
        mTagGroup = findViewById(R.id.tag_group_large)
        if (intent != null) {
            isEdit = intent.getBooleanExtra("Edit", false)
        }
        if (isEdit) {
            mRowId = intent.getIntExtra(ContactEntity.TAGID, 0)
        }
        // Each passed TagEntity's name is copied into mDefaultTags; the items array only stages
        // each name on the way.
        val entityList = intent.getSerializableExtra(TagEntity.TAG) as ArrayList<TagEntity>
        val items = arrayOfNulls<String>(entityList.size)
        var index = -1
        for (entity in entityList) {
            index++
            items[index] = entity.tagName
            mDefaultTags.add(items[index]!!)
        }
        // Requests the common tags; the initial selection is applied later in showCommonTags, not
        // here.
        mPresenter!!.getCommonTags()
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        tvOk.setOnClickListener {
            var intent = Intent()
            // Keeps the non-empty tags of the small group in order, dropping duplicates.
            val tags1: Array<String> = mEditTagGroup!!.tags2
            val tags = ArrayList<String>()
            for (i in tags1.indices) {
                if (tags1[i] != null && !TextUtils.isEmpty(tags1[i])) {
                    if (!tags.contains(tags1[i])) {
                        tags.add(tags1[i])
                    }
                }
            }
            var tag = mEditTagGroup!!.inputMsg
            // Text still in the input box takes priority over the chosen tags. Over 18 characters
            // it is refused and the screen stays open.
            if (tag.length > 18) {
                showError(getString(R.string.no_save_mark))
                return@setOnClickListener
            }

            // A typed tag replaces the whole selection, e.g. chosen [a, b] plus typed c gives [c].
            // The tag c is also saved as a common tag.
            if (tag != null && !TextUtils.isEmpty(tag)) {
                tags.clear()
                tags.add(tag)
                if (isEdit) {
                    mPresenter?.saveTags(mRowId, tags)
                }
                val tagEntity = TagEntity()
                tagEntity.tagName = tag
                mPresenter?.saveCommonTags(tagEntity)
            } else {
                if (isEdit) {
                    mPresenter?.saveTags(mRowId, tags)
                }
            }
            // The caller gets the list under TAGS with result code 2, whether or not anything was
            // saved to the row.
            intent.putStringArrayListExtra(TAGS, tags)
            setResult(2, intent)
            finish()
        }

        mEditTagGroup!!.setOnTagChangeListener(object : TagGroup.OnTagChangeListener {

            /**
             * 追加标签时触发
             */
            override fun onAppend(tagGroup: TagGroup, tagView: TagGroup.TagView, tag: String) {
                var tag = tag
                // A tag longer than 18 characters is cut to its first 18, both in the view and in
                // the value that is saved.
                if (tag.length > 18) {
                    val msgSub = tag.substring(0, 18)
                    tagView.text = msgSub
                    tag = tag.substring(0, 18)
                }
                //新标签加入常用标签列表，并从编辑框中移除
                if (!mCommonTags.contains(tag)) {
                    // A new tag is saved and appended to the large group. In both branches the
                    // chip leaves the small group, so an appended tag is moved out rather than
                    // kept there.
                    val tagEntity = TagEntity()
                    tagEntity.tagName = tag
                    mPresenter?.saveCommonTags(tagEntity)
                    mCommonTags.add(tag)
                    mTagGroup!!.appendTag(tag)
                    mEditTagGroup!!.deleteTag(tagView)
                } else {
                    mEditTagGroup!!.deleteTag(tagView)
                }
                changSubmitState()
            }

            /**
             * 删除标签时触发
             */
            override fun onDelete(tagGroup: TagGroup, tag: String) {
                changSubmitState()
            }

            /**
             * 输入框文字变化时触发
             */
            override fun onTextChange(editText: Editable, tag: String, length: Int) {
                Log.e("mgg", "length" + length + "   " + tag)
                // Shows how far the input is over the limit, e.g. 21 characters puts 21 - 18 = 3
                // into the tags_max message.
                if (length > 18) {
                    val text = resources.getString(R.string.tags_max)
                    val errorTip = String.format(text, length - 18)
                    tvError.text = errorTip
                    tvError.visibility = View.VISIBLE
                } else {
                    tvError.visibility = View.GONE
                }
                changSubmitState()
            }
        })

        // Clicking a chip in the small group only marks it checked.
        mEditTagGroup?.setOnTagClickListener(TagGroup.OnTagClickListener { tagView, _ -> tagView.isChecked = true })
        mTagGroup?.setOnTagClickListener(object : TagGroup.OnTagClickListener {

            override fun onTagClick(view: TagGroup.TagView, s: String) {
                val tags1: Array<String> = mEditTagGroup!!.tags
                val tags = java.util.ArrayList<String>()
                for (i in tags1.indices) {
                    if (tags1[i] != null && !TextUtils.isEmpty(tags1[i])) {
                        tags.add(tags1[i])
                    }
                }

                // Large-group clicks toggle a single choice. All chips are unchecked first; a tag
                // not yet in the small group then becomes its only tag and is checked, while
                // clicking the tag already there empties the selection.
                mTagGroup!!.setTagsChecked(false)
                if (!tags.contains(s)) {
                    tags.clear()
                    tags.add(s)
                    view.isChecked = true
                } else {
                    tags.clear()
                    view.isChecked = false
                }
                // Rebuilds the small group from the new selection while keeping the text being
                // typed.
                mEditTagGroup!!.setTags(mEditTagGroup!!.inputMsg, tags)
                changSubmitState()
            }
        })
    }

    // Enables and highlights confirm only when the small group holds a non-empty tag. When it
    // holds none, the large group is unchecked too, so both groups agree.
    private fun changSubmitState() {
        val tags1: Array<String> = mEditTagGroup!!.tags2
        val tags = ArrayList<String>()
        for (i in tags1.indices) {
            if (tags1[i] != null && !TextUtils.isEmpty(tags1[i])) {
                tags.add(tags1[i])
            }
        }
        if (tags.size > 0) {
            tvOk.isSelected = true
            tvOk?.isEnabled = true
        } else {
            tvOk.isSelected = false
            tvOk.isEnabled = false
            mTagGroup!!.setTagsChecked(false)
        }
    }

    // Replaces the large group's tags and mCommonTags, then selects mDefaultTags in both groups
    // with an empty input box. The tags list is what gets displayed, tagLists is what new tags are
    // checked against, and tagEntityList is not read here.
    fun showCommonTags(
        tags: ArrayList<String>,
        tagLists: List<String>,
        tagEntityList: List<TagEntity>
    ) {
        mTagGroup?.setTags(tags)
        mCommonTags.clear()
        mCommonTags.addAll(tagLists)


        mEditTagGroup?.setTagsAndSelected("", mDefaultTags, true)
        mTagGroup?.setTagsChecked(mDefaultTags, true)
        changSubmitState()
    }

    fun showError(msg: String) {
        ToastUtils.makeToastOnUIShort(msg)
    }

    companion object {
        /**
         * Extra key under which the chosen tag list is returned.
         */
        val TAGS = "EditTagsActivity"
    }
}
