/*
 * Base type for a named setting holding a list of candidate values that can be checked, listed and
 * printed.
 */
package ProOF.Client.Param;

import java.io.PrintStream;
import java.util.ArrayList;

public abstract class Param {// abstract !

  public Param() {
  }

  public abstract void validate() throws Exception;

  @Override
  public abstract String toString();

  public abstract ArrayList values();

  public abstract void print(PrintStream out, Object value);
}//Param
