// Stand-in for the view properties that Kotlin Android Extensions generated for layout fragment_contacts_select
// (kotlinx.android.synthetic), whose compiler plugin no longer runs: only the views the app uses, found by id
// under a view.
package kotlinx.android.synthetic.main.fragment_contacts_select.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bratabex.cphone.R

val View.contacts_added_list: RecyclerView get() = findViewById(R.id.contacts_added_list)
val View.contacts_list: RecyclerView get() = findViewById(R.id.contacts_list)
val View.contacts_selected_create: TextView get() = findViewById(R.id.contacts_selected_create)
val View.contacts_title: TextView get() = findViewById(R.id.contacts_title)
