package com.bravofen.launcherguard.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.bravofen.launcherguard.activity.MainActivity

/**
 * Inflates setFragmentLayout(); once the view exists, hands setBackButton() to the activity and
 * runs setupViews() then registerEvents(), so both may use requireView().
 */
abstract class BaseFragment : Fragment() {

    abstract fun setFragmentLayout(): Int

    abstract fun setBackButton(): Boolean

    abstract fun setupViews()

    abstract fun registerEvents()

    val mainActivity: MainActivity
        get() = requireActivity() as MainActivity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(setFragmentLayout(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainActivity.setBackPressedFragment(setBackButton())
        setupViews()
        registerEvents()
    }
}
