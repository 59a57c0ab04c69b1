/*
 * Shows one image, loaded by url, under a head bar. onCreateView builds a join point that
 * describes the inflate call and passes a ShowImageFragmentClosure carrying the same arguments to
 * LayoutInflaterAgent's around-inflate. It keeps the returned view in rootView, sets up the head
 * bar with the title argument, and starts a Glide load into photoView. rootView is valid only
 * between onCreateView and onDestroyView, which clears it.
 */
package com.ximalaya.huibenguan.android.container.navigation.mine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.ximalaya.aspect.LayoutInflaterAgent
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.base.BaseFragment
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.Conversions
import org.aspectj.runtime.reflect.Factory

class ShowImageFragment : BaseFragment() {

    /**
     * Set only while the view exists. requireRootView throws a NullPointerException if it is
     * called outside that window.
     */
    private var rootView: View? = null

    companion object {

        // Static part of the woven LayoutInflater.inflate call in onCreateView
        private val inflateStaticPart: JoinPoint.StaticPart

        init {
            // The static part is built once, when the class loads, and is shared by the join
            // points of every instance.
            val factory = Factory("ShowImageFragment.kt", ShowImageFragment::class.java)
            inflateStaticPart = factory.makeSJP(
                "method-call",
                factory.makeMethodSig(
                    "1",
                    "inflate",
                    "android.view.LayoutInflater",
                    "int:android.view.ViewGroup:boolean",
                    "resource:root:attachToRoot",
                    "",
                    "android.view.View",
                ),
                27,
            )
        }

        fun newInstance(): ShowImageFragment {
            return ShowImageFragment()
        }

        /**
         * Called from ShowImageFragmentClosure.run to do the inflate itself once the agent
         * proceeds.
         */
        @JvmStatic
        internal fun inflateLayout(
            fragment: ShowImageFragment,
            inflater: LayoutInflater,
            layoutId: Int,
            container: ViewGroup?,
            attachToRoot: Boolean,
            joinPoint: JoinPoint,
        ): View {
            return inflater.inflate(layoutId, container, attachToRoot)
        }
    }

    override val layoutId: Int
        get() = R.layout.fragment_show_image_layout

    private fun requireRootView(): View = rootView!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The join point records this fragment as the source of the call and the inflater as its
        // target. It holds the layout id, the container and a false attachToRoot as boxed
        // arguments.
        val joinPoint = Factory.makeJP(
            inflateStaticPart,
            this,
            inflater,
            arrayOf<Any?>(
                Conversions.intObject(R.layout.fragment_show_image_layout),
                container,
                Conversions.booleanObject(false),
            ),
        )
        // The closure's state repeats those arguments plus the join point, in the order its run
        // method reads them. The result is cast to a nullable View, so a null return surfaces only
        // later, in requireRootView.
        rootView = LayoutInflaterAgent.getInstance().aroundInflate(
            ShowImageFragmentClosure(
                arrayOf<Any?>(
                    this,
                    inflater,
                    Conversions.intObject(R.layout.fragment_show_image_layout),
                    container,
                    Conversions.booleanObject(false),
                    joinPoint,
                ),
            ).linkClosureAndJoinPoint(4112),
        ) as View?
        arguments?.let {
            // When arguments are present the title can still be null, because ShowImageActivity
            // omits it when absent. When there are no arguments, the no-title overload is used.
            setupHeadBar(requireRootView(), it.getString("title"))
        } ?: setupHeadBar(requireRootView())
        loadImage()
        return requireRootView()
    }

    private fun loadImage() {
        val photoView = requireRootView().findViewById<AppCompatImageView>(R.id.photoView)
        arguments?.let {
            val url = it.getString("url")
            // Glide ties the request to this fragment's lifecycle and shows the placeholder until
            // the image arrives. When there are no arguments, nothing is loaded.
            Glide.with(this).load(url)
                .placeholder(R.drawable.ic_show_image_placeholder)
                .into(photoView)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view reference so the fragment does not hold a destroyed view while it stays
        // alive.
        rootView = null
    }
}
