/*
 * Reads a sequence of File objects as one continuous stream. Only one FileInputStream is open at a
 * time. When it runs out, it is closed and the next file is opened, until none remain and reads
 * return -1.
 */
package app.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

public final class ConcatenatedInputStream extends InputStream {
  /**
   * Null once every file is used up or after close; both read methods treat null as end of stream.
   */
  private InputStream currentStream;
  private final Enumeration files;

  public ConcatenatedInputStream(Enumeration files) throws IOException {
    this.files = files;
    openNextStream();
  }

  final void openNextStream() throws IOException {
    InputStream current = this.currentStream;
    if (current != null) {
      current.close();
    }
    Object obj = null;
    if (this.files.hasMoreElements()) {
      File nextElement = (File) this.files.nextElement();
      obj = new FileInputStream(nextElement);
    }
    this.currentStream = (InputStream) obj;
  }

  @Override
  public final void close() throws IOException {
    super.close();
    InputStream current = this.currentStream;
    if (current != null) {
      current.close();
      this.currentStream = null;
    }
  }

  @Override
  public final int read() throws IOException {
    // Loops so that empty files are skipped: a -1 from one file just advances to the next.
    while (true) {
      InputStream input = this.currentStream;
      if (input == null) {
        return -1;
      }
      int number = input.read();
      if (number != -1) {
        return number;
      }
      openNextStream();
    }
  }

  @Override
  public final int read(byte[] buffer, int offset, int length) {
    try {
      InputStream input = this.currentStream;
      if (input == null) {
        return -1;
      }
      // Throws NullPointerException for a null buffer, but only while a stream is still open.
      buffer.getClass();
      if (offset < 0 || length < 0 || length > buffer.length - offset) {
        throw new IndexOutOfBoundsException();
      }
      if (length != 0) {
        // A result of 0 or -1 moves on to the next file. For example, with files of 0 and 5 bytes,
        // the first call opens the second file and returns up to 5.
        do {
          InputStream input2 = this.currentStream;
          int result = input2.read(buffer, offset, length);
          if (result > 0) {
            return result;
          }
          openNextStream();
        } while (this.currentStream != null);
        return -1;
      }
      return 0;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  // rethrows any throwable, checked ones included, without declaring it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
