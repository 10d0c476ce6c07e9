/*
 * Wraps the flutter/settings method channel on the given executor using the standard codec, and
 * also holds an event channel.
 */
package app.channel;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMethodCodec;

final public class SettingsChannel {
	public final MethodChannel channel;

	public SettingsChannel(DartExecutor executor) {
		channel = new MethodChannel(executor, "flutter/settings", StandardMethodCodec.INSTANCE, null);
	}

	public final EventChannel session = new EventChannel();

}
