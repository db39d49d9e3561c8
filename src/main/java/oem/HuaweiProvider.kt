package oem

import android.content.Context

import vendor.VendorProvider

/** Supported when Huawei's HMS Core is installed. */
class HuaweiProvider(context: Context?) : VendorProvider(context, 0)
