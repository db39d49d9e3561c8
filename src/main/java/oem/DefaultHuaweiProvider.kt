package oem

import android.content.Context

import vendor.VendorProvider

/** Supported when HMS Core, the OPPO-family fallback is installed. */
class DefaultHuaweiProvider(context: Context?) : VendorProvider(context, 14)
