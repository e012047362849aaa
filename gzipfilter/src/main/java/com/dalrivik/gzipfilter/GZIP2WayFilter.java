package com.dalrivik.gzipfilter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Gzips the response when the request's Accept-Encoding names gzip; other
 * requests pass on untouched.
 */
public class GZIP2WayFilter implements Filter {

  public void init(FilterConfig config) {
  }

  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
      throws IOException, ServletException {

    String acceptEncoding=((HttpServletRequest)request).getHeader("Accept-Encoding");
    // Any header value containing the substring "gzip" takes the compressing path; a missing
    // header or any other value passes through uncompressed.
    if ( acceptEncoding == null || !acceptEncoding.contains("gzip") ) {
      chain.doFilter(request, response);
      return;
    }

    GZIP2WayResponseWrapper wrapper=new GZIP2WayResponseWrapper((HttpServletResponse)response);
    // Downstream code sees only the wrapper. Closing its writer afterwards creates the stream if
    // nothing asked for one, so an empty body still goes out as gzip data.
    chain.doFilter(request, wrapper);
    // flushes buffered text and finishes the gzip data
    wrapper.getWriter().close();
  }

  public void destroy() {
  }
}
