/*
 * Shows the tags passed in its arguments as centered, wrapping labels and reports each selection
 * change to its host activity. newInstance stores the list under "tags". onCreateView takes the
 * activity as listener when it implements TagSelectionListener and inflates the layout.
 * onActivityCreated runs after the view exists, builds the RecyclerView with a flexbox layout and
 * fills the adapter. Clicks flow from the adapter to clickListener, which redraws the row and
 * notifies the activity.
 */
package com.symeren.android.ui.tags

import android.app.Fragment
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.DefaultItemAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.symeren.android.R
import com.symeren.android.model.base2.Tag
import com.symeren.android.util.inflate

class TagsFragment : Fragment() {
    companion object TagsFragmentFactory {
        fun newInstance(tags: ArrayList<Tag>): TagsFragment {
            return TagsFragment().also {
                val args = Bundle()
                args.putParcelableArrayList("tags", tags)
                it.arguments = args
            }
        }
    }

    private var listener: TagSelectionListener? = null
    private var adapter: TagsAdapter? = null

    interface TagSelectionListener {
        fun onTagSelected(tag: Tag)
        fun onTagDeselected(tag: Tag)
    }

    private val clickListener = object : TagsAdapter.TagClickListener {
        override fun onTagClick(tag: Tag) {
            // When this runs the adapter has already toggled the tag, so an unselected tag that is
            // tapped arrives with isSelected true and goes to onTagSelected.
            this@TagsFragment.adapter?.updateTag(tag)

            if (tag.isSelected) {
                this@TagsFragment.listener?.onTagSelected(tag)
            } else {
                this@TagsFragment.listener?.onTagDeselected(tag)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val tags = arguments.getParcelableArrayList<Tag>("tags")
            ?: ArrayList()
        val rv = this.view.findViewById<RecyclerView>(R.id.personalization_rv_tags)
        val adapter = TagsAdapter(activity, clickListener)
        val layoutManager = FlexboxLayoutManager(this.activity)
        layoutManager.justifyContent = JustifyContent.CENTER
        rv.layoutManager = layoutManager
        rv.itemAnimator = DefaultItemAnimator()
        rv.adapter = adapter
        // Kept in the field so clickListener can reach the adapter.
        this@TagsFragment.adapter = adapter
        adapter.setTags(tags)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup, savedInstanceState: Bundle?): View? {
        // A host that does not implement the interface leaves listener null; taps still toggle the
        // labels but nobody is notified.
        this.listener = activity as? TagSelectionListener
        return container.inflate(R.layout.fragment_personalization_tags)
    }
}
