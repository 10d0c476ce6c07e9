package app.net

import java.net.URI
import java.net.URL

/** The URL of an absolute http or https URI; any other scheme is refused. */
fun URI.toUrl(): URL {
    require(scheme.equals("http", ignoreCase = true) || scheme.equals("https", ignoreCase = true)) { "Unsupported URL" }
    require(!host.isNullOrEmpty()) { "Missing host" }
    return toURL()
}

/** The target of a redirect's Location, resolved against this URL; http and https only. */
fun URL.resolveLocation(location: String): URL = toURI().resolve(location.trim()).toUrl()
