/*
 * Defines one section of a sectioned RecyclerView that lists the SuKien of a single day. The
 * header shows dateCreate as a solar day and month, with the lunar equivalent and the weekday
 * name. Each item row shows an event's clock time and name. Item taps go to
 * categorySectionAdapterListener with the position inside this section and the SuKien at that
 * position.
 */
package com.zenvera.lich.vannien.adapter

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.calendarlibrary.utils.Lunar
import com.zenvera.lich.vannien.R
import com.zenvera.lich.vannien.common.Define
import com.zenvera.lich.vannien.common.Utils
import com.zenvera.lich.vannien.custom.CustomViewHolder
import com.zenvera.lich.vannien.model.SuKien
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.joda.time.LocalDate

class SukienSectionAdapter(val mActivity : Activity,
                           val dateCreate: String,
                           val lsSuKien: List<SuKien>?,
                           val categorySectionAdapterListener: CategorySectionAdapterListener) : StatelessSection(

    SectionParameters.Builder(R.layout.row_item_sukien_tuan)
                    .headerResourceId(R.layout.row_header_sukien_tuan)
                    .build()){
    /**
     * A null list counts as zero items in this section.
     */
    override fun getContentItemsTotal(): Int = lsSuKien?.size ?: 0

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return CustomViewHolder(view)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        Utils.Log("lsSuKien position: ${lsSuKien?.get(position).toString()}")
        if(lsSuKien?.get(position) != null){
            val calendar = Calendar.getInstance()
            // time is in epoch milliseconds and is rendered as 24-hour HH:mm, so an event at 2:05
            // pm local time shows "14:05".
            calendar.timeInMillis = lsSuKien.get(position).time
            holder.itemView.findViewById<TextView>(R.id.tvTime).text = SimpleDateFormat("HH:mm").format(calendar.time)
            holder.itemView.findViewById<TextView>(R.id.tvName).text = lsSuKien.get(position).name
        }
        if(holder.itemView != null){
            holder.itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    // position is the index inside this section, not the position across the whole
                    // RecyclerView.
                    categorySectionAdapterListener?.clickItem(position, lsSuKien?.get(position))
                }
            })
        }

    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return CustomViewHolder(view)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?) {
        val c = Calendar.getInstance()
        // dateCreate must match Define.sdf's pattern, because the parsed date drives both header
        // texts.
        c.time = Define.sdf.parse(dateCreate)
        val year = c.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, so March reads as 2 and is passed to Lunar and shown in
        // the header as 3.
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)

        Utils.Log("onBindHeaderViewHolder : ${day} - ${month} - ${year}")
        // lunar[0] is used as the lunar day and lunar[1] as the lunar month in the header text.
        val lunar = Lunar.solar2Lunar(day, month + 1, year)

        holder?.itemView?.findViewById<TextView>(R.id.tvDate)?.text = "${day} tháng ${month + 1} (${lunar[0]}, tháng ${lunar[1]}" +
                " âm lịch)"
        // Joda gives the weekday name in the device's default locale, so its language follows the
        // system settings.
        holder?.itemView?.findViewById<TextView>(R.id.tvThu)?.text = "${LocalDate.fromCalendarFields(c).dayOfWeek().getAsText(Locale.getDefault())}"
    }

    /**
     * Callback contract for the screen that owns this section.
     */
    interface CategorySectionAdapterListener {
        fun clickItem(position: Int, suKien: SuKien?)
        fun clickHeader()
    }
}
