/*
 * Loads and saves tags for the tag-editing screen through ContactRepository. getCommonTags passes
 * the common tags to the view, and the save methods write straight to the repository.
 */
package com.lansatra.simbox.presenter

import com.lansatra.simbox.entity.TagEntity
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.repository.ContactRepository
import com.lansatra.simbox.view.activity.EditTagsActivity

class TagContactsPresenter : RxPresenter<EditTagsActivity>() {

    fun saveTags(rowId: Int, tags: ArrayList<String>) {
        ContactRepository.getInstance().saveTags(rowId, tags)
    }

    // 保存常用标签
    fun saveCommonTags(tagEntity: TagEntity) {
        ContactRepository.getInstance().saveCommonTags(tagEntity)
    }

    fun getCommonTags() {
        try {
            //获取常用标签
            val tagEntities = ContactRepository.getInstance().commonTags
            // Both lists get the same names in the same order, so every common tag starts out
            // selected.
            val tags = ArrayList<String>(tagEntities.size)
            val selectedTags = ArrayList<String>()
            for (tag in tagEntities) {
                tags.add(tag.tagName)
                selectedTags.add(tag.tagName)
            }
            if (getView() != null) {
                getView()?.showCommonTags(tags, selectedTags, tagEntities)
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }
}
