/*
 * Dagger singleton component that builds the app graph from the four listed modules and injects
 * CPhoneApp through AndroidInjector. Its Builder seeds the CPhoneApp instance, and that instance
 * is what the CPAppModule providers receive as their app parameter. The four extra inject methods
 * let existing instances of CPTransport, ChatModel, CPhone and CPhoneModel receive member
 * injection from this same graph.
 */
package com.bratabex.cphone.di

import com.bratabex.cphone.CPhoneApp
import com.bratabex.cphone.di.model.ActivityModule
import com.bratabex.cphone.di.model.CPAppModule
import com.bratabex.cphone.di.model.ViewModelModule
import com.bratabex.cphone.model.CPhone
import com.bratabex.cphone.model.CPhoneModel
import com.bratabex.cphone.model.ChatModel
import com.bratabex.cphone.transport.CPTransport

import dagger.Component
import dagger.android.AndroidInjector
import dagger.android.support.AndroidSupportInjectionModule

import javax.inject.Singleton

@Singleton
@Component(
        modules = [
            AndroidSupportInjectionModule::class,
            CPAppModule::class,
            ViewModelModule::class,
            ActivityModule::class
        ]
)
interface CPAppComponent : AndroidInjector<CPhoneApp> {

    /**
     * The inherited seedInstance call binds CPhoneApp, so the app must be passed in before
     * build().
     */
    @Component.Builder
    abstract class Builder : AndroidInjector.Builder<CPhoneApp>()

    fun inject(transport: CPTransport)
    fun inject(chatModel: ChatModel)
    fun inject(transport: CPhone)
    fun inject(transport: CPhoneModel)
}
