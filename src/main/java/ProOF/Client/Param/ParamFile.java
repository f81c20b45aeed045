/*
 * File-valued setting holding a list of files, plus a regex and constraint strings used to build a
 * hint message. It starts with a placeholder entry that validate lets through; every other entry
 * must be non-null and must exist.
 */
package ProOF.Client.Param;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;

public class ParamFile extends Param {

  public ParamFile(String name, String description, String regex, String... constraints) {
    super();
    this.name = name;
    this.description = description;
    this.regex = regex;
    this.constraints = constraints;//vincoli su regex
    files.add(F0);
  }
  // placeholder file, accepted by validate() without existing
  private final static File F0 = new File("?");

  @Override
  public void validate() throws Exception {
    if (files == null || files.isEmpty()) {
      throw new Exception(String.format("files == null || files.isEmpty()"));
    }
    for (File file : files) {
      // Identity comparison: only the shared F0 instance passes, so a separately built File("?")
      // must exist like any other file.
      if (file != F0 && (file == null || !file.exists())) {
        throw new Exception(String.format("file = %s\n\tis 'null' or not exists.", file));
      }
    }
  }

  @Override
  public String toString() {
    return name;
  }

  @Override
  public void print(PrintStream out, Object value) {
    out.println(value);
  }

  public String name() {
    return name;
  }

  public String description() {
    return description;
  }

  public String regex() {
    return regex;
  }

  public String[] constraints() {
    return constraints;
  }

  public ArrayList<File> files() {
    return files;
  }

  /**
   * Replaces the whole list, placeholder included, with the caller's own list.
   */
  public void set(ArrayList<File> files) {
    this.files = files;
  }

  @Override
  public ArrayList values() {
    return files;
  }

  /**
   * Joins constraints as {'a','b'}; with none, s stays null and the message ends with "null".
   */
  public String msg() {
    String s = null;
    if (constraints != null && constraints.length > 0) {
      s = "{'" + constraints[0];
      for (int i = 1; i < constraints.length; i++) {
        s += "','" + constraints[i];
      }
      s += "'}";
    }//if
    return "matches regex = '" + regex + "' subject to: " + s;
  }//msg

  private final String name, description;
  private final String regex;
  private final String[] constraints;
  private ArrayList<File> files = new ArrayList<File>();
}//ParamFile
