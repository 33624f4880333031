// Stand-in for the view properties that Kotlin Android Extensions generated for layout dialog_call_members
// (kotlinx.android.synthetic), whose compiler plugin no longer runs: only the views the app uses, found by id
// under a view.
package kotlinx.android.synthetic.main.dialog_call_members.view

import android.view.View
import android.widget.ListView
import com.bratabex.cphone.R

val View.dialog_call_members_audio_btn: View get() = findViewById(R.id.dialog_call_members_audio_btn)
val View.dialog_call_members_video_btn: View get() = findViewById(R.id.dialog_call_members_video_btn)
val View.dialog_members: ListView get() = findViewById(R.id.dialog_members)
