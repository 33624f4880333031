// Stand-in for the view properties that Kotlin Android Extensions generated for layout fragment_login
// (kotlinx.android.synthetic), whose compiler plugin no longer runs: only the views the app uses, found by id
// in the fragment's view.
package kotlinx.android.synthetic.main.fragment_login

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bratabex.cphone.R

/**
 * requireView throws before the fragment has a view, whereas the generated properties gave null
 * then and cached the views they found.
 */
val Fragment.login_enter: View get() = requireView().findViewById(R.id.login_enter)
val Fragment.login_enter_login: TextView get() = requireView().findViewById(R.id.login_enter_login)
val Fragment.login_enter_password: TextView get() = requireView().findViewById(R.id.login_enter_password)
