/*
 * Base activity that applies the saved app language on creation and, while started, listens on the
 * event bus for error events. The first ErrorObject received after onCreate replaces the whole
 * task with WrongVersionActivity, and that instance ignores later ones. Because it registers in
 * onStart and unregisters in onStop, only started activities react.
 */
package com.symeren.android.ui

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.symeren.android.observer.EventListeners
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.ui.main.wrong_version.WrongVersionActivity
import com.symeren.android.ui.settings.change_language.AppLanguageManager
import com.symeren.android.util.eventBus
import org.jetbrains.anko.intentFor

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Per instance and reset in onCreate, so each activity opens the warning at most once.
     */
    private var versionWarningShown: Boolean = false

    private val errorListener = object : EventListeners.ErrorObserver {
        override fun onEvent(data: ErrorObject) {
            if (!versionWarningShown) {
                startActivity(intentFor<WrongVersionActivity>().apply {
                    // CLEAR_TASK together with NEW_TASK empties the current task, leaving the
                    // warning screen as its only activity.
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                })
                versionWarningShown = true
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        versionWarningShown = false
        val appLanguageManager = AppLanguageManager(this)
        appLanguageManager.applyLanguage(appLanguageManager.getSavedLanguage())
    }

    override fun onStart() {
        super.onStart()
        eventBus().register(errorListener)
    }

    override fun onStop() {
        super.onStop()
        eventBus().unregister(errorListener)
    }
}
