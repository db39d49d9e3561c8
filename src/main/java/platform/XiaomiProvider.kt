package platform

import android.content.Context

import vendor.VendorProvider

/** Supported when Xiaomi's ID provider is installed. */
class XiaomiProvider(context: Context?) : VendorProvider(context, 1)
