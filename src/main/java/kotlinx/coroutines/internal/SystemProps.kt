/*
 * Reads JVM system properties, turning a SecurityException into null; AVAILABLE_PROCESSORS is
 * computed once, when this file's class loads.
 */
package kotlinx.coroutines.internal

private val AVAILABLE_PROCESSORS = Runtime.getRuntime().availableProcessors()

/**
 * Returns null rather than throwing when a security manager denies reading the property.
 */
fun systemProp(propertyName: String): String? =
        try {
            System.getProperty(propertyName)
        } catch(e: SecurityException) {
            null
        }
