/*
 * A web resource load error: a numeric code and its description.
 */
package web

class ResourceError(
    @JvmField val errorCode: Int,
    @JvmField val description: CharSequence,
)
