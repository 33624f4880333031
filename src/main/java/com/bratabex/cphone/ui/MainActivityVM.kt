/*
 * Holds observable state for the main screen: a LiveData navigation target and an observable
 * account number string.
 */
package com.bratabex.cphone.ui

import androidx.databinding.ObservableField
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class MainActivityVM : ViewModel()
{
    var navigateTo = MutableLiveData<NavigatorTarget>()
    var accountNumber = ObservableField<String>()
}
