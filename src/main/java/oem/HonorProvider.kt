package oem

import android.content.Context

import vendor.VendorProvider

/** Supported when Honor's ID service is installed. */
class HonorProvider(context: Context?) : VendorProvider(context, 13)
