/*
 * Shows collected messages from an ItemSource in a RecyclerView. An AsyncListUtil loads the source
 * in tiles of 72 items off the main thread. onStart attaches the scroll listener and refreshes,
 * and onStop detaches it and closes the source. Binding and item counts read the ItemSource
 * directly.
 */
package com.lansatra.simbox.adapter

import android.content.Context
import android.support.annotation.NonNull
import android.support.v7.util.AsyncListUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lansatra.simbox.R
import com.lansatra.simbox.model.MessgeCollectItem
import com.lansatra.simbox.source.ItemSource

class MessageCollectAsyncAdapter(context: Context, private var mItemSource: ItemSource, recyclerView: RecyclerView) : RecyclerView.Adapter<MessageCollectViewHolder>() {

    private val mContext: Context
    private val dataCallback: MessageCollectDataCallback
    private val listUtil: AsyncListUtil<MessgeCollectItem>
    private val onScrollListener: MessageCollectScrollListener

    init {
        mContext = context
        dataCallback = MessageCollectDataCallback(mItemSource)
        listUtil = AsyncListUtil<MessgeCollectItem>(MessgeCollectItem::class.java, 72, dataCallback, MessageCollectViewCallback(recyclerView))
        onScrollListener = MessageCollectScrollListener(listUtil)
    }

    //==============================RecyclerView点击事件接口回调===============================
    interface OnItemClickListener {
        fun onClick(position: Int)
        fun onLongClick(position: Int)
    }

    /**
     * Set through setOnItemClickListener; while it is null, taps do nothing.
     */
    internal var mOnItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        mOnItemClickListener = onItemClickListener
    }

    fun getListUtil(): AsyncListUtil<MessgeCollectItem> {
        return listUtil
    }

    fun onStart(recyclerView: RecyclerView?) {
        recyclerView?.addOnScrollListener(onScrollListener)
        listUtil.refresh()
    }

    fun onStop(recyclerView: RecyclerView?) {
        recyclerView?.removeOnScrollListener(onScrollListener)
        dataCallback.close()
    }

    /**
     * Replaces the click listener on every bind, capturing this bind's position. Only onClick is
     * forwarded; onLongClick is never called here.
     */
    override fun onBindViewHolder(holder: MessageCollectViewHolder, position: Int) {
        holder.bindView(mContext, mItemSource.getItem(position), position)
        holder.itemView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                mOnItemClickListener?.onClick(position)
            }
        })
    }

    override fun getItemCount(): Int {
        return mItemSource.getCount()
    }

    override fun onCreateViewHolder(@NonNull parent: ViewGroup, viewType: Int): MessageCollectViewHolder {
        val context = parent.getContext()
        val inflater = LayoutInflater.from(context)

        // 把Xml布局转换成View对象
        val contactView = inflater.inflate(R.layout.item_message_collect, parent, false)
        val viewHolder = MessageCollectViewHolder(contactView)
        return viewHolder
    }
}
