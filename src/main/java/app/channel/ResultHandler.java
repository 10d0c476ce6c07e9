/*
 * Adapts a method-channel Result to one of two uses, chosen by type. With type 0, owner is a
 * NativeMethodHandler, and on success the payload bytes are saved into its host field. With any
 * other type, owner is a pair whose second item is a MethodChannel, and payload is the reply
 * callback.
 */
package app.channel;

import android.util.Log;
import android.util.Pair;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

public final class ResultHandler
extends Object
implements MethodChannel.Result
{
	public final int type;

	public final Object owner, payload;

	/**
	 * Type, owner and payload must match each other, because every callback casts them according
	 * to type.
	 */
	public ResultHandler(int type, final Object owner, final Object payload)
	{
		this.type = type;
		this.owner = owner;
		this.payload = payload;
	}

	private void noOp() {}

	@Override
	public void onSuccess(final Object result)
	{
		// Type 0 stores payload in owner.host on success and only logs errors. Other types pass
		// every outcome to the BinaryMessenger.BinaryReply payload, converted through owner.second.codec.
		switch (type)
		{
			case 0:
				((NativeMethodHandler)owner).host = (byte[])payload;
				break;

			default:
				((BinaryMessenger.BinaryReply)payload).reply(((MethodChannel)((Pair)owner).second).codec.encodeSuccessEnvelope(result));
				break;
		}
	}

	@Override
	public void onError(final String errorCode,
	              final String errorMessage,
	              final Object errorDetails)
	{
		switch (type)
		{
			case 0:
				Log.e("RestorationChannel",
				      "Error " + errorCode + " while sending restoration data to framework: " + errorMessage);
				break;

			default:
				((BinaryMessenger.BinaryReply)payload).reply(((MethodChannel)((Pair)owner).second).codec
				                            .encodeErrorEnvelope(errorCode, errorMessage, errorDetails));
				break;
		}
	}

	@Override
	public void notImplemented() {
		switch (type) {
			case 0:
				break;

			// A null reply marks the call as unhandled.
			default:
				((BinaryMessenger.BinaryReply)payload).reply(null);
				break;
		}
	}
}
