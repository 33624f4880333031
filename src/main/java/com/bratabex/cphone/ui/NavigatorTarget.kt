/*
 * Targets that MainPagerFragment receives under lastTarget from Navigator.
 */
package com.bratabex.cphone.ui

enum class NavigatorTarget {
    CallAudioScreen,
    CallVideoScreen,
    CallGroupScreen,
    AccountSettingsScreen,
    LastCallsScreen,
    BlockSettingsScreen,
    ChatListScreen,
    ContactsScreen,
    LoginScreen,
    Back,
}
