/*
 * Bare RecyclerView holder wrapping an item view, with no added state.
 */
package com.zenvera.lich.vannien.custom

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view)
