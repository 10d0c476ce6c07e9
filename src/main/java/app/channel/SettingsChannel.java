package app.channel;

import android.support.v4.media.session.t;

final public class SettingsChannel {
	public final B1.MethodChannel channel;

	public SettingsChannel(F1.b_2 executor) {
		channel = new B1.MethodChannel(executor, "flutter/settings", O1.k_2.a_3, null);
	}

	/**
	 * Created with each instance and not tied to the channel by this class.
	 */
	public final t session = new t();

}
