package com.syrerio.xtela.core.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

// The local domain's settings, read from xtela.properties; a system property of the same name
// overrides a setting.
public class LocalDomain {

  private static LocalDomain instance;
  private final Properties props = new Properties();

  private LocalDomain() {
    try (InputStream in = LocalDomain.class.getResourceAsStream("/xtela.properties")) {
      props.load(in);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public static synchronized LocalDomain instance() {
    if (instance == null) {
      instance = new LocalDomain();
    }
    return instance;
  }

  public String getSetting(String key) {
    return System.getProperty(key, props.getProperty(key));
  }

  // The path registered for the servlet, after the domain's base URL when full is true.
  public String getServletPath(String name, boolean full) throws ServletNotRegisteredException {
    String path = getSetting("servlet." + name);
    if (path == null) {
      throw new ServletNotRegisteredException(name);
    }
    return full ? getSetting("domain.url") + path : path;
  }

  // The folder of the application, or null when none is set.
  public String getAppDirString(String app) {
    return getSetting("app." + app);
  }
}
