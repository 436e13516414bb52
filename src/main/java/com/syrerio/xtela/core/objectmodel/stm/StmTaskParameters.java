/*
 * Gathers a task's parameter fields through setters and writes them to stm_task_parameters when
 * persist is called. Persist never reads back a key or any generated value.
 */
package com.syrerio.xtela.core.objectmodel.stm;

import com.syrerio.xtela.core.objectmodel.kernel.Database;
import com.syrerio.xtela.core.objectmodel.kernel.XtelaDBException;

public class StmTaskParameters {

  private String xmlTransDefUrl;
  private String name;
  private String type;
  private String creator;

  public void setXmlTransDefUrl(String xmlTransDefUrl) {
    this.xmlTransDefUrl = xmlTransDefUrl;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setCreator(String creator) {
    this.creator = creator;
  }

  public void persist() throws XtelaDBException {
    // Nothing here looks for or updates an existing row, so each call is a separate insert.
    Database.execute("INSERT INTO stm_task_parameters (xml_trans_def_url, name, type, creator)"
      + " VALUES (?, ?, ?, ?)", xmlTransDefUrl, name, type, creator);
  }
}
