/*
 * A mutable device record whose strings start empty and whose timestamp starts at zero.
 */
package app.support

class DeviceInfo {
    var info: String = ""
    var extra: String = ""
    var uuid: String = ""
    var id: String = ""
    var timestamp: Long = 0L
}
