/*
 * Wraps a WeakReference so that task lambdas can take it as their receiver.
 */
package org.jetbrains.anko

import java.lang.ref.WeakReference

class WeakRefHolder<T>(val weakRef: WeakReference<T>)
