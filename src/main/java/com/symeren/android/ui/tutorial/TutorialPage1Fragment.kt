/*
 * Supplies the first tutorial page: it inflates its layout into the pager container and shows its
 * root RelativeLayout only while its user-visible hint is true.
 */
package com.symeren.android.ui.tutorial

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.symeren.android.R
import com.symeren.android.util.inflate

class TutorialPage1Fragment() : Fragment() {

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup, savedInstanceState: Bundle?): View? {
        return container.inflate(R.layout.fragment_tutorial_1)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        (view?.findViewById<RelativeLayout>(R.id.tutorial_1_rl))?.apply {
            visibility = if (isVisibleToUser) View.VISIBLE else View.GONE

        }
    }
}
