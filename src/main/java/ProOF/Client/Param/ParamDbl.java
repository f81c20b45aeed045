/*
 * Double-valued setting with an inclusive range [min, max], a default init and a list of candidate
 * values that validate checks against that range.
 */
package ProOF.Client.Param;

import java.io.PrintStream;
import java.util.ArrayList;

public class ParamDbl extends Param {

  public ParamDbl(String name, double init, double min, double max, String description) {
    this(name, init, init, min, max, description);
  }

  /**
   * The first list entry comes from value, not init, so the current value can differ from the
   * default.
   */
  public ParamDbl(String name, double value, double init, double min, double max, String description) {
    super();
    this.name = name;
    this.init = init;
    this.min = min;
    this.max = max;
    this.description = description;
    values.add(value);
  }

  @Override
  public void validate() throws Exception {
    // A null or empty list fails, and any value outside the inclusive range fails with that number
    // in the message.
    if (values == null || values.isEmpty()) {
      throw new Exception(String.format("values ==null || values.isEmpty()"));
    }
    for (double v : values) {
      if (!(min <= v && v <= max)) {
        throw new Exception(String.format("min(%g) <= value(%g) <= value(%g)", min, v, max));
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

  public double init() {
    return init;
  }

  public double min() {
    return min;
  }

  public double max() {
    return max;
  }

  public String description() {
    return description;
  }

  /**
   * Uses the given list itself, so later changes made by the caller show here.
   */
  public void set(ArrayList<Double> values) {
    this.values = values;
  }

  /**
   * Replaces the list and drops the constructor's value: set(0.1, 0.5) leaves exactly two values.
   */
  public void set(double... values) {
    this.values = new ArrayList<Double>();
    for (double v : values) {
      this.values.add(v);
    }
  }

  @Override
  public ArrayList values() {
    return values;
  }

  private final String name;
  private final double init;
  private final double min;
  private final double max;
  private final String description;
  private ArrayList<Double> values = new ArrayList<Double>();
}//ParamDbl
