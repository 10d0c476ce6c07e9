/*
 * Handles a fixed set of Flutter method-channel calls by running an ApiRequestTask for each on one
 * of three executors, and supplies the network and cache helpers used for illustrations and relay
 * requests. Account methods share one thread, illustration methods share another, and all other
 * methods run up to four at a time. Illustrations are fetched with redirects followed by hand,
 * checked by decoding only the image bounds, and cached on disk under a hash of their URL, with
 * the least recently used files evicted above a size cap. callApi wraps a target URL in a form
 * POST to a relay endpoint and returns the body together with any Set-Cookie values.
 */
package app.bridge

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Base64
import app.media.codec.CookieStore
import app.net.resolveLocation
import app.net.toUrl
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import nativetoken.TokenManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.GZIPInputStream

class RelayChannelHandler(context: Context, @JvmField val handler: ForwardingFunction) :
    MethodChannel.MethodCallHandler {
    /**
     * Volatile because the channel thread and the executor threads read and write these;
     * sessionVersion is read when a call is dispatched and passed to its task.
     */
    @Volatile
    @JvmField var session: SessionCookies? = null

    @Volatile
    @JvmField var sessionLoaded = false

    @Volatile
    @JvmField var sessionVersion = 0

    /**
     * The account and illustration pools each have one thread, so calls of those kinds run one at
     * a time in arrival order.
     */
    @JvmField val requestExecutor = Executors.newFixedThreadPool(4)
    @JvmField val accountExecutor = Executors.newSingleThreadExecutor()
    @JvmField val illustrationExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    @JvmField val cookieStore = CookieStore(context)
    @JvmField val illustrationDir = File(context.filesDir, "wenku8-illustrations-v1")
    @JvmField val illustrationLock = Object()

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Any other method name is answered with notImplemented on the calling thread, and no
        // executor is used.
        if (call.method !in listOf(
                "request", "cover", "requestBytes", "accountRequest", "login", "hasSession",
                "clearSession", "illustration", "clearIllustrations", "encodeReview"
            )
        ) {
            result.notImplemented()
            return
        }
        val account = call.method in listOf("accountRequest", "login", "hasSession", "clearSession")
        val executor =
            if (account) accountExecutor
            else if (call.method in listOf("illustration", "clearIllustrations")) illustrationExecutor
            else requestExecutor
        // sessionVersion is captured now, at dispatch, not when the task starts.
        executor.execute(
            ApiRequestTask(account, this, call, this.sessionVersion, result)
        )
    }

    /**
     * The lookup, download, write and eviction all run under illustrationLock, one call at a time.
     */
    fun loadIllustration(url: String): ByteArray = synchronized(illustrationLock) {
        val target = URI(url).toUrl()
        // The cache name is the URL's SHA-256 in lowercase hex, always 64 characters.
        val key = MessageDigest.getInstance("SHA-256")
            .digest(url.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
        val file = File(illustrationDir, key)
        // A cached file is used only if it is 1 byte to 8 MiB long and its bounds decode; any
        // failure deletes it and falls through to a download. Touching the modified time marks it
        // as recently used for eviction.
        if (file.isFile) try {
            require(file.length() in 1L..8_388_608L)
            return@synchronized file.readBytes().also {
                checkImageBounds(it)
                file.setLastModified(System.currentTimeMillis())
            }
        } catch (e: Exception) {
            file.delete()
        }
        // Download errors reach the caller, but errors while writing the cache or evicting are
        // swallowed and the bytes are still returned.
        fetchImageBytes(target).also {
            try {
                illustrationDir.mkdirs()
                // Writing to a .part file and then renaming it keeps a partial write from
                // appearing under the final name.
                val part = File(illustrationDir, "$key.part")
                part.outputStream().use { stream -> stream.write(it) }
                check(part.renameTo(file))
                val files =
                    illustrationDir.listFiles()?.filter { it.isFile }.orEmpty()
                // Files are deleted oldest first until the total is at most 256 MiB, and the file
                // just written is skipped. Example: with 260 MiB in total, an oldest file of 3 MiB
                // and a next of 2 MiB, both are deleted, leaving 255 MiB.
                var size = files.sumOf { it.length() }
                files.sortedBy { it.lastModified() }.forEach { oldest ->
                    if (size <= 256 * 1048576) return@forEach
                    if (oldest != file) {
                        val length = oldest.length()
                        if (oldest.delete()) size -= length
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    companion object {
        fun fetchImageBytes(url: URL): ByteArray {
            var target = url
            // Up to four requests: three redirects are followed, and a redirect on the fourth
            // request fails the check.
            repeat(4) { redirect ->
                val connection = target.openConnection() as HttpURLConnection
                connection.connectTimeout = 5_000
                connection.readTimeout = 12_000
                // Redirects are handled here so each Location is resolved against the current URL
                // and counted.
                connection.instanceFollowRedirects = false
                try {
                    val status = connection.responseCode
                    if (status in intArrayOf(301, 302, 303, 307, 308)) {
                        check(redirect < 3) { "Too many image redirects" }
                        val location = connection.getHeaderField("Location")
                        require(!location.isNullOrBlank())
                        target = target.resolveLocation(location)
                        return@repeat
                    }
                    check(status in 200..299)
                    // The body is capped at 8 MiB and must decode as an image with acceptable
                    // bounds.
                    return connection.inputStream.use { stream -> stream.readLimited() }
                        .also { bytes -> checkImageBounds(bytes) }
                } finally {
                    connection.disconnect()
                }
            }
            error("Image redirect limit")
        }

        // post to relay server
        @JvmStatic fun callApi(url: String, sessionCookies: SessionCookies?): ApiResponse {
            val appVersion = TokenManager.getMagicVersionCpp("1.30")
            // The target URL's UTF-8 bytes are Base64-encoded without line breaks, then
            // URL-encoded because Base64 can contain '+', '/' and '='; timetoken is the current
            // time in epoch milliseconds.
            val payload = "&appver=$appVersion" +
                    "&request=${URLEncoder.encode(Base64.encodeToString(url.toByteArray(Charsets.UTF_8), Base64.NO_WRAP), "UTF-8")}" +
                    "&timetoken=${System.currentTimeMillis()}"

            // The endpoint comes from the relay.url system property, with a fixed default when it
            // is unset.
            val connection = (URL(System.getProperty("relay.url", "https://api-gateway.example/")).openConnection() as HttpURLConnection)
                .apply {
                    requestMethod = "POST"
                    setRequestProperty("Accept-Encoding", "gzip")
                    setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                    // A Cookie header is sent only when session cookies are given.
                    sessionCookies?.let { setRequestProperty("Cookie", it.toCookieHeader()) }
                    connectTimeout = 5_000
                    readTimeout = 10_000
                    doOutput = true
                    instanceFollowRedirects = false
                }
            try {
                // The status line appears in headerFields under a null name, hence the null check
                // below.
                val cookies = arrayListOf<String>()
                connection.outputStream.use {
                    it.write(payload.toByteArray(Charsets.UTF_8))
                }
                val status = connection.responseCode
                // A non-2xx status throws before any header or body is read, and finally still
                // disconnects.
                check(status in 200..299)
                // collect Set-Cookie headers.
                connection.headerFields.forEach { (name, values) ->
                    if (name != null && name.equals("Set-Cookie", ignoreCase = true)) {
                        cookies += values
                    }
                }
                // Gzip is decoded only when Content-Encoding says so; the 8 MiB limit applies to
                // the decoded bytes.
                val body = (
                    if (connection.contentEncoding?.equals("gzip", ignoreCase = true) == true)
                        GZIPInputStream(connection.inputStream.buffered())
                    else
                        connection.inputStream
                    ).use { it.readLimited() }
                return ApiResponse(body, cookies)
            } finally {
                connection.disconnect()
            }
        }

        /**
         * Reads to end of stream and throws IllegalArgumentException once the total would pass 8
         * MiB; exactly 8,388,608 bytes is still accepted.
         */
        fun InputStream.readLimited(): ByteArray {
            val output = ByteArrayOutputStream()
            val buffer = ByteArray(8192)
            while (true) {
                val read = read(buffer)
                if (read < 0) {
                    return output.toByteArray()
                }
                require(output.size() + read <= 8_388_608)
                output.write(buffer, 0, read)
            }
        }

        // only decodes the bounds; rejects empty or oversized images
        fun checkImageBounds(bytes: ByteArray) {
            BitmapFactory.Options().run {
                inJustDecodeBounds = true
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size, this)
                // Data that cannot be decoded leaves the width and height at -1 and fails here.
                // Example: 10000x5000 is exactly 50,000,000 pixels and passes, while 10000x5001
                // fails; the Long product avoids Int overflow.
                require(outWidth > 0 && outHeight > 0 && outWidth.toLong() * outHeight <= 50_000_000L)
            }
        }
    }
}
