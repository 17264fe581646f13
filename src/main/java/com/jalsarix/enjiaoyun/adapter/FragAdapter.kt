/*
 * Serves pages from a fixed list of fragments, with an optional list of titles matched to them by
 * index.
 */
package com.jalsarix.enjiaoyun.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

open class FragAdapter(
    fm: FragmentManager,
    private val fragments: ArrayList<Fragment>,
    private val titles: ArrayList<String>?
) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Titles may be null or shorter than fragments. For example, with 3 fragments and 2
        // titles, page 2 falls back to the default title from super.
        return if (titles != null && position < titles.size) {
            titles[position]
        } else {
            super.getPageTitle(position)
        }
    }


    override fun getCount(): Int {
        return fragments.size
    }
}
