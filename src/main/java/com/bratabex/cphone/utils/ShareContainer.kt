/*
 * Carries a shared Uri or string between Android components as a Parcelable, rebuilt from a Parcel
 * through CREATOR.
 */
package com.bratabex.cphone.utils

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.bratabex.cphone.entity.CPChatMessage
import ru.teltanex.cphone.appclient.messages.dto.json.UserDto

class ShareContainer(
    val uri: Uri? = null,
    val string: String? = null
) : Parcelable {

    /**
     * Stores the contact as text in string and leaves uri null.
     */
    constructor(userDto: UserDto) : this(
        null, CPChatMessage.contactDtoToString(userDto)
    )

    constructor(text: String?) : this(null, text)

    constructor(parcel: Parcel) : this(
        parcel.readParcelable(Uri::class.java.classLoader),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order must match the Parcel constructor's read order: uri first, then string.
        parcel.writeParcelable(uri, flags)
        parcel.writeString(string)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun isContact(): Boolean {
        return try {
            // Counts as a contact only if the string starts with a brace and Gson yields a
            // non-null UserDto; any thrown parse error gives false.
            string != null && string.startsWith("{") &&
                    Gson().fromJson(string, UserDto::class.java) != null
        } catch (t: Throwable) {
            false
        }
    }

    companion object CREATOR : Parcelable.Creator<ShareContainer> {
        override fun createFromParcel(parcel: Parcel): ShareContainer {
            return ShareContainer(parcel)
        }

        override fun newArray(size: Int): Array<ShareContainer?> {
            return arrayOfNulls(size)
        }
    }

}
