/*
 * Indexes input nodes by key in inputs and the paths of their copies in destinations, and writes
 * only inputs to disk. destinations is rebuilt through add() when the catalogue is loaded.
 */
package ProOF.Manager.Inputs;

import ProOF.Manager.Next;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.TreeSet;

public class Tree
{
	private final TreeSet<File> destinations;
	private final TreeSet<Node> inputs;
	private final File parent;
	
	public Tree(File parent)
	{
		this.destinations=new TreeSet<File>();
		this.inputs=new TreeSet<Node>();
		this.parent=parent;
	}
	
	public boolean add(Node in)
	{
		// The destiny is recorded even when an equal node is already present, and in that case
		// add() returns false.
		destinations.add(in.destiny);
		return inputs.add(in);
	}
	
	public Node find(File f) throws IOException
	{
		Node key=new Node(f,null);
		// floor() returns the greatest node not above the probe, and it counts as a match only if
		// it compares equal.
		Node found=inputs.floor(key);
		
		return found!=null&&found.compareTo(key)==0?found:null;
	}

	public boolean has_destiny(File destiny) throws IOException
	{
		return destinations.contains(destiny.getCanonicalFile()); 
	}
	
	public void print()
	{
		System.out.println(destinations);
	}
	
	public int size()
	{
		return inputs.size();
	}
	
	public void save(File data) throws IOException
	{
		synchronized(inputs)
		{
			try(FileOutputStream file=new FileOutputStream(data);ObjectOutputStream output=new ObjectOutputStream(file))
			{
				output.writeObject(inputs);
			}
		}
	}
	
	public Next<File> New()
	{
		// The generator checks candidates against destinations, so each file it returns has a name
		// not yet used under parent.
		return new Next<File>(destinations)
		{
			@Override
			public File element(String name)
			{
				return new File(parent,name);
			}
		};
	}
}
