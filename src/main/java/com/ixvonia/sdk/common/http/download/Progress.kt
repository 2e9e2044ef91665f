/*
 * Holds one snapshot of a download's progress: bytes read so far, total length and percent done.
 */
package com.ixvonia.sdk.common.http.download

class Progress{

    // 已经下载完成的当前文件的长度
    var readLength: Long = 0
    // 当前文件的总长度
    var contentLength: Long = 0
    // 当前已经下载的百分比
    var progress: Int = 0

    constructor()

    /**
     * Values are stored as given, with no check that readBytes stays within totalBytes.
     */
    constructor(readBytes: Long, totalBytes: Long, progress: Int) : this() {
        this.readLength = readBytes;
        this.contentLength = totalBytes;
        this.progress = progress;
    }

    /**
     * readLength is printed under the label tempLength.
     */
    override fun toString(): String
            = "Progress(tempLength=$readLength, contentLength=$contentLength, progress=$progress)"

}
