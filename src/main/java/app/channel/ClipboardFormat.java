package app.channel;

/** Formats of clipboard content. */
public enum ClipboardFormat {
  PLAIN_TEXT;

  /**
   * Determine which {@code ClipboardFormat} corresponds to the given {@code mimeType}.
   */
  public static ClipboardFormat fromMimeType(String mimeType)
  throws NoSuchFieldException
  {
    // Any constant is returned only for "text/plain". Every other value, including null, throws.
    for (final ClipboardFormat format : values())
      if ("text/plain".equals(mimeType)) return format;
    // No matches.
    throw new NoSuchFieldException("No such ClipboardContentFormat: " + mimeType);
  }

  private ClipboardFormat() {
  }
}
