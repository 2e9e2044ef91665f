package com.ixvonia.sdk.common.basebean;

/**
 * One page of a list answer, the list as a JSON text.
 */
public class PageDataString {
    /**
     * Null when the page has no list, so check before parsing it.
     */
    private String dataList;

    public String getDataList() {
        return dataList;
    }

    public void setDataList(String dataList) {
        this.dataList = dataList;
    }
}
