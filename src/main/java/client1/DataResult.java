/*
 * An abstract, serializable base for one named result entry. Subclasses write it to an object
 * stream and print it alone or with a collection. The static write and read helpers form a pair:
 * write sends an int length, then the chars, and read takes the length back first.
 */
package client1;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.Collection;

/**
 * Base of Result's entries. Strings are written as their length and characters, at most limit
 * characters each.
 */
public abstract class DataResult<T> implements Serializable
{
	public final String name;

	public DataResult(String name)
	{
		this.name = name;
	}

	public abstract void write(ObjectOutputStream out) throws IOException;

	public abstract void print(PrintStream output);

	public abstract void print(PrintStream output, Collection<T> set);

	public static void write(ObjectOutputStream out, String s, int limit) throws IOException
	{
		// Example: with limit 5, "abc" is written as 3 and then three chars, while "abcdef" throws
		// before anything is written.
		if (s.length() > limit)
		{
			throw new IOException("'" + s + "' is longer than " + limit);
		}
		out.writeInt(s.length());
		out.writeChars(s);
	}

	public static String read(ObjectInputStream in, int limit) throws IOException
	{
		int length = in.readInt();
		// The length is checked before the array is made, so a length over the limit never
		// allocates a large buffer.
		if (length > limit)
		{
			throw new IOException("length " + length + " is over " + limit);
		}
		char[] s = new char[length];
		for (int i = 0; i < length; i++)
		{
			s[i] = in.readChar();
		}
		return new String(s);
	}
}
