/*
 * Supplies FullScreenViewModel instances built with the given MainRepository to ViewModelProvider,
 * and rejects any other requested class with IllegalArgumentException.
 */
package com.symeren.android.ui.main.full_screen_photo

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import com.symeren.android.data.MainRepository

class FullScreenViewModelFactory(private val repository: MainRepository) : ViewModelProvider.Factory {
  override fun <T : ViewModel> create(modelClass: Class<T>): T {
    // isAssignableFrom holds only for FullScreenViewModel or one of its supertypes, so the
    // unchecked cast to T always holds.
    if (modelClass.isAssignableFrom(FullScreenViewModel::class.java)) {
      @Suppress("UNCHECKED_CAST")
      return FullScreenViewModel(repository) as T
    }
    throw IllegalArgumentException("Unknown ViewModel class")
  }
}
