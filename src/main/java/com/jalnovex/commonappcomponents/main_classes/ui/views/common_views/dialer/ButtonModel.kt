/*
 * Immutable data for one dialer key: its large label, small caption, optional image resource and
 * tag, all fixed when it is constructed.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.dialer

class ButtonModel {
    val mainText: String
    val bottomText: String
    /**
     * Null when the key shows its caption instead of an image.
     */
    val imageResource: Int?
    val tag: Int

    constructor(mainText: String, bottomText: String, imageResource: Int? = null, tag: Int) {
        this.mainText = mainText
        this.bottomText = bottomText
        this.imageResource = imageResource
        this.tag = tag
    }
}
