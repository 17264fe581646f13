// Stand-in for MagicIndicator's IPagerTitleView (net.lucode.hackware.magicindicator): the contract of one tab title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs

/**
 * A tab title of CommonNavigator; the title must be a View. The navigator tells it when its page
 * becomes or stops being the selected one, and, during a swipe, how far (0..1) its page is being
 * left or entered; `leftToRight` is true while the swipe goes towards the next page.
 */
interface IPagerTitleView {
    fun onSelected(index: Int, totalCount: Int)

    fun onDeselected(index: Int, totalCount: Int)

    fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean)

    fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean)
}
