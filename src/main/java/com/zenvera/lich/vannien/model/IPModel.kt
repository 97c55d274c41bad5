package com.zenvera.lich.vannien.model

/**
 * ip-api's answer as MainActivity reads it: its lat and lon, the fields of ThanhPho.Coord.
 */
typealias IPModel = ThanhPho.Coord
