/*
 * Drives CreateTransDocServlet.doPost with mocked requests against an in-memory H2 database and a
 * temporary application folder. The tests then check the answer page, the document written under
 * trans/<uuid>, and the stm_task and stm_task_parameters rows. A refused post must leave no
 * document and no task behind. The settings go in as system properties, which override
 * xtela.properties because LocalDomain.getSetting consults system properties first.
 */
package com.syrerio.xtela.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syrerio.xtela.core.objectmodel.kernel.Database;
import com.syrerio.xtela.core.security.LocalDomain;
import com.syrerio.xtela.core.security.ServletNotRegisteredException;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CreateTransDocServletTest {

  @ClassRule
  public static TemporaryFolder sti = new TemporaryFolder();
  private static File trans;

  @BeforeClass
  public static void settings() {
    // Database.execute opens a new connection on every call, and DB_CLOSE_DELAY=-1 keeps the
    // in-memory database alive between those connections. INIT runs the schema script from the
    // classpath on connect.
    System.setProperty("db.url", "jdbc:h2:mem:test;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'");
    // getAppDirString("STI") then answers the temporary folder, so every document the servlet
    // writes lands under that folder.
    System.setProperty("app.STI", sti.getRoot().getPath());
    trans = new File(sti.getRoot(), "trans");
  }

  // posts the form to the servlet and answers the page
  private static String post(String name, String url, String body) throws Exception {
    HttpServletRequest req = mock(HttpServletRequest.class);
    when(req.getParameter("TRANSNAME")).thenReturn(name);
    when(req.getParameter("INITIALURL")).thenReturn(url);
    when(req.getParameter("TRANSACTION")).thenReturn(body);
    HttpServletResponse resp = mock(HttpServletResponse.class);
    StringWriter out = new StringWriter();
    when(resp.getWriter()).thenReturn(new PrintWriter(out));
    new CreateTransDocServlet().doPost(req, resp);
    return out.toString();
  }

  @Test
  public void createsDocumentTaskAndParameters() throws Exception {
    String page = post("job", "http://example.com/start",
      "<T>\n<HL>a b&c</HL>\t<URI>/x y?p=1&q=2</URI><W3C_ENC>d e</W3C_ENC></T>");
    // The WHERE clause pins every column the servlet should set, so a task stored with a different
    // type, state, schedule or endpoint yields no row.
    String uuid = Database.execute("SELECT uuid FROM stm_task WHERE name = 'job' AND type = 'STMRTASK'"
      + " AND task_schedule_id = '0' AND state = 'COMPLETED' AND endpoint_id = '0'")[0];
    File doc = new File(trans, uuid + File.separator + "trans.xml");
    assertTrue(page, page.contains(doc.getPath()) && page.contains("has been created and saved"));
    // Newline and tab become spaces, and the text inside HL, URI and W3C_ENC is form-encoded. For
    // example, "/x y?p=1&q=2" becomes %2Fx+y%3Fp%3D1%26q%3D2.
    assertEquals("<T> <HL>a+b%26c</HL> <URI>%2Fx+y%3Fp%3D1%26q%3D2</URI><W3C_ENC>d+e</W3C_ENC></T>",
      Files.readString(doc.toPath()));
    String[] parms = Database.execute("SELECT xml_trans_def_url, creator FROM stm_task_parameters"
      + " WHERE name = 'job' AND type = 'STMTASKPARAMETERS'");
    // The stored URL is expected to point at the saved document through FileTransferServlet, with
    // the application name and the task's uuid in the path.
    assertEquals("http://localhost:8080/FileTransferServlet/STI/trans/" + uuid + "/trans.xml", parms[0]);
    // The creator is expected to be the creator of the endpoint with id '0'.
    assertEquals(Database.execute("SELECT creator FROM endpoint WHERE id = '0'")[0], parms[1]);
  }

  @Test
  public void refusedPostsAnswerErrorAndWriteNothing() throws Exception {
    // This seed post makes the name "used" taken for the uniqueness case. It also creates the
    // trans folder, which trans.list() below needs to exist.
    post("used", "http://example.com/", "<T/>");
    int docs = trans.list().length;
    // Each row holds a name, a URL, a body and the text the error page must contain. The last body
    // leaves URI unclosed.
    String[][] posts = {
      {" ", "http://example.com/", "<T/>", "You must specify a transaction name"},
      {"used", "http://example.com/", "<T/>", "The transaction name used is not unique"},
      {"new", " ", "<T/>", "The URL field is empty"},
      {"new", "example.com", "<T/>", "The URL is malformed"},
      {"new", "http://example.com/", "<T><URI>a</T>", "bad index"}};
    for (String[] p : posts) {
      String page = post(p[0], p[1], p[2]);
      assertTrue(page, page.contains("has not been saved") && page.contains(p[3]));
    }
    // No refused post may add a document folder.
    assertEquals(docs, trans.list().length);
    // No task named "new" may be stored by any of the three posts that are refused for the URL or
    // the body.
    assertNull(Database.execute("SELECT 1 FROM stm_task WHERE name = 'new'"));
  }

  @Test(expected = ServletNotRegisteredException.class)
  public void unregisteredServletThrows() throws Exception {
    // No servlet.NoSuchServlet setting exists, so getServletPath finds a null path.
    LocalDomain.instance().getServletPath("NoSuchServlet", true);
  }
}
