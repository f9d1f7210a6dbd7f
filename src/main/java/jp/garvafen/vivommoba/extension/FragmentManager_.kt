/*
 * Places or removes fragments in android.R.id.content. replace and add do nothing if a fragment
 * with the same tag already exists, so repeated calls do not stack duplicates. Each change is
 * committed allowing state loss, so it can run after state is saved, but the change may then be
 * lost on restore. The optional pair is passed as the enter and exit animations.
 */
package jp.garvafen.vivommoba.extension

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import timber.log.Timber

fun FragmentManager.replace(fragment: Fragment, tag: String, animations: Pair<Int, Int>? = null) {
    if (findFragmentByTag(tag) != null) {
        Timber.d("exists fragment($tag)")
        return
    }
    val transaction = this.beginTransaction()
    animations?.let { transaction.setCustomAnimations(it.first, it.second) }
    transaction.replace(android.R.id.content, fragment, tag)
    transaction.commitAllowingStateLoss()
}

fun FragmentManager.add(fragment: Fragment, tag: String, animations: Pair<Int, Int>? = null) {
    if (findFragmentByTag(tag) != null) {
        Timber.d("exists fragment($tag)")
        return
    }
    val transaction = this.beginTransaction()
    animations?.let { transaction.setCustomAnimations(it.first, it.second) }
    transaction.add(android.R.id.content, fragment, tag)
    transaction.commitAllowingStateLoss()
}

/**
 * Unlike add and replace, there is no tag check here.
 */
fun FragmentManager.remove(fragment: Fragment, animations: Pair<Int, Int>? = null) {
    val transaction = this.beginTransaction()
    animations?.let { transaction.setCustomAnimations(it.first, it.second) }
    transaction.remove(fragment)
    transaction.commitAllowingStateLoss()
}
