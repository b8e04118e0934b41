/*
 * Drives a profile-editing screen. It copies the User passed in the intent into an editable
 * UserProfile (editProfileInfo), fills the views from that User, and records each edit to the text
 * fields, birthday, gender, location or avatar in editProfileInfo. On save, editProfileInfo goes
 * to the presenter, whose results come back through the EditProfileView overrides; these
 * repopulate the views, refresh the social-link switches or return the saved user to the caller.
 * Activity results, permission results and saved state are forwarded to PhotoPickerPresenter and
 * SocialNetworksInteractor, which report back through editCallbacks and socialListener.
 */
package com.symeren.android.ui.main.profile.edit_profile

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.CompoundButton
import android.widget.DatePicker
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.symeren.android.R
import com.symeren.android.data.AuthRepository
import com.symeren.android.data.ProfileRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.model.country.Country
import com.symeren.android.model.user.SocialLoginStatus
import com.symeren.android.model.user.StatusType
import com.symeren.android.model.user.User
import com.symeren.android.model.user.UserProfile
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.auth.welcome.SocialNetworksInteractor
import com.symeren.android.ui.auth.welcome.SocialNetworksInteractor.LoginType
import com.symeren.android.ui.main.profile.change_email.ChangeEmailActivity
import com.symeren.android.ui.main.profile.select_country.SelectCountryActivity
import com.symeren.android.ui.widget.ProcessProgressDialog
import com.symeren.android.ui.widget.ValidateEditText
import com.symeren.android.util.hideKeyboard
import com.symeren.android.util.isNetworkAvailable
import com.symeren.android.util.showToast
import com.symeren.android.util.setCheckedSilently
import com.symeren.android.util.setEnabledAnimated
import java.util.Calendar
import com.symeren.android.app.log.Logger
import kotlinx.android.synthetic.main.activity_edit_profile.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.textColor

class EditProfileActivity : BaseActivity(), EditProfileContract.EditProfileView {

    /**
     * Created at the end of onCreate, after populateViews has run, so any code that touches it
     * must run only from later callbacks.
     */
    private lateinit var presenter: EditProfileContract.EditProfileActions
    private var loadingDialog: ProcessProgressDialog? = null
    private var avatarPickerDialog: EditPhotoDialog? = null
    private var genderPickerDialog: EditGenderDialog? = null
    private var permissionHelper: PhotoPickerPresenter? = null
    private var socialInteractor: SocialNetworksInteractor? = null
    private var datePickerDialog: DatePickerDialog? = null
    /**
     * Latest server-side copy of the user. It is replaced by each presenter callback and can stay
     * null when the intent carried no "user" extra.
     */
    private var user: User? = null
    /**
     * Edited copy of the profile that is sent on save. It must be assigned before populateViews
     * runs, because populateViews reads its avatarUri.
     */
    private lateinit var editProfileInfo: UserProfile


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        setupToolbar()

        setupPresenters()
        setupClicks()
        // When the extra is missing, editProfileInfo is still built, with every field null, and
        // the views keep their layout defaults.
        intent.getParcelableExtra<User>("user").let {
            editProfileInfo = UserProfile(
                    name = it?.name,
                    userName = it?.userName,
                    country = it?.country,
                    bio = it?.bio,
                    location = it?.location?.id,
                    birthday = it?.birthday,
                    gender = it?.gender
            )
            user = it
            if (it != null) {
                // animate is false here, so the social switches are not refreshed on first
                // display.
                populateViews(it,false)
            }
        }
        loadingDialog = ProcessProgressDialog(this)
        permissionHelper = PhotoPickerPresenter(this, editCallbacks, this)
        socialInteractor = SocialNetworksInteractor(this, socialListener, this)
        presenter = EditProfilePresenter(
                this, AuthRepository(this),
                ProfileRepository(this)
        )
        // Runs last in onCreate because presenter is only assigned on the line above.
        presenter.clearErrors()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both helpers receive every result. Country and email changes reach this screen through
        // editCallbacks, which was handed to PhotoPickerPresenter in onCreate.
        permissionHelper?.onActivityResult(requestCode, resultCode, data)
        socialInteractor?.onActivityResult(requestCode, resultCode, data)
    }

    private fun loadAvatar(uri: Uri) {
        val placeholder = R.drawable.ic_photo_placeholder
        // True only for an empty URI, which is what populateViews passes when the user has no
        // avatarUrl.
        val isPossibleToCallAcivity = uri.toString().isEmpty()
        val request = ImageRequestBuilder.newBuilderWithSource(uri).setProgressiveRenderingEnabled(true).build()
        edit_profile_iv_avatar.also {
            it.hierarchy.setPlaceholderImage(placeholder, ScalingUtils.ScaleType.CENTER)
            // An empty URI gets the gradient background and no overlay. A real URI gets the
            // rectangle overlay and no background.
            it.hierarchy.setBackgroundImage(if (isPossibleToCallAcivity) ContextCompat.getDrawable(this, R.drawable.bg_gradient) else null)
            it.hierarchy.setOverlayImage(if (isPossibleToCallAcivity) null else ContextCompat.getDrawable(this, R.drawable.ic_rectangle))
            it.hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP)
            val controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(it.controller)
            // Width over height is 0.9, so a 90 px wide view is 100 px tall.
            it.setAspectRatio(.9f)
            it.controller = controller.build()
        }
    }

    private fun populateViews(user: User,animate: Boolean) {
        this.user = user
        edit_profile_hint_layout_username?.editText?.setText(user.userName)
        edit_profile_hint_layout_name?.editText?.setText(user.name)
        // The phone field is filled from user.country, and readInputFields writes it back into
        // country.
        edit_profile_hint_layout_phone?.editText?.setText(
                user.country
        )
        edit_profile_hint_layout_about?.editText?.setText(user.bio)
        edit_profile_tv_date_value.apply {
            // A birthday of 0 is treated as not yet chosen, so the prompt text is shown instead of
            // a date.
            text = if (user.birthday == 0L) {
                getString(R.string.text_choose_your_birthday)
            } else user.formattedBirthday
        }

        edit_profile_tv_gender.text = getString(
                user.gender?.labelResId ?: R.string.text_choose_your_gender
        )
        updateEmailView()
        edit_profile_tv_country.text = user.location?.name ?: getString(
                R.string.text_choose_your_country
        )
        val url = if (user.avatarUrl.isNullOrEmpty()) "" else "https://media.example/${user.avatarUrl}"
        val uriInitialized = editProfileInfo.avatarUri
        // The server avatar is loaded only when no photo has been picked locally. This keeps a
        // freshly picked photo from being replaced when showProfileUpdated repopulates the views.
        if (uriInitialized?.toString().isNullOrEmpty()) {
            loadAvatar(Uri.parse(url))
        }

        // birthday is held in seconds; for example, 1,000,000,000 becomes 1,000,000,000,000 ms for
        // the Calendar.
        val birthMillis = user.birthday * 1000
        val calendar = Calendar.getInstance().apply {
            timeInMillis = birthMillis
        }

        // A new dialog is built on each populate call, so it opens at the birthday held by the
        // latest User.
        datePickerDialog = DatePickerDialog(
                this@EditProfileActivity,
                dateSetListener,
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH],
                calendar[Calendar.DAY_OF_MONTH]
        )

        datePickerDialog?.also {
            // Future dates cannot be picked.
            it.datePicker.maxDate = System.currentTimeMillis()
            // Moves the year back by 120 from the birthday year. A birthday of 0 opens at 1970, so
            // the earliest selectable year is 1850.
            calendar.roll(Calendar.YEAR, yearRollOffset)
            it.datePicker.minDate = calendar.timeInMillis
        }

        // Only presenter results pass true. The first populate from onCreate skips the social
        // refresh.
        if (animate) updateSocialButtons(user.socialLinks)

        // Tapping the row flips the switch, which fires facebookSwitchListener as if the switch
        // itself were tapped.
        edit_profile_rl_connect_fb.onClick {
            edit_profile_switch_connect_facebook.toggle()
        }

        edit_profile_fl_connect_wechat.onClick {
            edit_profile_switch_connect_wechat.toggle()
        }

        // Opens ChangeEmailActivity with request code 104 and the current email, or an empty
        // string when there is none.
        edit_profile_fl_email.onClick {
            val email = this.user?.email.orEmpty()
            startActivityForResult<ChangeEmailActivity>(
                    104,
                    "email" to email
            )
        }
    }

    /**
     * Bold black text when an email exists, otherwise a grey prompt in the default typeface.
     */
    private fun updateEmailView() = with(edit_profile_tv_email_value) {
        val hasEmail = !user?.email.isNullOrEmpty()
        text = if (hasEmail) user?.email.orEmpty() else getString(
                R.string.text_you_dont_have_email
        )
        textColor = ContextCompat.getColor(baseContext, if (hasEmail) android.R.color.black else R.color.color_grey)
        typeface = if (hasEmail) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
    }

    private fun setSocialSwitch(
            loginType: LoginType?,
            facebookConnected: Boolean,
            wechatConnected: Boolean
    ) {
        // A null type, for example an unmatched name from showUnlinkDialog, returns without
        // touching any switch. EMAIL has no switch.
        when (loginType ?: return) {
            LoginType.FACEBOOK -> edit_profile_switch_connect_facebook.setCheckedSilently(
                    facebookConnected,
                    facebookSwitchListener
            )
            LoginType.WECHAT -> edit_profile_switch_connect_wechat.setCheckedSilently(
                    wechatConnected,
                    wechatSwitchListener
            )
            LoginType.EMAIL -> Unit
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(edit_profile_toolbar)
        edit_profile_toolbar_tv_title?.text = getString(R.string.text_profile)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        edit_profile_toolbar.also {
            it.setNavigationIcon(R.drawable.ic_back)
            // The back arrow finishes the screen without saving.
            it.setNavigationOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    finish()
                }
            })
        }
    }

    private fun setupPresenters() {
        // Both dialogs are created once and reused on every tap.
        avatarPickerDialog = EditPhotoDialog().also {
            it.setCallback(avatarPickerListener)
        }
        genderPickerDialog = EditGenderDialog().also {
            it.setCallback(genderPickerListener)
        }
    }

    private fun setupClicks() {
        edit_profile_btn_edit_photo.onClick {
            avatarPickerDialog?.also {
                it.show(supportFragmentManager, it.tag)
            }
        }

        edit_profile_fl_gender.onClick {
            genderPickerDialog?.also {
                it.show(supportFragmentManager, it.tag)
            }
        }

        // Request code 103. The chosen country comes back through editCallbacks.onProfileChanged.
        edit_profile_fl_country.onClick {
            startActivityForResult<SelectCountryActivity>(
                    103
            )
        }

        edit_profile_rl_date.onClick {
            datePickerDialog?.show()
        }

        // The checks run in order: network, then field validation, then a change check. Only when
        // all three pass does the profile go to the presenter.
        edit_profile_tv_save.onClick { it ->
            hideKeyboard(it)
            if (!isNetworkAvailable()) {
                showToast(R.string.text_no_internet)
            } else if (!ValidateEditText.validateAll(
                    edit_profile_hint_layout_username.editText,
                    edit_profile_hint_layout_name.editText,
                    edit_profile_hint_layout_phone.editText,
                    edit_profile_hint_layout_about.editText
                )
            ) {
                // Falls back to a generic message when takeLastError() returns null.
                showToast(
                        ValidateEditText.takeLastError() ?: getString(R.string.text_internal_error)
                )
            } else {
                // Must run before the comparison so that editProfileInfo holds the trimmed text
                // currently in the fields.
                readInputFields()
                // When the edited profile equals the held user, the screen closes without
                // contacting the presenter.
                if (editProfileInfo == (user ?: false)) {
                    finish()
                } else {
                    presenter.showUser(editProfileInfo)
                }
            }
        }
    }

    /**
     * Copies the four text fields into editProfileInfo, trimming surrounding whitespace. Birthday,
     * gender, location and avatar are already stored by their own listeners.
     */
    private fun readInputFields() {
        editProfileInfo.userName = edit_profile_hint_layout_username
                .editText
                .text
                .toString()
                .trim()
        editProfileInfo.name = edit_profile_hint_layout_name
                .editText
                .text
                .toString()
                .trim()
        editProfileInfo.bio = edit_profile_hint_layout_about
                .editText
                .text
                .toString()
                .trim()
        editProfileInfo.country = edit_profile_hint_layout_phone
                .editText
                .text
                .toString()
                .trim()
    }

    /**
     * Enables or disables each sign-in option and sets its switch. An option stays enabled only
     * while more than one link is ACTIVE. Example: email and Facebook both ACTIVE means both stay
     * enabled; email alone ACTIVE means email is disabled.
     */
    private fun updateSocialButtons(socialLinks: List<SocialLoginStatus>?) {
        val links = socialLinks.orEmpty()
        val validLogins = links.filter { it.status == StatusType.ACTIVE }
        // Keeps every link whose status is not INACTIVE, so both ACTIVE and PENDING links are
        // included.
        val invalidLogins = links.filter { it.status != StatusType.INACTIVE }

        invalidLogins.forEach {
            var isEnabled = validLogins.size > 1

            when (it.loginType) {
                LoginType.EMAIL -> {
                    // With exactly one ACTIVE link, a PENDING email row is still enabled.
                    isEnabled = (validLogins.size == 1 && it.status == StatusType.PENDING
                            || isEnabled)
                    edit_profile_fl_email.isEnabled = isEnabled
                    edit_profile_tv_email_value.textColor =
                            ContextCompat.getColor(this, if (isEnabled) android.R.color.black else R.color.color_grey)
                }
                LoginType.FACEBOOK -> {
                    edit_profile_rl_connect_fb.isEnabled = isEnabled
                    edit_profile_switch_connect_facebook.isEnabled = isEnabled
                    // Each Facebook or WeChat link in invalidLogins is checked here. A non-ACTIVE
                    // one is unchecked again by the loop below.
                    edit_profile_switch_connect_facebook.setCheckedSilently(
                            true,
                            facebookSwitchListener
                    )
                }
                LoginType.WECHAT -> {
                    edit_profile_fl_connect_wechat.isEnabled = isEnabled
                    edit_profile_switch_connect_wechat.isEnabled = isEnabled
                    edit_profile_switch_connect_wechat.setCheckedSilently(
                            true,
                            wechatSwitchListener
                    )
                }
            }
        }

        // Every link that is not ACTIVE clears its switch. Email links fall through
        // setSocialSwitch unchanged.
        val disabledSocialLinks = links.filter { it.status != StatusType.ACTIVE }
        disabledSocialLinks.forEach {
            setSocialSwitch(it.loginType, false, false)
        }
    }

    /**
     * The dialog cannot be dismissed without choosing a button. Confirming calls
     * presenter.setLocation with the lowercase type name.
     */
    private fun showUnlinkDialog(loginType: String) {
        val dialog = alert(R.string.text_are_you_sure_disconnect) {
            positiveButton {
                presenter.setLocation(loginType)
            }
            negativeButton {
                // The name is matched case-insensitively because the listeners pass lowercase enum
                // names.
                val type = LoginType.values().find { it.name.equals(loginType, true) }
                // The switch was just unchecked by the user, so inverting its state puts it back
                // to checked. Only the switch matching type is changed.
                val facebookConnected = !edit_profile_switch_connect_facebook.isChecked
                val wechatConnected = !edit_profile_switch_connect_wechat.isChecked
                setSocialSwitch(type, facebookConnected, wechatConnected)
            }
        }
        dialog.cancellable(false)
        dialog.show()
    }

    override fun showProfileUpdated(user: User) {
        // Passing true also refreshes the social switches from the new user.
        populateViews(user,true)
    }

    override fun showNameUpdated(user: User) {
        this.user = user
        updateSocialButtons(user.socialLinks)
    }

    override fun showNameError(errorObject: ErrorObject) {
        handleError(errorObject)
    }

    override fun showPhotoUpdated(user: User) {
        this.user = user
        updateSocialButtons(user.socialLinks)
    }

    override fun showPhotoError(errorObject: ErrorObject) {
        // Unchecks the WeChat switch that started this request.
        edit_profile_switch_connect_wechat.setCheckedSilently(
                false,
                wechatSwitchListener
        )
        handleError(errorObject)
    }

    override fun showPasswordUpdated(user: User) {
        this.user = user
        updateSocialButtons(user.socialLinks)
    }

    override fun showPasswordError(errorObject: ErrorObject) {
        // Unchecks the Facebook switch that started this request.
        edit_profile_switch_connect_facebook.setCheckedSilently(
                false,
                facebookSwitchListener
        )
        handleError(errorObject)
    }

    override fun showProfileSaved(user: User) {
        // Hands the saved user back to the caller under the "user" key with RESULT_OK, then
        // closes.
        Intent().also {
            it.putExtra("user", user)
            setResult(Activity.RESULT_OK, it)
        }.also {
            finish()
        }
    }

    override fun showErrorMessage(errorObject: ErrorObject, loginType: String) {
        handleError(errorObject)
        val type = LoginType.values().find { it.name.equals(loginType, true) }
        // Re-checks the switch named by loginType, undoing the user's unlink toggle.
        setSocialSwitch(type, true, true)
    }

    /**
     * Only shows the error toast.
     */
    override fun isVersionWarningShown(errorObject: ErrorObject) = handleError(errorObject)

    override fun onStop() {
        super.onStop()
        // Hides the loading dialog so it is not left showing while the screen is in the
        // background.
        onCancel2()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.dispose()
        permissionHelper?.clearRequests()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        permissionHelper?.restoreState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Helper state is written before super saves the rest of the activity state.
        permissionHelper?.saveState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionHelper?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun showLoading() {
        loadingDialog?.also {
            // The loading dialog cannot be cancelled by the user.
            it.showCancelable(false)
        }
    }

    override fun onCancel2() {
        loadingDialog?.hide()
    }

    private fun handleError(errorObject: ErrorObject) {
        // Network failures and EVERYTHING_ELSE get fixed messages. Every other error type shows
        // the message carried by the ErrorObject.
        when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> showToast(R.string.text_no_internet)
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> showToast(R.string.text_internal_error)
            else -> showToast(errorObject.message)
        }
    }


    private val dateSetListener = object : DatePickerDialog.OnDateSetListener {
        override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
            val birthMillis = Calendar.getInstance().also {
                // Clearing first zeroes the time fields, so the result is local midnight of the
                // picked day.
                it.clear()
                it.set(Calendar.YEAR, year)
                it.set(Calendar.MONTH, month)
                it.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            }.timeInMillis
            // A pick equal to the date already held in editProfileInfo (in seconds) leaves it
            // unchanged.
            if (editProfileInfo.birthday == birthMillis / 1000) return

            // Stored in seconds, matching the scale populateViews reads. For example,
            // 1,000,000,000,000 ms is stored as 1,000,000,000.
            editProfileInfo.birthday = birthMillis / 1000
            edit_profile_tv_date_value.apply {
                text = editProfileInfo.formattedBirthday
            }
        }
    }

    private val facebookSwitchListener = object : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(view: CompoundButton, isChecked: Boolean) {
            // Checking the switch starts a Facebook login. Unchecking it asks for confirmation
            // before unlinking.
            if (isChecked) {
                socialInteractor?.loginWithFacebook()
            } else {
                showUnlinkDialog(LoginType.FACEBOOK.name.toLowerCase())
            }
        }
    }

    private val wechatSwitchListener = object : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(view: CompoundButton, isChecked: Boolean) {
            // Checking the switch starts a WeChat login. Unchecking it asks for confirmation
            // before unlinking.
            if (isChecked) {
                socialInteractor?.loginWithWeChat()
            } else {
                showUnlinkDialog(LoginType.WECHAT.name.toLowerCase())
            }
        }
    }

    private val socialListener = object : SocialNetworksInteractor.InteractorCallback {
        // The Facebook token goes to presenter.setName and the WeChat code goes to
        // presenter.setBio. Their results return through the show*Updated and show*Error
        // overrides.
        override fun onFacebookSuccess(token: String) = presenter.setName(token)
        override fun onWeChatSuccess(code: String) = presenter.setBio(code)
        override fun onWeChatError(@StringRes errorMessage: Int) {
            edit_profile_switch_connect_wechat.setCheckedSilently(
                    false,
                    wechatSwitchListener
            )
            this@EditProfileActivity.showToast(getString(errorMessage))
        }

        override fun onFacebookError(error: String?) {
            edit_profile_switch_connect_facebook.setCheckedSilently(
                    false,
                    facebookSwitchListener
            )
            this@EditProfileActivity.showToast(
                    error ?: getString(R.string.text_internal_error)
            )
        }

        // Only the Facebook switch is reset on cancel.
        override fun onCancel() = edit_profile_switch_connect_facebook.setCheckedSilently(
                false,
                facebookSwitchListener
        )
    }

    private val editCallbacks = object : EditProfileContract.EditProfileCallbacks {
        override fun onPhotoSelected(uri: Uri) {
            // Storing the URI here is what stops populateViews from overwriting the picked photo
            // with the server avatar.
            editProfileInfo.avatarUri = uri
            loadAvatar(uri)
        }

        override fun onSaveClicked() {
            // Only writes a debug log.
            Logger.debug("Permissions did granted")
        }

        override fun onCancel() {
            this@EditProfileActivity.showToast(
                    getString(R.string.text_storage_permission_is_not_granted)
            )
        }

        override fun onReset() {
            this@EditProfileActivity.showToast(
                    getString(R.string.text_camera_is_not_available)
            )
        }

        // The email is always updated. A statusType of -1 skips the status change; any other value
        // is used as an index into StatusType.values(), so it must lie within that array.
        override fun onFieldChanged(email: String,statusType: Int) {
            user?.email = email
            updateEmailView()
            if (statusType == -1) return

            user?.socialLinks?.find {
                it.loginType == LoginType.EMAIL
            }?.also {
                it.status = StatusType.values()[statusType]
                user?.also {
                    user ->
                    updateSocialButtons(user.socialLinks)
                }
            }
        }

        override fun onProfileChanged(country: Country) {
            // Choosing the location already held in editProfileInfo again leaves it untouched.
            if (editProfileInfo.location == country.id) return
            // Records the country's id in editProfileInfo and shows its name.
            edit_profile_tv_country.text = country.name
            editProfileInfo.location = country.id
        }

        override fun onNameChanged(name: String) {
            this@EditProfileActivity.showToast(name)
        }
    }

    private val avatarPickerListener = object : EditPhotoDialog.EditPhotoCallback {
        override fun onVisibilityChanged(isVisible: Boolean) {
            // The dim view follows the dialog's visibility.
            edit_profile_view_dim.setEnabledAnimated(isVisible)
        }

        override fun onCameraSelected() {
            // Camera picks use request code 101 and gallery picks use 102. Both are handled by
            // PhotoPickerPresenter.
            permissionHelper?.handlePickRequest(101)
        }

        override fun onGallerySelected() {
            permissionHelper?.handlePickRequest(102)
        }
    }

    private val genderPickerListener = object : EditGenderDialog.EditGenderCallback {

        override fun onVisibilityChanged(isVisible: Boolean) {
            edit_profile_view_dim.setEnabledAnimated(isVisible)
        }

        override fun onGenderSelected(gender: User.Gender) {
            // Choosing the gender already held in editProfileInfo again leaves it untouched.
            if (editProfileInfo.gender == gender) return

            edit_profile_tv_gender.text = getString(gender.labelResId)
            editProfileInfo.gender = gender
        }
    }

    /**
     * Number of years to roll back from the birthday year when setting the date picker's minimum
     * date in populateViews.
     */
    private val yearRollOffset = -120
}
