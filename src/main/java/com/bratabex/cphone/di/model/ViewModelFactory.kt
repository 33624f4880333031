/*
 * Creates ViewModels from the Dagger multibound map, keyed by class and filled in ViewModelModule.
 * It looks for an exact key first and then falls back to any registered subclass of the requested
 * type.
 */
package com.bratabex.cphone.di.model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton

@Singleton
class ViewModelFactory @Inject constructor(
        private val viewModels: MutableMap<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // An exact match on the class requested, such as PhoneCallVM::class, is looked up first.
        var viewModelProvider = viewModels[ modelClass ]

        if ( viewModelProvider == null ){
            for (entry in viewModels) {
                // True when the registered class is the requested class or a subclass of it. A
                // request for ViewModel itself takes whichever entry the map iterates first.
                if ( modelClass.isAssignableFrom( entry.key) ) {
                    viewModelProvider = entry.value
                    break
                }
            }
        }

        // A class with no exact or subclass entry fails here, before any provider is called.
        if ( viewModelProvider == null ) {
            throw IllegalArgumentException("unknown model class $modelClass")
        }

        try {
            // Each get() goes through the Provider, so repeated calls return whatever scoping the
            // binding gives. Any failure during construction is rethrown wrapped in a
            // RuntimeException.
            return viewModelProvider.get() as T
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }
}
