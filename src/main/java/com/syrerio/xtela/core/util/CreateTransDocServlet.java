/*
 * Accepts a posted transaction definition, checks its name and initial URL, turns newlines and
 * tabs into spaces, and URL-encodes the bodies of URI, HL and W3C_ENC elements through
 * fixSpecials. It then persists an STM task record and a parameter record whose transfer URL is
 * built from the task's UUID, writes the body to a trans.xml file in a directory named by that
 * UUID, and answers with an HTML page. Each validation or setup failure writes an escaped error
 * page through doError and returns at once. The whole request holds a lock on the servlet instance
 * because docPath is an instance field shared by all requests.
 */
package com.syrerio.xtela.core.util;

import com.syrerio.xtela.core.objectmodel.kernel.XtelaDBException;
import com.syrerio.xtela.core.objectmodel.resources.EndPoint;
import com.syrerio.xtela.core.objectmodel.stm.STMRAbstractTask;
import com.syrerio.xtela.core.objectmodel.stm.StmTaskParameters;
import com.syrerio.xtela.core.security.LocalDomain;
import com.syrerio.xtela.core.security.ServletNotRegisteredException;
import com.syrerio.xtela.core.ui.util.Validation;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CreateTransDocServlet extends HttpServlet {

  private static final String sep = File.separator;
  /**
   * Set per request and read only inside the synchronized block, so one request's path is not
   * overwritten by another's.
   */
  private String docPath;

  public void doPost(HttpServletRequest req,HttpServletResponse resp)throws ServletException, IOException {
    // Serializes requests on this instance, so no other post to it runs between the uniqueness
    // check and the persist of the new task.
    synchronized(this) {
      // get the transaction parameters
      String tranName = req.getParameter("TRANSNAME");
      if (Validation.isNull(tranName)) {
        doError(resp, "You must specify a transaction name");
        return;
      }
      else {
        Validation v = new Validation();
        // Uniqueness is checked before any record is created, so a duplicate name leaves nothing
        // behind.
        if (!v.isUniqueTaskName(tranName)) {
          StringBuffer sb = new StringBuffer("The transaction name ");
          sb.append(tranName);
          sb.append(" is not unique. Please specify a unique name");
          doError(resp, sb.toString());
          return;
        }
      }
      String initialURL = req.getParameter("INITIALURL");
      if (Validation.isNull(initialURL)) {
        doError(resp, "The URL field is empty. You must specify a valid initial URL");
        return;
      }
      else {
        try {
          // Built only to check syntax and then discarded; a string with no recognized protocol,
          // such as "example.com/page", throws and is rejected.
          new URL(initialURL);
        }
        catch (MalformedURLException e) {
          doError(resp, "The URL is malformed. You must specify a valid initial URL");
          return;
        }
      }
      String transBody = req.getParameter("TRANSACTION");
      // Unlike the name and URL, only null is rejected, so an empty body passes.
      if (transBody == null) {
        doError(resp, "The transaction field is missing. You must specify a transaction");
        return;
      }
      // Each newline becomes one space, so "a\nb" becomes "a b"; carriage returns are left alone,
      // so "\r\n" becomes "\r ".
      int index = transBody.indexOf('\n');
      while (index > -1) {
        transBody = transBody.replace('\n',' ');
        index = transBody.indexOf('\n');
      }
      index = transBody.indexOf('\t');
      while (index > -1) {
        transBody = transBody.replace('\t',' ');
        index = transBody.indexOf('\t');
      }
      
      // escape URI,HL,and W3C_ENC elements bodies
      // URI
      transBody = fixSpecials("URI", transBody);
      // fixSpecials returns null when a close tag is missing or comes before its open tag.
      if (transBody == null) {
	doError(resp, "Error during processing of special characters = bad index");
	return;
      }
      // HL
      transBody = fixSpecials("HL", transBody);
      if (transBody == null) {
	doError(resp, "Error during processing of special characters = bad index");
	return;
      }
      // W3C_ENC
      transBody = fixSpecials("W3C_ENC", transBody);
      if (transBody == null) {
	doError(resp, "Error during processing of special characters = bad index");
	return;
      }

      // Set up STM information for the task.
      STMRAbstractTask stmTask = null;
      String taskID = null;
      try {
        // Create an STMRAbstractTask for this task.
        stmTask = new STMRAbstractTask();
        // Set EndPoint fields using a temporary EndPoint object.
        EndPoint tmpEp = new EndPoint("0");
        tmpEp.sync();
        stmTask.setEndPoint(tmpEp);
        // Set Task fields
        stmTask.setName(tranName);
	stmTask.setType("STMRTASK");
	stmTask.setTaskScheduleID("0");
	stmTask.setState("COMPLETED");
        // The UUID is read after persist and sync; a null UUID stops before any parameters or
        // files are made.
        stmTask.persist();
        stmTask.sync();
        taskID = stmTask.getUUID();
        if (taskID == null) {
          doError(resp, "Error : taskID is null");
          return;
        }

        // Builds "<servlet path>/STI/trans/<uuid>/trans.xml"; for UUID "abc" it ends in
        // "/STI/trans/abc/trans.xml", the same suffix as the file path built below. String.valueOf
        // turns a null path into "null".
        String servletStr = LocalDomain.instance().getServletPath("FileTransferServlet", true);
        StringBuffer sb = new StringBuffer(String.valueOf(servletStr));
        sb.append("/STI/trans/");
        sb.append(taskID);
        sb.append("/trans.xml");
        // Create an STMTaskParameters for this task.
        StmTaskParameters stmTaskParms = new StmTaskParameters();
        stmTaskParms.setXmlTransDefUrl(sb.toString());
        // Set the TaskParameter name
        stmTaskParms.setName(tranName);
	stmTaskParms.setType("STMTASKPARAMETERS");
	stmTaskParms.setCreator(tmpEp.getCreator());
        stmTaskParms.persist();
      }
      catch (XtelaDBException ex) {
        ex.printStackTrace();
        StringBuffer sb = new StringBuffer("XtelaDBException: The task creation failed.");
        sb.append(ex.getMessage());
        doError(resp, sb.toString());
        return;
      } catch (ServletNotRegisteredException ex) {
        ex.printStackTrace();
        doError(resp, "ServletNotRegisteredException: The task creation failed.");
        return;
      }
      // Builds "<STI dir>/trans/<uuid>/trans.xml" with the platform separator.
      StringBuffer sb2 = new StringBuffer(String.valueOf(LocalDomain.instance().getAppDirString("STI")));
      sb2.append(sep);
      sb2.append("trans");
      sb2.append(sep);
      sb2.append(taskID);
      sb2.append(sep);
      sb2.append("trans.xml");
      docPath = sb2.toString();
      // create the trans directory
      String realPath = docPath.substring(0,docPath.indexOf("trans.xml") );
      File f2 = new File(realPath);
      boolean ret = f2.mkdirs();
      if (!ret) {
        StringBuffer ebuf = new StringBuffer("The file ");
        ebuf.append(docPath);
        ebuf.append(" could not be created.");
        doError(resp, ebuf.toString());
        return;
      }
      // create a new file
      File file = new File(docPath);
      // FileWriter uses the platform default encoding; an IOException here reaches the container
      // instead of doError.
      OutputStreamWriter fw = new FileWriter(file);
      try {
        // write the contents of the transaction
        fw.write(transBody,0,transBody.length());
        fw.flush();
      }
      finally {
        fw.close();
      }
      resp.setContentType("text/html");
      PrintWriter pw = resp.getWriter();
      pw.println("<html><head>");
      pw.println("<title>STI Transaction</title></head><body>");
      pw.println("<h3>The transaction document ");
      pw.println(docPath);
      pw.println(" has been created and saved.</h3></body></html>");
      pw.flush();
      pw.close();
    }
  }

  // fix HL,URI and W3C_ENC special characters; returns null when a closing
  // tag is missing or occurs before its opening tag
  private String fixSpecials(String tagIn,String input) {
    StringBuffer outBuf = new StringBuffer();
    int openIndex = 0;
    int bodyStart = 0;
    int closeIndex = 0;
    StringBuffer tmpBuf1 = new StringBuffer("<");
    tmpBuf1.append(tagIn);
    tmpBuf1.append(">");
    String openTag = tmpBuf1.toString();
    StringBuffer tmpBuf2 = new StringBuffer("</");
    tmpBuf2.append(tagIn);
    tmpBuf2.append(">");
    String closeTag = tmpBuf2.toString();
    String bufferCopy = input;

    // For tag "HL" and input "a<HL>x y</HL>b", outBuf gets "a<HL>", then the encoded "x y", then
    // "</HL>", and the loop repeats on "b", which is appended after the loop.
    while ((openIndex = bufferCopy.indexOf(openTag)) > -1) {
      bodyStart = openIndex + openTag.length();
      outBuf.append(bufferCopy.substring(0, bodyStart));
      // Searches from the start of the remaining text, so a missing close tag (-1) and one before
      // the open tag both give an index below bodyStart.
      closeIndex = bufferCopy.indexOf(closeTag);
      if (closeIndex < bodyStart) {
        return null;
      }
      // With nested open tags, the inner "<HL>" lies inside this body and is encoded along with
      // it.
      String sub = bufferCopy.substring(bodyStart, closeIndex);
      sub = WSMURLEncoder.encode(sub);
      outBuf.append(sub);
      outBuf.append(closeTag);
      // Only the text after the close tag is scanned again, so text already encoded is never
      // encoded twice.
      bufferCopy = bufferCopy.substring(closeIndex + closeTag.length());
    }
    outBuf.append(bufferCopy);
    return outBuf.toString();
  }

  // Writes an error page with the given message.
  private void doError(HttpServletResponse resp, String e) throws IOException {
    resp.setContentType("text/html");
    PrintWriter pw = resp.getWriter();
    pw.println("<html><head>");
    pw.println("<title>STI Transaction</title></head><body>");
    pw.println("<h3>An error occurred during processing. Your document has not been saved.</h3> <b>Error - ");
    // Escaped so that markup in names or exception messages shows as text.
    pw.println(escapeHtml(e));
    pw.println("<b></body></html>");
    pw.flush();
    pw.close();
  }

  // escape HTML markup characters in text written into the page
  private static String escapeHtml(String s) {
    // For null, println writes the text "null".
    if (s == null) {
      return null;
    }
    StringBuffer out = new StringBuffer(s.length());
    // Each markup character is replaced by its entity, so "a<b" becomes "a&lt;b"; all other
    // characters are copied unchanged.
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': out.append("&lt;"); break;
        case '>': out.append("&gt;"); break;
        case '&': out.append("&amp;"); break;
        case '"': out.append("&quot;"); break;
        case '\'': out.append("&#39;"); break;
        default: out.append(c);
      }
    }
    return out.toString();
  }
}
