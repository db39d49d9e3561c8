/*
 * A named descriptor, kept under an integer key in an EntrySet.
 */
package markup

class Descriptor(@JvmField val name: String)
