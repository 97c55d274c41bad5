/*
 * Single-method callback that receives the position of a clicked item.
 */
package com.zenvera.lich.vannien.custom

interface CustomAdapterListener {
    fun clickItem(position: Int)
}
