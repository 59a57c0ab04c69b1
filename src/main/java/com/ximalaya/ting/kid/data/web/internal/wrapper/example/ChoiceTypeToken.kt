/*
 * Subclassing TypeToken keeps the List<Any> element type available at runtime.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.example

import com.google.gson.reflect.TypeToken

class ChoiceTypeToken : TypeToken<List<Any>>()
