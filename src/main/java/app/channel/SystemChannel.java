package app.channel;

public final class SystemChannel {
	public final B1.MethodChannel channel;

    /**
     * Which constructor is used decides the channel name the instance binds to.
     */
    public SystemChannel(F1.b_2 executor)
	{
      channel = new B1.MethodChannel(executor, "flutter/system", O1.k_2.a_3, null);
	}

	public SystemChannel(O1.BinaryMessenger binaryMessenger)
	{
		channel = new B1.MethodChannel(binaryMessenger, "flutter/keyevent", O1.k_2.a_3, null);
	}
}
