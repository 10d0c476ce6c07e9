/*
 * Calls the legacy_api channel through the AppTest harness against a local RelayServer that is
 * started with one account before each test and closed after it. The tests cover text, byte and
 * cover requests; login and session persistence across a restart; a session change racing a queued
 * account request; illustration redirects and caching; cookie parsing; and review encoding. ok
 * fails the test on any error code and returns the value, while error returns only the code.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.graphics.BitmapFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import app.bridge.SessionCookies;
import app.bridge.WenkuPlugin;
import host.DartSide;
import host.RelayServer;
import q.CookieSupport;

public class LegacyApiTest extends AppTest {
    RelayServer relay;

    @Before
    public void startRelay() throws IOException {
        relay = new RelayServer("reader", "secret").use();
    }

    @After
    public void stopRelay() {
        relay.close();
    }

    /**
     * The reply message becomes the assertion message, so a failing call shows the server's
     * reason.
     */
    Object ok(String method, Object arguments) {
        DartSide.Reply reply = dart.call("legacy_api", method, arguments);
        assertNull(reply.message, reply.code);
        return reply.value;
    }

    String error(String method, Object arguments) {
        return dart.call("legacy_api", method, arguments).code;
    }

    static Map<String, Object> arg(String key, Object value) {
        return Collections.singletonMap(key, value);
    }

    @Test
    public void requestsAnswerTextBytesAndCovers() {
        // The action string reaches the relay as ordered key/value pairs, and a non-ASCII value
        // arrives intact.
        assertEquals("answer to {action=book, do=meta, aid=7}", ok("request", arg("action", "action=book&do=meta&aid=7")));
        assertEquals("answer to {action=search, searchtype=author, searchkey=好说, page=1, pagesize=20}",
                ok("request", arg("action", "action=search&searchtype=author&searchkey=好说&page=1&pagesize=20")));
        assertArrayEquals("answer to {action=book}".getBytes(StandardCharsets.UTF_8), (byte[]) ok("requestBytes", arg("action", "action=book")));
        // The cover decodes as a bitmap whose width equals the aid, 42. aid 0 is answered with
        // LEGACY_API_ERROR.
        byte[] cover = (byte[]) ok("cover", arg("aid", 42));
        assertEquals(42, BitmapFactory.decodeByteArray(cover, 0, cover.length).getWidth());
        assertEquals("LEGACY_API_ERROR", error("cover", arg("aid", 0)));
    }

    @Test
    public void loginKeepsTheSessionForAccountRequestsUntilCleared() {
        // Without a session, the bookshelf answers "4". A login call whose action is not a login
        // action is refused, and a wrong password answers "0" and stores no session. A loginemail
        // with correct details answers "1", after which account requests run as that account.
        assertEquals("4", ok("accountRequest", arg("action", "action=bookshelf")));
        assertEquals("LEGACY_API_ERROR", error("login", arg("action", "action=bookshelf&username=reader&password=secret")));
        assertEquals("0", ok("login", arg("action", "action=login&username=reader&password=wrong")));
        assertEquals(false, ok("hasSession", null));
        assertEquals("1", ok("login", arg("action", "action=loginemail&useremail=reader&password=secret")));
        assertEquals("account reader: action=bookshelf", ok("accountRequest", arg("action", "action=bookshelf")));

        // The stored session survives a restart of the app.
        dart.finish();
        // Finishing the page and building a new DartSide acts as an app restart. The session must
        // still be there afterwards.
        dart = new DartSide();
        assertEquals(true, ok("hasSession", null));
        assertNull(ok("clearSession", null));
        assertEquals(false, ok("hasSession", null));
        // After clearSession, the bookshelf answers "4" again, as it does without a login.
        assertEquals("4", ok("accountRequest", arg("action", "action=bookshelf")));
    }

    @Test
    public void anAccountRequestFailsWhenTheSessionChangedBeforeItRan() {
        assertEquals("1", ok("login", arg("action", "action=login&username=reader&password=secret")));
        // The task queued on accountExecutor holds that executor until the gate opens, so the
        // accountRequest posted after clearSession waits behind it. Once released, it must fail
        // rather than run with the changed session.
        CountDownLatch gate = new CountDownLatch(1);
        for (Object plugin : dart.activity.getFlutterEngine().plugins.attached) {
            if (plugin instanceof WenkuPlugin) {
                ((WenkuPlugin) plugin).api.accountExecutor.execute(() -> {
                    try {
                        gate.await();
                    } catch (InterruptedException ignored) {
                    }
                });
            }
        }
        dart.post("legacy_api", "clearSession", null);
        DartSide.Reply account = dart.post("legacy_api", "accountRequest", arg("action", "action=bookshelf"));
        gate.countDown();
        // Waits at most 20 seconds for the reply.
        assertEquals("LEGACY_API_ERROR", dart.await(account, java.time.Duration.ofSeconds(20), () -> false).code);
    }

    @Test
    public void illustrationsFollowUpToThreeRedirectsAndAreCachedUntilCleared() {
        // Four redirects exceed the limit of three and fail. Three redirects succeed with a
        // 30-pixel-high image.
        assertEquals("LEGACY_API_ERROR", error("illustration", arg("url", relay.url("/redirect/4/image/40/30.png"))));
        String url = relay.url("/redirect/3/image/40/30.png");
        byte[] image = (byte[]) ok("illustration", arg("url", url));
        assertEquals(30, BitmapFactory.decodeByteArray(image, 0, image.length).getHeight());
        // With the relay closed, the same URL is still answered from the cache. After
        // clearIllustrations it fails, which shows the cache was emptied.
        relay.close();
        assertArrayEquals(image, (byte[]) ok("illustration", arg("url", url)));
        assertNull(ok("clearIllustrations", null));
        assertEquals("LEGACY_API_ERROR", error("illustration", arg("url", url)));
    }

    @Test
    public void storedSessionsReadBackAndCookiesAHeaderCannotCarryAreRefused() {
        // Two cookies arrive in one comma-separated string. Attributes such as path are dropped,
        // and the name=value pairs are kept in order.
        SessionCookies session = new SessionCookies(new LinkedHashMap<>()).withCookies(new ArrayList<>(Arrays.asList("PHPSESSID=abcdefgh1; path=/, theme=dark")));
        assertEquals("PHPSESSID=abcdefgh1; theme=dark", session.toCookieHeader());
        // The stored form is the "cookies-v2:" prefix followed by the header. Text without that
        // prefix decodes to null.
        assertEquals(session, CookieSupport.decodeSession("cookies-v2:" + session.toCookieHeader()));
        assertNull(CookieSupport.decodeSession("PHPSESSID=abcdefgh1"));
        // A quoted value containing a space cannot be carried in a Cookie header, so withCookies
        // throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> session.withCookies(new ArrayList<>(Arrays.asList("PHPSESSID=\"a b\""))));
    }

    @Test
    public void reviewsAreEncodedAsBase64OfGbkUrlEncoding() {
        // The channel's output is compared with the expected string as given. An emoji has no GBK
        // encoding and fails with REVIEW_ENCODING.
        assertEquals("JUJBJUMzKyVDQSVFOQ==", ok("encodeReview", arg("text", "好 书")));
        assertEquals("REVIEW_ENCODING", error("encodeReview", arg("text", "😀")));
    }
}
