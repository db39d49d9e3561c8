/*
 * Holds the EntrySet whose map ParseSession copies whenever it has changed.
 */
package markup

class Registry {
    @JvmField
    val entries = EntrySet()
}
