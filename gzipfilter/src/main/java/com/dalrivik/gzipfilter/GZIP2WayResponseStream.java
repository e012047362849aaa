package com.dalrivik.gzipfilter;

import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

/**
 * ServletOutputStream that gzips everything written to it into the
 * response's own output stream.
 */
public class GZIP2WayResponseStream extends ServletOutputStream {

  private ServletOutputStream out=null;

  private GZIPOutputStream gzipStream=null;

  private boolean closed=false;

  public GZIP2WayResponseStream(HttpServletResponse response) throws IOException {
    // Set before any bytes reach the response, because the GZIPOutputStream constructor writes the
    // gzip header to out straight away.
    response.setHeader("Content-Encoding", "gzip");
    out=response.getOutputStream();
    gzipStream=new GZIPOutputStream(out);
  }

  public void write(int b) throws IOException {
    gzipStream.write(b);
  }

  public void write(byte[] b, int off, int len) throws IOException {
    gzipStream.write(b, off, len);
  }

  public void flush() throws IOException {
    // The GZIPOutputStream is built without syncFlush, so this flushes only what the deflater has
    // already produced. Input still buffered in the deflater waits for close.
    gzipStream.flush();
  }

  /**
   * Finishes the gzip data and closes the response stream; later calls do nothing.
   */
  public void close() throws IOException {
    // The flag keeps a second close, from the servlet and then the filter, from reaching the gzip
    // stream again.
    if ( !closed ) {
      closed=true;
      gzipStream.close();
    }
  }

  public boolean isReady() {
    // Readiness and listeners belong to the underlying response stream, which the compressed bytes
    // are written to.
    return out.isReady();
  }

  public void setWriteListener(WriteListener listener) {
    out.setWriteListener(listener);
  }
}
