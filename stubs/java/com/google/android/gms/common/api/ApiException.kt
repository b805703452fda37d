// Stand-in for Google sign-in (the sign-in service can't be had here), not the real library.
package com.google.android.gms.common.api

/** What a failed sign-in task's getResult(ApiException::class.java) throws. */
class ApiException(message: String) : Exception(message)
