/*
 * Checks Result's binary round trip with its length and type-code limits, and the rows and array
 * lines that save writes as semicolon-separated text. It also checks ResultsManager writing .bin
 * and CSV files under work_space/results in the working directory. The ResultsManager tests poll
 * for the .bin files before relying on them.
 */
package client1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResultTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static ObjectInputStream reopen(ByteArrayOutputStream bytes) throws IOException
	{
		return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
	}

	@Test
	public void writeThenReadGivesTheSameEntries() throws Exception
	{
		Result result = new Result(7, "job");
		result.addParam(new String[] { "p", "a", "b" });
		result.addParam(new String[] { "flag" });
		result.addInt("i", "3");
		// 9000000000 lies beyond the int range, so the long entry holds a value an int could not.
		result.addLong("l", "9000000000");
		result.addDbl("d", "2.5");
		result.addStr("s", "text");
		result.addFile("f", tmp.newFile("out.txt").getPath());
		result.addArray("tbl", "x|y", new String[] { "1|2", "null" });

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		result.write(out);
		out.close();
		Result back = new Result(reopen(bytes));
		assertEquals(7, back.ID);
		// Matching toString output is taken as proof that every entry survived the round trip.
		assertEquals(result.toString(), back.toString());
	}

	@Test
	public void unknownTypeCodeAndOverlongStringsAreRefused() throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		// Hand-built stream with ID 1 and name job, then the ints 1 and 9, where 9 is not a type
		// code that Result reads, so the constructor throws.
		out.writeLong(1);
		DataResult.write(out, "job", 20);
		out.writeInt(1);
		out.writeInt(9);
		out.close();
		assertThrows(Exception.class, () -> new Result(reopen(bytes)));

		ByteArrayOutputStream text = new ByteArrayOutputStream();
		ObjectOutputStream o = new ObjectOutputStream(text);
		// The last argument is a maximum length: abc has 3 characters, so a limit of 2 fails on
		// both write and read.
		assertThrows(IOException.class, () -> DataResult.write(o, "abc", 2));
		DataResult.write(o, "abc", 3);
		o.close();
		assertThrows(IOException.class, () -> DataResult.read(reopen(text), 2));
		assertEquals("abc", DataResult.read(reopen(text), 3));
	}

	@Test
	public void saveWritesTheRowAndTheArrayLines() throws Exception
	{
		Result result = new Result(7, "job");
		result.addParam(new String[] { "p", "A" });
		result.addInt("n", "3");
		result.addInt("n", "5");
		result.addArray("tbl", "a|b", new String[] { "1|2", "null" });
		result.addParam(new String[] { "flag" });
		ByteArrayOutputStream row = new ByteArrayOutputStream();
		// Cells follow the column list and each ends with ';'. p gives a, missing is empty, n's
		// two values join as 3&5, and flag gives an empty cell, hence a;;3&5;;.
		result.save(new ArrayList<>(Arrays.asList("p", "missing", "n", "flag")), new PrintStream(row));
		assertEquals("a;;3&5;;\n", row.toString());

		ByteArrayOutputStream lines = new ByteArrayOutputStream();
		// Each header name gives one line made of the ID, the name, the header name, then that
		// column of every row, with the null row as an empty cell. For a this gives 1, then an
		// empty cell.
		result.save(7, "job", "tbl", new ArrayList<>(Arrays.asList("tbl")), new PrintStream(lines));
		assertEquals("7;job;a;1;;\n7;job;b;2;;\n", lines.toString());

		// A row with one value under a two-name header cannot be split into columns, so save
		// throws.
		result.addArray("bad", "a|b", new String[] { "1" });
		assertThrows(Exception.class, () -> result.save(7, "job", "bad", new ArrayList<>(Arrays.asList("bad")), new PrintStream(lines)));
	}

	@Test
	public void aResultThatCannotBeWrittenLeavesTheNextOnesSaved() throws Exception
	{
		File results = new File("work_space/results");
		// A folder named blocked.bin stops that result file from being written, yet the next
		// result must still appear within 5 s.
		File blocked = new File(results, "blocked.bin");
		blocked.mkdirs();
		ResultsManager.obj().add(new Result(900003, "blocked"));
		ResultsManager.obj().add(new Result(900004, "after-blocked"));
		File after = new File(results, "after-blocked.bin");
		for (int i = 0; i < 100 && !after.exists(); i++)
			Thread.sleep(50);
		blocked.delete();
		assertTrue(after.exists());
	}

	@Test
	public void createCSVMergesSavedResults() throws Exception
	{
		Result one = new Result(900001, "csv-one");
		one.addParam(new String[] { "pcsv", "1" });
		one.addInt("ncsv", "5");
		one.addArray("tblcsv", "x|y", new String[] { "1|2", "3|4" });
		Result two = new Result(900002, "csv-two");
		two.addParam(new String[] { "pcsv", "2" });
		two.addDbl("dcsv", "0.5");
		ResultsManager.obj().add(one);
		ResultsManager.obj().add(two);
		File results = new File("work_space/results");
		for (int i = 0; i < 100 && !new File(results, "csv-two.bin").exists(); i++)
			Thread.sleep(50);
		// The extra 300 ms lets the last file finish writing before createCSV reads it.
		Thread.sleep(300);

		// This thread disposes any showing JDialog every 100 ms so that createCSV can return, and
		// it ends when interrupted.
		Thread closer = new Thread(() -> {
			while (true)
			{
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing())
						SwingUtilities.invokeLater(w::dispose);
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException ex)
				{
					return;
				}
			}
		});
		closer.start();
		ResultsManager.obj().createCSV();
		closer.interrupt();

		List<String> csv = Files.readAllLines(new File(results, "results.csv").toPath());
		List<String> header = Arrays.asList(csv.get(0).split(";"));
		// Splitting with -1 keeps trailing empty cells, so dcsv, which only the second result has,
		// reads as an empty cell in this row.
		String[] row = csv.stream().filter(l -> l.startsWith("900001;")).findFirst().get().split(";", -1);
		assertEquals("csv-one", row[1]);
		assertEquals("1", row[header.indexOf("pcsv")]);
		assertEquals("5", row[header.indexOf("ncsv")]);
		assertEquals("", row[header.indexOf("dcsv")]);
		assertTrue(header.indexOf("pcsv") < header.indexOf("ncsv"));
		List<String> table = Files.readAllLines(new File(results, "tblcsv.csv").toPath());
		// Each header name of the array gets a line with that column of every row, so x takes 1
		// and 3.
		assertTrue(table.contains("900001;csv-one;x;1;3;"));
		assertTrue(table.contains("900001;csv-one;y;2;4;"));
	}
}
