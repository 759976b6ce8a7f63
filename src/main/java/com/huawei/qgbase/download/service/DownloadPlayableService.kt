package com.huawei.qgbase.download.service

import com.huawei.qgbase.download.bean.DownloadException
import com.huawei.qgbase.download.bean.PlayableSubpackageInfo
import com.huawei.qgbase.log.QGLog
import com.huawei.qgbase.util.FileUtils
import com.huawei.qgbase.util.StreamRpkHeadSignedBlockVerifier
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.Collections
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

private const val TAG = "DownloadPlayableService"

/**
 * Length prefixes in the RPK head are 4-byte big-endian integers, decoded by byte4ToInt.
 */
private const val INTEGER_LENGTH = 4
/**
 * The head must carry exactly this many length-prefixed keys after the signed block, or the cert
 * is rejected.
 */
private const val KEY_PAIR_NUM = 2

// mask for new rpk
private const val NEW_SUB_MASK = 0xBB

/**
 * download RPK file
 */
class DownloadPlayableService {

    /**
     * byte array to int
     */
    private fun byte4ToInt(buf: ByteArray): Int {
        // Big-endian decode. Each byte is masked to 0..255 before shifting, so a negative byte
        // does not spread its sign bits. Example: {0x00, 0x00, 0x01, 0x02} gives 258.
        return buf[0].toInt() and 0xFF shl 24 or (buf[1].toInt() and 0xFF shl 16) or (buf[2].toInt() and 0xFF shl 8) or (buf[3].toInt() and 0xFF)
    }

    /**
     * change byte array to utf-8 string
     */
    private fun byteToString(buf: ByteArray, len: Int): String? {
        var str: String? = null
        try {
            val charset: Charset = Charset.forName("utf-8")
            str = String(buf, 0, len, charset)
        } catch (e: UnsupportedEncodingException) {
            QGLog.e(TAG, "fail to encode string: ${e.message}")
        }
        return str
    }

    /**
     * common method to check response
     */
    private fun checkResponse(response: Response?): Boolean {
        if (response == null || response.body() == null || !response.isSuccessful) {
            return false
        }
        return true
    }

    /**
     * download RPK file via OKhttp
     */
    private fun downloadFromRemote(url: String, handler: DownloadResultHandler?): Response? {
        val startTime = System.currentTimeMillis()

        val client = getOKHttpClient(handler)

        val request = Request.Builder().url(url).build()
        try {
            val response = client.newCall(request).execute()
            QGLog.i(TAG, "Download rpk cost: ${System.currentTimeMillis() - startTime}")
            return response
        } catch (e: IOException) {
            QGLog.e(TAG, "start download failed. exception: ${e.message}")
        }
        return null
    }

    /**
     * calculate the limit download file size according to caller process
     */
    private fun getLimitSize(callerProcess: String?): Int {
        // The dev caller process may download up to 524,288,000 bytes (500 MiB). Every other
        // caller, including a null one, is capped at 104,857,600 bytes (100 MiB).
        return if ("com.huawei.fastapp.dev" == callerProcess) {
            500 * 1024 * 1024
        } else {
            100 * 1024 * 1024
        }
    }

    /**
     * A new client is built for each download so the interceptor is bound to this call's handler.
     */
    private fun getOKHttpClient(handler: DownloadResultHandler?): OkHttpClient {
        return OkHttpClient.Builder()
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(5, TimeUnit.SECONDS)
            .connectionPool(ConnectionPool(5, 30, TimeUnit.SECONDS))
            .addInterceptor(getProgressUpdateInterceptor(handler))
            .build()
    }

    private fun getProgressUpdateInterceptor(handler: DownloadResultHandler?): Interceptor {
        return Interceptor { chain ->
            val originalResponse = chain.proceed(chain.request())
            val resBody = originalResponse.body()

            val progressResponse = resBody?.let {
                ResponseWrapper(it, object : ResponseWrapper.ProgressListener {
                    override fun onProgress(currentBytes: Long, contentLength: Long, done: Boolean) {
                        if (handler == null) return
                        // Progress is a whole percentage of the total. Example: 524,288 of
                        // 2,097,152 bytes gives 25. The end-of-stream read always reports 100.
                        val percent = if (done) 100 else (currentBytes * 100 / contentLength).toInt()
                        // Until at least 1% has arrived, no progress call is made.
                        if (percent != 0) { // ignore 0 processing
                            handler.onDownloadProcessing(percent)
                        }
                    }
                })
            }

            originalResponse.newBuilder()
                .body(progressResponse)
                .build()
        }
    }

    /**
     * get subpackage certification from head of RPK
     *
     * @param input InputStream of the download RPK file
     * @return List<Pair<Int, String?>> the certification info
     */
    private fun getSubCert(input: InputStream): List<Pair<Int, String?>> {
        // Keys are read into this 1024-byte buffer. A larger keyLen makes read throw
        // IndexOutOfBoundsException, which the catch below turns into an empty list.
        val buf = ByteArray(1024)
        val certList = ArrayList<Pair<Int, String?>>()

        // read first byte, verify if it is NEW_SUB_MASK
        // means that new verification is supported
        val read = input.read(buf, 0, 1)
        // Every bit of NEW_SUB_MASK must be set in the first byte; other bits are ignored. An
        // empty stream (read returns -1) also yields an empty list.
        if (read != 1 || buf[0].toInt() and NEW_SUB_MASK != NEW_SUB_MASK) {
            return Collections.emptyList()
        }

        try {
            // read and check total length(bytes) of signature block
            var index = readCountBytes(buf, INTEGER_LENGTH, input)
            if (index != INTEGER_LENGTH) {
                return Collections.emptyList()
            }
            // A negative length makes the array allocation throw, which is caught below and gives
            // an empty list.
            val signLength = byte4ToInt(buf)

            // read signed data block
            val signRead = ByteArray(signLength)
            var signReadLength = 0
            while (signReadLength < signLength) {
                signReadLength += input.read(signRead, signReadLength, signLength - signReadLength)
            }

            // verify signature
            val cert = StreamRpkHeadSignedBlockVerifier.verifyAndDecodeSignedBlock(signRead)
            if (cert == null) {
                QGLog.e(TAG, "verify subpackage head signature failed.")
                return Collections.emptyList()
            }

            // read subpackage cert: KEY_PAIR_NUM key pairs
            for (i in 0 until KEY_PAIR_NUM) {
                // read len(4 bytes) of key
                index = readCountBytes(buf, INTEGER_LENGTH, input)
                if (index != INTEGER_LENGTH) {
                    return Collections.emptyList()
                }

                // read key
                val keyLen = byte4ToInt(buf)
                index = readCountBytes(buf, keyLen, input)
                if (index != keyLen) {
                    return Collections.emptyList()
                }
                val key = byteToString(buf, keyLen)
                // Each pair holds the key's byte length, not its character count.
                certList.add(Pair(keyLen, key))
            }
        } catch (e: Exception) {
            QGLog.e(TAG, "parse subpackage exception: ${e.message}")
            return Collections.emptyList()
        }

        if (certList.size != KEY_PAIR_NUM) {
            return Collections.emptyList()
        }

        return certList
    }

    /**
     * read target count of bytes
     */
    private fun readCountBytes(buffer: ByteArray, count: Int, input: InputStream): Int {
        // Loops until exactly count bytes are in buffer[0, count).
        var len = 0
        while (len < count) {
            len += input.read(buffer, len, count - len)
        }
        return len
    }

    /**
     * write InputStream to file
     */
    private fun writeByteArrayToFile(file: File, inputStream: InputStream): Long {
        return file.outputStream().use { output ->
            inputStream.copyTo(output)
        }
    }

    /**
     * main method for downloading RPK file
     * 1. download RPK via okhttp
     * 2. parse, verify signature
     * 3. write to local file
     * 4. return the file
     *
     * @param url Download url
     * @param subpackageInfo download subpackage info
     * @param destDir destination directory to write to
     * @param handler callback for download processing ratio
     * @return File the download file
     * @throws DownloadException download failed exception
     */
    @Throws(IOException::class)
    fun downloadRpk(url: String, subpackageInfo: PlayableSubpackageInfo, destDir: String,
                    handler: DownloadResultHandler?): File {

        val response = downloadFromRemote(url, handler)

        // check the response for download
        if (!checkResponse(response)) {
            response?.close()
            throw DownloadException(2, "Network Error")
        }

        // check download size of rpk file, compare with server response content length
        val limitSize = getLimitSize(subpackageInfo.callerProcess)
        // An unknown length (-1) passes this check. The byte count after writing is checked at the
        // later size check.
        if (response?.body()?.contentLength()!! > limitSize) {
            QGLog.e(TAG, "the connect content length is larger than the limited size: ${response?.body()?.contentLength()}")
            response?.close()
            throw DownloadException(15, "rpk size exceed limit size $limitSize")
        }

        var inputStream: InputStream? = null
        var result: File? = null
        try {
            val startTime = System.currentTimeMillis()

            inputStream = response?.body()?.byteStream()

            // the rpk head must carry a valid signed cert block
            val subCert = getSubCert(inputStream!!)
            if (subCert.isEmpty() || subCert.size != KEY_PAIR_NUM) {
                throw DownloadException(14, "subCert is invalid")
            }

            // create the storage folder if not
            val dirFile = File(destDir)
            FileUtils.createFileIfNeed(dirFile, true)

            // A fixed rpkName replaces any existing file of that name, because the output stream
            // truncates it.
            result = if (subpackageInfo.rpkName != null) {
                File(destDir, subpackageInfo.rpkName)
            } else {
                FileUtils.createRandomFileInDir(destDir, "rpk")!!
            }

            // the written file is larger than the limit size
            val writeSize = writeByteArrayToFile(result, inputStream)
            // The whole body is written before the size is known, so an oversized file is deleted
            // before throwing.
            if (writeSize > limitSize) {
                FileUtils.deleteFile(result)
                QGLog.e(TAG, "after write to file, the connect content length is larger than the limited size:${response?.body()?.contentLength()}")
                throw DownloadException(15, "rpk size exceed limit size $limitSize")
            }

            QGLog.i(TAG, "write to file ${result.canonicalPath}" + ", cost: ${System.currentTimeMillis() - startTime}")
        } finally {
            // Both are closed on every path, including the exceptions thrown above.
            inputStream?.close()
            response?.close()
        }

        return result!!
    }
}
