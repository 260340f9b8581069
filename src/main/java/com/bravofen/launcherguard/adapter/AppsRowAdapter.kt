package com.bravofen.launcherguard.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bravofen.launcherguard.R
import com.bravofen.launcherguard.activity.BaseActivity
import com.bravofen.launcherguard.model.entity.OtherApp
import com.bravofen.launcherguard.sdk.checkOpenApp

/**
 * <p>Project: Launcher Guard<p>
 *
 * @info The drawer's configured apps: one row each, in its colours; a tap opens the app or offers
 * its store page.
 *
 */
class AppsRowAdapter(private val activity: BaseActivity, private val apps: List<OtherApp>) : android.widget.BaseAdapter() {

    override fun getCount(): Int {
        return apps.size
    }

    override fun getItem(i: Int): Any {
        return apps[i]
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun getView(i: Int, convertView: View?, viewGroup: ViewGroup?): View {
        val app = apps[i]
        val row = LayoutInflater.from(activity).inflate(R.layout.row_app, viewGroup, false) as TextView
        row.text = app.text
        // A partly filled entry keeps the layout's colours where a colour is missing.
        if (app.textColor.isNotEmpty()) row.setTextColor(Color.parseColor(app.textColor))
        if (app.backgroundColor.isNotEmpty()) row.setBackgroundColor(Color.parseColor(app.backgroundColor))
        row.setOnClickListener { checkOpenApp(activity, app.packageName) }
        return row
    }
}
