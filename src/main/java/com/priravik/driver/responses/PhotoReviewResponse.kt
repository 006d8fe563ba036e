package com.priravik.driver.responses

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import java.util.concurrent.atomic.AtomicBoolean

/** The preview screen knows the photo review item under this name. */
typealias PhotoResponse = PhotoReviewResponse

/**
 * One photo a photo review (inspection) asks for, as the server lists it (`GET api/v1/photoreview?code=`),
 * with what the app adds while the driver takes and sends it (the file, rotation, comments, upload
 * progress). It travels between the screens as a Parcelable (its JSON).
 */
class PhotoReviewResponse : Parcelable {
    /** The file code the upload goes under; [type] is the kind of photo (front, interior...). */
    @JvmField var code: String? = null
    @JvmField var type: String? = null
    @JvmField var typeName: String? = null
    /** "New", "Rejected", "InProgress" (sent, being checked) or "Accepted"; the list shows upload states here too. */
    @JvmField var status: String? = null
    @JvmField var requirements: String? = null
    @JvmField var fileComment: String? = null
    @JvmField var photoKey: String? = null
    @JvmField var maxWidth: Int? = null
    @JvmField var maxHeight: Int? = null
    /** 1: the photo is taken with the front camera. */
    @JvmField var photoType: Int = 0
    @JvmField var cameraOnly: Boolean = false
    /** 1: the driver may add a comment. */
    @JvmField var commentsMode: Int = 0
    @JvmField var comments: String? = null
    @JvmField var rotation: Int = 0
    @JvmField var photoPath: String? = null
    @JvmField var photoUri: String? = null
    @JvmField var hasError: Boolean = false
    @JvmField var progress: Int = 0
    @JvmField var viewType: Int = 1
    @JvmField val progressVisible = AtomicBoolean(false)
    @JvmField val sending = AtomicBoolean(false)

    /** The photo's file on the device. */
    var path: String?
        get() = photoPath
        set(value) { photoPath = value }

    /** Only a photo not sent yet, or one sent back, can be taken again. */
    fun isEditable(): Boolean = status != "InProgress" && status != "Accepted"

    /** The camera orientation the photo wants: a landscape photo when wider than high. */
    fun orientation(): Int = if ((maxWidth ?: 0) >= (maxHeight ?: 0)) 0 else 1

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(gson.toJson(this))

    companion object {
        private val gson = Gson()

        @JvmField
        val CREATOR = object : Parcelable.Creator<PhotoReviewResponse> {
            override fun createFromParcel(source: Parcel): PhotoReviewResponse = gson.fromJson(source.readString(), PhotoReviewResponse::class.java)

            override fun newArray(size: Int) = arrayOfNulls<PhotoReviewResponse>(size)
        }
    }
}
