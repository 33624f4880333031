/*
 * Supplies the app-wide singletons: context, repository, settings, ringtone, transport, and the
 * phone and chat models built from them. Each provider receives the CPhoneApp that the component
 * builder seeded. The nested binds class then exposes ChatModel and CPhone under extra interfaces
 * without creating more instances.
 */
package com.bratabex.cphone.di.model

import android.content.Context

import com.bratabex.cphone.CPhoneApp
import com.bratabex.cphone.data.CPhoneSettings
import com.bratabex.cphone.data.Repository
import com.bratabex.cphone.data.RoomRepository
import com.bratabex.cphone.model.CPhone
import com.bratabex.cphone.model.CPhoneModel
import com.bratabex.cphone.model.ChatModel
import com.bratabex.cphone.model.IChatModel
import com.bratabex.cphone.model.Phone
import com.bratabex.cphone.model.PhoneModel
import com.bratabex.cphone.transport.CPTransport
import com.bratabex.cphone.transport.ChatRepo
import com.bratabex.cphone.transport.PhoneHandler
import com.bratabex.cphone.transport.Transport
import com.bratabex.cphone.ui.conversation.CPRingtone

import dagger.Binds
import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import kotlin.jvm.JvmStatic

@Module(includes= [CPAppModule.CPAppModuleBinds::class])
object CPAppModule {

    @JvmStatic
    @Provides
    @Singleton
    fun provideContext(app: CPhoneApp): Context {
        // The Context handed out is the application itself, so it outlives every activity.
        return  app
    }

    @JvmStatic
    @Provides
    @Singleton
    fun provideRepository(app: CPhoneApp): Repository {
        return RoomRepository(app)
    }

    @JvmStatic
    @Provides
    @Singleton
    fun provideSettings(app: CPhoneApp): CPhoneSettings {
        return CPhoneSettings(app)
    }

    @JvmStatic
    @Provides
    @Singleton
    fun provideRingtone(app: CPhoneApp): CPRingtone {
        return CPRingtone(app)
    }

    @JvmStatic
    @Provides
    @Singleton
    fun provideTransport(app: CPhoneApp): Transport {
        // CPTransport is created directly with the app, and Dagger only hands out this one
        // instance as Transport.
        return CPTransport(app)
    }

    @JvmStatic
    @Provides
    @Singleton
    fun provideCPhoneModel(
            app: CPhoneApp,
            settings: CPhoneSettings,
            repository: Repository,
            ringtone: CPRingtone,
            transport: Transport
    ): PhoneModel {
        // PhoneModel depends on the settings, repository, ringtone and Transport singletons, so
        // Dagger creates those first.
        return CPhoneModel(app, settings, repository, ringtone, transport)
    }

    @JvmStatic
    @Provides
    @Singleton
    fun provideChatModel(
            app: CPhoneApp,
            repository: Repository,
            transport: Transport,
            phoneModel: PhoneModel
    ): ChatModel {
        // ChatModel takes PhoneModel as a parameter, so the phone model is always built before the
        // chat model.
        return ChatModel(app, repository, transport, phoneModel)
    }

    @JvmStatic
    @Provides
    @Singleton
    fun provideCPhone(
            app: CPhoneApp,
            transport: Transport,
            repository: Repository,
            ringtone: CPRingtone
    ) : CPhone {
        return CPhone(app, transport, repository, ringtone)
    }

    @Module
    abstract class CPAppModuleBinds {

        @Binds
        abstract fun bindChatRepo(chatModel: ChatModel): ChatRepo

        @Binds
        abstract fun bindIChatModel(chatModel: ChatModel): IChatModel

        @Binds
        abstract fun bindPhone(cphone: CPhone): Phone

        @Binds
        abstract fun bindPhoneHandler(cPhone: CPhone): PhoneHandler
    }
}
