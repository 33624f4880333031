/*
 * Room stores a TextMessageType as its name string and reads it back by name, with null passed
 * through both ways.
 */
package com.bratabex.cphone.data.converters

import androidx.room.TypeConverter

import ru.teltanex.cphone.appclient.messages.TextMessageType

object TextTypeConverter {

    @JvmStatic
    @TypeConverter
    fun toTextType(textType: String?) : TextMessageType? = textType?.let { TextMessageType.valueOf(it) }

    @JvmStatic
    @TypeConverter
    fun toTextTypeName( textType: TextMessageType?) : String? = textType?.name
}
