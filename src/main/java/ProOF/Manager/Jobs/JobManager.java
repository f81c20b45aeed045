/*
 * Owns the job catalogue: each job is a file under a status folder of job_space, indexed by a Tree
 * and saved in jobs.bin beside job_space. The constructor creates the status and trash folders,
 * restores jobs.bin and checks each job against the disk. It then deletes uncatalogued files,
 * saves if anything changed, and builds a RunManager whose save requests are posted to the Swing
 * event thread. add() files new jobs into the waiting folder, and most other methods hand work to
 * the RunManager. setWindows() must be called before add(), since add() reports to windows.
 */
package ProOF.Manager.Jobs;

import ProOF.Client.Windows.LocalHost.Run;
import ProOF.Client.Windows.iJobWindows;
import ProOF.Manager.Next;

import client1.ManipExceptions;
import client1.ManipFile;
import client1.RunManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.TreeSet;

import javax.swing.SwingUtilities;

public final class JobManager
{
	private final File job_space;
	private final File runing_space;
	private final File data;
	private final Tree tree;
	private final Next<String> name;
	
	/**
	 * Next ID to hand out; after loading it is one above the largest ID seen, so IDs 3 and 7 give
	 * 8.
	 */
	private long count=0;
	
	private iJobWindows windows;
	
	private final RunManager run_manager;
	
	public void setWindows(iJobWindows windows)
	{
		this.windows=windows;
		run_manager.setWindows(windows);
		
		for(Job j:tree)
			windows.add(j);
	}
	
	public JobManager(File job_space,File runing_space,File lang_space,File code_space, File dir_input) throws IOException, ClassNotFoundException, Exception
	{
		this.job_space=ManipFile.mkdirs(job_space.getCanonicalFile());
		this.runing_space=ManipFile.mkdirs(runing_space.getCanonicalFile());

		for(String s:Job.STATUS)
			ManipFile.mkdirs(job_space.getCanonicalFile(),s);
		ManipFile.mkdirs(job_space.getCanonicalFile(),Job.TRASH);
		
		data=new File(job_space.getParentFile(),"jobs.bin");
		
		TreeSet<Job> open=null;
		FileInputStream file=null;
		ObjectInputStream input=null;

		try
		{
			input=new ObjectInputStream(file=new FileInputStream(data));
			open=(TreeSet<Job>)input.readObject();
			input.close();
			System.out.println("job : open jobs.bin sucess");
		}
		catch(Throwable ex)
		{
			open=new TreeSet<Job>();
			if(file!=null)
				file.close();
			System.out.println("job : open jobs.bin error");
			ex.printStackTrace();
			// Only a missing jobs.bin starts empty: an unreadable one would leave every file below
			// uncatalogued, and so deleted.
			if(data.exists())
				throw new Exception("job : can't open '"+data.getCanonicalPath()+"'",ex);
		}

		tree=new Tree();
		boolean modify=false;
		for(Job in:open)
		{
			// update() returns 0 when the file is found nowhere, which drops the job; 2 or 3 mean
			// the status or file moved, which forces a save.
			int rtn=in.update(this.job_space);
			
			if(rtn!=0)
			{
				count=Math.max(count,in.ID+1);
				tree.add(in);
				if(rtn!=1)
					modify=true;
			}
			else
			{
				System.out.printf("job : ignoring, destine not more exists -> %s\n",in.file().getCanonicalPath());
			}
		}
		
		// Each entry that ManipFile.listFiles gives for job_space whose name is no catalogued job
		// name is deleted, so this must follow the loop above.
		for(File f:ManipFile.listFiles(this.job_space))
		{
			if(!tree.has_name(f.getName()))
			{
				System.out.printf("job : remove, destine not is catalogued -> %s\n",f.getCanonicalPath());
				ManipFile.delete(f);
			}
		}
		
		if(tree.size()!=open.size() || modify)
		{
			System.out.printf("job : saving the modifications ...\n");
			save();
		}

		name=tree.New();
		
		// The override posts saving to the Swing event thread and prints any failure there instead
		// of throwing it to the caller.
		run_manager=new RunManager(this.runing_space,job_space,lang_space,code_space,dir_input)
		{
			public void save ()throws Exception
			{
				SwingUtilities.invokeLater
				(
					new Runnable()
					{
						public void run()
						{
							try
							{
								System.out.printf("job : saving the modifications ...\n");
								JobManager.this.saveTree();
							}
							catch (Exception ex)
							{
								ex.printStackTrace();
							}
						}
					}
				);
			}
		};
	}
	
	public void saveTree() throws FileNotFoundException, IOException
	{
		save();
	}
	
	public void add(File temp, String lang, String version) throws IOException, Exception
	{
		synchronized(tree)
		{
			// The tree lock covers everything from choosing the name to saving, so two calls
			// cannot take the same name or ID.
			String next=name.next();
			File file=Job.new_file(this.job_space,Job.WAITING,next);
			
			// On a failed rename nothing is recorded and count does not advance.
			if(temp.renameTo(file))
			{
				Job job=new Job(count++,next,lang,version,Job.WAITING,file);
				tree.add(job);
				windows.add(job);
				save();
			}
			else
				throw new Exception(String.format("Error in rename '%s' to '%s'\n",temp,file));
		}
	}
	
	public void save() throws FileNotFoundException, IOException
	{
		tree.save(data);
	}

	public boolean cancel() throws IOException, InterruptedException, Exception
	{
		return run_manager.cancel();
	}
	
	public boolean cancel(TreeSet<Job> tree) throws IOException, InterruptedException, Exception
	{
		return run_manager.cancel(tree);
	}
	
	public boolean exclude(TreeSet<Job> tree) throws IOException, InterruptedException, Exception
	{
		boolean rtn=run_manager.exclude(tree);
		// Excluded jobs leave the catalogue, so the next start purges their trash files.
		synchronized(this.tree)
		{
			this.tree.jobs().removeIf(j->j.status()<0);
		}
		return rtn;
	}
	
	public void start() throws Exception
	{
		// The check is given whether the run manager is non-empty, with the message "Already
		// running."; start(TreeSet) below uses force_add and has no such check.
		ManipExceptions.compare(!run_manager.isEmpty(),"Already running.");
		synchronized(tree)
		{
			run_manager.add_jobs(tree.jobs());
		}
	}

	public void start(TreeSet<Job> tree) throws Exception
	{
		run_manager.force_add(tree);
	}
	
	public Run add_thread() throws Exception
	{
		return run_manager.add_thread();
	}
	
	public Run del_thread()
	{
		return run_manager.del_thread();
	}

	public int n_threads()
	{
		return run_manager.n_threads();
	}
	
	public void toWaiting(TreeSet<Job> tree) throws Exception
	{
		run_manager.toWaiting(tree);
	}

	public boolean tryStatus(Job job, int stat) throws Exception
	{
		return job.tryStatus(job_space,stat);
	}
}
