/*
 * Identifies a source file by its path and by the length and last values that ManipFile gives for
 * it when the key is built.
 */
package ProOF.Manager.Inputs;

import client1.ManipFile;

import java.io.File;
import java.io.Serializable;

public class Key implements Comparable<Key>, Serializable
{
	private final File source;
	private final long length;
	private final long last;
	
	public Key(File source)
	{
		this.source=source;
		this.length=ManipFile.length(source);
		this.last=ManipFile.last(source);
	}
	
	@Override
	public boolean equals(Object obj)
	{
		return compareTo((Key)obj)==0;
	}

	@Override
	public int compareTo(Key o)
	{
		// Orders by last, then length, then path; equals() depends on this same order.
		return 	last<o.last?-1:
				last>o.last?1:
				length<o.length?-1:
				length>o.length?1:
				source.compareTo(o.source)
		;
	}
}
