/*
 * Binds ViewModelFactory as the app's ViewModelProvider.Factory and puts four call view models
 * into the map it reads, each keyed by its own class. A view model with no entry here, and no
 * registered subclass, makes the factory throw IllegalArgumentException.
 */
package com.bratabex.cphone.di.model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.bratabex.cphone.ui.conversation.GroupCallVM
import com.bratabex.cphone.ui.conversation.IncomingPhoneCallVM
import com.bratabex.cphone.ui.conversation.PhoneCallVM
import com.bratabex.cphone.ui.conversation.VideoCallVM

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class ViewModelModule {

    /**
     * Screens that inject ViewModelProvider.Factory receive the singleton ViewModelFactory through
     * this binding.
     */
    @Binds
    internal abstract fun bindViewModelFactory(factory: ViewModelFactory): ViewModelProvider.Factory

    @Binds
    @IntoMap
    @ViewModelKey(PhoneCallVM::class)
    internal abstract fun postPhoneCallVM(viewModel: PhoneCallVM): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(GroupCallVM::class)
    internal abstract fun postGroupCallVM(viewModel: GroupCallVM): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(VideoCallVM::class)
    internal abstract fun postVideoCallVM(viewModel: VideoCallVM): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(IncomingPhoneCallVM::class)
    internal abstract fun postIncomingPhoneCallVM(viewModel: IncomingPhoneCallVM): ViewModel
}
