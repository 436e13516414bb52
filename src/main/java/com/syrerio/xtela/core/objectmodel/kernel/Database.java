package com.syrerio.xtela.core.objectmodel.kernel;

import com.syrerio.xtela.core.security.LocalDomain;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

// Runs the persistent objects' SQL on the database that the db.url setting names.
public class Database {

  // Runs one statement with the values as its parameters; answers a query's first row, else null.
  public static String[] execute(String sql, Object... values) throws XtelaDBException {
    try (Connection con = DriverManager.getConnection(LocalDomain.instance().getSetting("db.url"));
         PreparedStatement ps = con.prepareStatement(sql)) {
      for (int i = 0; i < values.length; i++) {
        ps.setObject(i + 1, values[i]);
      }
      if (!ps.execute()) {
        return null;
      }
      ResultSet rs = ps.getResultSet();
      if (!rs.next()) {
        return null;
      }
      String[] row = new String[rs.getMetaData().getColumnCount()];
      for (int i = 0; i < row.length; i++) {
        row[i] = rs.getString(i + 1);
      }
      return row;
    }
    catch (SQLException e) {
      throw new XtelaDBException(e.getMessage());
    }
  }
}
