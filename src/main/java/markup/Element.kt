/*
 * An element with an integer key and an optional descriptor.
 */
package markup

class Element(
    val key: Int,
    val descriptor: Descriptor?,
)
