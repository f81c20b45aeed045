/*
 * Starts the program and builds its main window. main creates the window on the event dispatch
 * thread; if construction throws, it shows the error and exits with status 1. The constructor
 * makes a JobManager over five folders under ./work_space. It builds a message panel that shares
 * the progress bar and passes it as the printer of the wJobs panel. A resize listener keeps the
 * message panel's preferred height at 11/20 of the content height.
 */
package ProOF.Client.Windows;

import ProOF.Client.Swing.sOptionFrame;
import ProOF.Client.Swing.sPanel;
import ProOF.Client.Windows.Versions.wVersionsMsgs;
import ProOF.Manager.Jobs.JobManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The program's start and main window: the jobs panel over the message panel and its progress bar.
 */
public final class Windows extends JFrame
{
	public static void main(String[] args)
	{
		SwingUtilities.invokeLater(() ->
		{
			try
			{
				new Windows().setVisible(true);
			}
			catch(Throwable ex)
			{
				sOptionFrame.showMessageDialog("error", Windows.class, ex);
				System.exit(1);
			}
		});
	}

	public static JFileChooser choser_log()
	{
		// Starts in the working folder, filters to .log files and allows several files to be
		// chosen.
		JFileChooser chooser = new JFileChooser(new File("."));
		chooser.setFileFilter(new FileNameExtensionFilter("log files", "log"));
		chooser.setMultiSelectionEnabled(true);
		return chooser;
	}

	public Windows() throws Exception
	{
		super("Jobs");
		// The path resolves against the folder the program is started from.
		File space = new File("./work_space");
		JobManager manager = new JobManager(new File(space, "jobs"), new File(space, "running"), new File(space, "langs"),
				new File(space, "codes"), new File(space, "inputs"));

		JProgressBar progress = new JProgressBar(0, 100);
		progress.setStringPainted(true);
		final wVersionsMsgs msgs = new wVersionsMsgs("Messages", progress);
		wJobs jobs = new wJobs(manager, msgs, space);

		sPanel south = new sPanel(new BorderLayout(), Color.GRAY);
		south.add(msgs, BorderLayout.CENTER);
		south.add(progress, BorderLayout.SOUTH);
		add(jobs, BorderLayout.CENTER);
		add(south, BorderLayout.SOUTH);

		addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentResized(ComponentEvent e)
			{
				// Example: a content pane 800 high gives the message panel a preferred height of
				// 800 * 11 / 20 = 440. revalidate makes the layout apply it.
				msgs.Config(getContentPane().getWidth(), getContentPane().getHeight() * 11 / 20);
				revalidate();
			}
		});
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setSize(1000, 850);
	}
}
