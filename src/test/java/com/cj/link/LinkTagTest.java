/*
 * Runs the link tags end to end: one embedded Tomcat, shared through a static field, serves the
 * test pages, and each test fetches a page over HTTP and matches exact anchor markup in the text.
 * The server starts once before any test and is stopped and destroyed after all of them. get joins
 * status and body into one string so a single assertion can check both, and masks session ids so
 * the expected markup stays fixed.
 */
package com.cj.link;

import static org.junit.Assert.*;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Requests the pages in src/test/pages from embedded Tomcat and checks the links they write.
 */
public class LinkTagTest {

  private static Tomcat tomcat;

  @BeforeClass
  public static void start() throws Exception {
    // Port 0 lets Tomcat choose a free port, so get reads the real port back from the connector.
    tomcat = ExampleServer.start(0, "src/test/pages");
  }

  @AfterClass
  public static void stop() throws Exception {
    tomcat.stop();
    tomcat.destroy();
  }

  /**
   * Status and body of a page, with the session id replaced by X.
   */
  private static String get(String page, String accept) throws Exception {
    URL url = new URL("http://localhost:" + tomcat.getConnector().getLocalPort() + "/" + page);
    HttpURLConnection c = (HttpURLConnection)url.openConnection();
    // With null no Accept header is sent; the wml test passes a WML media type here.
    if (accept != null) c.setRequestProperty("Accept", accept);
    int status = c.getResponseCode();
    // For a status of 400 or more, getInputStream throws, so the error stream is read instead;
    // this is how the 500 pages in nestedTagOutsideLink get a body.
    Scanner s = new Scanner(status < 400 ? c.getInputStream() : c.getErrorStream(), "UTF-8");
    // The \A delimiter makes next() return the whole stream as one token, and it throws on an
    // empty body; for example "jsessionid=ABC123" becomes "jsessionid=X".
    return status + " " + s.useDelimiter("\\A").next().replaceAll("jsessionid=\\w+", "jsessionid=X");
  }

  @Test
  public void link() throws Exception {
    String body = get("links.jsp", null);
    assertTrue(body, body.startsWith("200 "));
    assertTrue(body, body.contains("<a href=\"a.jsp;jsessionid=X\" rel=\"r\" target=\"t&lt;\""
        + " title=\"&quot;t&quot;\" class=\"c\" style=\"s\" onclick=\"go()\">a.jsp</a>"));
    assertTrue(body, body.contains("<a href=\"/links.jsp;jsessionid=X\">/links.jsp</a>"));
    assertTrue(body, body.contains("<a href=\"b.jsp;jsessionid=X\">T</a>"));
    assertTrue(body, body.contains("<a href=\"c.jsp;jsessionid=X\">B</a>"));
    assertTrue(body, body.contains("<a href=\"/p/d.jsp;jsessionid=X\">/p/d.jsp</a>"));
    assertTrue(body, body.contains("<a href=\"ftp://h/e\">ftp://h/e</a>"));
    assertTrue(body, body.contains("<a href=\"javascript:go()\">P</a>"));
    assertTrue(body, body.contains("<a href=\"javascript:go('<')\">J</a>"));
    // A tab-indented body with only a nested tag falls back to the href.
    assertTrue(body, body.contains("<a href=\"f.jsp;jsessionid=X?q=x\">f.jsp</a>"));
  }

  @Test
  public void setParameter() throws Exception {
    String body = get("links.jsp", null);
    // The value is form-encoded, so a space becomes + and an ampersand becomes %26.
    assertTrue(body, body.contains("<a href=\"g.jsp;jsessionid=X?q=x+y%26\">g.jsp</a>"));
    assertTrue(body, body.contains("<a href=\"h.jsp;jsessionid=X?a=1&b=2\">h.jsp?a=1</a>"));
  }

  @Test
  public void setText() throws Exception {
    assertTrue(get("links.jsp", null).contains("<a href=\"i.jsp;jsessionid=X\">T</a>"));
  }

  @Test
  public void unique() throws Exception {
    // The linktag value must be exactly 22 digits, and two requests must give different values.
    Pattern p = Pattern.compile("<a href=\"j.jsp;jsessionid=X\\?linktag=(\\d{22})\">U</a>");
    Matcher first = p.matcher(get("links.jsp", null));
    Matcher second = p.matcher(get("links.jsp", null));
    assertTrue(first.find() && second.find());
    assertNotEquals(first.group(1), second.group(1));
  }

  @Test
  public void cond() throws Exception {
    String body = get("links.jsp", null);
    assertFalse(body, body.contains("k.jsp"));
    // The newline right before the anchor is part of the match, so the anchor must begin its own
    // line.
    assertTrue(body, body.contains("\n<a href=\"m.jsp;jsessionid=X\">M</a>"));
  }

  @Test
  public void wml() throws Exception {
    String body = get("links.jsp", "text/vnd.wap.wml");
    // The same link as in setParameter, but with an ampersand between parameters escaped as &amp;
    // when WML is accepted.
    assertTrue(body, body.contains("<a href=\"h.jsp;jsessionid=X?a=1&amp;b=2\">h.jsp?a=1</a>"));
  }

  @Test
  public void nestedTagOutsideLink() throws Exception {
    String body = get("text-outside.jsp", null);
    // Both pages must fail with status 500 and carry these messages.
    assertTrue(body, body.startsWith("500 ") && body.contains("setText: could not find an ancestor link"));
    body = get("param-outside.jsp", null);
    assertTrue(body, body.startsWith("500 ") && body.contains("setParameter: could not find an ancestor link"));
  }
}
