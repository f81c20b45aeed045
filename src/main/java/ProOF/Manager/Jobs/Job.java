/*
 * Describes one queued job whose state is the folder its file sits in: job_space/<status
 * name>/<job name>, or job_space/trash/<name> with status -1 once excluded. setStatus(),
 * tryStatus() and exclude() move the file by renaming it, and they update status and file only
 * when the rename succeeds. update() brings the stored status in line with where the file is
 * actually found. Jobs compare and test equal by name alone.
 */
package ProOF.Manager.Jobs;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

public class Job implements Serializable, Comparable<Job>
{
	public static final String SUMMARIZING="---------- summarizing ----------";

	/**
	 * These codes index STATUS, so each status folder bears the name that matches its code.
	 */
	public static final int WAITING=0;
	public static final int RUNNING=1;
	public static final int JOB_ERROR=2;
	public static final int LOG_ERROR=3;
	public static final int FINISHED=4;
	public static final int CANCEL=5;
	
	public static final String STATUS[]={"waiting","running","job error","log error","finished","cancel"};
	public static final String TRASH="trash";
	
	public final long ID;
	public final String name;
	public final String lang;
	public final String version;
	
	private int status;
	private File file;
	
	public Job(long ID, String name, String lang, String version, int status, File file)
	{
		this.ID=ID;
		this.name=name;
		this.lang=lang;
		this.version=version;
		this.status=status;
		this.file=file;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		return compareTo((Job)obj)==0;
	}

	@Override
	public int compareTo(Job o)
	{
		return name.compareTo(o.name);
	}
	
	public boolean delete()
	{
		return file.delete();
	}
	
	public boolean exists()
	{
		return file.exists();
	}
	
	public File file()
	{
		return file;
	}
	
	/**
	 * Note:
	 * 		+ update se baseia no nome do arquivo.
	 * 
	 * Valores de retorno:
	 * 0 -> quando o arquivo não existe
	 * 1 -> quando o arquivo existe na pasta com status indicado
	 * 2 -> quando o arquivo existe mas não na pasta com status indicado
	 * 3 -> quando o arquivo não existe mas existe numa outra pasta diferente do indicado
	 */
	public int update(File job_space) throws Exception
	{
		if(file.exists())
		{
			// The status>=0 test keeps a trashed job, whose status is -1, from indexing STATUS.
			if(status>=0 && file.getParentFile().getName().equals(STATUS[status]))
				return 1;

			// A parent folder that matches no status, the trash too, falls through and returns 0,
			// even though the file exists.
			int i=0;
			for(String s:STATUS)
			{
				if(file.getParentFile().getName().equals(s))
				{
					System.out.printf("job : the file '%s' exists but the status '%s' has been updated to '%s'\n",file.getAbsolutePath(),STATUS[status],STATUS[i]);
					status=i;
					return 2;
				}
				i++;
			}
		}
		else
		{
			int i=0;
			// Searches the status folders in STATUS order and takes the first one holding a file
			// of this name; the trash folder is not searched.
			for(String s:STATUS)
			{
				File f=Job.new_file(job_space,i,name);
				if(f.exists())
				{
					System.out.printf("job : the file '%s' not exists in the current status '%s' but they has found in other status '%s'\n",file.getAbsolutePath(),status<0?TRASH:STATUS[status],STATUS[i]);
					status=i;
					file=f;
					return 3;
				}
				i++;
			}
		}
		return 0;
	}
	
	public int status()
	{
		return status;
	}
	
	/**
	 * Indexes STATUS directly, so it needs a status from WAITING to CANCEL, not the -1 of a
	 * trashed job.
	 */
	public String status_name()
	{
		return STATUS[status];
	}
	
	public boolean exclude(File job_space) throws IOException
	{
		System.out.printf("exclude '%s' -> '%s'\n",this.name,this.file.getCanonicalPath());
		// exclude() does not move a running job, and false then means nothing changed.
		if(this.status!=RUNNING)
		{
			File next=new File(job_space,TRASH+File.separator+this.name);
			if(this.file.renameTo(next))
			{
				this.status=-1;
				this.file=next;
				return true;
			}
			else
			{
				System.out.printf("not rename in job.exclude '%s' to '%s'\n",
				this.file.getCanonicalPath(),next.getCanonicalPath());
				return false;
			}
		}
		return false;
	}
	
	public static File new_file(File job_space, int status, String name)
	{
		// For example, status RUNNING and name abcd give job_space/running/abcd.
		return new File(job_space,STATUS[status]+File.separator+name);
	}

	public void setStatus(File job_space, int stat) throws Exception
	{
		File next=Job.new_file(job_space,stat,name);
			
		if(file.renameTo(next))
		{
			status=stat;
			file=next;
		}
		else
			throw new Exception(String.format("Error in rename '%s' to '%s'\n",this.file.getCanonicalPath(),next.getCanonicalPath()));
	}

	/**
	 * Makes the same move as setStatus(), but a failed rename returns false instead of throwing,
	 * and status and file then stay as they were.
	 */
	public boolean tryStatus(File job_space, int stat) throws Exception
	{
		File next=Job.new_file(job_space,stat,name);
			
		if(file.renameTo(next))
		{
			status=stat;
			file=next;
			return true;
		}
		else
			return false;
	}
}
