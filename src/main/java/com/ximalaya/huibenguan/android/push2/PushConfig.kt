/*
 * Builds a push account object. Builder collects nullable settings through chainable setters, and
 * build() passes the builder to the constructor. The constructor's init block copies those values
 * onto properties inherited from PushAccount and fills the remaining properties with fixed values.
 */
package com.ximalaya.huibenguan.android.push2

import com.ximalaya.ting.android.xmpushservice.PushAccount

class PushConfig(builder: Builder) : PushAccount() {

    class Builder {
        /**
         * Every default is non-null, so a value is null only when a setter is given null.
         */
        private var messageId: Long? = 0L
        private var regId: String? = ""
        private var alias: String? = ""
        private var topic: String? = ""
        private var notifyEnabled: Boolean? = false
        private var category: String? = ""
        private var channel: String? = ""
        private var mode: Int? = 0

        fun getMessageId(): Long? {
            return messageId
        }

        fun getRegId(): String? {
            return regId
        }

        fun getAlias(): String? {
            return alias
        }

        fun getTopic(): String? {
            return topic
        }

        fun getNotifyEnabled(): Boolean? {
            return notifyEnabled
        }

        fun getCategory(): String? {
            return category
        }

        fun getChannel(): String? {
            return channel
        }

        fun getMode(): Int? {
            return mode
        }

        fun setMessageId(messageId: Long?): Builder {
            this.messageId = messageId
            return this@Builder
        }

        fun setRegId(regId: String?): Builder {
            this.regId = regId
            return this@Builder
        }

        fun setAlias(alias: String?): Builder {
            this.alias = alias
            return this@Builder
        }

        fun setTopic(topic: String?): Builder {
            this.topic = topic
            return this@Builder
        }

        fun setNotifyEnabled(notifyEnabled: Boolean?): Builder {
            this.notifyEnabled = notifyEnabled
            return this@Builder
        }

        fun setCategory(category: String?): Builder {
            this.category = category
            return this@Builder
        }

        fun setChannel(channel: String?): Builder {
            this.channel = channel
            return this@Builder
        }

        fun setMode(mode: Int?): Builder {
            this.mode = mode
            return this@Builder
        }

        fun build(): PushConfig {
            return PushConfig(this@Builder)
        }
    }

    init {
        // Values are mapped across names: messageId goes to lastSyncTime, notifyEnabled to
        // registered, and mode to retryCount. For these three, a null leaves the inherited value
        // unchanged.
        builder.getMessageId()?.let {
            lastSyncTime = it
        }
        builder.getNotifyEnabled()?.let {
            registered = it
        }
        builder.getMode()?.let {
            retryCount = it
        }
        // Push service app id and key (placeholders)
        if (retryCount == 1) {
            arnHuaWei = 0L
            scheduleId = "YOUR_PUSH_APP_KEY"
        } else {
            arnHuaWei = 0L
            scheduleId = "YOUR_PUSH_APP_KEY"
        }

        // These five are assigned even when null: regId goes to appKey, alias to channel, topic to
        // region, category to appId, and channel to alias.
        appKey = builder.getRegId()
        channel = builder.getAlias()
        region = builder.getTopic()
        appId = builder.getCategory()

        alias = builder.getChannel()

        // The credential fields get fixed strings whatever the builder holds, and enabled is set
        // to false.
        secret = "YOUR_APP_KEY"
        userName = "YOUR_APP_SECRET"
        accountToken = "YOUR_APP_ID"
        enabled = false
    }

    companion object
}
