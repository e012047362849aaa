package com.dalrivik.gzipfilter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * This class extends HttpServletResponseWrapper and replaces original 
 * ServletOutputStream implementation with GZIP2WayResponseStream.
 *
 */
public class GZIP2WayResponseWrapper extends HttpServletResponseWrapper {
  
  private HttpServletResponse response=null;
  
  private GZIP2WayResponseStream outStream=null;
  
  private PrintWriter writer=null;
  
  public GZIP2WayResponseWrapper(HttpServletResponse response) {
    super(response);
    System.out.println("In constructor GZIP2WayResponseWrapper "+response);
    this.response=response;
  }

  /**
   * Lazily creates one GZIP2WayResponseStream and returns that same instance on every later call,
   * so all output, including output from getWriter, goes through a single compressing stream.
   */
  public ServletOutputStream getOutputStream()
      throws IOException {

    if ( outStream == null ) {
      outStream=new GZIP2WayResponseStream(response);
    }
       
      System.out.println("In getOutputStream "+outStream);
       
    return outStream;
  }
  
  public PrintWriter getWriter()
      throws IOException {

    // The writer wraps getOutputStream, so it shares the one compressing stream; it encodes text in
    // the response's character encoding, and text it buffers reaches the client only once it is flushed.
    if ( writer == null ) {
      writer=new PrintWriter(new OutputStreamWriter(getOutputStream(), getCharacterEncoding()));
    }
    System.out.println("In getWriter "+writer);
    return writer;
  }
}
