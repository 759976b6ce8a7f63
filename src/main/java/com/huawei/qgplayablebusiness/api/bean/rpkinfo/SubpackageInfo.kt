/*
 * Holds one subpackage's name, owning package, download url, page list, hash and size. parse
 * builds it from a JSON object, and Parcelable carries it between components. The parcel layout is
 * a fixed sequence of five strings, with pages among them as JSON text, followed by a long size.
 * The private constructor, readFromParcel and writeToParcel must keep that order in step.
 */
package com.huawei.qgplayablebusiness.api.bean.rpkinfo

import android.os.Parcel
import android.os.Parcelable
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.huawei.qgbase.log.QGLog

class SubpackageInfo() : Parcelable {
    var name: String? = null
    var packageName: String? = null
    var url: String? = null
    var pages: JSONArray? = null
    var hash: String? = null
    var size: Long = 0


    private constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        packageName = parcel.readString()
        url = parcel.readString()
        // A null pages list is written as a null string and read back as null, so parsing is
        // skipped.
        pages = parcel.readString()?.let { JSONArray.parseArray(it) }
        hash = parcel.readString()
        size = parcel.readLong()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Refills an existing instance in place, reading in the same order as the private constructor.
     */
    fun readFromParcel(source: Parcel) {
        name = source.readString()
        packageName = source.readString()
        url = source.readString()
        pages = source.readString()?.let { JSONArray.parseArray(it) }
        hash = source.readString()
        size = source.readLong()
    }

    /**
     * The label reads ShareInfoResponseBean, and pages is left out of the text.
     */
    override fun toString(): String {
        return StringBuffer("ShareInfoResponseBean{")
            .append("name=")
            .append(name)
            .append(", packageName='")
            .append(packageName).append('\'').append(", url='")
            .append(url).append('\'').append(", hash='")
            .append(hash).append('\'').append(", size='")
            .append(size)
            .append('\'')
            .append('}').toString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(packageName)
        dest.writeString(url)
        dest.writeString(pages?.toJSONString())
        dest.writeString(hash)
        dest.writeLong(size)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SubpackageInfo> {
            override fun createFromParcel(source: Parcel): SubpackageInfo {
                return SubpackageInfo(source)
            }

            override fun newArray(size: Int): Array<SubpackageInfo?> {
                return arrayOfNulls(size)
            }

        }

        @JvmStatic
        fun parse(packageName: String?, obj: JSONObject?): SubpackageInfo? {
            // packageName comes from the argument rather than the JSON. A null object yields null,
            // and any exception while reading fields is logged and also yields null instead of a
            // partly filled object.
            obj ?: return null;
            try {
                val info = SubpackageInfo()
                info.name = obj.getString("name")
                info.hash = obj.getString("hash")
                info.size = obj.getLong("size")
                info.packageName = packageName
                info.url = obj.getString("url")
                info.pages = obj.getJSONArray("pages")
                return info
            } catch (e: Exception) {
                QGLog.e("SubpackageInfo", "parse subpackage info exception:$e")
            }
            return null
        }
    }
}
