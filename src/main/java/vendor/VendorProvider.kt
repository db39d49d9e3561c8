/*
 * Maps each provider kind to the check for its vendor's identifier service. The subclasses only
 * fix the kind. isSupported runs its check again on every read, so installing or removing a
 * package changes the answer.
 */
package vendor

import android.content.Context
import android.content.pm.PackageManager

import com.bumptech.glide.c_2

import provider.PushProvider

/**
 * One provider per vendor, picked by kind. isSupported checks that the vendor's device-identifier
 * service is on the device: its package installed, or (VIVO) its system property set.
 */
open class VendorProvider @JvmOverloads constructor(
    @JvmField val context: Context?,
    @JvmField val kind: Int,
    @JvmField val flag: Boolean = false,
) : PushProvider {

    override val isSupported: Boolean
        get() = when (kind) {
            // Kinds 0 and 14 both check HMS Core, so the default Huawei provider is supported
            // exactly when the Huawei one is.
            0, 14 -> isInstalled("com.huawei.hwid")
            1 -> isInstalled("com.miui.idprovider")
            2 -> isInstalled("com.heytap.openid")
            3 -> isInstalled("com.asus.msa.SupplementaryDID")
            4 -> isInstalled("com.coolpad.deviceidsupport")
            5 -> isInstalled("com.android.creator")
            6 -> isInstalled("com.google.android.gms")
            7 -> isInstalled("com.zui.deviceidservice")
            8 -> isInstalled("com.meizu.flyme.openidsdk")
            9 -> isInstalled("com.mdid.msa")
            10 -> isInstalled("cn.nubia.identity")
            11 -> isInstalled("com.samsung.android.deviceidservice")
            // Kind 12 is the one kind that is not decided by a package lookup: only the string 1
            // counts, so 0 means unsupported.
            12 -> c_2.t("persist.sys.identifierid.supported", "0") == "1"
            13 -> isInstalled("com.hihonor.id")
            15 -> isInstalled("com.prize.deviceidservice")
            else -> false
        }

    private fun isInstalled(packageName: String): Boolean {
        // A null context gives false without any lookup.
        val packageManager = context?.packageManager ?: return false
        return try {
            // Flags 0 ask for no extra data; all that matters is whether the call throws.
            packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
