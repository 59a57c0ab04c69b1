/*
 * Holds one fixed text value, set at construction and exposed only as read-only LiveData, so any
 * observer receives it as soon as it subscribes.
 */
package com.ximalaya.huibenguan.android.container.navigation.library

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class LibraryViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is home Fragment"
    }
    val text: LiveData<String> = _text
}
