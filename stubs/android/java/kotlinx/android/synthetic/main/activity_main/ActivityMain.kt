// Stand-in for the view properties that Kotlin Android Extensions generated for layout activity_main
// (kotlinx.android.synthetic), whose compiler plugin no longer runs: only the views the app uses, found by id.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import com.bratabex.cphone.R
import com.google.android.material.navigation.NavigationView

/**
 * Each access runs findViewById again, and many views are typed View, whereas the properties that
 * Kotlin Android Extensions generated cache found views per activity and carry the class the
 * layout declares.
 */
val Activity.account_number: TextView get() = findViewById(R.id.account_number)
val Activity.chat_toolbar: View get() = findViewById(R.id.chat_toolbar)
val Activity.dialog_pin_view_title: View get() = findViewById(R.id.dialog_pin_view_title)
val Activity.drawer_layout: DrawerLayout get() = findViewById(R.id.drawer_layout)
val Activity.floating_dial: View get() = findViewById(R.id.floating_dial)
val Activity.key_status: ImageView get() = findViewById(R.id.key_status)
val Activity.key_status_layout_click: View get() = findViewById(R.id.key_status_layout_click)
val Activity.lock_error: View get() = findViewById(R.id.lock_error)
val Activity.lock_forgot: View get() = findViewById(R.id.lock_forgot)
val Activity.main_pin_view: View get() = findViewById(R.id.main_pin_view)
val Activity.nav_view: NavigationView get() = findViewById(R.id.nav_view)
val Activity.net_level: ImageView get() = findViewById(R.id.net_level)
val Activity.password_enter: View get() = findViewById(R.id.password_enter)
val Activity.password_layout: View get() = findViewById(R.id.password_layout)
val Activity.right_menu_click: View get() = findViewById(R.id.right_menu_click)
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.toolbar_close: View get() = findViewById(R.id.toolbar_close)
val Activity.toolbar_controls: View get() = findViewById(R.id.toolbar_controls)
val Activity.toolbar_main: View get() = findViewById(R.id.toolbar_main)
