/*
 * Shows a list of account and device facts and copies them to the clipboard as JSON. onCreateView
 * inflates the layout into rootView, and setupView and setupListener then read it through
 * createNetworkErrorView, so both must run after the inflate. buildItems fills the adapter once,
 * and copyDiagnosis later reads the rows back from the adapter's data, so the copied text always
 * matches what is shown.
 */
package com.ximalaya.qiqi.android.container.navigation.mine

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.UtilToast
import com.google.android.material.button.MaterialButton
import com.google.gson.JsonObject
import com.ximalaya.huibenguan.android.R
import com.ximalaya.qiqi.android.MainApplication
import com.ximalaya.qiqi.android.ResIds
import com.ximalaya.qiqi.android.base.BaseFragment
import com.ximalaya.qiqi.android.tool.BuildFlags
import com.ximalaya.qiqi.android.tool.ClipboardHelper
import com.ximalaya.qiqi.android.tool.DeviceTypeHelper
import com.ximalaya.ting.android.xmtrace.TraceManager
import com.ximalaya.ting.kid.engine.EngineInfo

/**
 * @Description 设备诊断
 */
class DeviceDiagnosisFragment : BaseFragment() {
    /**
     * Assigned in onCreateView. createNetworkErrorView asserts it is non-null, so any access
     * before the inflate throws.
     */
    private var rootView: View? = null

    private var diagnosisList: RecyclerView? = null

    private var adapter: DeviceDiagnosisAdapter? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_device_diagnosis, container, false)
        setupView()
        setupListener()
        // The head bar is set on the same inflated root that is returned as the fragment's view.
        setupHeadBarWhite(createNetworkErrorView(), "信息检测")
        UtilLog.d("DeviceDiagnosisFragment", "-----onCreateView")
        return createNetworkErrorView()
    }

    override fun getLayoutRes(): Int = R.layout.fragment_device_diagnosis

    // Root view inflated in onCreateView
    private fun createNetworkErrorView(): View {
        return rootView!!
    }

    private fun setupListener() {
        createNetworkErrorView().findViewById<MaterialButton>(ResIds.ViewIds.continueBtn).setOnClickListener {
            copyDiagnosis()
        }
    }

    private fun setupView() {
        // Only non-release builds reveal the xlog button and let it open the trace log viewer for
        // the hosting activity.
        if (!BuildFlags.isRelease()) {
            createNetworkErrorView().findViewById<Button>(ResIds.ViewIds.xlogBtn).visibility = View.VISIBLE
            createNetworkErrorView().findViewById<Button>(ResIds.ViewIds.xlogBtn).setOnClickListener {
                TraceManager.getInstance().showXlog(activity)
            }
        }

        diagnosisList = createNetworkErrorView().findViewById(ResIds.ViewIds.recyclerViewDiagnosis)
        diagnosisList?.layoutManager = LinearLayoutManager(context)
        diagnosisList?.setHasFixedSize(true)
        adapter = DeviceDiagnosisAdapter()
        diagnosisList?.adapter = adapter
        // Rows are computed once each time the view is created. A later account change or new IP
        // address shows only after the view is rebuilt.
        adapter?.setNewData(buildItems())
        UtilLog.d("DeviceDiagnosisFragment", "-----setupView " + Build.FINGERPRINT)
    }

    private fun buildItems():MutableList<ItemData> {
        val data = mutableListOf<ItemData>()
        val accountSvc = MainApplication.instance.serviceManager().accountService
        val account = accountSvc.currentAccount
        // With no signed-in account, account?.id is null, and toString on it yields the literal
        // text "null" rather than an empty message.
        data.add(
            ItemData(
                "学号",
                account?.id.toString()
            )
        )
        data.add(
            ItemData(
                "APP版本号",
                "1.0.0"
            )
        )

        data.add(
            ItemData(
                "引擎版本号",
                EngineInfo.getEngineVersion()
            )
        )
        data.add(
            ItemData(
                "操作系统版本",
                "Android ${Build.VERSION.RELEASE}"
            )
        )
        data.add(
            ItemData(
                "设备品牌",
                Build.BRAND
            )
        )
        data.add(
            ItemData(
                "设备型号",
                Build.MODEL
            )
        )
        // The IP address is read through DeviceTypeHelper using the fragment's current context.
        data.add(
            ItemData(
                "IP地址",
                DeviceTypeHelper.getIpAddress(context)
            )
        )
        data.add(
            ItemData(
                "登录方式",
                "App"
            )
        )
        return data
    }
    /**
     * Each row's title becomes a JSON key and its message the value, for example
     * {"设备品牌":"<brand>"}. A null message is stored as JSON null, and a repeated title replaces the
     * earlier value. If the adapter is null, "{}" is copied and the success toast still appears.
     */
    private fun copyDiagnosis() {
        val data = adapter?.data
        val obj = JsonObject()
        data?.forEach { obj.addProperty(it.title, it.message) }
        UtilLog.d("DeviceDiagnosisFragment", "------clipboard $obj")
        ClipboardHelper.copyText(context, obj.toString())
        UtilToast.show("复制成功")
    }
    /**
     * Title is the shown label and JSON key. Message may be null; the adapter sets it as the row
     * text, and copyDiagnosis writes it as the value.
     */
    data class ItemData(val title: String, val message: String?)

    companion object {
        /**
         * Returns a new fragment with no arguments. Both call sites use it only when no fragment
         * is found under its tag.
         */
        fun create() = DeviceDiagnosisFragment()
    }
}
