/*
 * Holds nullable code, id and mask strings, each defaulting to null.
 */
package com.bratabex.cphone.ui.registration

class MaskEntity(
    var code: String? = null,
    var id: String? = null,
    var mask: String? = null,
)
