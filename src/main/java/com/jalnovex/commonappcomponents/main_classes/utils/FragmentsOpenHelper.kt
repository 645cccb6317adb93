/*
 * Runs fragment transactions against one container view and remembers the tag of the last fragment
 * requested.
 */
package com.jalnovex.commonappcomponents.main_classes.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

class FragmentsOpenHelper(private val fragmentManager: FragmentManager, private val containerResourceId: Int) {
    var currentFragmentTag: String = ""
        private set

    fun replaceFragment(
        newFragment: Fragment,
        addToBack: Boolean,
        clearBackStack: Boolean,
        replace: Boolean,
        openAnimation: Int,
        closeAnimation: Int
    ) {
        replaceFragment(newFragment, addToBack, clearBackStack, replace, openAnimation, closeAnimation, newFragment.javaClass.name)
    }

    fun replaceFragment(
        newFragment: Fragment,
        addToBack: Boolean,
        clearBackStack: Boolean,
        replace: Boolean = true,
        openAnimation: Int = 0,
        closeAnimation: Int = 0,
        tag: String = newFragment.javaClass.name
    ) {
        val transaction = this.fragmentManager.beginTransaction()
        // Set before the commit, so the tag changes even if the commit fails.
        this.currentFragmentTag = tag

        // The arguments are enter, exit, pop-enter and pop-exit, and 0 means no animation.
        transaction.setCustomAnimations(openAnimation, 0, 0, closeAnimation)

        if (clearBackStack) {
            // clear back-stack
            this.fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }

        if (addToBack) {
            transaction.addToBackStack(tag)
        }

        if (replace) {
            // replace removes whatever is in the container, while add stacks the new fragment on
            // top.
            transaction.replace(this.containerResourceId, newFragment, tag)
        } else {
            transaction.add(this.containerResourceId, newFragment, tag)
        }

        try {
            // commit throws IllegalStateException once state is saved; the exception is logged and
            // the call does nothing more.
            transaction.commit()
        } catch (e: Exception) {
            Logger.printException(TAG, e)
        }
    }

    companion object {
        private const val TAG = "FragmentsOpenHelper"
    }
}
