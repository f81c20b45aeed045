/*
 * Pairs a source file's Key with the canonical path of its copy.
 */
package ProOF.Manager.Inputs;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

public class Node implements Comparable<Node>, Serializable
{
	private final Key key;
	protected final File destiny;
	
	public Node(File source, File destiny) throws IOException
	{
		this(new Key(source),destiny);
	}
	
	public Node(Key key, File destiny) throws IOException
	{
		this.key=key;
		this.destiny=destiny!=null?destiny.getCanonicalFile():destiny;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		return compareTo((Node)obj)==0;
	}

	@Override
	public int compareTo(Node o)
	{
		// Only the key counts, so nodes with equal keys are equal whatever their destiny;
		// Tree.find() depends on this when it probes with a null destiny.
		return key.compareTo(o.key);
	}
}
