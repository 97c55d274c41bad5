/*
 * Lists ThanhPho entries as RecyclerView rows, each with a name and a tick icon that marks entries
 * whose choose flag is set. Row taps go to the listener by position, and a null list gives zero
 * rows.
 */
package com.zenvera.lich.vannien.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenvera.lich.vannien.R
import com.zenvera.lich.vannien.custom.CustomAdapterListener
import com.zenvera.lich.vannien.custom.CustomViewHolder
import com.zenvera.lich.vannien.model.ThanhPho

class ThanhPhoAdapter(val mActivity: Activity, val lsThanhPho: List<ThanhPho>?, val customAdapterListener: CustomAdapterListener) : RecyclerView.Adapter<CustomViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        return CustomViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.row_thanhpho_item
                , parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        if(lsThanhPho?.get(position) != null){
            holder.itemView.findViewById<TextView>(R.id.tv_item).text = lsThanhPho?.get(position)?.name
            // Both branches set visibility because rows are recycled; otherwise a row reused from
            // a ticked entry would keep its tick.
            if(lsThanhPho?.get(position)?.choose!!){
                holder.itemView.findViewById<ImageView>(R.id.imvTick).visibility = View.VISIBLE
            }else{
                holder.itemView.findViewById<ImageView>(R.id.imvTick).visibility = View.GONE
            }
        }

        // Each bind replaces the previous listener, so a recycled row reports the position it was
        // most recently bound to.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                customAdapterListener.clickItem(position)
            }
        })
    }

    override fun getItemCount(): Int {
        return if (lsThanhPho == null){
            0
        }else{
            lsThanhPho.size
        }
    }

}
