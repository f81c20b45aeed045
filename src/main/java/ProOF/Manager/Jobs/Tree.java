/*
 * Indexes jobs by name in jobs and keeps their names in names, which also backs the name
 * generator. jobs() hands out the live set, so changes made through it, as in
 * JobManager.exclude(), alter the catalogue without touching names.
 */
package ProOF.Manager.Jobs;

import ProOF.Manager.Next;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

public class Tree implements Iterable<Job>
{
	private final TreeSet<String> names;
	private final TreeSet<Job> jobs;
	
	public Tree()
	{
		this.names=new TreeSet<String>();
		this.jobs=new TreeSet<Job>();
	}
	
	public boolean add(Job in)
	{
		names.add(in.name);
		return jobs.add(in);
	}
	
	public Job find(String name)
	{
		// A probe job that carries only the name is enough, since jobs compare by name alone.
		Job key=new Job(0,name,null,null,0,null);
		Job found=jobs.floor(key);
		
		return found!=null&&found.compareTo(key)==0?found:null;
	}

	public boolean has_name(String name)
	{
		return names.contains(name); 
	}
	
	public Iterator<Job> iterator()
	{
		return jobs.iterator();
	}
	
	public Collection<Job> jobs()
	{
		return jobs;
	}
	
	public int size()
	{
		return jobs.size();
	}
	
	public void save(File data) throws IOException
	{
		// The same lock as JobManager.add, so no job is inserted while the set is written.
		synchronized(this)
		{
			try(FileOutputStream file=new FileOutputStream(data);ObjectOutputStream output=new ObjectOutputStream(file))
			{
				output.writeObject(jobs);
			}
		}
	}
	
	public void clear()
	{
		synchronized(names)
		{
			names.clear();
		}
		
		synchronized(jobs)
		{
			// Each job's file is deleted first, and both sets end up empty.
			for(Job j:jobs)
				j.delete();
			
			jobs.clear();
		}
	}
	
	public Next<String> New()
	{
		// Names map to themselves, so next() yields a name not yet in names.
		return new Next<String>(names)
		{
			@Override
			public String element(String name)
			{
				return name;
			}
		};
	}
}
