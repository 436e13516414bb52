package com.syrerio.xtela.core.ui.util;

import com.syrerio.xtela.core.objectmodel.kernel.Database;
import com.syrerio.xtela.core.objectmodel.kernel.XtelaDBException;

public class Validation {

  // true for a missing or blank field
  public static boolean isNull(String s) {
    return s == null || s.isBlank();
  }

  // true when no task of that name is stored yet
  public static boolean isUniqueTaskName(String name) {
    try {
      return Database.execute("SELECT 1 FROM stm_task WHERE name = ?", name) == null;
    }
    catch (XtelaDBException e) {
      throw new IllegalStateException(e);
    }
  }
}
