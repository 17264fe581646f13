// Stand-in for youth Banner 1.4's Banner view (com.youth.banner): a paged, auto-playing image carousel.
package com.youth.banner

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ImageLoader

/**
 * Pages through the images given to setImages, each shown through the ImageLoader. After start()
 * it moves on every `delayTime` ms while auto play is on (from the last image back to the first),
 * and a click on an image reports its position. Style 1 shows a row of dots for the pages; any
 * other style shows none.
 */
class Banner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val pager = ViewPager(context)
    private val dots = LinearLayout(context)
    private var images: List<*> = emptyList<Any>()
    private val pages = ArrayList<ImageView>()
    private var imageLoader: ImageLoader? = null
    private var listener: OnBannerListener? = null
    private var style = 1
    private var delayTime = 2000
    private var autoPlay = true
    private var started = false
    private val handler = Handler(Looper.getMainLooper())
    /**
     * A touch does not pause auto play in this stub. Banner 1.4 stops it on touch down and starts
     * it again on release.
     */
    private val next = object : Runnable {
        override fun run() {
            // Wrapping jumps straight to item 0, so the pager slides back across every page to the
            // first. Banner 1.4 instead pads the pages with copies at both ends and keeps
            // scrolling forward, which also lets a user swipe past the last image.
            if (pages.size > 1) pager.currentItem = (pager.currentItem + 1) % pages.size
            handler.postDelayed(this, delayTime.toLong())
        }
    }

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(dots, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL).apply { bottomMargin = dp(8) })
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = markDot(position)
        })
    }

    fun setBannerStyle(bannerStyle: Int): Banner {
        style = bannerStyle
        return this
    }

    fun setImages(imageUrls: List<*>): Banner {
        images = imageUrls
        return this
    }

    fun setDelayTime(delayTime: Int): Banner {
        this.delayTime = delayTime
        return this
    }

    fun setImageLoader(imageLoader: ImageLoader): Banner {
        this.imageLoader = imageLoader
        return this
    }

    fun setOnBannerListener(listener: OnBannerListener): Banner {
        this.listener = listener
        return this
    }

    fun isAutoPlay(isAutoPlay: Boolean): Banner {
        autoPlay = isAutoPlay
        schedule()
        return this
    }

    /** Builds the pages from the images set so far and starts auto play if it is on. */
    fun start(): Banner {
        pages.clear()
        images.forEachIndexed { i, path ->
            val view = imageLoader?.createImageView(context) ?: ImageView(context)
            imageLoader?.displayImage(context, path, view)
            view.setOnClickListener { listener?.OnBannerClick(i) }
            pages.add(view)
        }
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = pages.size
            override fun isViewFromObject(view: View, obj: Any) = view === obj
            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                pages[position].also { container.addView(it) }
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) =
                container.removeView(obj as View)
        }
        dots.removeAllViews()
        dots.visibility = if (style == 1 && pages.size > 1) VISIBLE else GONE
        for (i in pages.indices) {
            dots.addView(View(context), LinearLayout.LayoutParams(dp(6), dp(6)).apply { setMargins(dp(3), 0, dp(3), 0) })
        }
        markDot(0)
        started = true
        schedule()
        return this
    }

    private fun schedule() {
        handler.removeCallbacks(next)
        if (started && autoPlay && isAttachedToWindow) handler.postDelayed(next, delayTime.toLong())
    }

    private fun markDot(position: Int) {
        for (i in 0 until dots.childCount) {
            dots.getChildAt(i).background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(if (i == position) Color.WHITE else 0x80FFFFFF.toInt())
            }
        }
    }

    private fun dp(value: Int) = (value * resources.displayMetrics.density + 0.5f).toInt()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        schedule()
    }

    override fun onDetachedFromWindow() {
        handler.removeCallbacks(next)
        super.onDetachedFromWindow()
    }
}
