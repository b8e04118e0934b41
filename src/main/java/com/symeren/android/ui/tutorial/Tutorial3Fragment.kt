/*
 * Shows the third tutorial page from its layout and shows or hides that layout's root as the page
 * becomes visible or hidden to the user.
 */
package com.symeren.android.ui.tutorial

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.symeren.android.R
import com.symeren.android.util.inflate
import kotlinx.android.synthetic.main.fragment_tutorial_3.*

class Tutorial3Fragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup,
                              savedInstanceState: Bundle?): View {
        return container.inflate(R.layout.fragment_tutorial_3)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // When the layout view is not available, the hint changes nothing.
        val layout = tutorial_3_rl ?: return
        layout.visibility = if (isVisibleToUser) View.VISIBLE else View.GONE
    }
}
