/*
 * Fills the no-network page by inflating its view binding and wiring a retry button and a head
 * bar. The head bar's back action sends the task to the background and closes the activity. The
 * binding lives only between onCreateView and onDestroyView. Retry closes the host activity once a
 * connection is found.
 */
package com.ximalaya.huibenguan.android.container.usercenter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talreto.common.android.lib.util.UtilLog
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.base.BaseFragment
import com.ximalaya.huibenguan.android.binding.FragmentNoNetworkBinding
import com.ximalaya.huibenguan.android.tool.NetworkUtil

/**
 * 提示没有网络的页面
 */
class NoNetworkFragment : BaseFragment() {

    companion object {
        fun newInstance() = NoNetworkFragment()
    }

    /**
     * Null outside the view's lifetime, and cleared in onDestroyView so the fragment keeps no
     * views after they are destroyed.
     */
    private var binding: FragmentNoNetworkBinding? = null

    /**
     * Throws if read while binding is null, so it must only be used after onCreateView assigns it.
     */
    private val networkErrorView: FragmentNoNetworkBinding
        get() = binding!!

    override val layoutId: Int get() {
        return R.layout.fragment_no_network
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentNoNetworkBinding.inflate(inflater, container, false)
        UtilLog.d("NoNetworkFragment", "-----onCreateView")

        // Must follow the inflate above, since it reads the binding.
        setupRetryButton()

        val needGray = false
        // Back from the head bar sends the task to the background and closes this page
        setupHeadBar(networkErrorView.root, "", needGray, {
            activity?.run {
                moveTaskToBack(true)
                finish()
            }
        })
        return networkErrorView.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilLog.d("NoNetworkFragment", "------onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        UtilLog.d("NoNetworkFragment", "------onDestroy")
    }

    private fun setupRetryButton() {
        networkErrorView.retryButton.setOnClickListener {
            onRetryClick(it)
        }
    }

    /**
     * With no context nothing happens. With no network the page stays open, so the user can tap
     * again.
     */
    private fun onRetryClick(view: View) {
        if (context != null) {
            val hasNet = NetworkUtil.isNetworkConnected(context!!)
            UtilLog.d("NoNetworkFragment", "------retryBtn hasNet " + hasNet)
            if (hasNet) {
                activity?.finish()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
