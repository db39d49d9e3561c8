package provider

/** A device-identifier provider; isSupported says whether its service is on this device. */
interface PushProvider {
    val isSupported: Boolean
}
