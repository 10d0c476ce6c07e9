package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import app.MainActivity;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

/**
 * Stand-in for the Dart side of the app, for runs and tests: starts app.MainActivity under
 * Robolectric (with the key store's and the TTS engine's stand-ins; tests and the launcher run with
 * the TtsEngine shadow), sends method calls on the engine's messenger as the Dart side would, and takes the
 * replies and events that come back.
 */
public final class DartSide implements BinaryMessenger {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final DartExecutor messenger;
    public final List<String> events = new CopyOnWriteArrayList<>();
    /** Pages the app started, other than pickers. */
    public final List<Intent> opened = new CopyOnWriteArrayList<>();
    public Consumer<String> onEvent = event -> { };

    /** One reply: a success value, an error, or not implemented. */
    public static final class Reply {
        public volatile boolean done;
        public Object value;
        public String code;
        public String message;
        public boolean notImplemented;

        void take(Object envelope) {
            List<?> list = (List<?>) envelope;
            if (list == null) {
                notImplemented = true;
            } else if (list.size() == 1) {
                value = list.get(0);
            } else {
                code = (String) list.get(0);
                message = (String) list.get(1);
            }
            done = true;
        }

        @Override
        public String toString() {
            return !done ? "unanswered" : notImplemented ? "not implemented" : code != null ? "error " + code + ": " + message : Values.show(value);
        }
    }

    public DartSide() {
        // Activities get their own display context, as on a device.
        System.setProperty("robolectric.createActivityContexts", "true");
        KeyStoreProvider.install();
        TtsEngine.install(org.robolectric.RuntimeEnvironment.getApplication());
        Device.displayModes(org.robolectric.RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        messenger = activity.getFlutterEngine().dartExecutor;
        messenger.dartSide = this;
    }

    /** A channel's full name, from its full name or the last part of it. */
    public String channel(String name) {
        for (String full : messenger.handlers.keySet()) {
            if (full.equals(name) || full.endsWith("/" + name)) {
                return full;
            }
        }
        return name;
    }

    /** Sends the call without waiting for its reply. */
    public Reply post(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        if (!messenger.dispatch(channel(channel), new MethodCall(method, arguments), reply::take)) {
            reply.take(null);
        }
        return reply;
    }

    /** Sends the call and runs the main looper, as time passes, until it is answered or the limit is up. */
    public Reply call(String channel, String method, Object arguments) {
        return await(post(channel, method, arguments), Duration.ofSeconds(20), () -> false);
    }

    /** Runs the main looper until the reply comes, the limit is up or orUntil holds. */
    public Reply await(Reply reply, Duration limit, BooleanSupplier orUntil) {
        long deadline = System.nanoTime() + limit.toNanos();
        while (!reply.done && System.nanoTime() < deadline && !orUntil.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        return reply;
    }

    /** Lets the main looper run what is due. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Events come to the Dart side through here. */
    @Override
    public void send(String channel, Object message, BinaryMessenger.BinaryReply reply) {
        String event = channel.substring(channel.lastIndexOf('/') + 1) + " " + Values.show(((List<?>) message).get(0));
        events.add(event);
        onEvent.accept(event);
    }

    @Override
    public void setMessageHandler(String channel, MessageHandler handler) {
    }

    /** The picker the app has open, or null; pages started without a request code go to opened. */
    public ShadowActivity.IntentForResult picker() {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(activity).peekNextStartedActivityForResult()) != null && next.requestCode < 0) {
            opened.add(shadowOf(activity).getNextStartedActivityForResult().intent);
        }
        return next;
    }

    /** Answers the open picker with the uris (read and write granted; more than one as a multiple choice), or cancels it for none. */
    public boolean pick(Uri... uris) {
        ShadowActivity.IntentForResult open = picker();
        if (open == null) {
            return false;
        }
        shadowOf(activity).getNextStartedActivityForResult();
        Intent data = null;
        if (uris.length > 0 && Intent.ACTION_CREATE_DOCUMENT.equals(open.intent.getAction())) {
            // The picker creates the document it was asked for.
            try {
                activity.getContentResolver().openOutputStream(uris[0], "wa").close();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        if (uris.length > 0) {
            data = new Intent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            if (uris.length == 1) {
                data.setData(uris[0]);
            } else {
                ClipData clip = ClipData.newRawUri("", uris[0]);
                for (int i = 1; i < uris.length; i++) {
                    clip.addItem(new ClipData.Item(uris[i]));
                }
                data.setClipData(clip);
            }
        }
        shadowOf(activity).receiveResult(open.intent, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        return true;
    }

    /** Closes the page and then the engine, as leaving the app does. */
    public void finish() {
        controller.pause().stop().destroy();
    }
}
