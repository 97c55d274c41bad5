/*
 * Binds a possibly null list of weather readings to rows that show an hour, a temperature and a
 * bundled icon, and passes each row's position to the supplied listener when the row is tapped. A
 * null list counts as empty, and rows are inflated once per holder and filled in onBindViewHolder.
 */
package com.zenvera.lich.vannien.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.zenvera.lich.vannien.R
import com.zenvera.lich.vannien.custom.CustomAdapterListener
import com.zenvera.lich.vannien.custom.CustomViewHolder
import com.zenvera.lich.vannien.model.ThoiTiet

import java.text.SimpleDateFormat

class ThoiTietAdapter(val mActivity: Activity, val lsThoiTiets: List<ThoiTiet>?, val customAdapterListener: CustomAdapterListener) : RecyclerView.Adapter<CustomViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_thoi_tiet, parent, false)
        return CustomViewHolder(view)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        if (lsThoiTiets?.get(position) != null) {
            // A null dT marks the current reading, which shows "Hiện tại" in place of an hour.
            if (lsThoiTiets[position].dT == null) {
                holder.itemView.findViewById<TextView>(R.id.tvHour).text = "Hiện tại"
            } else {
                // Pattern "H" gives the hour from 0 to 23 without padding, in the default time
                // zone, so 09:30 shows "9h" and 14:05 shows "14h".
                holder.itemView.findViewById<TextView>(R.id.tvHour).text = SimpleDateFormat("H").format(lsThoiTiets[position].dT) + "h"
            }
            // toInt truncates toward zero, so a temperature of 27.8 displays as "27°C".
            holder.itemView.findViewById<TextView>(R.id.tvDegree).text = "" + lsThoiTiets[position].main?.temp?.toInt() + "°C"
            // The icon name of the first weather entry picks a PNG under the assets folder "tem",
            // which Glide loads asynchronously into the row's image view.
            Glide.with(mActivity).load("file:///android_asset/tem/" + lsThoiTiets[position].weather?.get(0)?.icon + ".png").into(holder.itemView.findViewById<ImageView>(R.id.imvIconThoiTiet))
        }

        holder.itemView.setOnClickListener { customAdapterListener.clickItem(position) }

    }

    override fun getItemCount(): Int {
        return if (lsThoiTiets != null) lsThoiTiets.size else 0
    }
}
