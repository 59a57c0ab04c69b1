/*
 * Shows a read-only screen that lists account, app and device facts and lets the user copy them to
 * the clipboard as JSON. onCreateView inflates the binding first. setupView then fills the adapter
 * from buildDiagnosisItems, and setupListeners wires the copy button, which reads the rows back
 * out of the adapter. The binding exists only between onCreateView and onDestroyView.
 */
package com.ximalaya.huibenguan.android.container.navigation.mine

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.UtilToast
import com.google.gson.JsonObject
import com.ximalaya.huibenguan.android.MainApplication
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.base.BaseFragment
import com.ximalaya.huibenguan.android.binding.FragmentDeviceDiagnosisBinding
import com.ximalaya.huibenguan.android.tool.ClipboardUtils
import com.ximalaya.huibenguan.android.tool.DeviceUtils
import com.ximalaya.huibenguan.android.tool.StateUtils
import com.ximalaya.ting.android.xmtrace.XMTraceApi
import com.ximalaya.ting.kid.cocos.CocosBridge
import com.ximalaya.ting.kid.domain.model.account.Account

class DeviceDiagnosisFragment : BaseFragment() {

    private var _binding: FragmentDeviceDiagnosisBinding? = null

    /**
     * Throws if read before onCreateView assigns _binding or after onDestroyView clears it, which
     * is why setupView and setupListeners run only after inflation.
     */
    private val binding: FragmentDeviceDiagnosisBinding
        get() = _binding!!

    private var recyclerView: RecyclerView? = null

    /**
     * 设置布局的Adapter
     */
    private var adapter: DeviceDiagnosisAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentDeviceDiagnosisBinding.inflate(layoutInflater, container, false)
        setupView()
        setupListeners()
        val view = binding.root
        setupHeadBar(view, getString(R.string.version_test))
        UtilLog.d("DeviceDiagnosisFragment", "-----onCreateView")
        return binding.root
    }

    private fun setupView() {
        // The trace settings button is made visible and given its click handler only when
        // StateUtils.isStateOne() is false; otherwise this code leaves it as the layout defines
        // it.
        if (!StateUtils.isStateOne()) {
            binding.xlogButton.visibility = View.VISIBLE
            binding.xlogButton.setOnClickListener {

                XMTraceApi.getInstance().showTraceSettingDialog(activity)
            }
        }
        recyclerView = binding.diagnosisList
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.setHasFixedSize(true)
        adapter = DeviceDiagnosisAdapter()
        recyclerView?.adapter = adapter
        val list = buildDiagnosisItems()
        // The adapter's data is the only copy of the rows; the clipboard export reads it back
        // instead of rebuilding the list.
        adapter?.setNewData(list)
        UtilLog.d("DeviceDiagnosisFragment", "-----setupView " + Build.FINGERPRINT)
    }

    /**
     * message is nullable, and a null message is exported as JSON null when copying.
     */
    data class ItemData(val title: String, val message: String?)

    /**
     * 组装需要展示的数据
     */
    private fun buildDiagnosisItems(): MutableList<ItemData> {
        val list: MutableList<ItemData> = arrayListOf()
        val userAccount: Account? =
            MainApplication.instance.getDomainManager().getAccountService().getCurrentAccount()
        /**
         * With no current account, the ?. call yields null and toString turns it into the text
         * "null", so the row is still shown.
         */
        list.add(ItemData("学号", userAccount?.id.toString()))
        list.add(ItemData("APP版本号", "1.5.4"))
        list.add(ItemData("引擎版本号", CocosBridge.getVersion()))
        list.add(ItemData("操作系统版本", "Android ${Build.VERSION.RELEASE}"))
        list.add(ItemData("设备品牌", Build.BRAND))
        list.add(ItemData("设备型号", Build.MODEL))
        list.add(ItemData("IP地址", DeviceUtils.getIpAddress(context)))
        list.add(ItemData("登录方式", "App"))
        return list
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view hierarchy reference once the view is destroyed; any later use of binding
        // throws until the next onCreateView.
        _binding = null
    }

    private fun setupListeners() {

        // 复制测试数据内容
        binding.continueButton.setOnClickListener {
            copyDiagnosisToClipboard()
        }

    }

    /**
     * 复制页面测试结果数据到粘贴板
     */
    private fun copyDiagnosisToClipboard() {
        // Rows become properties of one JSON object in list order, keyed by title; a repeated
        // title would overwrite the earlier value, and a null message is stored as JSON null.
        // Example: two rows with titles A and B and messages x and null give {"A":"x","B":null}.
        val listData = adapter?.data
        val jsonObject = JsonObject()
        listData?.forEach {
            jsonObject.addProperty(it.title, it.message)
        }
        UtilLog.d("DeviceDiagnosisFragment", "------clipboard $jsonObject")
        ClipboardUtils.copyText(context, jsonObject.toString())
        UtilToast.show("复制成功")
    }

    override val layoutId: Int
        get() = R.layout.fragment_device_diagnosis

    companion object {
        /**
         * Takes no arguments, since every row is read when the view is created.
         */
        fun newInstance(): DeviceDiagnosisFragment {
            return DeviceDiagnosisFragment()
        }
    }
}
