/*
 * Sends profile edits, account-link and unlink requests and a profile reload through the
 * repositories. Each runs on the RxJava IO scheduler and hands the User result, or an ErrorObject
 * built by ErrorHandler, to the view on the main thread. Every subscription goes into one
 * CompositeDisposable, so a single dispose call stops all pending requests. All methods except
 * clearErrors call showLoading first and end with onCancel2 from doFinally, which runs after
 * success, error or disposal.
 */
package com.symeren.android.ui.main.profile.edit_profile

import com.symeren.android.data.AuthRepository
import com.symeren.android.data.ProfileRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.model.user.User
import com.symeren.android.model.user.UserProfile
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

class EditProfilePresenter(val view: EditProfileContract.EditProfileView,
                           private val accountLinksRepository: AuthRepository,
                           private val repository: ProfileRepository) : EditProfileContract.EditProfileActions {

    /**
     * Holds every in-flight request of this presenter. clear disposes them but keeps the container
     * usable, so requests started after dispose are still tracked.
     */
    private val disposables = CompositeDisposable()

    override fun dispose() {
        disposables.clear()
    }

    /**
     * Saves the given UserProfile through updateProfile. On success the User returned by the
     * repository goes to showProfileSaved; on failure the error goes to showNameError.
     */
    override fun showUser(editProfileInfo: UserProfile) {
        view.showLoading()
        disposables.add(repository.updateProfile(editProfileInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { view.onCancel2() }
                .subscribeWith(object : DisposableSingleObserver<User>() {
                    override fun onSuccess(user: User) {
                        view.showProfileSaved(user)
                    }

                    override fun onError(e: Throwable) {
                        view.showNameError(ErrorHandler.toErrorObject(e))
                    }
                }))
    }

    override fun setName(fbToken: String) {
        view.showLoading()
        // The token is passed as the third of four arguments and the other three are null; setBio
        // uses the fourth slot instead.
        disposables.add(accountLinksRepository.linkAuthMethod(null, null, fbToken, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { view.onCancel2() }
                .subscribeWith(object : DisposableSingleObserver<User>() {
                    override fun onSuccess(user: User) {
                        view.showPasswordUpdated(user)
                    }

                    override fun onError(e: Throwable) {
                        view.showPasswordError(ErrorHandler.toErrorObject(e))
                    }
                }))
    }

    override fun clearErrors() {
        // Unlike the other requests, this load shows no progress and has no doFinally, so
        // onCancel2 is not called for it. A failure goes to isVersionWarningShown rather than to a
        // field-specific error method.
        disposables.add(repository.loadProfile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<User>() {
                    override fun onSuccess(user: User) {
                        view.showProfileUpdated(user)
                    }

                    override fun onError(e: Throwable) {
                        view.isVersionWarningShown(ErrorHandler.toErrorObject(e))
                    }
                }))
    }

    override fun setBio(wechatToken: String) {
        view.showLoading()
        disposables.add(accountLinksRepository.linkAuthMethod(null, null, null, wechatToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { view.onCancel2() }
                .subscribeWith(object : DisposableSingleObserver<User>() {
                    override fun onSuccess(user: User) {
                        view.showPhotoUpdated(user)
                    }

                    override fun onError(e: Throwable) {
                        view.showPhotoError(ErrorHandler.toErrorObject(e))
                    }
                }))
    }

    override fun setLocation(loginType: String) {
        view.showLoading()
        // Removes the auth method named by loginType. On failure the same loginType is passed
        // along with the error, so the view can tell which method could not be unlinked.
        disposables.add(accountLinksRepository.unlinkAuthMethod(loginType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { view.onCancel2() }
                .subscribeWith(object : DisposableSingleObserver<User>() {
                    override fun onSuccess(user: User) {
                        view.showNameUpdated(user)
                    }

                    override fun onError(e: Throwable) {
                        view.showErrorMessage(ErrorHandler.toErrorObject(e), loginType)
                    }
                }))
    }

}
