/*
 * Offline screen. onCreateView inflates the layout, wires the retry button and sets a white head
 * bar whose back action moves the task to the background and finishes the host activity. Retry
 * checks connectivity and finishes the host only when a connection is present; otherwise the
 * screen stays as it is.
 */
package com.ximalaya.qiqi.android.container.usercenter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talreto.common.android.lib.network.UtilNetwork
import com.talreto.common.android.lib.util.UtilLog
import com.google.android.material.button.MaterialButton
import com.ximalaya.huibenguan.android.R
import com.ximalaya.qiqi.android.base.BaseFragment

class NoNetworkFragment : BaseFragment() {

    /**
     * Assigned in onCreateView, and everything that reads views must run after that assignment.
     */
    private lateinit var root: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.fragment_no_network, container, false)
        UtilLog.d("NoNetworkFragment", "-----onCreateView")

        // Has to come after the inflate above, because setupListener reads the retry button from
        // root.
        setupListener()

        // Empty title.
        setupHeadBarWhite(root, "", onBackClick = {
            activity?.moveTaskToBack(true) // 后台化
            activity?.finish() // 销毁
        })

        return root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilLog.d("NoNetworkFragment", "------onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        UtilLog.d("NoNetworkFragment", "------onDestroy")
    }

    companion object Factory {
        fun create() = NoNetworkFragment()
    }

    override fun getLayoutRes() = R.layout.fragment_no_network

    private fun setupListener() {
        val buttonRetry: MaterialButton = root.findViewById(com.ximalaya.qiqi.android.R.id.retryBtn)
        // With no connection a tap does nothing, so the user can simply tap again. A detached
        // fragment, whose context is null, also ignores taps.
        buttonRetry.setOnClickListener {
            context?.let {
                val hasNet = UtilNetwork.isConnected(it)
                UtilLog.d("NoNetworkFragment", "------retryBtn hasNet $hasNet")
                if (hasNet) {
                    activity?.finish()
                }
            }
        }
    }

}
