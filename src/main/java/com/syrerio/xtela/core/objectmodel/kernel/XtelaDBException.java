package com.syrerio.xtela.core.objectmodel.kernel;

// Thrown by every database call on an SQL failure.
public class XtelaDBException extends Exception {

  public XtelaDBException(String message) {
    super(message);
  }
}
