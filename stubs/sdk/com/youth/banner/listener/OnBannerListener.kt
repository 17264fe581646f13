// Stand-in for youth Banner 1.4's OnBannerListener (com.youth.banner.listener): told which banner image was clicked.
package com.youth.banner.listener

interface OnBannerListener {
    /** `position` is the index of the clicked image in the list given to setImages. */
    fun OnBannerClick(position: Int)
}
