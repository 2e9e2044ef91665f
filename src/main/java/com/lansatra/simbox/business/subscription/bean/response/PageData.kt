/*
 * Wraps one page of a paged result with its page and total counts; dataList holds items of type T
 * and is null until set.
 */
package com.lansatra.simbox.business.subscription.bean.response

class PageData<T>(
    var perPageCount: Int = 0,
    var currentPage: Int = 0,
    var totalCount: Int = 0,
    var totalPageCount: Int = 0,
    var dataList: List<T> ?= null
){
    override fun toString(): String {
        return "PageData(perPageCount=$perPageCount, currentPage=$currentPage, totalCount=$totalCount, totalPageCount=$totalPageCount, dataList=$dataList)"
    }
}
