/*
 * An abstract request body for OkHttp, with factories that wrap a ByteString or a slice of a byte
 * array. Each factory returns an anonymous subclass that reports the given media type and a known
 * length, and writes exactly those bytes to the sink. Because contentLength agrees with writeTo, a
 * caller can send the length before it writes.
 */
package e;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.internal.Util;
import okio.BufferedSink;
import okio.ByteString;

import javax.annotation.Nullable;

public abstract class RequestBody {
  /**
   * May return null, meaning the body carries no media type.
   */
  @Nullable public abstract MediaType contentType();

  /**
   * Returns the number of bytes that will be written in a call to {@link #writeTo},
   * or -1 if that count is unknown.
   */
  public long contentLength() throws IOException {
    // By default the length is unknown.
    return -1L;
  }

  /** Writes the content of this body to {@code sink}. */
  public abstract void writeTo(BufferedSink sink) throws IOException;

  /** Returns a new body that transmits {@code content}. */
  public static RequestBody create(final @Nullable MediaType contentType, final ByteString content) {
    return new RequestBody() {
      @Override
      @Nullable
      public MediaType contentType() {
        return contentType;
      }

      @Override
      public long contentLength() {
        // The length is the size of the ByteString, which cannot change because ByteString is
        // immutable.
        return content.size();
      }

      @Override
      public void writeTo(BufferedSink sink) throws IOException {
        sink.write(content);
      }
    };
  }

  /** Returns a new body that transmits all of {@code content}. */
  public static RequestBody create(final @Nullable MediaType contentType, byte[] content) {
    // A null content throws NullPointerException here, on content.length, before the null check in
    // the four-argument create is reached.
    return create(contentType, content, 0, content.length);
  }

  /** Returns a new body that transmits {@code byteCount} bytes of {@code content} from {@code offset}. */
  public static RequestBody create(final @Nullable MediaType contentType, final byte[] content,
      final int offset, final int byteCount) {
    if (content == null) throw new NullPointerException("content == null");
    // Rejects an offset or byteCount that is negative or runs past content.length before any body
    // is built, so writeTo never reads outside the array. For example, a 10-byte array with offset
    // 8 and count 4 fails here.
    Util.checkOffsetAndCount(content.length, offset, byteCount);
    // The array is captured, not copied, so changes made to content after this call change what
    // writeTo writes.
    return new RequestBody() {
      @Override
      @Nullable
      public MediaType contentType() {
        return contentType;
      }

      @Override public long contentLength() {
        // Matches the byte count that writeTo passes to sink.write.
        return byteCount;
      }

      @Override public void writeTo(BufferedSink sink) throws IOException {
        sink.write(content, offset, byteCount);
      }
    };
  }
}
