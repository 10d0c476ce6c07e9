package app.channel;

import android.util.Log;

public final class ResultHandler
extends Object
implements N1.ResultHandler
{
	public final int type;

	public final Object owner, payload;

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
		// every outcome to the F1.g_2 payload, converted through owner.m.codec.
		switch (type)
		{
			case 0:
				((NativeMethodHandler)owner).host = (byte[])payload;
				break;

			default:
				((F1.g_2)payload).a(((O1.p_2)((B1.MethodChannel)((A0.d_2)owner).m).codec).a(result));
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
				((F1.g_2)payload).a(((O1.p_2)((B1.MethodChannel)((A0.d_2)owner).m).codec)
				                            .c(errorCode, errorMessage, errorDetails));
				break;
		}
	}

	@Override
	public void onComplete() {
		// For type 0, a not-implemented reply is ignored. For other types it is forwarded as null.
		switch (type) {
			case 0:
				break;

			default:
				((F1.g_2)payload).a(null);
				break;
		}
	}
}
