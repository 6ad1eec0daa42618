/*
 * Renders an HTML anchor element from a JSP custom tag whose attributes, body and nested tags fill
 * the fields below. doStartTag buffers the body, and doAfterBody captures it. doEndTag then builds
 * the href from the prefix, unique stamp, query parameters, WML escaping and session encoding, and
 * prints the finished anchor. Nested setParameterTag and setTextTag instances call setParameter
 * and setText while the body is evaluated, which is before doEndTag. dropData resets all per-use
 * state after output, when cond is false, and on release, because the container may reuse one
 * instance for several tags.
 */
package com.cj.link;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * linktag extends BodyTagSupport and includes its getter/setter methods.
 *
 */
public class LinkTag extends BodyTagSupport {
  
  /**
   * Number of random digits that getUniqueId appends after the millisecond timestamp.
   */
  private static final int HOW_LONG = 9;
  private static Random rand = new Random();
  /**
   * Shared by all instances, so concurrent requests take turns using the static Random in
   * getUniqueId.
   */
  private static Object uniqueIdLock = new Object();  
  private static final String LINKTAG = "linktag";
  
  private String href = null;
  private String target = null;
  private String title = null;
  private String className = null;
  private String style = null;
  private boolean unique = false;
  private String text = null;
  /**
   * Created lazily by setParameter. A repeated name overwrites the earlier value, and HashMap
   * iteration leaves the order of parameters in the URL unspecified.
   */
  private HashMap param = null;
  private String sBody = null;
  private String onClick = null;
  private String prefix = null;
  private String rel = null;
  /**
   * When false, the tag skips its body and writes nothing.
   */
  private boolean cond = true;
    
  public void setCond (boolean cond) { this.cond = cond; }
  public boolean getCond () { return cond; }

  public void setRel (String rel) { this.rel = rel; }
  public String getRel () { return rel; }

  public String getPrefix () { return prefix; }
  public void setPrefix(String prefix) { this.prefix = prefix; }

  public String getHref () { return href; }
  public void setHref(String href) { this.href = href; }

  public String getTitle () { return title; }
  public void setTitle (String title) { this.title = title; }

  public String getTarget () { return target; }
  public void setTarget (String target) { this.target = target; }

  public void setStyle (String style) { this.style = style; }
  public String getStyle () { return style; }

  public void setClassName (String className) { this.className = className; }
  public String getClassName () { return className; }

  public boolean getUnique () { return unique; }
  public void setUnique (boolean unique) { this.unique = unique; }

  public void setOnClick (String onClick) { this.onClick = onClick; }
  public String getOnClick () { return onClick; }

  public void setText (String text) { this.text = text; }
  public String getText () { return text; }

  /**
   * set Parameter to param HashMap.
   */
  public void setParameter (String name, String value) {
    if (param == null) param = new HashMap();
    param.put(name,value);
  }

  public int doStartTag() throws JspException {
    // Skipping the body also means nested setParameter and setText tags never run.
    if (!cond) return SKIP_BODY;
    // Buffered, so the body is captured in doAfterBody instead of being written straight to the
    // page.
    return EVAL_BODY_BUFFERED;
  }

  public int doAfterBody() throws JspException {
    // Get current body content object.
    BodyContent bodyContent = getBodyContent();
    if (bodyContent != null) {  
      sBody = bodyContent.getString();
      // Cleared so the captured body is not also emitted. It reappears only as the link text.
      bodyContent.clearBody();
    } else {
      sBody = "";
    }
    // The body is evaluated once.
    return SKIP_BODY;
  }

  public int doEndTag() throws JspException {
    if (!cond) {
      // Nothing is printed, but state is still reset for reuse.
      dropData();
      return EVAL_PAGE;
    }

    // get JSP objects
    HttpServletResponse response = (HttpServletResponse)pageContext.getResponse();
    HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();

    // buffer
    StringBuffer buffer = new StringBuffer ("<a href=\"");

    // default URL to the current request URI if not specified
    if (href == null) href = request.getRequestURI();

    // Add Prefix if URL does not include some other protocol already
    if (prefix != null && prefix.length()> 0) {
      if (href.startsWith("http://")==false && href.startsWith("https://")==false && href.startsWith("ftp://")==false && href.indexOf("://")<0 && !href.matches("(?s)[A-Za-z][A-Za-z0-9+.-]*:.*")){
        href = prefix + href;
      }
    }

    // figure out the text of the link
    if (text == null) {
      // Text from the attribute or setTextTag wins. Otherwise the trimmed body is used, and an
      // empty body falls back to the escaped href, which already carries any prefix.
      if (sBody == null) {
        sBody = "";
      } else {
        sBody = trim(sBody);
      }
      if (sBody.length()==0) {
        text = escapeMarkup(href);
      } else {
        text = sBody;
      }
    }

    // if we are using javascript just add the link as is...
    if (href.toUpperCase().startsWith("JAVASCRIPT:")) {
      // A javascript: href skips the unique stamp, parameters, WML and session encoding steps.
      buffer.append(href);
    } else {

      // append a unique number if we need the link to be unique...
      if (unique) href = addUnique(href);

      // look for parameters and append if there are any...
      if (param != null && param.size() != 0) {
        Set set = param.keySet();
        for (Iterator it = set.iterator(); it.hasNext();) {
          String key = (String)it.next();
          // Values are URL-encoded with the default-charset overload, and keys are appended as
          // given. For example, setParameter("q","a b") on "/s" gives "/s?q=a+b", and later
          // parameters join with "&".
          href = addParameter(href,key,URLEncoder.encode((String)param.get(key)));
        }
      }

      // are we building a wml web site
      String accept = request.getHeader("Accept");
      // WML clients get "&" turned into "&amp;" before session encoding, because the href is
      // placed in markup.
      if (accept != null && accept.indexOf("wap.wml")>=0) href = toWml(href);

      // encode URL for session tracking
      href = response.encodeURL(href);

      // add href to buffer
      buffer.append(escapeMarkup(href));
    }
    // Closes the href attribute quote opened in the initial buffer contents.
    buffer.append("\"");
    
    // rel
    if (rel != null) {
      buffer.append(" rel=\"");
      buffer.append(escapeMarkup(rel));
      buffer.append("\"");
    }

    // target...
    if (target != null) {
      buffer.append(" target=\"");
      buffer.append(escapeMarkup(target));
      buffer.append("\"");
    }
    
    // add title if specified
    if (title != null) {
      buffer.append(" title=\"");
      buffer.append(escapeMarkup(title));
      buffer.append("\"");
    }
    
    // add className attribute if available
    if (className != null) {
      buffer.append(" class=\"");
      buffer.append (escapeMarkup(className));
      buffer.append ("\"");
    }

    // add style attribute if available
    if (style != null) {
      buffer.append(" style=\"");
      buffer.append (escapeMarkup(style));
      buffer.append ("\"");
    }

    // add onclick attribute if available
    if (onClick != null) {
      buffer.append(" onclick=\"");
      buffer.append (escapeMarkup(onClick));
      buffer.append ("\"");
    }
    
    // link body and close tag
    buffer.append(">");
    // The text is appended without escaping, so markup in the body or setText output renders as
    // markup.
    buffer.append(text);
    buffer.append("</a>");
    
    JspWriter out = pageContext.getOut();
    try {
      out.print(buffer.toString());
    } catch (IOException e) {
      // The IOException is not attached as the cause.
      throw new JspException("LinkTag: could not save data");
    }

    // Reset after output so a reused instance starts with defaults.
    dropData();
    return EVAL_PAGE;
  }

  public void release() {
    dropData();
  }

  private void dropData() {
    href = null;
    target = null;
    title = null;
    className = null;
    style = null;
    unique = false;
    text = null;
    param = null;
    onClick = null;
    sBody = null;
    prefix = null;
    rel = null;
    // cond returns to its default of true, not null like the other fields.
    cond = true;
  }

  private String addUnique(String url) {
    StringBuffer buffer = new StringBuffer(url);
    String param = getUniqueId();
    // The separator depends on whether a query already exists: "/a" becomes "/a?linktag=<id>", and
    // "/a?x=1" becomes "/a?x=1&linktag=<id>".
    if (url.indexOf("?")<0) {
      buffer.append("?" + LINKTAG + "=");
      buffer.append(param);
    } else {
      buffer.append("&" + LINKTAG + "=");
      buffer.append(param);
    }
    return buffer.toString();
  }

  private String addParameter(String url, String name, String param) {
    StringBuffer buffer = new StringBuffer(url);
    // Same separator rule as addUnique, applied once per parameter, so the first one gets "?" and
    // the rest get "&".
    if (url.indexOf("?")<0) {
      buffer.append("?");
      buffer.append(name);
      buffer.append("=");
      buffer.append(param);
    } else {
      buffer.append("&");
      buffer.append(name);
      buffer.append("=");
      buffer.append(param);
    }
    return buffer.toString();
  }

  private String escapeMarkup(String str) {
    // Escapes only the double quote, < and >. For example, 'a"b' becomes "a&quot;b". Ampersands
    // and single quotes pass through unchanged.
    StringBuffer sb = new StringBuffer(str.length());
    for (int i = 0; i < str.length(); i++) {
      char c = str.charAt(i);
      if (c == '"') sb.append("&quot;");
      else if (c == '<') sb.append("&lt;");
      else if (c == '>') sb.append("&gt;");
      else sb.append(c);
    }
    return sb.toString();
  }

  private String toWml (String str){
    char c;
    StringBuffer sb = new StringBuffer("");
    for (int i=0;i<str.length();i++){
      // For example, "a?x=1&y=2" becomes "a?x=1&amp;y=2".
      if ((c=str.charAt(i))=='&') sb.append("&amp;");
      else sb.append(c);
    }
    return sb.toString();
  }

  private String getUniqueId() {
    String id = "";
    synchronized (uniqueIdLock) {
      // The id is the current milliseconds followed by HOW_LONG digits. Each digit is 1.0 + 9.0 *
      // nextDouble, a value in [1.0, 10.0), so after the cast it is 1 to 9 and never 0.
      id = String.valueOf(System.currentTimeMillis());
      for (int i = 1; i <= HOW_LONG; i++) {
        id += (int)(1.0 + 9.0 * rand.nextDouble());
      }
    }
    return id;
  }
    
    /**
    *  Trims bodys white spaces and newlines.
    */
  private String trim(String s){
    char c;
    
    // Strips space, tab, CR and LF.
    while (s.length()>0&& ((c=s.charAt(0))=='\r'||c=='\n'||c==' '||c=='\t') ) 
      s = s.substring(1);
    
    // Removes only CR, LF, space and tab from both ends, a narrower set than String.trim strips.
    while (s.length()>0&& ((c=s.charAt(s.length()-1))=='\r'||c=='\n'||c==' '||c=='\t') )
      s = s.substring(0,s.length()-1);
    return s;
  }
}
