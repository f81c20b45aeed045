/*
 * Integer-valued setting with an inclusive range, a default init and a list of candidate values;
 * the one flag limits it to a single value.
 */
package ProOF.Client.Param;

import java.io.PrintStream;
import java.util.ArrayList;

public class ParamInt extends Param {

  public ParamInt(String name, int init, int min, int max, String description) {
    // Delegates with value equal to init and one set to false.
    this(name, init, init, min, max, description,false);
  }

  public ParamInt(String name, int value, int init, int min, int max, String description) {
    this(name, value, init, min, max, description,false);
  }

  public ParamInt(String name, int value, int init, int min, int max, String description,boolean one) {
    super();
    this.name = name;
    this.init = init;
    this.min = min;
    this.max = max;
    this.description = description;
    this.one=one;
    values.add(value);
  }
  private final boolean one;

  @Override
  public void validate() throws Exception {
    if (values == null || values.isEmpty()) {
      throw new Exception(String.format("values == null || values.isEmpty()"));
    }
    // With one set, a list of two or more values fails even when each value is in range.
    if (one&&values.size()!=1) {
      throw new Exception(String.format("one == true && values.size()!=1"));
    }
    for (int i : values) {
      if (!(min <= i && i <= max)) {
        throw new Exception(String.format("min(%d) <= value(%d) <= max(%d)", min, i, max));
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

  public int init() {
    return init;
  }

  public int min() {
    return min;
  }

  public int max() {
    return max;
  }

  public String description() {
    return description;
  }

  /**
   * Uses the given list itself in place of the current one.
   */
  public void set(ArrayList<Integer> values) {
    this.values = values;
  }

  /**
   * Appends to the current list rather than replacing it, so the constructor's value stays: set(4,
   * 5) on a new param leaves three values, which fails validate when one is true.
   */
  public void set(int... values) {
    for (int val : values) {
      this.values.add(val);
    }
  }

  @Override
  public ArrayList values() {
    return values;
  }

  private final String name;
  private final int init;
  private final int min;
  private final int max;
  private final String description;
  private ArrayList<Integer> values = new ArrayList<Integer>();
}//ParamInt
