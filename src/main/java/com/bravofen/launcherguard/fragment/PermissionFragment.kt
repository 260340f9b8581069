/*
 * Lists the permissions the launcher needs through CustomPermissionAdapter and sends each tapped
 * row to the matching system settings screen or runtime permission request. The tapped position
 * indexes PermissionList.values(), so the adapter's row order must match the enum's declaration
 * order. Every onResume redraws the list and, once getAllPermission reports everything granted,
 * asks the activity to log in to Firebase and swaps this screen for MainFragment. registerEvents
 * is empty; all wiring happens in setupViews.
 */
package com.bravofen.launcherguard.fragment

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.AdapterView
import android.widget.ListView
import android.widget.Switch

import androidx.core.app.ActivityCompat

import com.bravofen.launcherguard.R
import com.bravofen.launcherguard.adapter.CustomPermissionAdapter
import com.bravofen.launcherguard.adapter.CustomPermissionAdapter.PermissionList
import com.bravofen.launcherguard.config.APP
import com.bravofen.launcherguard.sdk.e
import com.bravofen.launcherguard.sdk.getAllPermission
import com.bravofen.launcherguard.sdk.hasPermissions
import com.bravofen.launcherguard.sdk.isUsageAccessGranted
import com.bravofen.launcherguard.sdk.REQUIRED_PERMISSION_LIST

class PermissionFragment : BaseFragment() {
    /**
     * Stays null until setupViews runs; onResume uses a safe call, so a refresh before setup does
     * nothing.
     */
    private var customPermissionAdapter: CustomPermissionAdapter? = null
    override fun setFragmentLayout(): Int {
        return R.layout.fragment_permission
    }

    override fun setBackButton(): Boolean {
        return false
    }

    override fun setupViews() {
        customPermissionAdapter = CustomPermissionAdapter(mainActivity)

        requireView().findViewById<ListView>(R.id.lst_m_permission).adapter = customPermissionAdapter
        requireView().findViewById<ListView>(R.id.lst_m_permission).onItemClickListener = AdapterView.OnItemClickListener { _, view, position, _ ->
            e("position: $position")
            val lists = PermissionList.values()
            // The switch is ticked as soon as the row is tapped, before anything is granted; the
            // next onResume redraws the rows from the adapter.
            view.findViewById<Switch>(R.id.sw_enable).isChecked = true

            when (lists[position]) {
                PermissionList.DRAW_OVER_APPS -> {
                    e("DRAW_OVER_APPS")

                    // The overlay check and request happen only on Android M and later; on older
                    // releases the tap starts nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.canDrawOverlays(mainActivity)) {
                            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:${mainActivity.packageName}"))
                            // Started through the activity, so its request code reaches the
                            // activity's onActivityResult.
                            mainActivity.startActivityForResult(intent, APP.REQUEST_CODE.PERMISSION_ACTION_MANAGE_OVERLAY)
                        }
                    }

                }
                PermissionList.USAGE_ACCESS -> {
                    //사용 정보 접근 허용
                    e("USAGE_ACCESS")
                    if (isUsageAccessGranted(mainActivity).not()) {
                        // Started from the fragment without a request code, so the outcome is
                        // noticed only through onResume when the user returns.
                        startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
                    }
                }
                PermissionList.READ_WRITE_EXTERNAL_STORAGE -> {
                    e("READ_WRITE_EXTERNAL_STORAGE")

                    if (hasPermissions(mainActivity, REQUIRED_PERMISSION_LIST).not()) {
                        // The activity is passed in, so the result arrives at the activity's
                        // permission callback with request code ALL.
                        ActivityCompat.requestPermissions(mainActivity, REQUIRED_PERMISSION_LIST, APP.REQUEST_CODE.ALL)
                    }
                }
                PermissionList.DEFAULT_HOME -> {
                    e("DEFAULT_HOME")
                    // Opens the general settings screen from the fragment with request code 0.
                    startActivityForResult(Intent(Settings.ACTION_SETTINGS), 0)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        e("onResume")
        customPermissionAdapter?.notifyDataSetChanged()

        // The check repeats on every resume, so coming back from any settings screen with the last
        // permission granted leads straight to the main screen.
        if (getAllPermission(mainActivity)) {
            mainActivity.firebaseLogin()
            mainActivity.loadFragment(MainFragment())
        }
    }

    override fun registerEvents() {

    }

}
