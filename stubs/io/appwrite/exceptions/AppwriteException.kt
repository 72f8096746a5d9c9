// Stand-in for the Appwrite Android SDK (not served here): the error of a failed request.
package io.appwrite.exceptions

/**
 * Holds only a message; the SDK's exception also carries code, type and response.
 */
class AppwriteException(message: String? = null) : Exception(message)
