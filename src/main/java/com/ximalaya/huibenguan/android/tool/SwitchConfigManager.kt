/*
 * Shows a debug dialog for choosing the server environment and toggling log switches, writing each
 * change into Store.Config as soon as the user makes it. syncEnvConfig copies the stored
 * environment choice into StateUtils.state. The dialog reads StateUtils.getState() to preselect a
 * radio button but writes only Store.Config.envConfig. So a new environment choice reaches
 * StateUtils only when syncEnvConfig runs later.
 */
package com.ximalaya.huibenguan.android.tool

import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.talreto.common.android.lib.FineLib
import com.ximalaya.huibenguan.android.BuildConfig
import com.ximalaya.huibenguan.android.MainApplication
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.binding.ViewDialogSwitchConfigBinding
import com.ximalaya.huibenguan.android.model.Store
import com.talreto.common.android.lib.widget.CommonDialog

object SwitchConfigManager {

    fun syncEnvConfig() {
        val envConfig = Store.Config.envConfig
        // When nothing is stored, the environment falls back to the current StateUtils.getState(),
        // so the state is left unchanged.
        StateUtils.state = envConfig ?: StateUtils.getState()
    }

    /**
     * With showFullDevConfig false, appDevGroup is hidden while the rest of the dialog is still
     * built. The dialog is only shown when activity is non-null.
     */
    fun showConfigDialog(activity: FragmentActivity?, showFullDevConfig: Boolean = true) {
        var dialogBack: DialogFragment? = null
        // Release builds only offer the switches on debug channels
        if (BuildConfig.BUILD_TYPE == "release" && !MainApplication.instance.isDebugChannel()) {
            return
        }
        val viewDialog = View.inflate(activity, R.layout.view_dialog_switch_config, null)
        val binding = ViewDialogSwitchConfigBinding.bind(viewDialog)
        binding.appDevGroup.visibility = if (showFullDevConfig) View.VISIBLE else View.GONE

        // State 1 selects release and 2 selects UAT; 0 or any other value selects test, which
        // matches the 0 written for envTestRb below.
        when (StateUtils.getState()) {
            1 -> binding.envRadioGroup.check(R.id.envReleaseRb)
            2 -> binding.envRadioGroup.check(R.id.envUatRb)
            else -> binding.envRadioGroup.check(R.id.envTestRb)
        }
        binding.envRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.envReleaseRb -> Store.Config.envConfig = 1
                R.id.envTestRb -> Store.Config.envConfig = 0
                R.id.envUatRb -> Store.Config.envConfig = 2
            }
        }

        // With no stored preference, the switch starts from the current FineLib.DEBUG value.
        binding.logSwitch.isChecked = Store.Config.logSwitch ?: FineLib.DEBUG
        binding.logSwitch.setOnCheckedChangeListener { _, isChecked ->
            FineLib.DEBUG = isChecked
            Store.Config.logSwitch = isChecked
        }

        binding.reportLogSwitch.isChecked = Store.Config.xLogReportSwitch
        binding.reportLogSwitch.setOnCheckedChangeListener { _, isChecked ->
            Store.Config.xLogReportSwitch = isChecked
        }

        binding.devLogSwitch.isChecked = Store.Config.xLogDevSwitch
        binding.devLogSwitch.setOnCheckedChangeListener { _, isChecked ->
            Store.Config.xLogDevSwitch = isChecked
        }

        binding.closeButton.setOnClickListener {
            // The lambda captures the variable, not its value, so it sees the dialog assigned
            // below; no click can arrive before that assignment.
            dialogBack?.dismiss()
        }

        dialogBack = CommonDialog.newInstance(viewDialog)
        if (activity != null) {
            // The tag "switchConfig" identifies this dialog in the activity's fragment manager.
            dialogBack?.show(activity.supportFragmentManager, "switchConfig")
        }
    }
}
