/*
 * Declines every authentication challenge, so OkHttp never retries with credentials.
 */
package i

import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

internal class b : Authenticator {
    override fun authenticate(route: Route?, response: Response): Request? = null
}
