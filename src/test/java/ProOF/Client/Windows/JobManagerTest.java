/*
 * Drives a JobManager over temporary jobs, running and inputs folders, using language scripts from
 * stubs/langs and codes from stubs/codes. A wJobs panel built on the same manager supplies the Job
 * objects through its model. Each test adds jobs from temp files, starts the manager and polls the
 * job status. It then checks the folder named after the status, the result files under
 * work_space/results, or the state reloaded by a new manager. Helpers drain the Swing event queue
 * before reading the panel model, and close cancels work and removes worker threads before a fresh
 * manager reuses the folders.
 */
package ProOF.Client.Windows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import ProOF.Client.Windows.Versions.wVersionsMsgs;
import ProOF.Manager.Jobs.Job;
import ProOF.Manager.Jobs.JobManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs run through the stand-in of stubs/, joined to the jobs panel as the window joins them.
 */
public class JobManagerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File space, langs;
	private JobManager manager;
	private wJobs jobs;

	@Before
	public void open() throws Exception
	{
		space = tmp.getRoot();
		langs = new File(space, "langs");
		langs.mkdirs();
		Files.copy(new File("stubs/langs/sh").toPath(), new File(langs, "sh").toPath());
		File bad = new File(langs, "bad");
		// The second language, bad, is a script that prints Job.SUMMARIZING and then an int entry
		// named count whose value, many, is not a number; aBadSummaryLineEndsInLogError runs it.
		Files.writeString(bad.toPath(), "#!/bin/sh\necho '" + Job.SUMMARIZING + "'\necho 'int;count;many'\n");
		bad.setExecutable(true);
		restart();
	}

	private void restart() throws Exception
	{
		// The old manager's threads are stopped before a new manager opens the same folders.
		if (manager != null)
			close();
		manager = new JobManager(new File(space, "jobs"), new File(space, "running"), langs, new File("stubs/codes"), new File(space, "inputs"));
		jobs = new wJobs(manager, new wVersionsMsgs("Messages", new JProgressBar()), space);
		flush();
	}

	@After
	public void close() throws Exception
	{
		manager.cancel();
		// del_thread is called until it returns null, which the loop takes to mean no worker
		// thread is left.
		while (manager.del_thread() != null)
			;
		flush();
	}

	private static void flush() throws Exception
	{
		// Blocks until every event already queued on the Swing thread has run, so updates queued
		// before this call are visible to the test.
		SwingUtilities.invokeAndWait(() -> {});
	}

	private Job add(String text, String lang) throws Exception
	{
		File temp = File.createTempFile("job", ".tmp", space);
		Files.writeString(temp.toPath(), text);
		manager.add(temp, lang, "v1");
		flush();
		// The Job is taken from the panel model, so the test holds the same object the panel
		// shows.
		return jobs.model.lastElement();
	}

	private static void waitFor(Job job, int status) throws Exception
	{
		// Polls for up to 300 × 50 ms = 15 s. Comparing status names makes a timeout report which
		// status the job reached.
		for (int i = 0; i < 300 && job.status() != status; i++)
			Thread.sleep(50);
		assertEquals(Job.STATUS[status], job.status_name());
		flush();
	}

	private static TreeSet<Job> set(Job... jobs)
	{
		return new TreeSet<Job>(Arrays.asList(jobs));
	}

	private File file(Job job, int status)
	{
		// A job's file sits in jobs/<status name>/<job name>.
		return new File(space, "jobs/" + Job.STATUS[status] + "/" + job.name);
	}

	@Test
	public void jobsRunToFinishedOnTwoThreadsWithTheirResults() throws Exception
	{
		// One more thread makes two, so both jobs can run at once; IDs follow the order of adding.
		manager.add_thread();
		assertEquals(2, manager.n_threads());
		Job a = add("a=1\nb=2\n", "sh");
		Job b = add("x=3\n", "sh");
		assertNotEquals(a.name, b.name);
		assertEquals(a.ID + 1, b.ID);
		manager.start();
		waitFor(a, Job.FINISHED);
		waitFor(b, Job.FINISHED);
		assertTrue(file(a, Job.FINISHED).exists());
		assertTrue(new File(space, "running/" + a.name + "/" + a.name + "-values.txt").exists());

		// Result files go under work_space in the working directory, not in the temporary folder.
		// The extra 200 ms after the file appears gives the writer time to finish it.
		File bin = new File("work_space/results/" + a.name + ".bin");
		for (int i = 0; i < 100 && !bin.exists(); i++)
			Thread.sleep(50);
		Thread.sleep(200);
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(bin));
		String result = in.readObject().toString();
		in.close();
		// Inputs a=1 and b=2 give count 2 and sum 3.00000.
		assertTrue(result, result.contains("param 'b' = '2';"));
		assertTrue(result, result.contains("int 'count' = '2';"));
		assertTrue(result, result.contains("dbl 'sum' = '3.00000';"));
		assertTrue(result, result.contains("array 'params' = 'name|value';"));
		// Starting again once every job has finished is expected not to throw.
		manager.start();
	}

	@Test
	public void aLineWithoutEqualsEndsInJobError() throws Exception
	{
		Job job = add("a=1\nbad line\n", "sh");
		manager.start();
		waitFor(job, Job.JOB_ERROR);
	}

	@Test
	public void aBadSummaryLineEndsInLogError() throws Exception
	{
		Job job = add("a=1\n", "bad");
		manager.start();
		waitFor(job, Job.LOG_ERROR);
	}

	@Test
	public void cancelStopsTheRunningJobAndEmptiesTheQueue() throws Exception
	{
		// time=30 keeps the job running long enough to cancel it.
		Job slow = add("time=30\n", "sh");
		manager.start();
		waitFor(slow, Job.RUNNING);
		// A second start while a job is running must throw, while start with a set queues only the
		// chosen job.
		assertThrows(Exception.class, () -> manager.start());
		Job queued = add("a=1\n", "sh");
		manager.start(set(queued));
		assertTrue(manager.cancel());
		waitFor(queued, Job.CANCEL);
		for (int i = 0; i < 100 && slow.status() == Job.RUNNING; i++)
			Thread.sleep(50);
		assertEquals(Job.CANCEL, slow.status());
		// No live child process may remain, so cancelling also ended the running script.
		assertEquals(0, ProcessHandle.current().descendants().filter(ProcessHandle::isAlive).count());
		manager.start();
		// With nothing running or queued, cancel returns false.
		assertFalse(manager.cancel());
	}

	@Test
	public void jobsGoBackToWaitingAndSelectedOnesStartAgain() throws Exception
	{
		Job job = add("a=1\n", "sh");
		Job other = add("a=2\n", "sh");
		manager.start();
		waitFor(job, Job.FINISHED);
		waitFor(other, Job.FINISHED);
		// Only the chosen job's file moves back to the waiting folder; the other job stays
		// finished.
		manager.toWaiting(set(job));
		assertTrue(file(job, Job.WAITING).exists());
		manager.start(set(job));
		waitFor(job, Job.FINISHED);
		assertEquals(Job.FINISHED, other.status());
	}

	@Test
	public void excludedJobsLeaveTheListAndTheDiskAfterARestart() throws Exception
	{
		Job gone = add("a=1\n", "sh");
		Job kept = add("a=2\n", "sh");
		// exclude runs on the Swing thread, as it does from the window. Checked exceptions are
		// wrapped because the Runnable cannot throw them.
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				assertTrue(manager.exclude(set(gone)));
			}
			catch (Exception ex)
			{
				throw new RuntimeException(ex);
			}
		});
		flush();
		assertFalse(jobs.model.contains(gone));
		File trash = new File(space, "jobs/" + Job.TRASH + "/" + gone.name);
		assertTrue(trash.exists());
		assertEquals(0, gone.update(new File(space, "jobs")));

		// A new manager drops the excluded job from the list and deletes its file from the trash.
		restart();
		assertEquals(1, jobs.model.size());
		assertEquals(kept.name, jobs.model.get(0).name);
		assertFalse(trash.exists());
	}

	@Test
	public void anUnreadableJobsBinStopsTheStartAndKeepsTheJobFiles() throws Exception
	{
		Job job = add("a=1\n", "sh");
		File bin = new File(space, "jobs.bin");
		// Keeps only the first 20 bytes of jobs.bin, so the saved list cannot be read back.
		Files.write(bin.toPath(), Arrays.copyOf(Files.readAllBytes(bin.toPath()), 20));
		assertThrows(Exception.class, () -> restart());
		assertTrue(file(job, Job.WAITING).exists());
	}

	@Test
	public void jobsAddedOnAnotherThreadWhileSavingAreAllSaved() throws Exception
	{
		// Adds 300 jobs from a second thread while this thread keeps calling saveTree, so adding
		// and saving overlap. After restart, all 300 must come back.
		Thread adder = new Thread(() -> {
			try
			{
				for (int i = 0; i < 300; i++)
				{
					File temp = File.createTempFile("job", ".tmp", space);
					manager.add(temp, "sh", "v1");
				}
			}
			catch (Exception ex)
			{
				throw new RuntimeException(ex);
			}
		});
		adder.start();
		while (adder.isAlive())
		{
			manager.saveTree();
			Thread.sleep(1);
		}
		restart();
		assertEquals(300, jobs.model.size());
	}

	@Test
	public void restartFindsAMovedJobFileAndRemovesStrayFiles() throws Exception
	{
		Job job = add("a=1\n", "sh");
		// Moving the file by hand makes the folder disagree with the saved status. The reload must
		// follow the folder and delete the unknown stray file.
		assertTrue(file(job, Job.WAITING).renameTo(file(job, Job.FINISHED)));
		File stray = new File(space, "jobs/waiting/stray");
		Files.writeString(stray.toPath(), "x=1\n");

		restart();
		Job back = jobs.model.get(0);
		assertEquals(job.name, back.name);
		assertEquals(Job.FINISHED, back.status());
		assertFalse(stray.exists());
		assertTrue(file(job, Job.FINISHED).exists());
	}
}
