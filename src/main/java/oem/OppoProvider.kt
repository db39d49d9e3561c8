package oem

import android.content.Context

import vendor.VendorProvider

/** Supported when OPPO's open ID service is installed. */
class OppoProvider(context: Context?) : VendorProvider(context, 2)
