/*
 * Subclassing TypeToken yields ExampleTopic as a runtime Type.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.example

import com.google.gson.reflect.TypeToken
import com.ximalaya.ting.kid.domain.model.example.ExampleTopic

class TopicTypeToken : TypeToken<ExampleTopic>()
