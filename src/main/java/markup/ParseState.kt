/*
 * Parse state tied to its session; text is null until it is set.
 */
package markup

class ParseState(@JvmField val session: ParseSession) {
    @JvmField
    var text: String? = null
}
