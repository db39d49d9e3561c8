package devices

import android.content.Context

import vendor.VendorProvider

/** PRIZE devices (kind 15): supported when their device-identifier service is installed. */
class PrizeProvider(context: Context?, kind: Int) : VendorProvider(context, kind)
