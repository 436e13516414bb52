/*
 * Collects a task's fields through setters, writes them as one stm_task row that carries the
 * endpoint's id, and later reads back the uuid stored under the task's name. setEndPoint must come
 * before persist. getUUID answers null until a sync finds a row.
 */
package com.syrerio.xtela.core.objectmodel.stm;

import com.syrerio.xtela.core.objectmodel.kernel.Database;
import com.syrerio.xtela.core.objectmodel.kernel.XtelaDBException;
import com.syrerio.xtela.core.objectmodel.resources.EndPoint;

public class STMRAbstractTask {

  private EndPoint endPoint;
  private String name;
  private String type;
  private String taskScheduleID;
  private String state;
  private String uuid;

  public void setEndPoint(EndPoint endPoint) {
    this.endPoint = endPoint;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setTaskScheduleID(String taskScheduleID) {
    this.taskScheduleID = taskScheduleID;
  }

  public void setState(String state) {
    this.state = state;
  }

  // inserts the task; the database gives it its UUID
  public void persist() throws XtelaDBException {
    // The endpoint's id is read at this point, so calling persist with no endpoint set throws a
    // NullPointerException before any SQL runs.
    Database.execute("INSERT INTO stm_task (name, type, task_schedule_id, state, endpoint_id)"
      + " VALUES (?, ?, ?, ?, ?)", name, type, taskScheduleID, state, endPoint.getID());
  }

  // loads the UUID of the task stored under this name; null when there is none
  public void sync() throws XtelaDBException {
    String[] row = Database.execute("SELECT uuid FROM stm_task WHERE name = ?", name);
    // The name alone picks the row. If several tasks share a name, the first row the query returns
    // supplies the uuid.
    uuid = row == null ? null : row[0];
  }

  public String getUUID() {
    return uuid;
  }
}
