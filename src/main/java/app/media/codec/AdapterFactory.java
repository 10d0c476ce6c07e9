/*
 * Builds a CodecAdapter from an AdapterConfiguration; creation may fail with an IOException.
 */
package app.media.codec;

import java.io.IOException;

public interface AdapterFactory {
	 CodecAdapter createAdapter(AdapterConfiguration input) throws IOException;
}
