/*
 * Nested tag whose trimmed body becomes the enclosing LinkTag's text via setText during the link's
 * body evaluation. A non-null text makes LinkTag ignore its own body as link text.
 */
package com.cj.link;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * setTextTag extends BodyTagSupport.
 *
 */
public class setTextTag extends BodyTagSupport {

  private String sBody = null;

  public int doAfterBody() throws JspException {

    // Get current body content object.
    BodyContent bodyContent = getBodyContent();
    if (bodyContent == null) {  
      sBody = "";
    } else {
      // This uses String.trim, which strips every leading and trailing character at or below a
      // space, unlike LinkTag's own trim.
      sBody = bodyContent.getString();
      sBody = sBody.trim();
      bodyContent.clearBody();
    }
    return SKIP_BODY;
  }

  public int doEndTag() throws JspException {
    LinkTag parent = (LinkTag)findAncestorWithClass(this,LinkTag.class);
    if (parent == null) {
      throw new JspException("setText: could not find an ancestor link");
    }
    // A null body means doAfterBody never ran, so the link keeps its attribute text or its own
    // body.
    if (sBody != null) {
      parent.setText(sBody);
    }
    dropData();
    return EVAL_PAGE;
  }

  public void release() {
    dropData();
  }

  public void dropData() {
    sBody = null;
  }
}
