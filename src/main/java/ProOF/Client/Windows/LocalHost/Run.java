/*
 * Runs jobs as external processes on its own daemon thread. run loops on RunManager.next, which
 * blocks and returns null once this thread is removed. Each job goes through execute, and the
 * outcome is reported with end. execute starts the process in a fresh work folder under the
 * manager's lock and echoes the merged output to print. Each line after one equal to
 * Job.SUMMARIZING is parsed as a ';'-separated result field. cancel comes from other threads, so
 * cancelled is volatile, and process is set and cleared under the same lock that cancel runs
 * under.
 */
package ProOF.Client.Windows.LocalHost;

import ProOF.Manager.Jobs.Job;

import client1.ManipFile;
import client1.Result;
import client1.ResultsManager;
import client1.RunManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

/**
 * One worker thread: runs the jobs that the RunManager hands it, one at a time, as processes.
 */
public class Run extends Thread
{
	private final RunManager	manager;
	private final File			runing_space;
	private final File			lang_space;
	private final File			code_space;
	private final File			dir_input;
	private final iPrint		print;

	private volatile boolean	cancelled	= false;
	private Process				process		= null;

	public Run(RunManager manager, File runing_space, File lang_space, File code_space, File dir_input, iPrint print)
	{
		this.manager = manager;
		this.runing_space = runing_space;
		this.lang_space = lang_space;
		this.code_space = code_space;
		this.dir_input = dir_input;
		this.print = print;
		// A daemon thread does not keep the JVM alive, so exiting the window ends the program even
		// while jobs run.
		setDaemon(true);
	}

	@Override
	public void run()
	{
		try
		{
			while(true)
			{
				// Reset before next(): until next() returns, no job of this thread can be cancelled.
				cancelled = false;
				Job job = manager.next(this);
				if(job == null)
					return;

				int stat;
				try
				{
					stat = execute(job);
				}
				catch(Throwable ex)
				{
					// Any failure, such as a process that cannot be started, marks the job
					// JOB_ERROR and the loop goes on to the next job.
					print.print("err:" + ex + "\n");
					stat = Job.JOB_ERROR;
				}
				// A cancel during the job wins over execute's status. A killed process that exits
				// non-zero is therefore reported as CANCEL, not JOB_ERROR.
				manager.end(job, cancelled ? Job.CANCEL : stat);
			}
		}
		catch(InterruptedException ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Stops the current job: its process and that process's children end. Called with the
	 * manager's lock held.
	 */
	public void cancel()
	{
		cancelled = true;
		if(process != null)
		{
			// Descendants are collected first and killed after the process itself, so its child
			// processes end too.
			List<ProcessHandle> children = process.descendants().toList();
			process.destroyForcibly();
			children.forEach(ProcessHandle::destroyForcibly);
		}
	}

	private int execute(Job job) throws Exception
	{
		// Each job gets a folder named job.name under runing_space. The folder is deleted and made
		// again before the run.
		File work = new File(runing_space, job.name);
		ManipFile.delete(work);
		ManipFile.mkdirs(work);

		// The command is the file job.lang from lang_space, then the code folder job.version, the
		// job file and the input folder. All are absolute paths, because the process runs inside
		// work.
		ProcessBuilder builder = new ProcessBuilder(new File(lang_space, job.lang).getAbsolutePath(),
				new File(code_space, job.version).getAbsolutePath(), job.file().getAbsolutePath(), dir_input.getAbsolutePath());
		builder.directory(work);
		// Merging stderr into stdout lets one reader drain both streams.
		builder.redirectErrorStream(true);

		synchronized(manager)
		{
			// Checking cancelled under the lock covers the gap between next() and start. A cancel
			// that came first stops the job before any process exists; one that comes later finds
			// process set.
			if(cancelled)
				return Job.CANCEL;
			process = builder.start();
		}

		Result result = new Result(job.ID, job.name);
		boolean summary = false, valid = true;
		BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line;
		while((line = in.readLine()) != null)
		{
			print.print(line + "\n");
			// Lines up to and including the SUMMARIZING marker are only echoed. Each later line is
			// a result field.
			if(!summary)
				summary = line.equals(Job.SUMMARIZING);
			else
			{
				try
				{
					add(result, work, line.split(";"));
				}
				catch(Throwable ex)
				{
					// A bad result line is reported and reading goes on. The job then ends as
					// LOG_ERROR, and its result is not stored.
					print.print("err:result line '" + line + "' : " + ex + "\n");
					valid = false;
				}
			}
		}
		in.close();
		// The output is read to its end first, so waitFor is reached only after the process has
		// closed its output.
		int exit = process.waitFor();
		synchronized(manager)
		{
			process = null;
		}

		// A non-zero exit gives JOB_ERROR even when lines were bad. Only a zero exit with every
		// line parsed stores the result.
		if(exit != 0)
			return Job.JOB_ERROR;
		if(!valid)
			return Job.LOG_ERROR;
		ResultsManager.obj().add(result);
		return Job.FINISHED;
	}

	private void add(Result result, File work, String[] v) throws Exception
	{
		// v[0] picks the field type, e.g. 'int;n;5' gives addInt("n", "5"). A line with too few
		// fields throws ArrayIndexOutOfBoundsException, which execute counts as a bad line.
		switch(v[0])
		{
			case "param":
				result.addParam(Arrays.copyOfRange(v, 1, v.length));
				break;
			case "int":
				result.addInt(v[1], v[2]);
				break;
			case "long":
				result.addLong(v[1], v[2]);
				break;
			case "dbl":
				result.addDbl(v[1], v[2]);
				break;
			case "str":
				result.addStr(v[1], v[2]);
				break;
			case "file":
				// File values are resolved against the job's work folder.
				result.addFile(v[1], new File(work, v[2]).getPath());
				break;
			case "array":
				result.addArray(v[1], v[2], Arrays.copyOfRange(v, 3, v.length));
				break;
			default:
				throw new Exception("unknown result type '" + v[0] + "'");
		}
	}
}
