/*
 * Runs one method-channel call off the main thread and posts the reply back through api.handler.
 * When needsSession is set, it loads the stored cookie string into api.session once, guarded by
 * api.sessionLoaded. Local methods reply without a network call. Every other method builds an
 * action query string and calls RelayChannelHandler.callApi; login and accountRequest also update
 * the stored session. Any Exception is answered with ReplyTask kind 4 and a LinkageError with kind
 * 5, while other Errors are not caught.
 */
package app.bridge;

import android.util.Base64;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlin.collections.MapsKt;
import kotlin.io.FilesKt;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class ApiRequestTask implements Runnable {
    public final RelayChannelHandler api;
    public final MethodCall call;
    public final boolean needsSession;
    public final MethodChannel.Result result;
    /**
     * Expected value of api.sessionVersion. accountRequest throws "Session changed" when login or
     * clearSession has bumped the version since this value was taken.
     */
    public final int sessionId;

    public ApiRequestTask(boolean needsSession, RelayChannelHandler relayChannelHandler, MethodCall methodCall, int sessionId, MethodChannel.Result resultHandler) {
        this.needsSession = needsSession;
        this.api = relayChannelHandler;
        this.call = methodCall;
        this.sessionId = sessionId;
        this.result = resultHandler;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object reply = null;
        try {
            // sessionLoaded is set even when no cookies were stored, so an empty store is read
            // only once and api.session stays null.
            if (needsSession && !api.sessionLoaded) {
                String storedCookies = api.cookieStore.readCookies();
                api.session = storedCookies != null ? q.CookieSupport.decodeSession(storedCookies) : null;
                api.sessionLoaded = true;
            }
            String str = call.method;
            // Stays 0 unless the cover branch reads a positive aid argument.
            int aid = 0;
            // Local commands answer directly; every other method goes to the API.
            handled:
            {
                // Dispatches on the hash, then confirms the name with equals. A method whose hash
                // matches but whose name differs breaks out of the switch and goes down the API
                // path.
                switch (str != null ? str.hashCode() : -1) {
                    case -907233010:
                        if (str.equals("encodeReview")) {
                            String text = (String) call.argument("text");
                            if (text == null) {
                                throw new IllegalArgumentException("Missing text");
                            }
                            // Text over 10000 characters throws, which reaches the catch and is
                            // answered with kind 4.
                            if (text.length() > 10000) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                            Charset gbk = Charset.forName("GBK");
                            Intrinsics.checkNotNullExpressionValue(gbk, "forName(...)");
                            // Text containing a character GBK cannot encode is answered with
                            // ReplyTask kind 3. The method then returns at once and skips the
                            // final reply.
                            if (gbk.newEncoder().canEncode(text)) {
                                String encoded = URLEncoder.encode(text, "GBK");
                                Intrinsics.checkNotNullExpressionValue(encoded, "encode(...)");
                                byte[] bytes = encoded.getBytes(Charsets.UTF_8);
                                Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                                // NO_WRAP, so the reply has no line breaks.
                                // Example: "a b" URL-encodes to "a+b", then Base64-encodes to
                                // "YSti".
                                reply = Base64.encodeToString(bytes, Base64.NO_WRAP);
                                break handled;
                            } else {
                                api.handler.invoke(new ReplyTask(result, 3));
                                return;
                            }
                        }
                        break;
                    case -277592420:
                        if (str.equals("hasSession")) {
                            SessionCookies sessionCookies = api.session;
                            reply = Boolean.valueOf(sessionCookies != null && sessionCookies.hasValidSession());
                            break handled;
                        }
                        break;
                    case 891970896:
                        if (str.equals("illustration")) {
                            String url = (String) call.argument("url");
                            // A missing url argument is passed on as an empty string.
                            reply = api.loadIllustration(url == null ? "" : url);
                            break handled;
                        }
                        break;
                    case 1263084502:
                        if (str.equals("clearIllustrations")) {
                            // Holding illustrationLock keeps this deletion from interleaving with
                            // other code that locks the same object.
                            synchronized (api.illustrationLock) {
                                File file = api.illustrationDir;
                                // A directory that does not exist counts as success. A partial
                                // delete throws and becomes a kind 4 reply. On success the reply
                                // stays null.
                                if (file.exists() && !FilesKt.deleteRecursively(file)) {
                                    throw new IllegalStateException("Check failed.");
                                }
                            }
                            break handled;
                        }
                        break;
                    case 1961173897:
                        if (str.equals("clearSession")) {
                            // Clears both the persisted and the in-memory session. Bumping
                            // sessionVersion makes any accountRequest task created before this
                            // point fail its version check.
                            api.cookieStore.writeCookies(null);
                            api.session = null;
                            api.sessionVersion++;
                            break handled;
                        }
                        break;
                }
                // cover builds its own query; for example aid 42 gives
                // "action=book&do=cover&aid=42". A missing or non-positive aid throws.
                if (Intrinsics.areEqual(call.method, "cover")) {
                    Integer num = (Integer) call.argument("aid");
                    if (num != null) {
                        aid = num.intValue();
                    }
                    if (aid <= 0) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    str = "action=book&do=cover&aid=" + aid;
                } else {
                    str = (String) call.argument("action");
                    if (str == null) {
                        str = "";
                    }
                }
                // Every API path, cover included, rejects a blank query or one longer than 60000
                // characters.
                if (StringsKt.isBlank(str) || str.length() > 60000) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                if (Intrinsics.areEqual(call.method, "login")) {
                    // The query must start with "action=login&" or "action=loginemail&", compared
                    // case-sensitively.
                    if (!StringsKt.startsWith(str, "action=login&", false) && !StringsKt.startsWith(str, "action=loginemail&", false)) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    // Login is sent without session cookies.
                    ApiResponse loginResponse = RelayChannelHandler.callApi(str, null);
                    String loginBody = new String(loginResponse.body, Charsets.UTF_8);
                    reply = loginBody;
                    // Only a body that trims to "1" counts as a successful login. The response
                    // cookies are then merged into an empty session and persisted with the
                    // "cookies-v2:" prefix. The raw body is the reply either way.
                    if (Intrinsics.areEqual(StringsKt.trim(loginBody).toString(), "1")) {
                        SessionCookies loginSession = new SessionCookies(MapsKt.emptyMap()).withCookies(loginResponse.cookies);
                        if (!loginSession.hasValidSession()) {
                            // A successful body without a valid PHPSESSID throws, so nothing is
                            // stored and the caller gets kind 4.
                            throw new IllegalStateException("Missing session");
                        }
                        api.cookieStore.writeCookies("cookies-v2:" + loginSession.toCookieHeader());
                        api.session = loginSession;
                        api.sessionVersion++;
                    }
                } else if (Intrinsics.areEqual(call.method, "accountRequest")) {
                    if (sessionId != api.sessionVersion) {
                        throw new IllegalStateException("Session changed");
                    }
                    SessionCookies currentSession = api.session;
                    if (currentSession == null) {
                        // With no session, the reply is "4" and no request is sent.
                        reply = "4";
                    } else {
                        ApiResponse accountResponse = RelayChannelHandler.callApi(str, currentSession);
                        String accountBody = new String(accountResponse.body, Charsets.UTF_8);
                        SessionCookies updatedSession = currentSession.withCookies(accountResponse.cookies);
                        // The store is rewritten only when the cookies changed and the body is not
                        // "4". If the merged cookies no longer hold a valid session, both the
                        // store and api.session are cleared. sessionVersion is not bumped here.
                        if (!updatedSession.equals(currentSession) && !Intrinsics.areEqual(StringsKt.trim(accountBody).toString(), "4")) {
                            api.cookieStore.writeCookies(updatedSession.hasValidSession() ? "cookies-v2:" + updatedSession.toCookieHeader() : null);
                            api.session = updatedSession.hasValidSession() ? updatedSession : null;
                        }
                        reply = accountBody;
                    }
                } else {
                    ApiResponse response = RelayChannelHandler.callApi(str, null);
                    // "request" replies with the body decoded as UTF-8; any other method gets the
                    // raw bytes.
                    reply = Intrinsics.areEqual(call.method, "request") ? new String(response.body, Charsets.UTF_8) : response.body;
                }
            }
            // Both the local commands and the API paths arrive here. clearIllustrations and
            // clearSession reply null.
            api.handler.invoke(new ReplyRunnable(result, reply, 13));
        } catch (Exception e) {
            api.handler.invoke(new ReplyTask(result, 4));
        } catch (LinkageError e) {
            api.handler.invoke(new ReplyTask(result, 5));
        }
    }
}
