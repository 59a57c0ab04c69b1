/*
 * Shows a text view bound to the text LiveData of LibraryViewModel. The view model is scoped to
 * the host activity, so other fragments of that activity get the same instance. onCreateView
 * inflates the layout and subscribes an observer tied to the view's lifecycle. Updates stop when
 * the view is destroyed and resume on the next view.
 */
package com.ximalaya.qiqi.android.container.navigation.library

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.talreto.common.android.lib.util.UtilLog
import com.ximalaya.huibenguan.android.R

class LibraryFragment : Fragment() {

    /**
     * activityViewModels returns the activity-scoped instance, which also survives configuration
     * changes.
     */
    private val viewModel: LibraryViewModel by activityViewModels()
    /**
     * Assigned in onCreateView; reading it earlier throws.
     */
    private lateinit var root : View

    companion object

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilLog.d("LibraryFragment","------onCreate")
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        root = inflater.inflate(R.layout.fragment_library,container ,false)

        val textView: TextView = root.findViewById(R.id.text_home)
        // Using viewLifecycleOwner instead of the fragment removes the observer when the view is
        // destroyed. This keeps observers from piling up when the view is recreated from the back
        // stack.
        viewModel.text.observe(
                viewLifecycleOwner, TextObserver(textView))

        UtilLog.d("LibraryFragment","-----onCreateView")

        setupViews()

        return root
    }

    override fun onDestroy() {
        super.onDestroy()
        UtilLog.d("LibraryFragment","------onDestroy")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Writes each emitted value, null included, straight into the TextView it holds.
     */
    private class TextObserver(private val textView: TextView) : Observer<String> {
        override fun onChanged(data: String?) {
            this.updateText(data)
        }

        fun updateText(data: String?) {
            textView.setText(data)
        }
    }

    private fun setupViews(){

    }

}
