package e;

import java.io.IOException;

import javax.annotation.Nullable;

public abstract class b0 {
  @Nullable public abstract v b();

  /**
   * Returns the number of bytes that will be written in a call to {@link #f},
   * or -1 if that count is unknown.
   */
  public long a() throws IOException {
    // By default the length is unknown.
    return -1L;
  }

  /** Writes the content of this body to {@code sink}. */
  public abstract void f(f.d_2 sink) throws IOException;

  /** Returns a new body that transmits {@code content}. */
  public static b0 c(final @Nullable v contentType, final f.f_2 content) {
    return new b0() {
      @Override
      @Nullable
      public v b() {
        return contentType;
      }

      @Override
      public long a() {
        return content.o();
      }

      @Override
      public void f(f.d_2 sink) {
        sink.o(content);
      }
    };
  }

  /** Returns a new body that transmits all of {@code content}. */
  public static b0 d(final @Nullable v contentType, byte[] content) {
    // A null content throws NullPointerException here, on content.length, before the null check in
    // e is reached.
    return e(contentType, content, 0, content.length);
  }

  /** Returns a new body that transmits {@code byteCount} bytes of {@code content} from {@code offset}. */
  public static b0 e(final @Nullable v contentType, final byte[] content,
      final int offset, final int byteCount) {
    if (content == null) throw new NullPointerException("content == null");
    e.g0.c_2.f(content.length, offset, byteCount);
    // The array is captured, not copied, so changes made to content after this call change what f
    // writes.
    return new b0() {
      @Override
      @Nullable
      public v b() {
        return contentType;
      }

      @Override public long a() {
        // Matches the byte count that f passes to sink.i.
        return byteCount;
      }

      @Override public void f(f.d_2 sink) {
        sink.i(content, offset, byteCount);
      }
    };
  }
}
