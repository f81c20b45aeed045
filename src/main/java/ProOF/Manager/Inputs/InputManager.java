/*
 * Keeps a catalogue of copied input files. record() copies each source file under a generated name
 * into the input directory, and a Node pairs the source's key with that copy. The constructor
 * restores the catalogue from inputs.bin, keeps entries whose copy still exists, deletes copies no
 * entry refers to, and rewrites inputs.bin when entries were dropped. recover() maps a source back
 * to its copy, and new records reach disk only through save().
 */
package ProOF.Manager.Inputs;

import ProOF.Manager.Next;

import client1.ManipFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.TreeSet;

public final class InputManager
{
	private final File input_space;
	private final File data;
	private final Tree tree;
	private final Next<File> name;
	
	/**
	 * Restores the catalogue from inputs.bin next to the input directory. A missing file means an
	 * empty catalogue, and an unreadable one is refused.
	 */
	public InputManager(File input_space) throws Exception
	{
		// The directory is made canonical so that generated copies match the canonical paths the
		// tree holds.
		this.input_space=ManipFile.mkdirs(input_space.getCanonicalFile());
		this.data=new File(input_space.getParentFile(),"inputs.bin");
		
		TreeSet<Node> open=null;
		FileInputStream file=null;
		ObjectInputStream input=null;
		
		try
		{
			input=new ObjectInputStream(file=new FileInputStream(data));
			open=(TreeSet<Node>)input.readObject();
			input.close();
			System.out.println("input : open inputs.bin sucess");
		}
		catch(Throwable ex)
		{
			open=new TreeSet<Node>();
			if(file!=null)
				file.close();
			System.out.println("input : open inputs.bin error");
			ex.printStackTrace();
			// Only a missing inputs.bin starts empty: an unreadable one would leave every file below
			// uncatalogued, and so deleted.
			if(data.exists())
				throw new Exception("input : can't open '"+data.getCanonicalPath()+"'",ex);
		}
		
		tree=new Tree(this.input_space);
		
		for(Node in:open)
		{
			if(in.destiny.exists())
				tree.add(in);
			else
				System.out.printf("input : ignoring, destine not more exists -> %s\n",in.destiny.getCanonicalPath());
		}
		
		tree.print();
		
		// Runs after the tree is filled, so each file in the input directory that is no entry's
		// copy is deleted.
		for(File f:input_space.listFiles())
		{
			if(!tree.has_destiny(f))
			{
				System.out.printf("input : remove, destine not is catalogued -> %s\n",f.getCanonicalPath());
				ManipFile.delete(f);
			}
		}
		
		// The sizes differ only when entries were skipped above, so an unchanged catalogue is not
		// rewritten.
		if(tree.size()!=open.size())
		{
			System.out.printf("input : saving the modifications ...\n");
			save();
		}
		
		name=tree.New();
	}
	
	public void save() throws FileNotFoundException, IOException
	{
		tree.save(data);
	}
	
	public void record(File f) throws Exception
	{
		if(f.isFile())
		{
			try
			{
				File next=name.next();
				long size=ManipFile.copy(f,next);
				
				// A zero-byte result counts as a failed copy; this exception, like any other in
				// the block, is replaced by the generic one below.
				if(size==0)
					throw new Exception("input : can't copy the record("+f.getCanonicalPath()+")");
				
				if(tree.add(new Node(f,next)))
				{
					System.out.printf("input : file is not in record %s\n",f);
					System.out.printf("input : saving as '%s'\n",next);
					System.out.printf("input : copied %d bytes\n",size);
				}
				else
					System.out.printf("input : file is in record : '%s' -> '%s'\n",f,next);
			}
			catch(Throwable ex)
			{
				System.out.println("Record Error");
				ex.printStackTrace();
				
				throw new Exception("Error");
			}
		}
		else
			throw new Exception("input : argument in record("+f.getCanonicalPath()+") is not file");
	}
	
	public File recover(File f) throws Exception
	{
		Node d;
		
		// The lookup builds a Key from f as it is now, so a source whose length or last value has
		// changed since record() is not found.
		if((d=tree.find(f))!=null)
			return d.destiny.getCanonicalFile();
		else
			throw new Exception("argument in recover("+f.getCanonicalPath()+") not find");
	}
}
