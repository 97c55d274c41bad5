/*
 * Backs a search dropdown of ThanhPho entries. The filter copies every entry whose name contains
 * the typed text into listKeys, and the count, item and view methods read only that list.
 * listAllKey keeps the full source list that each filter pass matches against.
 */
package com.zenvera.lich.vannien.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.zenvera.lich.vannien.R
import com.zenvera.lich.vannien.model.ThanhPho

class CustomArrayAdapter(context: Context?, @LayoutRes resource: Int, objects: ArrayList<ThanhPho>?) : ArrayAdapter<ThanhPho>(
    context!!,
    resource,
    objects!!
) {
    /**
     * Holds the current matches that the dropdown shows. It starts empty, so getCount returns 0
     * until publishResults first fills it.
     */
    var listKeys: ArrayList<ThanhPho>? = ArrayList()
    var listAllKey: ArrayList<ThanhPho>? = objects
    var inflater: LayoutInflater? = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int {
        return listKeys?.size!!
    }

    override fun getItem(position: Int): ThanhPho? {
        return listKeys?.get(position)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var mConvertView = convertView

        // Reuses a recycled row when one is given; otherwise it inflates row_search_item against
        // parent without attaching it, and the list view attaches it.
        if (mConvertView == null) {
            mConvertView =
                inflater?.inflate(R.layout.row_search_item, parent, false)
        }

        mConvertView?.findViewById<TextView>(R.id.tv_item)?.text =
            listKeys?.get(position)?.name

        return mConvertView!!
    }

    override fun getFilter(): Filter {
        return object : Filter() {

            /**
             * Android runs this off the main thread, so it only builds the results and leaves
             * listKeys untouched.
             */
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val filterResults = FilterResults()
                val matches = autocomplete(constraint.toString())
                filterResults.values = matches
                filterResults.count = matches.size

                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // Replaces the old matches in place on the main thread. A result with no matches
                // invalidates the list instead of only refreshing it.
                listKeys?.clear()
                listKeys?.addAll(results?.values as List<ThanhPho>)
                if (results != null && results.count > 0){
                    notifyDataSetChanged()
                }else{
                    notifyDataSetInvalidated()
                }
            }

        }
    }

    @SuppressLint("DefaultLocale")
    private fun autocomplete(constraint: String): MutableList<ThanhPho> {
        val list = ArrayList<ThanhPho>()
        listAllKey?.forEach {
            // This is a case-insensitive substring test: typing "nang" keeps an entry named "Da
            // Nang".
            if (it?.name?.toLowerCase()?.contains(constraint, true)!!) {
                list.add(it)
            }
        }
        return list
    }

}
