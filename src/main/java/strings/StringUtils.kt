/*
 * A null, empty or whitespace-only sequence counts as blank.
 */
package strings

object StringUtils {
    @JvmStatic
    fun isBlank(value: CharSequence?): Boolean = value == null || value.isBlank()
}
