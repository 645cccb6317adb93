package com.jalnovex.commonappcomponents.main_classes.ui.activities

/**
 * The constants keep declaration order, so their ordinals are NO_VIDEO 0, VIDEO 1, DECIDE_VIDEO 2.
 */
enum class VideoCallMode {
	/**
	 * No video will be shared or recieved
	 */
	NO_VIDEO,
	/**
	 * Video will be shared or recieved
	 */
	VIDEO,
	DECIDE_VIDEO
}
