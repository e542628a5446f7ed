/*
 * Output stream that throws away all data and only totals how many bytes were written, which is
 * how encoded sizes are measured.
 */
package app.metrics.events;

import java.io.OutputStream;

public final class CountingOutputStream extends OutputStream {
  public long count = 0;

  public final long getCount() {
    return this.count;
  }

  @Override
  public final void write(int i) {
    this.count++;
  }

  @Override
  public final void write(byte[] buffer) {
    this.count += buffer.length;
  }

  @Override
  public final void write(byte[] buffer, int offset, int length) {
    // The last test catches int overflow: offset 10 with length Integer.MAX_VALUE wraps to a
    // negative sum.
    if (offset < 0 || offset > buffer.length || length < 0 || offset + length > buffer.length || offset + length < 0) {
      throw new IndexOutOfBoundsException();
    }

    this.count = length + this.count;
  }
}
