/*
 * Holds an endpoint's id and fills in its creator from the endpoint table on sync. getCreator
 * stays null until a sync succeeds.
 */
package com.syrerio.xtela.core.objectmodel.resources;

import com.syrerio.xtela.core.objectmodel.kernel.Database;
import com.syrerio.xtela.core.objectmodel.kernel.XtelaDBException;

public class EndPoint {

  private String id;
  private String creator;

  public EndPoint(String id) {
    this.id = id;
  }

  // loads this endpoint's row
  public void sync() throws XtelaDBException {
    String[] row = Database.execute("SELECT creator FROM endpoint WHERE id = ?", id);
    if (row == null) {
      // A missing row is an error here, whereas a task's sync quietly leaves its uuid null.
      throw new XtelaDBException("No endpoint " + id);
    }
    creator = row[0];
  }

  public String getID() {
    return id;
  }

  public String getCreator() {
    return creator;
  }
}
