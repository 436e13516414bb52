/*
 * Form-encodes a string as UTF-8, so a space becomes + and & becomes %26.
 */
package com.syrerio.xtela.core.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class WSMURLEncoder {

  public static String encode(String s) {
    return URLEncoder.encode(s, StandardCharsets.UTF_8);
  }
}
