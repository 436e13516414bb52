package com.syrerio.xtela.core.security;

// Thrown for a servlet name that the domain's settings do not register.
public class ServletNotRegisteredException extends Exception {

  public ServletNotRegisteredException(String name) {
    super(name);
  }
}
