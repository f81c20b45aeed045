/*
 * Tests the Param value classes: range checks in validate, how set combines with the default, the
 * single-value rule, and how ParamFile checks files and builds its message.
 */
package ProOF.Client.Param;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ParamTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void validateAcceptsRangeAndRefusesOutsideEmptyOrNull() throws Exception {
    ParamInt i = new ParamInt("i", 5, 0, 10, "int");
    // With default 10 and max 10, l passes validate, so the upper bound is inclusive.
    ParamLong l = new ParamLong("l", 10, 0, 10, "long");
    ParamDbl d = new ParamDbl("d", 0.5, 0, 1, "dbl");
    i.validate();
    l.validate();
    d.validate();
    i.set(11);
    l.set(-1L);
    d.set(1.5);
    assertThrows(Exception.class, i::validate);
    assertThrows(Exception.class, l::validate);
    assertThrows(Exception.class, d::validate);
    // An empty list or a null list also fails validate.
    i.set(new ArrayList<Integer>());
    d.set((ArrayList<Double>) null);
    assertThrows(Exception.class, i::validate);
    assertThrows(Exception.class, d::validate);
  }

  @Test
  public void intAndLongAppendWhileDblReplaces() {
    ParamInt i = new ParamInt("i", 5, 0, 10, "int");
    ParamLong l = new ParamLong("l", 5, 0, 10, "long");
    ParamDbl d = new ParamDbl("d", 0.5, 0, 1, "dbl");
    i.set(1, 2);
    l.set(3L);
    d.set(0.1, 0.2);
    // ParamInt and ParamLong keep the default and append to it, while ParamDbl replaces its
    // values. So 5 then 1, 2 gives [5, 1, 2], but 0.5 then 0.1, 0.2 gives [0.1, 0.2].
    assertEquals(Arrays.asList(5, 1, 2), i.values());
    assertEquals(Arrays.asList(5L, 3L), l.values());
    assertEquals(Arrays.asList(0.1, 0.2), d.values());
  }

  @Test
  public void oneRequiresASingleValue() throws Exception {
    // With the last flag true, the default alone passes. Setting a second value makes validate
    // throw.
    ParamInt i = new ParamInt("i", 1, 1, 0, 10, "int", true);
    i.validate();
    i.set(2);
    assertThrows(Exception.class, i::validate);
  }

  @Test
  public void fileAcceptsPlaceholderAndExistingFilesAndRefusesMissing() throws Exception {
    ParamFile f = new ParamFile("f", "file", ".*\\.txt", "a", "b");
    // With no files set, validate passes. A missing file added through files() then makes it fail.
    f.validate();
    f.set(new ArrayList<File>(Arrays.asList(tmp.newFile("x.txt"))));
    f.validate();
    f.files().add(new File(tmp.getRoot(), "missing.txt"));
    assertThrows(Exception.class, f::validate);
    assertEquals("matches regex = '.*\\.txt' subject to: {'a','b'}", f.msg());
    // msg quotes each subject value, or shows null when none are given.
    assertEquals("matches regex = 'r' subject to: null", new ParamFile("g", "file", "r").msg());
  }
}//ParamTest
