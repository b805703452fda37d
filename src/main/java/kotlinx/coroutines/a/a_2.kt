@file:JvmName("a_2")

package kotlinx.coroutines.a

private val bXb = Runtime.getRuntime().availableProcessors()

/**
 * Returns null rather than throwing when a security manager denies reading the property.
 */
fun dx(propertyName: String): String? =
        try {
            System.getProperty(propertyName)
        } catch(e: SecurityException) {
            null
        }
