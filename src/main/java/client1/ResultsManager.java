/*
 * Saves finished job results from a background thread and later merges them into CSV files. obj()
 * lazily creates the single instance over ./work_space/results/ and starts run on its own thread.
 * add queues a Result, and run writes each one as a serialized <job>.bin file. createCSV reads
 * every .bin back, writes results.csv with one row per result, then writes one CSV for each array
 * file name.
 */
package client1;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;

import javax.swing.JOptionPane;

public class ResultsManager implements Runnable
{

	/**
	 * Size of the waiting queue; once this many results are still unwritten, add blocks its
	 * caller.
	 */
	public static final int CAPACITY = 100;

	private static ResultsManager obj = null;

	/**
	 * The first call creates the directory and starts run on a single-thread executor; later calls
	 * return the same instance.
	 */
	public static ResultsManager obj() throws Exception
	{

		if (obj == null)
		{
			obj = new ResultsManager(new File("./work_space/results/"));
			Executors.newSingleThreadExecutor().execute(obj);
		}

		return obj;
	}
	private final File results_space;
	private final ArrayBlockingQueue<Result> waiting = new ArrayBlockingQueue<>(CAPACITY);

	private ResultsManager(File results_space) throws Exception
	{
		this.results_space = ManipFile.mkdirs(results_space);
	}

	public void add(Result result) throws InterruptedException
	{
		this.waiting.put(result);
	}

	private final static FilenameFilter filter_bin = new FilenameFilter()
	{
		@Override
		public boolean accept(File dir, String name)
		{
			return name.matches("(.*)\\.bin");
		}
	};

	public void createCSV() throws FileNotFoundException, IOException, ClassNotFoundException, Exception
	{
		System.out.println("-----------------------[read results]-----------------------");
		final ArrayList<Result> array = new ArrayList<>();
		// A file that cannot be read or cast to Result propagates its exception and aborts the
		// whole export.
		for (File f : this.results_space.listFiles(filter_bin))
		{
			final Result res;
			try (FileInputStream file = new FileInputStream(f); ObjectInputStream in = new ObjectInputStream(file))
			{
				res = (Result) in.readObject();
			}
			array.add(res);

			System.out.println("-----------------------[" + f.getName() + "]-----------------------");
			System.out.print(res);
		}

		// results.csv is written before any array CSV, and the dialog appears only after every
		// file has been written.
		saveResults(array);

		final ArrayList<String> files = new ArrayList<>();
		for (Result r : array)
		{
			r.AllFiles(files);
		}
		for (String f : files)
		{
			saveArray(f, array);
		}

		JOptionPane.showMessageDialog(null, "File results.csv save in '" + this.results_space + "'");
	}

	/**
	 * Parameter names come before all other names, each in first-seen order, which fixes the
	 * column order shared by the header and the rows.
	 */
	private ArrayList<String> AllNames(ArrayList<Result> array)
	{
		final ArrayList<String> params = new ArrayList<>();
		final ArrayList<String> results = new ArrayList<>();
		for (Result r : array)
		{
			r.AllNames(params, results);
		}

		final ArrayList<String> names = new ArrayList<>();
		names.addAll(params);
		names.addAll(results);

		return names;
	}

	private void saveResults(ArrayList<Result> array) throws FileNotFoundException
	{
		final ArrayList<String> names = AllNames(array);

		System.out.println("-----------------------[save results.csv]-----------------------");

		final PrintStream output = new PrintStream(new File(this.results_space, "results.csv"));

		output.printf("id;tasks;");
		for (String n : names)
		{
			output.printf(Locale.ENGLISH, "%s;", n.toLowerCase(Locale.ENGLISH));
		}
		output.println();

		for (Result r : array)
		{
			output.printf(Locale.ENGLISH, "%d;%s;", r.ID, r.job.toLowerCase(Locale.ENGLISH));
			r.save(names, output);
		}

		output.close();
	}

	private void saveArray(String file, ArrayList<Result> array) throws FileNotFoundException, Exception
	{
		// AllArrayNames adds nothing but file itself, so each Result contributes only the arrays
		// stored under that file.
		final ArrayList<String> names = new ArrayList<>();
		for (Result r : array)
		{
			r.AllArrayNames(file, names);
		}

		System.out.println("-----------------------[save " + file + ".csv]-----------------------");

		final PrintStream output = new PrintStream(new File(this.results_space, file + ".csv"));

		output.printf(Locale.ENGLISH, "%s;%s;%s;%s;\n", "id", "task", "tag", "array");

		for (Result r : array)
		{
			r.save(r.ID, r.job.toLowerCase(Locale.ENGLISH), file, names, output);
		}

		output.close();
	}

	@Override
	public void run()
	{
		try
		{
			// Runs until interrupted. A result that can't be written is reported and its partial
			// file removed, and the results after it are still saved.
			while (true)
			{
				// take blocks until a result is queued; an interrupt ends the loop through the
				// outer catch.
				Result next = this.waiting.take();

				// save result
				File bin = new File(this.results_space, next.job + ".bin");
				try (FileOutputStream ofile = new FileOutputStream(bin); ObjectOutputStream out = new ObjectOutputStream(ofile))
				{
					out.writeObject(next);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					bin.delete();
					continue;
				}

				System.out.println("--------------------------- saving ----------------------------");
				System.out.println(next);
			}
		}
		catch (Throwable ex)
		{
			ex.printStackTrace();
		}
	}
}
