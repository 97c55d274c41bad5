package com.zenvera.lich.vannien.start

import android.location.Address
import android.location.Geocoder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The host's geocoder (Robolectric's own answers only the Geocoder that a test holds, and
 * MainActivity makes its own): every Geocoder answers with the host's addresses.
 */
@Implements(Geocoder::class)
class HostGeocoder {

    @Implementation
    protected fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> {
        return addresses.take(maxResults)
    }

    companion object {
        var addresses: List<Address> = emptyList()
    }
}
