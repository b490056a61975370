package e;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.internal.Util;
import okio.BufferedSink;
import okio.ByteString;

import javax.annotation.Nullable;

public abstract class b0 {
  @Nullable public abstract MediaType b();

  /**
   * Returns the number of bytes that will be written in a call to {@link #f},
   * or -1 if that count is unknown.
   */
  public long a() throws IOException {
    // By default the length is unknown.
    return -1L;
  }

  /** Writes the content of this body to {@code sink}. */
  public abstract void f(BufferedSink sink) throws IOException;

  /** Returns a new body that transmits {@code content}. */
  public static b0 c(final @Nullable MediaType contentType, final ByteString content) {
    return new b0() {
      @Override
      @Nullable
      public MediaType b() {
        return contentType;
      }

      @Override
      public long a() {
        return content.size();
      }

      @Override
      public void f(BufferedSink sink) throws IOException {
        sink.write(content);
      }
    };
  }

  /** Returns a new body that transmits all of {@code content}. */
  public static b0 d(final @Nullable MediaType contentType, byte[] content) {
    // A null content throws NullPointerException here, on content.length, before the null check in
    // e is reached.
    return e(contentType, content, 0, content.length);
  }

  /** Returns a new body that transmits {@code byteCount} bytes of {@code content} from {@code offset}. */
  public static b0 e(final @Nullable MediaType contentType, final byte[] content,
      final int offset, final int byteCount) {
    if (content == null) throw new NullPointerException("content == null");
    Util.checkOffsetAndCount(content.length, offset, byteCount);
    // The array is captured, not copied, so changes made to content after this call change what f
    // writes.
    return new b0() {
      @Override
      @Nullable
      public MediaType b() {
        return contentType;
      }

      @Override public long a() {
        // Matches the byte count that f passes to sink.write.
        return byteCount;
      }

      @Override public void f(BufferedSink sink) throws IOException {
        sink.write(content, offset, byteCount);
      }
    };
  }
}
