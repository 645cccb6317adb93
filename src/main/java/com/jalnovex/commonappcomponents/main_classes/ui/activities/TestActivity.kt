/*
 * Places a MainView in the activity, loads a CallsFragment into the view holder with id
 * MainView.INNER_HOLDER_ID through FragmentsOpenHelper, then starts a slide animation on the whole
 * MainView that never stops.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import android.os.Bundle
import android.view.animation.Animation
import android.view.animation.TranslateAnimation

import androidx.appcompat.app.AppCompatActivity

import com.jalnovex.commonappcomponents.main_classes.ui.fragments.CallsFragment
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.placeInActivity
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.main.MainView
import com.jalnovex.commonappcomponents.main_classes.utils.FragmentsOpenHelper

class TestActivity : AppCompatActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		val mainView = MainView(this)
		mainView.placeInActivity(this)

		val mgr = this.supportFragmentManager
		// MainView is placed first so that the holder id points at a view in the activity when the
		// fragment is added.
		val fm = FragmentsOpenHelper(mgr, MainView.INNER_HOLDER_ID)
		fm.replaceFragment(CallsFragment(), false, false, true)

		// The view slides from 500 px above its place down to its place in 1000 ms, then jumps
		// back and repeats.
		val animation = TranslateAnimation(0f, 0F, -500F, 0F)
		animation.duration = 1000L
		animation.repeatCount = Animation.INFINITE
		mainView.startAnimation(animation)

	}
}
