package ProOF.Client.Windows;

import ProOF.Client.Windows.LocalHost.iPrint;
import ProOF.Manager.Jobs.Job;

public interface iJobWindows
{
	/**
	 * wJobs moves both add and update onto the event dispatch thread.
	 */
	public void add(Job job);
	
	/**
	 * Called after each status change; a negative status means the job left the catalogue.
	 */
	public void update(Job job);
	
	public iPrint printer();
}
