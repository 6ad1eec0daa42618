package com.cj.link;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * Starts embedded Tomcat with the tags on its class path and a web app folder of JSP pages.
 */
public class ExampleServer {

  public static Tomcat start(int port, String docBase) throws Exception {
    Tomcat tomcat = new Tomcat();
    tomcat.setBaseDir("target/tomcat");
    tomcat.setPort(port);
    tomcat.getConnector();
    Context ctx = tomcat.addWebapp("", new java.io.File(docBase).getAbsolutePath());
    // Under exec:java Jasper is found only through this class's loader.
    ctx.setParentClassLoader(ExampleServer.class.getClassLoader());
    // The descriptor lies in target/classes/META-INF, a directory, not a jar.
    ((StandardJarScanner)ctx.getJarScanner()).setScanAllDirectories(true);
    tomcat.start();
    return tomcat;
  }

  public static void main(String[] args) throws Exception {
    int port = Integer.getInteger("port", 8080);
    start(port, "src/test/webapp").getServer().await();
  }
}
