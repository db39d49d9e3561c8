/*
 * Integer-keyed descriptors; ParseSession.refresh copies this map into its snapshot.
 */
package markup

class EntrySet {
    @JvmField
    val map = HashMap<Int, Descriptor>()
}
