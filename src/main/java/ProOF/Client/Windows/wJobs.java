/*
 * Lists every job the manager reports and turns each button press into one JobManager call. Button
 * actions run on the event thread. Any exception is shown in an error dialog, and the thread-count
 * label is refreshed after every press either way. add and update pass their change to the event
 * thread with invokeLater before touching the list model, so they can be called from any thread.
 * The constructor registers this panel with the manager, then adds the first worker thread.
 */
package ProOF.Client.Windows;

import ProOF.Client.Swing.sLabel;
import ProOF.Client.Swing.sOptionFrame;
import ProOF.Client.Swing.sPanel;
import ProOF.Client.Windows.LocalHost.iPrint;
import ProOF.Manager.Jobs.Job;
import ProOF.Manager.Jobs.JobManager;

import client1.ManipFile;
import client1.ResultsManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Font;
import java.io.File;
import java.util.TreeSet;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The jobs panel: the list of jobs and a button for each JobManager call.
 */
public final class wJobs extends sPanel implements iJobWindows
{
	/**
	 * Like Runnable but allowed to throw, so button can catch every failure in one place.
	 */
	private interface Action
	{
		public void run() throws Exception;
	}

	private final JobManager			manager;
	private final iPrint				printer;
	private final File					work_space;
	final DefaultListModel<Job>			model	= new DefaultListModel<Job>();
	private final JList<Job>			list	= new JList<Job>(model);
	private final sLabel				threads	= new sLabel("");

	public wJobs(JobManager manager, iPrint printer, File work_space) throws Exception
	{
		super(new BorderLayout(), Color.GRAY);
		this.manager = manager;
		this.printer = printer;
		this.work_space = work_space;

		list.setFont(new Font("Monospaced", Font.PLAIN, 12));
		list.setCellRenderer(new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus)
			{
				Job j = (Job)value;
				// Each row is fixed-width in a monospaced font: job 12 starts with '    12  ',
				// then name, lang and version padded to 8, then the status name. Longer values
				// push the later columns right.
				String text = String.format("%6d  %-8s %-8s %-8s %s", j.ID, j.name, j.lang, j.version, j.status_name());
				return super.getListCellRendererComponent(list, text, index, selected, focus);
			}
		});

		// Six columns, with rows added as needed. Ten buttons plus the label make two rows.
		sPanel buttons = new sPanel(new GridLayout(0, 6, 2, 2), Color.LIGHT_GRAY);
		button(buttons, "Add job", () -> addJobs());
		button(buttons, "Start", () -> manager.start());
		button(buttons, "Start selected", () -> manager.start(selected()));
		button(buttons, "Cancel all", () -> manager.cancel());
		button(buttons, "Cancel selected", () -> manager.cancel(selected()));
		button(buttons, "Exclude selected", () -> manager.exclude(selected()));
		button(buttons, "Back to waiting", () -> manager.toWaiting(selected()));
		button(buttons, "Thread +", () -> manager.add_thread());
		button(buttons, "Thread -", () -> manager.del_thread());
		buttons.add(threads);
		button(buttons, "Results CSV", () -> ResultsManager.obj().createCSV());

		add(buttons, BorderLayout.NORTH);
		add(new JScrollPane(list), BorderLayout.CENTER);

		// The window is registered before add_thread, because RunManager.add_thread reads
		// windows.printer() for each new thread.
		manager.setWindows(this);
		manager.add_thread();
		threads.setText("threads: " + manager.n_threads());
	}

	private void button(sPanel panel, String name, final Action action)
	{
		JButton button = new JButton(name);
		button.addActionListener(e ->
		{
			try
			{
				action.run();
			}
			catch(Throwable ex)
			{
				sOptionFrame.showMessageDialog("error", getClass(), ex);
			}
			// Runs after success and failure alike, so the label matches n_threads after Thread +
			// or Thread -.
			threads.setText("threads: " + manager.n_threads());
		});
		panel.add(button);
	}

	private TreeSet<Job> selected()
	{
		// Copies the selection into a TreeSet, which orders jobs as Job compares them and drops
		// duplicates. An empty selection gives an empty set.
		return new TreeSet<Job>(list.getSelectedValuesList());
	}

	/**
	 * Each chosen file is copied to a temporary file in the work space, which JobManager.add moves.
	 */
	private void addJobs() throws Exception
	{
		JFileChooser chooser = new JFileChooser(new File("."));
		chooser.setMultiSelectionEnabled(true);
		// Cancelling the file dialog adds nothing.
		if(chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return;

		// The choices are the names in work_space/langs and work_space/codes, the same folders
		// Windows gives the JobManager. Cancelling either dialog returns null, and no job is
		// added.
		Object lang = JOptionPane.showInputDialog(this, "language", "Add job", JOptionPane.QUESTION_MESSAGE, null,
				new File(work_space, "langs").list(), null);
		Object version = JOptionPane.showInputDialog(this, "version", "Add job", JOptionPane.QUESTION_MESSAGE, null,
				new File(work_space, "codes").list(), null);
		if(lang == null || version == null)
			return;

		for(File f : chooser.getSelectedFiles())
		{
			// Each chosen file gets its own copy, so the user's file stays in place.
			// createTempFile gives every copy a unique name in work_space.
			File temp = File.createTempFile("job", ".tmp", work_space);
			ManipFile.copy(f, temp);
			manager.add(temp, lang.toString(), version.toString());
		}
	}

	@Override
	public void add(final Job job)
	{
		SwingUtilities.invokeLater(() -> model.addElement(job));
	}

	/**
	 * An excluded job (negative status) leaves the list.
	 */
	@Override
	public void update(final Job job)
	{
		SwingUtilities.invokeLater(() ->
		{
			if(job.status() < 0)
				model.removeElement(job);
			else
				model.set(model.indexOf(job), job);
		});
	}

	@Override
	public iPrint printer()
	{
		return printer;
	}
}
