/*
 * Shows a program's messages in a colored text pane, sorting each line into a category by its
 * leading prefix and letting checkboxes hide or show categories. Lines come in through
 * print/println, or from log files read on a background thread by LoadLog. Each line is kept in
 * array so that toggling a checkbox can redraw the pane through setArray. Lines marked "prg:" are
 * not shown; they move the shared progress bar within the range set by set. Work that touches
 * array, the document or the bar is queued on the Swing event thread, so it runs in call order.
 */
package ProOF.Client.Windows.Versions;

import ProOF.Client.Swing.sLabel;
import ProOF.Client.Swing.sOptionFrame;
import ProOF.Client.Swing.sPanel;
import ProOF.Client.Windows.LocalHost.iPrint;
import ProOF.Client.Windows.LocalHost.iProgress;
import ProOF.Client.Windows.Windows;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JProgressBar;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public final class wVersionsMsgs extends sPanel implements iPrint, iProgress
{
	/**
	 * Fixed width of the side panel holding the button and checkboxes; Config gives the scroll
	 * pane the width left over.
	 */
	private static final int				PANEL_WIDTH	= 110;

	private final sLabel					title;
	private final sPanel					panel;
	private final JCheckBox					auto;
	private final JCheckBox[]				tags;
	private final JButton					load;
	private final JTextPane					text;
	private final JScrollPane				scroll;
	private final JProgressBar				progressBar;
	/**
	 * Range for "prg:" fractions: the bar shows (fraction * weigth + start) * 100. Only the event
	 * thread reads or writes them.
	 */
	private double							start, weigth;
	private final StyledDocument			doc;
	/**
	 * One Style reused for every insert; its color is reset before each insert, which only works
	 * because all inserts run on the event thread.
	 */
	private final Style						style;

	public wVersionsMsgs(String name, JProgressBar progress) throws FileNotFoundException
	{
		// Calling set(0, 1) first makes "prg:0.37" show as 37 until a caller sets another range.
		super(new FlowLayout(FlowLayout.CENTER, 2, 3), Color.GRAY);
		set(0, 1);

		progressBar = progress;

		title = new sLabel(name);
		title.setFont(new Font("SansSerif", Font.BOLD, 14));
		title.setHorizontalAlignment(SwingConstants.CENTER);

		panel = new sPanel(Color.LIGHT_GRAY);

		auto = new JCheckBox("scroll");
		auto.setSelected(true);
		auto.setPreferredSize(new Dimension(80, 20));
		auto.setFont(new Font("SansSerif", Font.BOLD, 13));

		// tags[i] is the checkbox for TAGS[i], so a Data.tag index selects both. All start
		// checked, and any toggle rebuilds the pane.
		tags = new JCheckBox[TAGS.length];
		for(int i = 0; i < tags.length; i++)
		{
			tags[i] = new JCheckBox(TAGS[i].name);
			tags[i].setSelected(true);
			tags[i].addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					setArray();
				}
			});
			tags[i].setFont(new Font("SansSerif", Font.BOLD, 13));
			tags[i].setPreferredSize(new Dimension(80, 20));
			tags[i].setForeground(TAGS[i].color);
		}

		load = new JButton("Load log");
		load.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				LoadLog();
			}
		});

		text = new JTextPane()
		{
			@Override
			protected void paintComponent(Graphics g)
			{
				// The border is drawn after normal painting so text cannot cover it; the -1 keeps
				// the right and bottom edges inside the component.
				super.paintComponent(g);
				g.setColor(Color.BLACK);
				g.drawRect(0, 0, getSize().width - 1, getSize().height - 1);
			}
		};
		text.setFont(new Font("Monospaced", Font.PLAIN, 12));
		text.setEditable(false);

		scroll = new JScrollPane();
		scroll.setViewportView(text);

		add(title);
		add(panel);
		add(scroll);
		panel.add(load);
		// Checkboxes are placed under the label of the group their Tag names, in GROUPS order. The
		// "prg:" tag has an empty group, which ends with none of the names, so its checkbox never
		// appears and stays selected.
		for(String g : GROUPS)
		{
			sLabel group = new sLabel(g);
			group.setFont(new Font("SansSerif", Font.BOLD, 14));
			group.setPreferredSize(new Dimension(100, 20));
			panel.add(group);

			if(g.equals(GROUPS[0]))
			{
				panel.add(auto);
			}

			for(int i = 0; i < tags.length; i++)
			{
				if(TAGS[i].group.endsWith(g))
					panel.add(tags[i]);
			}
		}

		doc = text.getStyledDocument();
		style = text.addStyle("I'm a Style", null);
	}

	/**
	 * Lets the user pick log files and replays each line through showln on a single worker thread,
	 * disabling the button until the replay ends.
	 */
	private void LoadLog()
	{
		JFileChooser chooser = Windows.choser_log();

		int result = chooser.showOpenDialog(null);
		if(result == JFileChooser.APPROVE_OPTION)
		{
			load.setEnabled(false);
			ExecutorService worker = Executors.newSingleThreadExecutor();
			worker.execute(new Runnable()
			{
				public void run()
				{
					clear();
					progress(0);
					File[] files = chooser.getSelectedFiles();
					// Total size of all chosen files in bytes; it is the denominator for the
					// percentage.
					long length = 0;
					for(File f : files)
					{
						length += f.length();
					}

					// count counts characters read so far, aux sums the lengths of finished files,
					// and per is the last percent sent to the bar, so each percent is sent once.
					long count = 0, aux = 0;
					int per = 0;
					for(File f : files)
					{
						Scanner sc;
						try
						{
							sc = new Scanner(f);
							while(sc.hasNextLine())
							{
								String line = sc.nextLine();
								count += line.length();
								// Example: with two files of 100 and 300 bytes, 95 characters read
								// gives 95 * 100 / 400 = 23.
								int v = (int)(count * 100 / length);
								if(v > per)
								{
									per = v;
									// Waits for the bar to update, so the reader cannot run ahead
									// of the displayed progress.
									progress_wait(per);
								}

								showln(line);
							}
							sc.close();

							aux += f.length();
							// Line characters exclude line breaks, so count is raised to the
							// file's end. Example: 95 characters in the 100-byte file becomes 100,
							// which is 25 percent.
							count = Math.max(count, aux);
							// empty files leave the total length at zero
							int v = length > 0 ? (int)(count * 100 / length) : 100;
							if(v > per)
							{
								per = v;
								progress_wait(per);
							}
						}
						catch(Throwable ex)
						{
							// A failing file is reported in a dialog, and the loop moves on to the
							// next file.
							sOptionFrame.showMessageDialog("error", getClass(), ex);
						}
					}

					// Queued after every line of the replay, so the button comes back only once
					// the lines are shown.
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							load.setEnabled(true);
						}
					});
				}
			});
			// The worker's thread ends once the file is loaded.
			worker.shutdown();
		}
	}

	@Override
	public void Config(int w, int h)
	{
		setPreferredSize(new Dimension(w, h));
		title.setPreferredSize(new Dimension(w - 12, 20));
		panel.setPreferredSize(new Dimension(PANEL_WIDTH, h - 20 - 12));
		scroll.setPreferredSize(new Dimension(w - 8 - PANEL_WIDTH, h - 20 - 7));
	}

	/**
	 * Blocks the caller until the event thread applies the value; it may throw the exceptions of
	 * invokeAndWait.
	 */
	public void progress_wait(final int value) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				progressBar.setValue(value);
			}
		});
	}

	@Override
	public void progress(final int value)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				progressBar.setValue(value);
			}
		});
	}

	@Override
	public void set(final double s, final double w)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				start = s;
				weigth = w;
				progressBar.setValue((int)(start * 100));
			}
		});
	}

	/**
	 * One received line with its prefix removed, plus the index of its entry in TAGS and tags.
	 */
	private class Data
	{
		private final String	line;
		private final int		tag;

		public Data(String line, int tag)
		{
			this.line = line;
			this.tag = tag;
		}
	}

	/**
	 * Every line but "prg:" lines since the last clear, in arrival order, so setArray can redraw
	 * it.
	 */
	private ArrayList<Data>					array	= new ArrayList<Data>();

	/**
	 * DEF and PRG are compared with TAGS indices, so they must match the positions of the default
	 * and "prg:" entries.
	 */
	private static final int				DEF		= 0;
	private static final int				PRG		= 1;
	private static final int				RTN		= 2;
	private static final int				OUT		= 3;
	private static final int				ERR		= 4;
	private static final int				WAR		= 5;

	/**
	 * Prefix to match, checkbox label, panel group, text color, and one of the category constants
	 * above.
	 */
	private static class Tag
	{
		private final int	mark;
		private final String	tag;
		private final String	name;
		private final String	group;
		private final Color		color;

		public Tag(String tag, String name, String group, int r, int g, int b, int MARK)
		{
			this.tag = tag;
			this.name = name;
			this.group = group;
			this.mark = MARK;
			this.color = new Color(r, g, b);
		}
	}

	/**
	 * Order in which group labels appear in the side panel.
	 */
	private static String[]				GROUPS	= {
												"Client",
												"Output",
												"Warning",
												"Error"													};

	// TAG, NAME, GROUP, RED, GREEN, BLUE, MARK
	private static Tag[]					TAGS	= {
												new Tag("", "default", "Client", 000, 000, 000, DEF),
												new Tag("prg:", "", "", 000, 000, 000, PRG),
												new Tag("rtn:", "return", "Client", 155, 000, 155, RTN),
												new Tag("out:", "middle", "Output", 000, 000, 255, OUT),
												new Tag("err:", "middle", "Error", 255, 000, 000, ERR),
												new Tag("war:", "middle", "Warning", 255, 120, 000, WAR),
												new Tag("cmp:out:", "compiler", "Output", 000, 125, 125, OUT),
												new Tag("cmp:err:", "compiler", "Error", 255, 000, 128, ERR),
												new Tag("cmp:war:", "compiler", "Warning", 255, 120, 000, WAR),
												new Tag("abs:out:", "abstract", "Output", 000, 155, 000, OUT),
												new Tag("abs:err:", "abstract", "Error", 255, 000, 255, ERR),
												new Tag("abs:war:", "abstract", "Warning", 255, 120, 000, WAR),
												};

	/**
	 * Classifies a line by its first matching prefix, returning the rest of the line with that
	 * index, or the whole line with DEF.
	 */
	private Data find(String s)
	{
		int j = DEF;
		// Scans from the last entry down to index 1, so the empty default prefix is never tested
		// and stays the fallback. Example: "cmp:err:x" matches index 7 and leaves "x".
		for(int i = TAGS.length - 1; i > 0; i--)
		{
			if(s.length() >= TAGS[i].tag.length())
			{
				String tag = s.substring(0, TAGS[i].tag.length());
				if(tag.equals(TAGS[i].tag))
				{
					j = i;
					s = s.substring(TAGS[i].tag.length());
					break;
				}
			}
		}

		return new Data(s, j);
	}

	/**
	 * Rebuilds the pane from array, keeping only lines whose checkbox is checked. It runs on the
	 * event thread from the checkbox listener.
	 */
	private void setArray()
	{
		text.setText("");
		for(Data d : array)
		{
			if(tags[d.tag].isSelected())
			{
				StyleConstants.setForeground(style, TAGS[d.tag].color);
				StyleConstants.setBold(style, false);
				try
				{
					doc.insertString(doc.getLength(), d.line, style);
				}
				catch(BadLocationException e)
				{
				}
			}
		}
	}

	@Override
	public void clear()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				array.clear();
				text.setText("");
			}
		});
	}

	private void showln(String s)
	{
		show(s + "\n");
	}

	/**
	 * Like print, but it does not append to compiler.log, so replayed logs are not written again.
	 */
	private void show(final String s)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				Data d = find(s);
				if(d.tag == PRG)
				{
					// The rest of the line must parse as a double.
					progressBar.setValue((int)((Double.parseDouble(d.line) * weigth + start) * 100));
				}
				else
				{
					array.add(d);

					if(tags[d.tag].isSelected())
					{
						StyleConstants.setForeground(style, TAGS[d.tag].color);
						StyleConstants.setBold(style, false);
						try
						{
							doc.insertString(doc.getLength(), d.line, style);
						}
						catch(BadLocationException e)
						{
						}
					}
				}
			}
		});

		// Queued after the insert, so the bar's maximum already includes the new text when
		// auto-scroll jumps to the bottom.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				if(auto.isSelected())
				{
					JScrollBar bar = scroll.getVerticalScrollBar();
					bar.setValue(bar.getMaximum());
				}
			}
		});
	}

	@Override
	public void print(final String s)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				Data d = find(s);
				if(d.tag == PRG)
				{
					progressBar.setValue((int)((Double.parseDouble(d.line) * weigth + start) * 100));
				}
				else
				{
					array.add(d);

					{
						PrintStream out = null;
						try
						{
							// Opens compiler.log in append mode for each line and writes the
							// prefix back in front, so the file has the same format LoadLog reads.
							out = new PrintStream(new FileOutputStream(new File("compiler.log"), true));
							out.printf("%s%s", TAGS[d.tag].tag, d.line);
							out.close();
						}
						catch(Throwable ex)
						{
							ex.printStackTrace();
							if(out != null)
							{
								out.close();
							}
						}
					}

					if(tags[d.tag].isSelected())
					{
						StyleConstants.setForeground(style, TAGS[d.tag].color);
						StyleConstants.setBold(style, false);
						try
						{
							doc.insertString(doc.getLength(), d.line, style);
						}
						catch(BadLocationException e)
						{
						}
					}
				}
			}
		});

		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				if(auto.isSelected())
				{
					JScrollBar bar = scroll.getVerticalScrollBar();
					bar.setValue(bar.getMaximum());
				}
			}
		});
	}

	/**
	 * Adds the line break that print and the pane rely on to end a line.
	 */
	public void println(String s)
	{
		print(s + "\n");
	}

	@Override
	public void flush()
	{
	}
}
