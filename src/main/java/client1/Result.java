/*
 * Collects the named values recorded for one job and turns them into CSV cells and rows or into a
 * binary stream. Values are appended through the add methods as inner DataResult subclasses, which
 * share the entry list and, for files, the outer job name; several entries may carry the same
 * name. The first save method writes one cell per requested name, and the second expands array
 * entries into one CSV line per tag. The stream constructor reads back what write produces: ID,
 * job, an element count, then each element led by its integer type tag.
 */
package client1;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Locale;

import javax.swing.SwingUtilities;

public final class Result implements Serializable
{
	public final long ID;
	public final String job;
	/**
	 * Entries in insertion order. Names are not unique, so select and both save methods gather
	 * every entry with a given name, and several entries under one name print together as one
	 * '&'-joined cell.
	 */
	private final ArrayList<DataResult> array = new ArrayList<>();

	public Result(long ID, String job)
	{
		this.ID = ID;
		this.job = job;
	}

	/**
	 * Reads fields in the same order write emits them. Each element is decoded by read from its
	 * leading type tag, and an unknown tag stops the whole load with an exception rather than
	 * leaving a gap.
	 */
	public Result(ObjectInputStream in) throws IOException, Exception
	{
		this.ID = in.readLong();
		this.job = DataResult.read(in, 20);
		int size = in.readInt();

		for (int i = 0; i < size; i++)
		{
			final DataResult r = read(in);

			if (r == null)
			{
				throw new Exception("Result is null");
			}

			this.array.add(r);
		}
	}

	/**
	 * Produces the layout the stream constructor expects; each element writes its own type tag
	 * before its fields.
	 */
	public void write(ObjectOutputStream out) throws IOException
	{
		out.writeLong(this.ID);
		DataResult.write(out, job, 20);
		out.writeInt(array.size());

		for (DataResult d : array)
		{
			d.write(out);
		}
	}

	@Override
	public String toString()
	{
		// Used for console output: the job name, then each entry on its own tab-indented line
		// inside braces.
		String s = this.job + "{\n";
		for (DataResult d : this.array)
		{
			s += "\t" + d.toString() + "\n";
		}
		s += "}\n";
		return s;
	}

	/**
	 * Puts each entry's name into params if it is a ParamResult and into results for every other
	 * kind, arrays included. A name is added only if the list lacks it, so calling this across
	 * several Result objects builds one union that keeps first-seen order.
	 */
	public void AllNames(ArrayList<String> params, ArrayList<String> results)
	{
		for (DataResult a : this.array)
		{
			if (a instanceof Result.ParamResult)
			{
				if (!params.contains(a.name))
				{
					params.add(a.name);
				}
			}
			else
			{
				if (!results.contains(a.name))
				{
					results.add(a.name);
				}
			}
		}
	}

	/**
	 * An array's name is the file it belongs to, so at most the file name itself is ever added.
	 */
	public void AllArrayNames(String file, ArrayList<String> names)
	{
		for (DataResult a : this.array)
		{
			if (a instanceof ArrayResult)
			{
				if (a.name.equals(file) && !names.contains(a.name))
				{
					names.add(a.name);
				}
			}
		}
	}

	/**
	 * Adds each ArrayResult's name, which is the file that array belongs to, once; ResultsManager
	 * uses this list to decide which per-file CSVs to write.
	 */
	public void AllFiles(ArrayList<String> files)
	{
		for (DataResult a : this.array)
		{
			if (a instanceof ArrayResult)
			{
				if (!files.contains(a.name))
				{
					files.add(a.name);
				}
			}
		}
	}

	/**
	 * Linear scan returning every entry whose name equals the argument, in insertion order; an
	 * empty list means this job never recorded that name.
	 */
	private LinkedList<DataResult> select(String name)
	{
		LinkedList<DataResult> list = new LinkedList<>();
		for (DataResult a : this.array)
		{
			if (a.name.equals(name))
			{
				list.addLast(a);
			}
		}
		return list;
	}

	/**
	 * Writes the value cells of one results.csv row in the order of names, so every row lines up
	 * with the shared header. For example, names [a, b, c], where a holds IntResult 5, b is absent
	 * and c holds StrResults X and Y, give '5;;x&y;' and a newline.
	 */
	public void save(ArrayList<String> names, PrintStream output)
	{
		for (String name : names)
		{
			final LinkedList<DataResult> data = this.select(name);
			if (data.isEmpty())
			{
				output.printf(Locale.ENGLISH, ";");
			}
			else if (data.size() == 1)
			{
				data.getFirst().print(output);
			}
			else
			{
				// The first entry's class chooses the formatting for the whole group, and its
				// print method joins the members with '&'.
				data.getFirst().print(output, data);
			}
		}
		output.printf(Locale.ENGLISH, "\n");
	}

	/**
	 * Writes one CSV line per tag of each ArrayResult stored under file, transposing the
	 * '|'-separated values so that the line for tag t holds the t-th field of every array element.
	 * With ID 7, job 'j', tag 'a|b' and array ['1|2', 'null'] it prints '7;j;a;1;;' and
	 * '7;j;b;2;;'. Nothing is written when no matching array exists.
	 */
	public void save(long ID, String job, String file, ArrayList<String> names, PrintStream output) throws Exception
	{
		final LinkedList<ArrayResult> list_array = new LinkedList<>();
		for (String name : names)
		{
			final LinkedList<DataResult> data = this.select(name);
			for (DataResult d : data)
			{
				if (d instanceof ArrayResult)
				{
					if (d.name.equals(file))
					{
						list_array.addLast((ArrayResult) d);
					}
				}
			}
		}
		if (list_array.size() > 0)
		{
			for (ArrayResult a : list_array)
			{
				final String[] tags = a.tag.split("[|]");
				final String[][] arrays = new String[a.array.length][];
				for (int i = 0; i < a.array.length; i++)
				{
					// The literal string 'null' becomes one empty field per tag, so that element's
					// column stays aligned with the others.
					if (a.array[i].equals("null"))
					{
						arrays[i] = new String[tags.length];
						for (int j = 0; j < tags.length; j++)
						{
							arrays[i][j] = "";
						}
					}
					else
					{
						// String.split drops trailing empty fields, so a value such as '1|' yields
						// a single field and, with two tags, raises the mismatch exception below.
						arrays[i] = a.array[i].split("[|]");
						if (tags.length != arrays[i].length)
						{
							throw new Exception("tag = '" + a.tag + "' (" + tags.length + ") and array value = '" + a.array[i] + "' (" + arrays[i].length + ") not matches");
						}
					}
				}
				for (int t = 0; t < tags.length; t++)
				{
					output.printf(Locale.ENGLISH, "%d;%s;%s;", ID, job, tags[t]);
					for (int i = 0; i < a.array.length; i++)
					{
						output.printf(Locale.ENGLISH, "%s;", arrays[i][t]);
					}
					output.printf(Locale.ENGLISH, "\n");
				}
			}
		}
	}

	/**
	 * The first element of v becomes the name and the rest become its values, so v must hold at
	 * least one element.
	 */
	public void addParam(String[] v)
	{
		this.array.add(new ParamResult(v));
	}

	/**
	 * The numeric add methods parse v at once, so a malformed number throws NumberFormatException
	 * and nothing is added.
	 */
	public void addInt(String name, String v)
	{
		this.array.add(new IntResult(name, v));
	}

	public void addLong(String name, String v)
	{
		this.array.add(new LongResult(name, v));
	}

	public void addDbl(String name, String v)
	{
		this.array.add(new DblResult(name, v));
	}

	public void addStr(String name, String v)
	{
		this.array.add(new StrResult(name, v));
	}

	/**
	 * Throws if no file exists at v; FileResult also schedules the rename of that file.
	 */
	public void addFile(String name, String v) throws Exception
	{
		this.array.add(new FileResult(name, v));
	}

	public void addArray(String file, String tag, String[] vet)
	{
		this.array.add(new ArrayResult(file, tag, vet));
	}

	/**
	 * Tags 0 to 6 match the integer each subclass's write emits first. Any other value returns
	 * null, which the stream constructor turns into an exception.
	 */
	private DataResult read(ObjectInputStream in) throws IOException
	{
		int type = in.readInt();
		switch (type)
		{
			case 0:
				return new ParamResult(in);
			case 1:
				return new IntResult(in);
			case 2:
				return new LongResult(in);
			case 3:
				return new DblResult(in);
			case 4:
				return new StrResult(in);
			case 5:
				return new FileResult(in);
			case 6:
				return new ArrayResult(in);
		}
		return null;
	}

	/**
	 * A parameter with any number of values. In CSV output the values are lowercased and joined
	 * with '|', so [A, B] prints 'a|b;' and an empty value list prints an empty cell.
	 */
	private class ParamResult extends DataResult<ParamResult>
	{

		private final String[] values;

		public ParamResult(String[] v)
		{
			super(v[0]);
			this.values = new String[v.length - 1];
			for (int i = 0; i < this.values.length; i++)
			{
				this.values[i] = v[i + 1];
			}
		}

		public ParamResult(ObjectInputStream in) throws IOException
		{
			super(DataResult.read(in, 20));
			this.values = new String[in.readInt()];
			for (int i = 0; i < this.values.length; i++)
			{
				this.values[i] = DataResult.read(in, 50);
			}
		}

		@Override
		public void write(ObjectOutputStream out) throws IOException
		{
			out.writeInt(0); // param
			DataResult.write(out, this.name, 20);
			out.writeInt(this.values.length);
			for (String s : this.values)
			{
				DataResult.write(out, s, 50);
			}
		}

		@Override
		public String toString()
		{
			if (this.values.length == 1)
			{
				return String.format("param '%s' = '%s';", this.name, this.values[0]);
			}
			else
			{
				String s = String.format("param '%s' = [", this.name);
				for (int i = 0; i < this.values.length; i++)
				{
					s += String.format(" '%s'", this.values[i]);
				}
				s += " ]";
				return s;
			}
		}

		@Override
		public void print(PrintStream output)
		{
			if (this.values.length == 1)
			{
				output.printf(Locale.ENGLISH, "%s;", this.values[0].toLowerCase(Locale.ENGLISH));
			}
			else
			{
				String s = this.values.length == 0 ? "" : String.format(Locale.ENGLISH, "%s", this.values[0].toLowerCase(Locale.ENGLISH));
				for (int i = 1; i < this.values.length; i++)
				{
					s += String.format(Locale.ENGLISH, "|%s", this.values[i].toLowerCase(Locale.ENGLISH));
				}
				output.printf(Locale.ENGLISH, "%s;", s);
			}
		}

		/**
		 * Joins the members of set with '&', each formatted as the single print does but without
		 * its ';'. Entries with values [A, B] and [C] give 'a|b&c;'.
		 */
		@Override
		public void print(PrintStream output, Collection<ParamResult> set)
		{
			boolean frist = true;
			for (ParamResult r : set)
			{
				if (frist)
				{
					if (r.values.length == 1)
					{
						output.printf(Locale.ENGLISH, "%s", r.values[0].toLowerCase(Locale.ENGLISH));
					}
					else
					{
						String s = r.values.length == 0 ? "" : String.format(Locale.ENGLISH, "%s", r.values[0].toLowerCase(Locale.ENGLISH));
						for (int i = 1; i < r.values.length; i++)
						{
							s += String.format(Locale.ENGLISH, "|%s", r.values[i].toLowerCase(Locale.ENGLISH));
						}
						output.printf(Locale.ENGLISH, "%s", s);
					}
					frist = false;
				}
				else
				{
					if (r.values.length == 1)
					{
						output.printf(Locale.ENGLISH, "&%s", r.values[0].toLowerCase(Locale.ENGLISH));
					}
					else
					{
						String s = r.values.length == 0 ? "" : String.format(Locale.ENGLISH, "%s", r.values[0].toLowerCase(Locale.ENGLISH));
						for (int i = 1; i < r.values.length; i++)
						{
							s += String.format(Locale.ENGLISH, "|%s", r.values[i].toLowerCase(Locale.ENGLISH));
						}
						output.printf(Locale.ENGLISH, "&%s", s);
					}
				}
			}
			output.printf(Locale.ENGLISH, ";");
		}
	}

	private class IntResult extends DataResult<IntResult>
	{

		private final int value;

		public IntResult(String name, String v)
		{
			super(name);
			this.value = Integer.parseInt(v);
		}

		public IntResult(ObjectInputStream in) throws IOException
		{
			super(DataResult.read(in, 20));
			this.value = in.readInt();
		}

		@Override
		public void write(ObjectOutputStream out) throws IOException
		{
			out.writeInt(1); // int
			DataResult.write(out, this.name, 20);
			out.writeInt(this.value);
		}

		@Override
		public String toString()
		{
			return String.format("int '%s' = '%d';", this.name, this.value);
		}

		@Override
		public void print(PrintStream output)
		{
			output.printf(Locale.ENGLISH, "%d;", this.value);
		}

		/**
		 * The group print of each kind writes the first value bare, every later one prefixed with
		 * '&', then one closing ';': values 3 and 4 give '3&4;'.
		 */
		@Override
		public void print(PrintStream output, Collection<IntResult> set)
		{
			boolean frist = true;
			for (IntResult r : set)
			{
				if (frist)
				{
					output.printf(Locale.ENGLISH, "%d", r.value);
					frist = false;
				}
				else
				{
					output.printf(Locale.ENGLISH, "&%d", r.value);
				}
			}
			output.printf(Locale.ENGLISH, ";");
		}
	}

	private class LongResult extends DataResult<LongResult>
	{

		private final long value;

		public LongResult(String name, String v)
		{
			super(name);
			this.value = Long.parseLong(v);
		}

		public LongResult(ObjectInputStream in) throws IOException
		{
			super(DataResult.read(in, 20));
			this.value = in.readLong();
		}

		@Override
		public void write(ObjectOutputStream out) throws IOException
		{
			out.writeInt(2); // long
			DataResult.write(out, this.name, 20);
			out.writeLong(this.value);
		}

		@Override
		public String toString()
		{
			return String.format("long '%s' = '%d';", this.name, this.value);
		}

		@Override
		public void print(PrintStream output)
		{
			output.printf(Locale.ENGLISH, "%d;", this.value);
		}

		@Override
		public void print(PrintStream output, Collection<LongResult> set)
		{
			boolean frist = true;
			for (LongResult r : set)
			{
				if (frist)
				{
					output.printf(Locale.ENGLISH, "%d", r.value);
					frist = false;
				}
				else
				{
					output.printf(Locale.ENGLISH, "&%d", r.value);
				}
			}
			output.printf(Locale.ENGLISH, ";");
		}
	}

	private class DblResult extends DataResult<DblResult>
	{

		private final double value;

		public DblResult(String name, String v)
		{
			super(name);
			this.value = Double.parseDouble(v);
		}

		public DblResult(ObjectInputStream in) throws IOException
		{
			super(DataResult.read(in, 20));
			this.value = in.readDouble();
		}

		@Override
		public void write(ObjectOutputStream out) throws IOException
		{
			out.writeInt(3); // dbl
			DataResult.write(out, this.name, 20);
			out.writeDouble(value);
		}

		@Override
		public String toString()
		{
			// String.format without a locale uses the default locale, so this text may use a
			// different decimal separator than print.
			return String.format("dbl '%s' = '%g';", this.name, this.value);
		}

		@Override
		public void print(PrintStream output)
		{
			// %g defaults to six significant digits, and Locale.ENGLISH keeps '.' as the
			// separator, so 3.14159265 prints as '3.14159;'.
			output.printf(Locale.ENGLISH, "%g;", this.value);
		}

		@Override
		public void print(PrintStream output, Collection<DblResult> set)
		{
			boolean frist = true;
			for (DblResult r : set)
			{
				if (frist)
				{
					output.printf(Locale.ENGLISH, "%g", r.value);
					frist = false;
				}
				else
				{
					output.printf(Locale.ENGLISH, "&%g", r.value);
				}
			}
			output.printf(Locale.ENGLISH, ";");
		}
	}

	private class StrResult extends DataResult<StrResult>
	{

		private final String value;

		public StrResult(String name, String v)
		{
			super(name);
			this.value = v;
		}

		public StrResult(ObjectInputStream in) throws IOException
		{
			super(DataResult.read(in, 20));
			this.value = DataResult.read(in, 50);
		}

		@Override
		public void write(ObjectOutputStream out) throws IOException
		{
			out.writeInt(4); // str
			DataResult.write(out, this.name, 20);
			DataResult.write(out, this.value, 50);
		}

		@Override
		public String toString()
		{
			return String.format("str '%s' = '%s';", this.name, this.value);
		}

		@Override
		public void print(PrintStream output)
		{
			// Lowercasing with a fixed English locale keeps the CSV text independent of the
			// platform locale.
			output.printf(Locale.ENGLISH, "%s;", this.value.toLowerCase(Locale.ENGLISH));
		}

		@Override
		public void print(PrintStream output, Collection<StrResult> set)
		{
			boolean frist = true;
			for (StrResult r : set)
			{
				if (frist)
				{
					output.printf(Locale.ENGLISH, "%s", r.value.toLowerCase(Locale.ENGLISH));
					frist = false;
				}
				else
				{
					output.printf(Locale.ENGLISH, "&%s", r.value.toLowerCase(Locale.ENGLISH));
				}
			}
			output.printf(Locale.ENGLISH, ";");
		}
	}

	/**
	 * Records a file under the job-prefixed path it is being moved to.
	 */
	private class FileResult extends DataResult<FileResult>
	{

		private final String value;

		public FileResult(String name, String v) throws Exception
		{
			super(name);
			final File old = new File(v);
			if (!old.exists())
			{
				throw new Exception("file '" + v + "' not exists");
			}
			// The job and a hyphen are prefixed to the name in the same directory: job 'run1' with
			// 'out/data.txt' gives 'out/run1-data.txt'. With no parent directory, File treats the
			// new name as a bare relative name.
			final File now = new File(old.getParentFile(), Result.this.job + "-" + old.getName());

			// The rename is queued on the Swing event thread, so value already names the new path
			// before the move takes place. A failed move is only reported on standard error, and
			// the entry keeps the new path.
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					if (!old.renameTo(now))
					{
						System.err.println("file '" + old.getPath() + "' can not be move to '" + now.getPath() + "'");
					}
				}
			});

			this.value = now.getCanonicalPath();
		}

		public FileResult(ObjectInputStream in) throws IOException
		{
			super(DataResult.read(in, 20));
			this.value = DataResult.read(in, 200);
		}

		@Override
		public void write(ObjectOutputStream out) throws IOException
		{
			out.writeInt(5); // file
			DataResult.write(out, this.name, 20);
			DataResult.write(out, this.value, 200);
		}

		@Override
		public String toString()
		{
			return String.format("file '%s' = '%s';", this.name, this.value);
		}

		@Override
		public void print(PrintStream output)
		{
			output.printf(Locale.ENGLISH, "%s;", this.value.toLowerCase(Locale.ENGLISH));
		}

		@Override
		public void print(PrintStream output, Collection<FileResult> set)
		{
			boolean frist = true;
			for (FileResult r : set)
			{
				if (frist)
				{
					output.printf(Locale.ENGLISH, "%s", r.value.toLowerCase(Locale.ENGLISH));
					frist = false;
				}
				else
				{
					output.printf(Locale.ENGLISH, "&%s", r.value.toLowerCase(Locale.ENGLISH));
				}
			}
			output.printf(Locale.ENGLISH, ";");
		}
	}

	/**
	 * Its name is the target file and tag a '|'-separated list of tags. Each array element is
	 * either the string 'null' or a '|'-separated row with one field per tag, as the second save
	 * method of Result requires.
	 */
	private class ArrayResult extends DataResult<ArrayResult>
	{

		private final String tag;
		private final String[] array;

		public ArrayResult(String file, String tag, String[] array)
		{
			super(file);

			this.tag = tag;
			// The caller's array is stored by reference, so later changes to it show up in the
			// output.
			this.array = array;
		}

		public ArrayResult(ObjectInputStream in) throws IOException
		{
			super(DataResult.read(in, 20));

			this.tag = DataResult.read(in, 200);

			int n = in.readInt();
			this.array = new String[n];
			for (int i = 0; i < n; i++)
			{
				this.array[i] = DataResult.read(in, 200);
			}
		}

		@Override
		public void write(ObjectOutputStream out) throws IOException
		{
			out.writeInt(6); // array
			DataResult.write(out, this.name, 20);
			DataResult.write(out, this.tag, 200);
			out.writeInt(this.array.length);
			for (String a : this.array)
			{
				DataResult.write(out, a, 200);
			}
		}

		@Override
		public String toString()
		{
			return String.format("array '%s' = '%s';", this.name, this.tag);
		}

		/**
		 * In results.csv an array entry shows only its lowercased tag; its values go to the
		 * per-file CSV.
		 */
		@Override
		public void print(PrintStream output)
		{
			output.printf(Locale.ENGLISH, "%s;", this.tag.toLowerCase(Locale.ENGLISH));
		}

		@Override
		public void print(PrintStream output, Collection<ArrayResult> set)
		{
			boolean frist = true;
			for (ArrayResult r : set)
			{
				if (frist)
				{
					output.printf(Locale.ENGLISH, "%s", r.tag.toLowerCase(Locale.ENGLISH));
					frist = false;
				}
				else
				{
					output.printf(Locale.ENGLISH, "&%s", r.tag.toLowerCase(Locale.ENGLISH));
				}
			}
			output.printf(Locale.ENGLISH, ";");
		}
	}
}
