/*
 * Gson type token that carries the generic List<MaskEntity> type for parsing.
 */
package com.bratabex.cphone.ui.registration

import com.google.gson.reflect.TypeToken

class MaskEntityListToken : TypeToken<List<MaskEntity>>() {}
