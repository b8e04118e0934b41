/*
 * Signs the user out on the server through the repository, then resets local session data and
 * opens the welcome screen. The reset and navigation sit in doFinally, so they run whether the
 * call succeeds or fails, or is disposed by clear().
 */
package com.symeren.android.ui.settings

import com.symeren.android.data.UserSessionRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers

class SettingsPresenterImpl(val repository: UserSessionRepository,
                            val view: SettingsContract.SettingsView)
    : SettingsContract.SettingsPresenter {

    private val disposables = CompositeDisposable()

    override fun clear() = disposables.clear()

    override fun signOut() {
        disposables += repository.signOut()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    repository.apply {
                        resetSessionFlags()
                        resetLocalState()
                    }
                    view.navigateToWelcome()
                }
                .subscribe({}, {})
    }
}
