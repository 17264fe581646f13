// Stand-in for the addapp pickers' LineConfig (cn.addapp.pickers.common): colour of a picker's selection lines.
package cn.addapp.pickers.common

import android.graphics.Color

/** `color` and `alpha` (0..255) of the two lines that frame a wheel's selected row. */
class LineConfig {
    var color = Color.LTGRAY
    var alpha = 255
}
