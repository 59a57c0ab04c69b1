/*
 * Shows a library screen whose text comes from a LibraryViewModel scoped to the activity, so other
 * fragments of that activity share the same instance and the text outlives this fragment's view.
 * onCreateView inflates the layout and keeps it in root. It then binds the text_home view to the
 * view model's text and returns root.
 */
package com.ximalaya.huibenguan.android.container.navigation.library

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.talreto.common.android.lib.util.UtilLog
import com.ximalaya.huibenguan.android.R
import org.aspectj.lang.JoinPoint

class LibraryFragment : Fragment() {

    companion object {
        @JvmStatic
        internal fun inflateLayout(
            fragment: LibraryFragment,
            inflater: LayoutInflater,
            layoutId: Int,
            container: ViewGroup?,
            attachToRoot: Boolean,
            joinPoint: JoinPoint,
        ): View = inflater.inflate(layoutId, container, attachToRoot)
    }

    /**
     * activityViewModels resolves lazily on first access, which happens in onCreateView after the
     * fragment is attached.
     */
    private val viewModel: LibraryViewModel by activityViewModels()

    private lateinit var root: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_library, container, false)
                .also { this.root = it }
        val textView: TextView = view.findViewById(R.id.text_home)
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so a
        // rebuilt view does not leave an observer behind on an old TextView.
        viewModel.text.observe(viewLifecycleOwner) {
            textView.text = it
        }
        UtilLog.d("LibraryFragment", "-----onCreateView")
        setupViews()
        return root
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilLog.d("LibraryFragment", "------onCreate")
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onDestroy() {
        super.onDestroy()
        UtilLog.d("LibraryFragment", "------onDestroy")
    }






    //view method
    private fun setupViews() {

    }

}
