/*
 * Gives its subclasses a fixed startup order and shared fragment and back-press handling. onCreate
 * locks the screen to portrait, keeps it on, inflates the layout whose id the subclass returns,
 * and then calls setupViews, registerEvents and postViews in that order. Fragments are swapped
 * into the container_dashboard view, either without a back stack entry (loadFragment) or with one
 * (startFragment). What the back button does depends on the constructor flag and on the flag set
 * through setBackPressedFragment.
 */
package com.bravofen.launcherguard.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.bravofen.launcherguard.R
import com.bravofen.launcherguard.fragment.BaseFragment
import com.bravofen.launcherguard.sdk.e

/**
 * When backPressed is true, pressing back with an empty fragment back stack finishes the activity.
 */
abstract class BaseActivity(private val backPressed: Boolean) : AppCompatActivity() {

    abstract fun setContentView(): Int

    abstract fun setupViews()

    abstract fun registerEvents()

    abstract fun postViews()

    /**
     * Starts false, so back presses do not pop fragment back stack entries until a caller sets it
     * to true.
     */
    private var backPressedFragment: Boolean = false

    val fragment: Fragment?
        get() = supportFragmentManager.findFragmentById(R.id.container_dashboard)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Calls the framework overload with the subclass's layout id. It must run before
        // setupViews so the views already exist when looked up.
        setContentView(setContentView())
        setupViews()
        registerEvents()
        postViews()
    }


    /**
     * With back stack entries, the back press pops only if backPressedFragment is true. With none,
     * it finishes only if backPressed is true. Because super is not called otherwise, the press is
     * consumed and the screen stays.
     */
    override fun onBackPressed() {
        val hasBackStackEntries = supportFragmentManager.backStackEntryCount > 0
        e("getBackStackEntryCount : " + supportFragmentManager.backStackEntryCount)
        if (hasBackStackEntries) {
            val frag = supportFragmentManager.findFragmentById(R.id.container_dashboard) as BaseFragment?
            if (frag != null) {
                e("fragment : " + frag.javaClass.simpleName)
            }
            if (backPressedFragment) {
                super.onBackPressed()
            }
        } else if (backPressed) {
            finish()
        }
    }

    /**
     * Tags the fragment with its simple class name and adds no back stack entry, so back cannot
     * return to the replaced fragment.
     */
    fun loadFragment(newFragment: Fragment) {
        supportFragmentManager.beginTransaction()
                .replace(R.id.container_dashboard, newFragment, newFragment.javaClass.simpleName)
                .commit()
    }

    fun startFragment(newFragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.container_dashboard, newFragment)
        transaction.addToBackStack(null)
        // commit throws IllegalStateException once state has been saved. The fallback still
        // applies the transaction, but it may be lost if the activity is later restored.
        try {
            transaction.commit()
        } catch (e: IllegalStateException) {
            transaction.commitAllowingStateLoss()
        }
    }

    fun setBackPressedFragment(backPressedFragment: Boolean) {
        this.backPressedFragment = backPressedFragment
    }

    fun <T : BaseActivity> startActivityAndFinish(activityClass: Class<T>) {
        startActivity(Intent(this.applicationContext, activityClass))
        finish()
    }

}
