/*
 * Long-valued setting with an inclusive range, a default init and a list of candidate values
 * checked by validate.
 */
package ProOF.Client.Param;

import java.io.PrintStream;
import java.util.ArrayList;

public class ParamLong extends Param {

  public ParamLong(String name, long init, long min, long max, String description) {
    this(name, init, init, min, max, description);
  }

  /**
   * value seeds the list, while init is only reported by init().
   */
  public ParamLong(String name, long value, long init, long min, long max, String description) {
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
    // A null or empty list fails, and each value must satisfy min <= v <= max.
    if (values == null || values.isEmpty()) {
      throw new Exception(String.format("values == null || values.isEmpty()"));
    }
    for (long i : values) {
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

  public long init() {
    return init;
  }

  public long min() {
    return min;
  }

  public long max() {
    return max;
  }

  public String description() {
    return description;
  }

  public void set(ArrayList<Long> values) {
    this.values = values;
  }

  /**
   * Appends rather than replacing: set(7) on a new param leaves the constructor's value plus 7.
   */
  public void set(long... values) {
    for (long val : values) {
      this.values.add(val);
    }
  }

  @Override
  public ArrayList values() {
    return values;
  }

  private final String name;
  private final long init;
  private final long min;
  private final long max;
  private final String description;
  private ArrayList<Long> values = new ArrayList<Long>();
}//ParamLong
