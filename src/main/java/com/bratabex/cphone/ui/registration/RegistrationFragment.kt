/*
 * Runs the registration screen. It fills a sorted country spinner and per-country input masks,
 * keeps the country-code field, the spinner and the phone field in step through text and selection
 * listeners, and checks the form before asking the user to confirm the phone number. When the
 * fragment arguments carry a registration query, the form stays disabled while an invite lookup
 * runs; otherwise it is enabled at once. Next first runs validation, then saves name, phone, code
 * and mask to preferences and opens a confirmation dialog with a random verify code. showCheckMenu
 * and hideCheckMenu swap between the input form and the code-check layout, and proceedRegistration
 * sends the final request to the invite endpoint or to the simple one.
 */
package com.bratabex.cphone.ui.registration

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.bratabex.cphone.R
import com.bratabex.cphone.model.PhoneModel
import com.bratabex.cphone.ui.MainActivity
import com.bratabex.cphone.ui.base.NoBottomBarFragment
import com.bratabex.cphone.ui.view.PinHelper
import com.bratabex.cphone.utils.executeRegRestGet
import com.bratabex.cphone.utils.executeRegRestPost
import com.bratabex.cphone.utils.getColorRes
import com.bratabex.cphone.utils.preferences
import com.redmadrobot.inputmask.MaskedTextChangedListener
import java.io.IOException
import java.io.InputStreamReader
import java.net.URLEncoder
import java.security.SecureRandom
import java.util.LinkedHashMap
import kotlin.jvm.internal.Ref
import javax.inject.Inject
import okhttp3.Request
import okio.Buffer
import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.sdk23.coroutines.__TextWatcher
import org.jetbrains.anko.sdk23.coroutines.onFocusChange
import org.jetbrains.anko.sdk23.coroutines.onKey
import org.jetbrains.anko.sdk23.coroutines.textChangedListener
import org.json.JSONObject

/**
 * arrCode, masks and phoneHelper are lateinit and set in onViewCreated. setPhone, applyMaskByCode
 * and hideCheckMenu must run only after the matching setup step there, or they throw on first
 * access.
 */
class RegistrationFragment : NoBottomBarFragment() {

    companion object {
        /**
         * Alphabet for getRandomString: 10 digits and 26 lowercase letters, 36 in all. Letters may
         * be uppercased afterwards, so at each position a given digit comes up with probability
         * 1/36 and a given letter in one case with 1/72.
         */
        val ALLOWED_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnm"
        val TAG = RegistrationFragment::class.simpleName
        /**
         * Of these keys, this class reads only REGISTRATION_QUERY, the raw query argument, and
         * REGISTRATION_CODE, the parameter naming the invite to fetch.
         */
        val REGISTRATION_QUERY = "registrationQuery"
        val FIRST_NAME = "firstName"
        val LAST_NAME = "lastName"
        val EXPIRE_DATE = "expireDate"
        val REGISTRATION_CODE = "code"
        val INVITER_LOGIN = "inviterLogin"
        val PASSWORD_KEY = "passwordKey"
        val PHONE = "phone"
        val EMAIL = "email"
    }

    @Inject
    lateinit var model: PhoneModel

    /**
     * True when the arguments held a non-blank query. It picks the invite flow: the form waits for
     * the invite lookup, Next refuses an empty invitation code, and proceedRegistration posts to
     * "registration" instead of the simple endpoint.
     */
    var hasQuery: Boolean = false

    /**
     * Set by showCheckMenu and cleared by hideCheckMenu, each time before invalidateOptionsMenu,
     * so it matches the visible layout when the menu is rebuilt.
     */
    var showCheckMenu: Boolean = false
    /**
     * Preference keys for the form state saved on Next and restored at the end of onViewCreated.
     * The mask is saved too, so the length check works before any watcher rebuilds it.
     */
    val KEY_REG_USER = "KEY_REG_USER"
    val KEY_REG_PHONE = "KEY_REG_PHONE"
    val KEY_REG_COUNTRYCODE = "KEY_REG_COUNTRYCODE"
    val KEY_REG_COUNTRYCODE_MASK = "KEY_REG_COUNTRYCODE_MASK"

    /**
     * Filled from the query in onViewCreated. LinkedHashMap keeps parameter order, and a repeated
     * key keeps its last value.
     */
    val queryParams = LinkedHashMap<String, String>()

    /**
     * Wraps the phone-check layout; hideCheckMenu clears its text when going back to the input
     * form.
     */
    lateinit var phoneHelper: PinHelper

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // Needed so onCreateOptionsMenu is called; that override clears the menu.
        setHasOptionsMenu(true)
        val view = inflater.inflate(R.layout.fragment_registration, container, false)

        return view
    }

    override fun onResume() {
        super.onResume()

        // Resize mode lets the window content shrink above the soft keyboard; onStop switches back
        // to ADJUST_NOTHING.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        activity?.setTitle(getString(R.string.registration_title))
    }

    var inviter: String? = null

    /**
     * Country codes in resource order, parallel to country_names_codes; setPhone and the
     * country-code watcher search it.
     */
    lateinit var arrCode: Array<String>

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Drops items added earlier, so the screen starts from an empty menu before the base class
        // runs.
        menu?.clear()
        super.onCreateOptionsMenu(menu, inflater)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val query = this.arguments?.getString(REGISTRATION_QUERY)

        Log.i(TAG, "Try invalidate new registration query:" + query)
        // Missing or blank arguments select the plain flow.
        hasQuery = !query.isNullOrBlank()

        // Next starts disabled. The plain flow enables it further down, the invite flow leaves it
        // disabled here, and handleError disables it again.
        var regButton = requireView().findViewById(R.id.registration_next) as Button
        regButton.setEnabled(false)



        // The code-check part stays hidden until showCheckMenu.
        val phoneCheckViewLayout = requireView().findViewById(R.id.registration_check_phone_layout) as RelativeLayout?
        phoneCheckViewLayout?.visibility = View.GONE

        // Never reassigned here, so handleError gets "" from this method and shows its default
        // message.
        var phone = ""

        try {

            // The two arrays are read by the same index, so they must match in length and order. A
            // shorter names array throws inside the try and ends in handleError.
            val arr: Array<String> = resources.getStringArray(R.array.country_names_codes)
            arrCode = resources.getStringArray(R.array.country_codes)
            var countryVals = Array<SpinnerCountry>(arrCode.size) { i ->

                var code: String = arrCode.get(i)
                var name: String = arr.get(i)

                return@Array SpinnerCountry(code, name)
            }

            // Sorting uses SpinnerCountry's own ordering. From here on, spinner positions refer to
            // countryVals, not arrCode.
            countryVals.sort()

            // Must run before any applyMaskByCode call, since masks is lateinit.
            readMasks()

            val phoneCheckView = requireView().findViewById(R.id.phone_check_view) as LinearLayout
            phoneHelper = PinHelper(phoneCheckView)

            val enterPhoneWatcher = requireView().findViewById(R.id.enter_phone) as EditText
            enterPhoneWatcher.textChangedListener {
                // Handles a whole number typed or pasted with "+". The part before the first space
                // becomes the country code, and the mask is rebuilt for it. The second part is
                // written back as the number, so "+1 5551234" gives code "+1" and number
                // "5551234". Anything after a second space is dropped.
                onPhoneValueChanged { text, start, before, count ->

                    if (text.contains("+")) {
                        //Check if code is present

                        //Apply mask
                        val arr = text.split(" ")

                        if (arr.count() > 1) {
                            val code = arr[0]
                            val number = arr[1]

                            // When the mask changes, applyMaskByCode clears the field. That fires
                            // this watcher again with text holding no "+", so this branch is not
                            // re-entered before setText puts the number back.
                            applyMaskByCode(code)
                            if(number != null) {
                                requireView()?.findViewById<EditText>(R.id.enter_phone)?.setText(number)
                            }
                        }
                    }
                }
            }

            // Backspace on an empty phone field moves focus back to the country code, so deleting
            // carries on there.
            requireView()?.findViewById<EditText>(R.id.enter_phone)?.onKey { view: View, i: Int, keyEvent: KeyEvent? ->
                if (i == KeyEvent.KEYCODE_DEL) {
                    val phone: String = requireView()?.findViewById<EditText>(R.id.enter_phone)?.text.toString()
                    if (phone.isNullOrBlank()) {
                        requireView()?.findViewById<EditText>(R.id.enter_country_code)?.requestFocus()

                    }
                }
            }

            val enterCountryCodeWatcher = requireView().findViewById(R.id.enter_country_code) as EditText
            enterCountryCodeWatcher.textChangedListener {
                // Text starting with "+" that equals a known code selects that country in the
                // spinner. The filter keeps only codes at least as long as the text, and equality
                // is checked among them.
                onCountryCodeValueChanged { text ->

                    if (text.toString().startsWith("+")) {
                        //Check if country has been changed
                        val arr = arrCode.filter { s: String -> text.length <= s.length }.asIterable() as MutableIterable<String>
                        // Needs an exact match, so a prefix that is not itself a code selects
                        // nothing.
                        if (arr.contains(text.toString())) {

                            // Every sorted entry with this code is selected in turn, so with
                            // duplicate codes the last one wins.
                            for ((index, code) in countryVals.withIndex()) {

                                if (code?.code!!.equals(text.toString())) {
                                    (requireView().findViewById(R.id.enter_country) as Spinner)?.setSelection(index)
                                }
                            }
                        }
                    } else {

                        // This branch runs when the text lacks a leading '+'. It drops the first
                        // character and uses the remainder to look up the mask. Empty text gives
                        // an empty remainder.
                        var subtext = text.drop(1)

                        //In case of selected was plus
                        if (countryVals[countryVals.size - 1].code == "+") {
                            (requireView().findViewById(R.id.enter_country_code) as EditText)?.setText("+")
                            (requireView().findViewById(R.id.enter_country_code) as EditText)?.setSelection(1)
                        }
                        //Apply mask
                        applyMaskByCode(subtext)

                    }

                }
            }

            // Puts the cursor after the existing text on focus, so typing appends to the "+"
            // prefix.
            requireView().findViewById<EditText>(R.id.enter_country_code)?.onFocusChange { view, hasFocus ->
                if (hasFocus) {
                    (view as EditText)?.setSelection((view as EditText)?.text?.length!!)
                }
            }

            // The adapter shows the sorted list, so spinner positions line up with countryVals
            // indices.
            val ad = ArrayAdapter(view.context, R.layout.spinner_country_item, countryVals)
            (requireView().findViewById(R.id.enter_country) as Spinner).adapter = ad

            (requireView().findViewById(R.id.enter_country) as Spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                    // Resets the code field to "+" when the selection is cleared.
                    refreshCountryCode()
                }

                // The last position is treated as the free-entry option and writes "+"; other
                // positions write their code. The field is written only when its text differs,
                // because the code watcher sets the selection from that same text.
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                    //Prevent from resetting callCodeField

                    var selectedVal = if (position == countryVals.size - 1) "+" else countryVals[position].code

                    val countryCode = requireView().findViewById(R.id.enter_country_code) as EditText?

                    if (!countryCode?.text?.toString().equals(selectedVal)) {
                        (requireView().findViewById(R.id.enter_country_code) as EditText)?.setText(selectedVal)

                        (requireView().findViewById(R.id.enter_phone) as EditText?)?.requestFocus()
                    }
                }
            }

            (requireView().findViewById(R.id.enter_country) as Spinner)?.setSelection(countryVals.indexOfFirst { it.code == "" })

            (requireView().findViewById(R.id.enter_country) as Spinner)?.setEnabled(false)
            (requireView().findViewById(R.id.enter_country_code) as EditText)?.setEnabled(false)
            (requireView().findViewById(R.id.enter_phone) as EditText)?.setEnabled(false)

            var activity: Activity? = null
            // The three inputs were just disabled. With a query they stay disabled while the
            // invite lookup runs; without one they and Next are enabled straight away.
            if (hasQuery) {
                // Items without "=" are skipped and values are not URL-decoded. An item like
                // "a=b=c" stores only "b" under "a".
                val queryItems = query!!.split("&")
                for (item in queryItems) {
                    if (item.contains("=")) {
                        val params = item.split("=")
                        this.queryParams.put(params[0], params[1])
                    }
                }

                activity = this.getActivity()

                if (activity != null) {

                    // The progress dialog and this fragment are handed to UserInfoCallback along
                    // with the request.
                    val dialog = activity.indeterminateProgressDialog(R.string.registration_gathering_info, null, {
                        //Do nothing
                    })

                    // The path ends with the raw "code" value from the query, not encoded.
                    executeRegRestGet(activity,
                            "registration/invite/" + this.queryParams[REGISTRATION_CODE],
                            UserInfoCallback(dialog, this, Ref.ObjectRef<String>().apply { element = phone }))
                }
            } else {

                (requireView().findViewById(R.id.enter_phone) as EditText)?.setEnabled(true)
                (requireView().findViewById(R.id.enter_country_code) as EditText)?.setEnabled(true)
                (requireView().findViewById(R.id.enter_country) as Spinner)?.setEnabled(true)

                (requireView().findViewById(R.id.registration_next) as Button)?.setEnabled(true)
            }

        } catch (e: Throwable) {
            // Any failure during setup, including resource or JSON errors from readMasks, shows
            // the error alert and disables Next.
            handleError(phone, e)
        }

        // Runs even when the try block failed. Each field gets a tinting watcher, and three fields
        // get a tap-to-show hint on a matching label.
        for (editText in arrayOf(
                requireView().findViewById(R.id.registration_enter_first_name) as EditText,
                requireView().findViewById(R.id.registration_enter_last_name) as EditText,
                requireView().findViewById(R.id.registration_enter_login) as EditText,
                requireView().findViewById(R.id.registration_enter_password) as EditText,
                requireView().findViewById(R.id.registration_enter_email) as EditText,
                requireView().findViewById(R.id.enter_country_code) as EditText,
                requireView().findViewById(R.id.enter_phone) as EditText)) {

            editText.textChangedListener {
                inputTextWatcher(editText)
            }

            // Maps an input to the id of its label and the hint text; fields without a hint map to
            // null.
            var pair: Pair<Int, String>? = when (editText.id) {
                R.id.registration_enter_first_name -> Pair<Int, String>(R.id.account_first_name, getString(R.string.account_enter_first_name_info))
                R.id.registration_enter_password -> Pair<Int, String>(R.id.account_password, getString(R.string.account_enter_password_info))
                R.id.enter_phone -> Pair<Int, String>(R.id.account_phone, getString(R.string.account_enter_phone_info))
                else -> null
            }


            pair?.let {

                view.findViewById<TextView>(pair.first)?.let {
                    it.setOnClickListener {
                        // The hint is anchored to the tapped label.
                        PopUpHint.getInstance(requireActivity())
                                .showMessage(pair.second, it as TextView?,
                                1)
                    }
                }

            }
        }

        // Here activity is the fragment's own, since the local in the try block is out of scope.
        // Restores the state saved by the last Next press; empty strings mean nothing was saved.
        val prefs = activity?.let { preferences(it) }
        val user = prefs?.getString(KEY_REG_USER, "")
        val phoneSaved = prefs?.getString(KEY_REG_PHONE, "")
        val code = prefs?.getString(KEY_REG_COUNTRYCODE, "")

        // Restored before the texts, so the Next length check uses the saved mask even if no
        // watcher rebuilds it.
        currentMask = prefs?.getString(KEY_REG_COUNTRYCODE_MASK, null)
        if(!user.isNullOrEmpty()){
            requireView().findViewById<EditText>(R.id.registration_enter_first_name).setText(user)
        }
        if(!phoneSaved.isNullOrEmpty()){
            requireView().findViewById<EditText>(R.id.enter_phone).setText(phoneSaved)
        }
        if(!code.isNullOrEmpty()){
            // Written last. This fires the country-code watcher, which can select the matching
            // country in the spinner.
            requireView().findViewById<EditText>(R.id.enter_country_code).setText(code)
        }




        // Installs the validating click handler on Next; hideCheckMenu installs it again.
        setNextListenerVerify()
    }

    /**
     * Null text from the watcher is passed on as "".
     */
    private fun __TextWatcher.onPhoneValueChanged(changed: (String, Int, Int, Int) -> Unit) =
        onTextChanged { text, start, before, count -> changed(text?.toString() ?: "", start, before, count) }

    private fun __TextWatcher.onCountryCodeValueChanged(changed: (String) -> Unit) =
        onTextChanged { text, _, _, _ -> changed(text?.toString() ?: "") }

    /**
     * Wraps this watcher in a TintOnTextChanged built for the field.
     */
    private fun __TextWatcher.inputTextWatcher(editText: EditText) = TintOnTextChanged(editText)(this)

    fun refreshCountryCode(){
        (requireView().findViewById(R.id.enter_country_code) as EditText?)?.apply {
            setText("+")
            setSelection(1)
        }
    }

    /**
     * The checks run in a fixed order, so the first failure decides which error shows: name,
     * verify code, country code, phone presence, phone length, then invite code. Only when all
     * pass is the state saved and the confirmation dialog shown.
     */
    fun setNextListenerVerify() {
        (requireView().findViewById(R.id.registration_next) as Button).setOnClickListener {
            var name = (requireView().findViewById(R.id.registration_enter_first_name) as EditText).text.toString()

            name = name.trim()

            val enteredPhone = (requireView().findViewById(R.id.enter_phone) as EditText).text.toString()
            // Hyphens from the mask are stripped before the length check; spaces in the middle
            // stay and count.
            var phone = enteredPhone.replace("-", "")
            phone = phone.trim()
            var code = (requireView().findViewById(R.id.enter_country_code) as EditText?)?.text.toString()
            // A new code is drawn on every press, so a second press replaces the earlier one.
            val verifyCode = getRandomString(6)

            var invitationCode = queryParams[REGISTRATION_CODE]

            // The expected length is the number of digit characters in the mask, with 4 when there
            // is no mask or it has no digits. For example, mask "[000]-[000]-[0000]" gives 10, and
            // "123-456-78" becomes "12345678", length 8, so it is rejected.
            var expectedPhoneLength: Int = currentMask?.fold(0) { accum: Int, c: Char ->
                if (c.isDigit()) accum + 1 else accum
            } ?: 0
            if (expectedPhoneLength == 0) {
                expectedPhoneLength = 4
            }

            if (name.isBlank()) {
                onError(requireView().findViewById<EditText>(R.id.registration_enter_first_name), R.string.enter_name)
                return@setOnClickListener
            }

            if (verifyCode.isBlank()) {
                onError(requireView().findViewById<EditText>(R.id.enter_phone), R.string.login_enter_password)
                return@setOnClickListener
            }

            // Anything shorter than 2 characters, such as a lone "+", is refused. The toast
            // carries the message, so onError gets 0 and sets no error text.
            if (code.length < 2) {
                requireActivity().let{
                    val toast = Toast.makeText(
                            it,
                            R.string.registration_country_code,
                            Toast.LENGTH_LONG)
                    toast.show()
                }
                onError(requireView().findViewById<EditText>(R.id.enter_country_code), 0)
                return@setOnClickListener
            }

            if (phone.isBlank()) {
                onError(requireView().findViewById<EditText>(R.id.enter_phone), R.string.registration_need_phone)
                return@setOnClickListener
            }

            if (phone.length < expectedPhoneLength && !phone.isBlank()) {
                onError(requireView().findViewById<EditText>(R.id.enter_phone), R.string.registration_phone_not_valid)
                return@setOnClickListener
            }


            // With an invite query but no code, the press ends here without any message.
            if (invitationCode.isNullOrBlank() && hasQuery) {
                return@setOnClickListener
            }

           // The phone is saved as typed, hyphens included, and onViewCreated restores all four
           // values on the next visit.
           var editor = activity?.let { preferences(it) }?.edit()
            editor?.putString(KEY_REG_USER,name)?.apply()
            editor?.putString(KEY_REG_PHONE,enteredPhone)?.apply()
            editor?.putString(KEY_REG_COUNTRYCODE,code)?.apply()
            editor?.putString(KEY_REG_COUNTRYCODE_MASK, currentMask)?.apply()
            // The random verifyCode is shown to no one here. It goes to the server as the new
            // account's password once the dialog is confirmed.
            showDialogPhoneConfirmation(code + " " + enteredPhone, verifyCode)

        }
    }

    /**
     * Copies the request, writes its body into an okio Buffer and reads it back as UTF-8. A
     * request without a body gives "", and an IOException while writing gives "did not work".
     */
    internal fun Request.string(): String {
        try {
            val copy = newBuilder().build()
            val buffer = Buffer()
            copy.body()?.writeTo(buffer)
            return buffer.readUtf8()
        } catch (e: IOException) {
            return "did not work"
        }

    }

    /**
     * Each position picks one of the 36 characters with SecureRandom, then a separate coin flip
     * may uppercase it; toUpperCase leaves digits unchanged. Size 0 returns "".
     */
    private fun getRandomString(sizeOfRandomString: Int): String {

        val random = SecureRandom()

        val sb = StringBuilder(sizeOfRandomString)
        for (i in 0 until sizeOfRandomString) {

            var randomized = random.nextBoolean()
            var letter = ALLOWED_CHARACTERS[random.nextInt(ALLOWED_CHARACTERS.length)]

            if (randomized) {
                letter = Character.toUpperCase(letter)
            }
            sb.append(letter)
        }
        return sb.toString()
    }


    /**
     * The listener now attached to the phone field, kept so applyMaskByCode can remove it before
     * attaching the next.
     */
    var maskedListener: MaskedTextChangedListener? = null
    /**
     * The last mask installed on the phone field. It is used to skip reinstalling an unchanged
     * mask and to count the expected phone digits.
     */
    var currentMask: String? = null

    /**
     * Builds the phone-field mask for a code by dropping the part of the country mask that covers
     * the code. codeSize counts code digits, assuming a leading "+". That many mask digits are
     * skipped, and copying starts at the next digit or "[". For example, the default mask with
     * "+1" skips "+", "[" and "0", drops "]" and "-", then copies from "[" to give
     * "[000]-[000]-[0000]".
     */
    internal fun applyMaskByCode(code: String) {

        // Codes missing from masks, including "" and partial codes, get this default.
        var theMask: String = masks[code] ?: "+[0]-[000]-[000]-[0000]"
        var fillTheMask = false
        // For "" this is -1, so no digit is skipped. Only the leading "+" is dropped, giving
        // "[0]-[000]-[000]-[0000]".
        var codeSize = code.length - 1
        var cursor = 0

        var preparedMask = StringBuilder()

        for (c in theMask) {

            if (codeSize > cursor) {

                //Pass code digits

                if (c.isDigit()) {
                    cursor++
                }
                continue
            }

            if (fillTheMask) {
                //Fill mask
                preparedMask.append(c)

                continue
            }

            // A bare digit that starts the copy gets its own "[" in front. Characters before the
            // first digit or "[" are dropped.
            if (c.isDigit()) {

                fillTheMask = true

                preparedMask.append("[").append(c)

            } else if (c == '[') {

                preparedMask.append(c)

                fillTheMask = true
            }
        }

        // The mask is reinstalled only when it changes, so applying the same mask again keeps the
        // typed number. On a change the field is cleared, the old listener removed and a new one
        // installed.
        if (preparedMask.toString() != currentMask) {

            (requireView().findViewById(R.id.enter_phone) as EditText).setText("")

            (requireView().findViewById(R.id.enter_phone) as EditText?)?.removeTextChangedListener(maskedListener)

            // installOn attaches the new listener to the field and returns it, so the next change
            // can remove it.
            maskedListener = MaskedTextChangedListener.installOn(
                    (requireView().findViewById(R.id.enter_phone) as EditText),
                    preparedMask.toString())

            currentMask = preparedMask.toString()
        }
    }

    lateinit var masks: MutableMap<String, String>

    /**
     * Loads countries/countries.json from assets, a JSON list of MaskEntity, into masks keyed by
     * code. Entries with a null code or mask are skipped, and a repeated code keeps its last mask.
     * Without a context, masks stays empty and every code gets the default mask. A missing asset
     * or bad JSON throws to the caller.
     */
    private fun readMasks() {

        masks = LinkedHashMap<String, String>()

        this.context?.let {

            if (it.assets != null) {

                it.assets.open("countries/countries.json")?.use {
                    InputStreamReader(it).let {

                        val data: List<MaskEntity> = Gson().fromJson(it, object : TypeToken<List<MaskEntity>>() {}.type);

                        for (item in data) {
                            if (item.code != null && item.mask != null) {
                                masks[item.code!!] = item.mask!!
                            }
                        }
                    }
                };
            }


        }
    }

    /**
     * Splits a full number into country code and local part. The longest code in arrCode that the
     * number starts with wins, so "+12 345" with codes "+1" and "+12" picks "+12"; with no match,
     * foundCode stays "+". Null does nothing.
     */
    fun setPhone(phone: String?) {
        if (phone != null) {

            val basePhone = phone.replace(" ", "")

            var foundCode = "+"
            arrCode.forEach {
                // Matching uses the raw text, while cutting uses the copy without spaces.
                if (phone.startsWith(it) && it.length > foundCode.length) {
                    foundCode = it
                }
            }

            // substringAfter returns the whole string when foundCode does not occur in it.
            val code = basePhone.substringAfter(foundCode)

            (requireView().findViewById(R.id.enter_country_code) as EditText).setText(foundCode)
            applyMaskByCode(foundCode)

            var expectedTokens: Int? = currentMask?.fold(0) { acc: Int, c: Char ->
                if (c.isDigit()) acc + 1 else acc
            }


            // The local part is cut to the number of mask digits. For example, a 10-digit mask
            // keeps "3451234567" from "3451234567890".
            val numberPart = code.take(expectedTokens ?: 0)

            (requireView().findViewById(R.id.enter_phone) as EditText).setText(numberPart)
        }
    }

    /**
     * Switches to the code-check step on the UI thread. It sets the flag, rebuilds the menu, hides
     * the input form, shows the check layout and relabels Next as accept, left disabled.
     */
    fun showCheckMenu(activity: Activity) {

        activity.runOnUiThread {
            showCheckMenu = true

            activity.invalidateOptionsMenu()

            requireView().findViewById<LinearLayout>(R.id.registration_input_layout)?.let {

                it.visibility = View.GONE
            }

            requireView().findViewById<RelativeLayout>(R.id.registration_check_phone_layout)?.let {

                it.visibility = View.VISIBLE
            }
            requireView().findViewById<Button>(R.id.registration_next)?.let {

                it.setText(R.string.registration_accept)

            }
            requireView().findViewById<Button>(R.id.registration_next)?.let {
                it.setEnabled(false)
            }
        }

    }

    /**
     * Reverses showCheckMenu on the UI thread. Next is relabelled and enabled, the phone-check
     * text is cleared and the validating listener is installed again, so Next starts over from
     * validation.
     */
    fun hideCheckMenu(activity: Activity) {

        activity.runOnUiThread {


            requireView().findViewById<LinearLayout>(R.id.registration_input_layout)?.let {

                it.visibility = View.VISIBLE
            }

            requireView().findViewById<RelativeLayout>(R.id.registration_check_phone_layout)?.let {

                it.visibility = View.GONE
            }
            requireView().findViewById<Button>(R.id.registration_next)?.let {

                it.setText(R.string.registration_verify)

            }
            requireView().findViewById<Button>(R.id.registration_next)?.let {
                it.setEnabled(true)
            }

            showCheckMenu = false

            phoneHelper?.setText("")

            activity.invalidateOptionsMenu()

            setNextListenerVerify()

        }

    }




    /**
     * Sends the final registration. With an invite query, the full RegistrationRequest is posted
     * to "registration". Otherwise only verifyCode and the phone go as query parameters to
     * "simple-registration/stage-2". Nothing is sent when the fragment has no activity.
     */
    fun proceedRegistration(fn: String, ln: String, mail: String, code: String?, pass: String, phone: String, verifyCode: String) {

        val a = getActivity()
        if (a != null) {

            val dialog = a.indeterminateProgressDialog(R.string.registration_creating_account, null, {
                //do nothing
            })

            // Stores the account made, or reports the failure; closes the progress dialog
            val proceedFun = ProceedRegistrationCallback(a, dialog, this, fn, ln, pass, mail, phone, code, verifyCode)

            if (hasQuery) {
                executeRegRestPost(a, "registration",
                        RegistrationRequest(fn, ln, mail, code, pass, phone, verifyCode), proceedFun)
            } else {
                // URLEncoder turns "+" into "%2B" and a space into "+", so "+1 555" is sent as
                // "%2B1+555". verifyCode holds only letters and digits, so it needs no encoding.
                executeRegRestGet(a, "simple-registration/stage-2?verifyCode=" + verifyCode + "&phone=" + URLEncoder.encode(phone),
                        proceedFun)
            }
        }
    }

    /**
     * On the UI thread, makes the account with this id active and clears the intent's data. Hiding
     * the keyboard and startNormally happen only when the activity is a MainActivity.
     */
    fun restart(activity: Activity, id: Long?) {
        activity.runOnUiThread {

            var mainActivity: MainActivity? = activity as? MainActivity
            mainActivity?.hideSoftKeyboard()

            model.setActiveAccountById(id)

            activity.getIntent()?.data = null

            (activity as? MainActivity)?.startNormally()
        }
    }

    override fun onStart() {
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // Set before super.onStart() runs.
        useTitleOnlyToolbar = true

        super.onStart()
    }

    override fun onStop() {
        // Undoes the resize mode from onStart and onResume while the fragment is stopped.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        super.onStop()
    }

    /**
     * A messageId of 0 or less skips the error text; the field is still tinted red, focused and
     * scrolled to.
     */
    fun onError(editText: EditText, messageId: Int) {

        if (messageId > 0) {
            editText.error = getString(messageId)
        }
        editText.backgroundTintList = ColorStateList.valueOf(getColorRes(editText.context, R.color.control_red))
        editText.requestFocus()
        requireView().findViewById<ScrollView>(R.id.registration_scroll).smoothScrollTo(0, editText.getBottom());
    }

    /**
     * Same steps as onError, with a fixed "must not be empty" message.
     */
    fun mustNotBeEmpty(editText: EditText) {
        editText.error = getString(R.string.field_must_not_be_empty)
        editText.backgroundTintList = ColorStateList.valueOf(getColorRes(editText.context, R.color.control_red))
        editText.requestFocus()
        requireView().findViewById<ScrollView>(R.id.registration_scroll).smoothScrollTo(0, editText.getBottom());
    }

    /**
     * Shows a non-cancelable dialog with the number to confirm. Change only dismisses it, leaving
     * the form as filled.
     */
    fun showDialogPhoneConfirmation(phone: String, pass: String) {

        val builder = AlertDialog.Builder(activity).apply {

        }


        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_registration_phone, null)
        builder.setView(dialogView)

        builder.setCancelable(false)

        activity?.let {

            val prefs = preferences(it)
        }




        // OK orders the code for the phone saved above; the code typed then finishes the
        // registration.
        builder.setPositiveButton(R.string.ok, PhoneConfirmClickListener(this, pass)).setNegativeButton(R.string.change, DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
        })


        val et = dialogView.findViewById<TextView>(R.id.id_phone)
        et.text = phone

        val alertDialog = builder.create()
        alertDialog.show()



        // Buttons are looked up after show(), when AlertDialog has created them. Each gets weight
        // 10 and full width, so both share the row equally.
        var okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
        val okParams = okButton.layoutParams as LinearLayout.LayoutParams
        okParams.weight = 10f
        okParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        okButton.layoutParams = okParams

        var cancelButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        val cancelParams = cancelButton.layoutParams as LinearLayout.LayoutParams
        cancelParams.weight = 10f
        cancelParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        cancelButton.layoutParams = cancelParams
    }

    /**
     * Shows a non-cancelable error dialog with the given string resource. Its only button, Back,
     * returns to the input form through hideCheckMenu.
     */
    fun showDialogErrorVerification(msg_resid: Int) {

        val builder = AlertDialog.Builder(activity).apply {

        }


        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_registration_verification_failed, null)
        builder.setView(dialogView)

        builder.setCancelable(false)


        builder.setPositiveButton(R.string.back, DialogInterface.OnClickListener { dialog, which ->
            //Reset UI from errors at original state
            hideCheckMenu(activity as Activity)
            dialog.dismiss()

        })


        dialogView.findViewById<TextView>(R.id.txtMessage).text = resources.getString(msg_resid)

        val alertDialog = builder.create()
        alertDialog.show()

        // Done after show() for the same reason as in the confirmation dialog.
        var okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
        val okParams = okButton.layoutParams as LinearLayout.LayoutParams
        okParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        okButton.layoutParams = okParams

    }

    /**
     * Runs its work on the UI thread, so callers off the main thread can use it. A blank error
     * text is replaced by a default message, and the alert's buttons do nothing more. The
     * throwable is logged under TAG, and Next is disabled so the form cannot go on.
     */
    fun handleError(error: String, th: Throwable) {

        requireActivity().runOnUiThread {

            var p = error
            if (p.isNullOrBlank()) {
                p = getString(R.string.registration_handle_error)
            }

            (requireActivity()).alert(getString(R.string.error_go_link) + "\n" + p, getString(R.string.error), {
                positiveButton(R.string.ok) {
                }

                onCancelled {

                }

            }).show()

            Log.e(TAG, th.message, th)

            (requireView().findViewById(R.id.registration_next) as Button)?.setEnabled(false)

        }
    }
}
