/*
 * Returns a random version-4 UUID in its 36-character text form.
 */
package uuid

import java.util.UUID

object UuidGenerator {
    @JvmStatic
    fun generate(): String = UUID.randomUUID().toString()
}
