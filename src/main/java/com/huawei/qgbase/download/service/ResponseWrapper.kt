/*
 * Wraps an OkHttp response body so each read through its source reports cumulative bytes, total
 * length and an end flag to an optional listener. Length and type pass through unchanged; source()
 * lazily builds one buffered source over a counting forwarding source.
 */
package com.huawei.qgbase.download.service

import java.io.IOException
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio
import okio.Source

class ResponseWrapper(private val resBody: ResponseBody, private val progressListener: ProgressListener?) : ResponseBody() {

    /**
     * Cached so repeated source() calls share one running count instead of restarting progress at
     * zero.
     */
    private var bufSource: BufferedSource? = null

    private fun source(sourceInput: Source): Source {
        return object : ForwardingSource(sourceInput) {
            var readTotalBytes = 0L

            @Throws(IOException::class)
            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead: Long = super.read(sink, byteCount)
                // End of stream returns -1, which is not added; reads of 400, 600 and then -1
                // report 400, 1000 and 1000 with done true.
                readTotalBytes += if (bytesRead != -1L) bytesRead else 0L
                progressListener?.onProgress(readTotalBytes, resBody.contentLength(), bytesRead == -1L)
                return bytesRead
            }
        }
    }

    override fun contentLength(): Long {
        return resBody.contentLength()
    }

    override fun contentType(): MediaType? {
        return resBody.contentType()
    }

    override fun source(): BufferedSource {
        if (bufSource == null) {
            bufSource = Okio.buffer(source(resBody.source()))
        }
        return bufSource!!
    }

    interface ProgressListener {
        fun onProgress(currentBytes: Long, contentLength: Long, done: Boolean)
    }
}
