/*
 * Shows a list of SuKien names as RecyclerView rows, each prefixed with a dash, and reports taps
 * to the listener by row position. A null list counts as zero rows.
 */
package com.zenvera.lich.vannien.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenvera.lich.vannien.R
import com.zenvera.lich.vannien.custom.CustomAdapterListener
import com.zenvera.lich.vannien.custom.CustomViewHolder
import com.zenvera.lich.vannien.model.SuKien

class SuKienAdapter(val mActivity: Activity, val lsSuKiens: List<SuKien>?, val customAdapterListener: CustomAdapterListener) : RecyclerView.Adapter<CustomViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        // Every row uses the same row_su_kien layout, inflated without attaching so that
        // RecyclerView attaches it itself.
        return CustomViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.row_su_kien
                , parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        if(lsSuKiens?.get(position) != null){
            holder.itemView.findViewById<TextView>(R.id.tv_item).text = "- ${lsSuKiens?.get(position)?.name}"
        }

        // Only the position bound here is passed on, not the SuKien. Each bind sets a new
        // listener, so a recycled row reports its current position.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                customAdapterListener.clickItem(position)
            }
        })
    }

    override fun getItemCount(): Int {
        return if (lsSuKiens == null){
            0
        }else{
            lsSuKiens.size
        }
    }

}
