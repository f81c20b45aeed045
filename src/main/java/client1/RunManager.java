/*
 * Coordinates worker Run threads with a FIFO queue of jobs, using this object's monitor for every
 * change. Run threads block in next until a job is queued, take it as RUNNING, are recorded in
 * held and report back through end. add_jobs and force_add append to the queue and wake waiting
 * threads. The two cancel methods cancel queued jobs at once and signal the Runs holding running
 * jobs. Each status change goes through Job.setStatus, then save, then windows.update, so
 * setWindows must come before any thread is added or status changes.
 */
package client1;

import ProOF.Client.Windows.LocalHost.Run;
import ProOF.Client.Windows.iJobWindows;
import ProOF.Manager.Jobs.Job;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Queues jobs for the run threads. A job is running while a Run holds it; every status change is
 * saved and shown in the window.
 */
public abstract class RunManager
{
	private final File runing_space;
	private final File job_space;
	private final File lang_space;
	private final File code_space;
	private final File dir_input;

	private final LinkedList<Job> queue = new LinkedList<>();
	private final ArrayList<Run> runs = new ArrayList<>();
	/**
	 * Maps each running job to the Run executing it, so a cancel can reach that job's process.
	 */
	private final TreeMap<Job, Run> held = new TreeMap<>();
	private iJobWindows windows;

	public RunManager(File runing_space, File job_space, File lang_space, File code_space, File dir_input)
	{
		this.runing_space = runing_space;
		this.job_space = job_space;
		this.lang_space = lang_space;
		this.code_space = code_space;
		this.dir_input = dir_input;
	}

	public abstract void save() throws Exception;

	public void setWindows(iJobWindows windows)
	{
		this.windows = windows;
	}

	private void status(Job job, int stat) throws Exception
	{
		job.setStatus(job_space, stat);
		changed(job);
	}

	private void changed(Job job) throws Exception
	{
		// The window is updated only after save returns. If save throws, the update is skipped and
		// the exception goes to the caller.
		save();
		windows.update(job);
	}

	public synchronized void add_jobs(Collection<Job> jobs)
	{
		for (Job j : jobs)
		{
			// Only WAITING jobs are queued; jobs with any other status are ignored.
			if (j.status() == Job.WAITING)
			{
				queue.addLast(j);
			}
		}
		notifyAll();
	}

	public synchronized void force_add(TreeSet<Job> jobs) throws Exception
	{
		for (Job j : jobs)
		{
			// Jobs that are running or already queued are skipped, so a job is never queued twice
			// here. Any other job is set back to WAITING first.
			if (!held.containsKey(j) && !queue.contains(j))
			{
				if (j.status() != Job.WAITING)
				{
					status(j, Job.WAITING);
				}
				queue.addLast(j);
			}
		}
		notifyAll();
	}

	public synchronized boolean isEmpty()
	{
		return queue.isEmpty() && held.isEmpty();
	}

	public synchronized Run add_thread()
	{
		Run run = new Run(this, runing_space, lang_space, code_space, dir_input, windows.printer());
		runs.add(run);
		run.start();
		return run;
	}

	/**
	 * The removed thread ends after its current job.
	 */
	public synchronized Run del_thread()
	{
		if (runs.isEmpty())
		{
			return null;
		}
		Run run = runs.remove(runs.size() - 1);
		// Wakes threads blocked in next, so the removed Run sees it is gone and returns null. A
		// Run busy with a job finishes that job first.
		notifyAll();
		return run;
	}

	public synchronized int n_threads()
	{
		return runs.size();
	}

	public synchronized boolean cancel() throws Exception
	{
		// 'any' is taken before the queue is drained.
		boolean any = !queue.isEmpty() || !held.isEmpty();
		while (!queue.isEmpty())
		{
			status(queue.removeFirst(), Job.CANCEL);
		}
		for (Run r : held.values())
		{
			// Running jobs keep RUNNING here. Each Run reports CANCEL through end once its process
			// stops.
			r.cancel();
		}
		return any;
	}

	public synchronized boolean cancel(TreeSet<Job> jobs) throws Exception
	{
		boolean any = false;
		for (Job j : jobs)
		{
			if (queue.remove(j))
			{
				status(j, Job.CANCEL);
				any = true;
			}
			else if (held.containsKey(j))
			{
				held.get(j).cancel();
				any = true;
			}
		}
		return any;
	}

	public synchronized boolean exclude(TreeSet<Job> jobs) throws Exception
	{
		boolean any = false;
		for (Job j : jobs)
		{
			// A running job cannot be excluded. Any other job leaves the queue, and changed runs
			// only if Job.exclude reports true.
			if (!held.containsKey(j))
			{
				queue.remove(j);
				if (j.exclude(job_space))
				{
					changed(j);
					any = true;
				}
			}
		}
		return any;
	}

	public synchronized void toWaiting(TreeSet<Job> jobs) throws Exception
	{
		for (Job j : jobs)
		{
			// Unlike force_add, this only sets the status and does not queue the job.
			if (!held.containsKey(j) && j.status() != Job.WAITING)
			{
				status(j, Job.WAITING);
			}
		}
	}

	/**
	 * Blocks until a job is queued, moves it to RUNNING and hands it to run; null once run was
	 * removed by del_thread.
	 */
	public synchronized Job next(Run run) throws InterruptedException
	{
		// Membership is re-checked after each wake, so a Run removed by del_thread returns null
		// even while jobs are queued.
		while (runs.contains(run))
		{
			if (queue.isEmpty())
			{
				wait();
				continue;
			}
			Job job = queue.removeFirst();
			try
			{
				// If the status cannot be saved, the job is already off the queue. Its trace is
				// printed and the loop tries the next job.
				status(job, Job.RUNNING);
				held.put(job, run);
				return job;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return null;
	}

	public synchronized void end(Job job, int stat)
	{
		// The job leaves held before its final status is recorded, so force_add can queue it
		// again. A save failure is printed, not thrown, so the Run thread keeps going.
		held.remove(job);
		try
		{
			status(job, stat);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
