/*
 * Pages through picture records, creating a new PhotoFragment for each position with the picture's
 * url in its arguments. The fragment reads the url back in onCreateView and has Glide load it into
 * a fit-centred ImageView that fills the page.
 */
package com.jalsarix.enjiaoyun.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.bumptech.glide.Glide
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.entity.StudyRecordEntity

/**
 * One page per picture, each showing the picture's url full size.
 */
class PhotoPagerAdapter(fm: FragmentManager, private val pictures: List<StudyRecordEntity.DataBean.DetailBean.PictureBean>?) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = pictures?.size ?: 0

    override fun getItem(position: Int): Fragment = PhotoFragment().apply {
        // The url travels in the arguments bundle, so a fragment that the state adapter restores
        // still finds it without the adapter.
        arguments = Bundle().apply { putString("url", pictures!![position].url) }
    }

    /** Shows one picture. */
    class PhotoFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val image = ImageView(inflater.context)
            image.scaleType = ImageView.ScaleType.FIT_CENTER
            // When loading fails, the default avatar drawable is shown in place of the picture.
            Glide.with(this).load(arguments?.getString("url")).error(R.mipmap.mine_touxiang_pic).into(image)
            return image
        }
    }
}
