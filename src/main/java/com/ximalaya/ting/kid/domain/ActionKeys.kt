/*
 * Shares action name strings through one ActionNames object, built in its companion and exposed as
 * ActionKeys.holder.
 */
package com.ximalaya.ting.kid.domain

public interface ActionKeys {

    /**
     * Private constructor confines creation to the companion's instance.
     */
    class ActionNames private constructor(){

        private val punchInfoChangedAction = "action.punch_info_changed"
        public fun getPunchInfoChangedAction(): String {
            return punchInfoChangedAction
        }

        private val contentAuthChangedAction = "action.content_auth_changed"
    companion object {
            val instance = ActionNames()
    }
    }

    companion object {
        val holder: ActionNames = ActionNames.instance
    }

}
