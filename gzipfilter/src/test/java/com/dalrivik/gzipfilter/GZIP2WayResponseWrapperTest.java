/*
 * Checks that the wrapper's writer encodes text in the response's own character encoding before
 * gzipping it. A dynamic proxy stands in for the response and answers only getOutputStream and
 * getCharacterEncoding. An in-memory stream records the compressed bytes so the test can gunzip
 * them.
 */
package com.dalrivik.gzipfilter;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class GZIP2WayResponseWrapperTest {

  @Test
  public void writerEncodesTextInTheResponsesCharacterEncoding() throws Exception {
    final ByteArrayOutputStream sent=new ByteArrayOutputStream();
    final ServletOutputStream out=new ServletOutputStream() {
      public void write(int b) { sent.write(b); }
      public boolean isReady() { return true; }
      public void setWriteListener(WriteListener listener) { }
    };
    // a response with the servlet default encoding, ISO-8859-1
    HttpServletResponse response=(HttpServletResponse)Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] { HttpServletResponse.class },
        (proxy, method, args) -> method.getName().equals("getOutputStream") ? out
            : method.getName().equals("getCharacterEncoding") ? "ISO-8859-1" : null);

    PrintWriter writer=new GZIP2WayResponseWrapper(response).getWriter();
    writer.print("\u00e9");
    // Closing writes the gzip trailer; without it the recorded bytes would be an incomplete gzip
    // stream.
    writer.close();

    // The two-byte buffer lets a wrong encoding show: UTF-8 would give length 2 (0xc3 0xa9), while
    // ISO-8859-1 gives the single byte 0xe9.
    byte[] text=new byte[2];
    int length=new GZIPInputStream(new ByteArrayInputStream(sent.toByteArray())).read(text);
    assertArrayEquals(new byte[] { (byte)0xe9 }, Arrays.copyOf(text, length));
  }
}
