/*
 * Builds a standard-codec method channel whose name depends on the constructor: flutter/system for
 * a DartExecutor-typed argument, flutter/keyevent for any other BinaryMessenger.
 */
package app.channel;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMethodCodec;

public final class SystemChannel {
	public final MethodChannel channel;

    public SystemChannel(DartExecutor executor)
	{
      channel = new MethodChannel(executor, "flutter/system", StandardMethodCodec.INSTANCE, null);
	}

	public SystemChannel(BinaryMessenger binaryMessenger)
	{
		channel = new MethodChannel(binaryMessenger, "flutter/keyevent", StandardMethodCodec.INSTANCE, null);
	}
}
