/*
 * Backs a list with one row per PermissionList constant, each showing the title and a switch set
 * to whether that permission is currently granted. Rows follow enum declaration order because
 * count, titles and status checks all index values(). Status is read fresh from the system each
 * time getView builds a row.
 */
package com.bravofen.launcherguard.adapter

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bravofen.launcherguard.R
import com.bravofen.launcherguard.sdk.isDefaultLauncherDefault
import com.bravofen.launcherguard.sdk.isUsageAccessGranted

/**
 * <p>Project: Launcher Guard<p>
 *
 * @info Application Allowed permissions.
 *
 */
class CustomPermissionAdapter(context: Context) : android.widget.BaseAdapter() {

    /**
     * title holds a string resource id passed to setText; the order of the constants sets the row
     * order.
     */
    enum class PermissionList(val title: Int) {
        DRAW_OVER_APPS(R.string.draw_over_apps),
        USAGE_ACCESS(R.string.usage_access),
        READ_WRITE_EXTERNAL_STORAGE(R.string.read_write_external_storage),
        DEFAULT_HOME(R.string.default_home);
    }

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val permissionList: Array<PermissionList> = PermissionList.values()

    override fun getCount(): Int {
        return permissionList.size
    }

    /**
     * Returns the position itself, not the enum constant at that position.
     */
    override fun getItem(i: Int): Any {
        return i
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun getView(
        i: Int,
        convertView: View?,
        viewGroup: ViewGroup?
    ): View {
        // A new row is inflated on each call; the switch only displays status and gets no listener
        // here.
        val view: View = inflater.inflate(R.layout.row_custom_permission, null)
        val txtTitle = view.findViewById<TextView>(R.id.txt_title)
        val switchButton = view.findViewById<Switch>(R.id.sw_enable)

        /**
         * Check permission type
         */
        if (PermissionList.values()[i] == PermissionList.DRAW_OVER_APPS) {
            // canDrawOverlays exists from API 23 (M); older versions show the switch as on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                switchButton.isChecked = Settings.canDrawOverlays(view.context)
            } else {
                switchButton.isChecked = true
            }
        } else if (PermissionList.values()[i] == PermissionList.USAGE_ACCESS) {
            switchButton.isChecked = isUsageAccessGranted(view.context)
        } else if (PermissionList.values()[i] == PermissionList.DEFAULT_HOME) {
            switchButton.isChecked = isDefaultLauncherDefault(view.context)
        } else if (PermissionList.values()[i] == PermissionList.READ_WRITE_EXTERNAL_STORAGE) {
            // Only WRITE_EXTERNAL_STORAGE is checked for the combined read/write row; the switch
            // is on when the result equals PERMISSION_GRANTED.
            switchButton.isChecked = ContextCompat.checkSelfPermission(
                view.context,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        }
        txtTitle.setText(permissionList[i].title)
        return view
    }


}
