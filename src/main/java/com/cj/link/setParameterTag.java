/*
 * Nested tag that supplies one query parameter to the nearest enclosing LinkTag. Its body,
 * trimmed, becomes the value for the name attribute and is handed over through setParameter in
 * doEndTag. It therefore has to sit inside the link's body, whose evaluation finishes before the
 * link's own doEndTag builds the URL.
 */
package com.cj.link;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * setParameterTag extends BodyTagSupport.
 *
 */
public class setParameterTag extends BodyTagSupport {

  private String sBody = null;
  private String name = null;

  public void setName(String name) { this.name = name; }
  public String getName() { return name; }

  public int doAfterBody() throws JspException {

    // Get current body content object.
    BodyContent bodyContent = getBodyContent();
    // A missing BodyContent yields an empty-string value rather than no parameter.
    if (bodyContent == null) {  
      sBody = "";
    } else {
      sBody = bodyContent.getString();
      sBody = sBody.trim();
      bodyContent.clearBody();
    }
    return SKIP_BODY;
  }

  public int doEndTag() throws JspException {
    LinkTag parent = (LinkTag)findAncestorWithClass(this,LinkTag.class);
    if (parent == null) {
      // Used outside a link tag, it fails the page instead of being ignored.
      throw new JspException("setParameter: could not find an ancestor link");
    }
    // sBody stays null only if doAfterBody never ran, and then no parameter is added.
    if (sBody != null) {
      parent.setParameter (name,sBody);
    }
    // Resets name and body so a reused instance does not carry a stale parameter.
    dropData();
    return EVAL_PAGE;
  }

  public void release() {
    dropData();
  }

  private void dropData() {
    sBody = null;
    name = null;
  }
}
