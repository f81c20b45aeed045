/*
 * Builds a wVersionsMsgs panel around a 0–100 progress bar and checks, through the text pane found
 * in its component tree, how tagged lines are coloured, hidden by tag checkboxes and turned into
 * progress. Each check drains the Swing event queue before reading the pane.
 */
package ProOF.Client.Windows.Versions;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.function.Predicate;
import javax.swing.JCheckBox;
import javax.swing.JProgressBar;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import org.junit.Before;
import org.junit.Test;

public class wVersionsMsgsTest
{
	private JProgressBar bar;
	private wVersionsMsgs msgs;
	private JTextPane text;

	@Before
	public void build() throws Exception
	{
		bar = new JProgressBar(0, 100);
		msgs = new wVersionsMsgs("Messages", bar);
		msgs.Config(600, 400);
		text = (JTextPane) find(msgs, c -> c instanceof JTextPane);
	}

	/**
	 * Depth-first search of the component tree that returns the first match, or null when none is
	 * found.
	 */
	private static Component find(Container parent, Predicate<Component> test)
	{
		for (Component c : parent.getComponents())
		{
			Component found = test.test(c) ? c : c instanceof Container ? find((Container) c, test) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	private static void flush() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {});
	}

	private Color colorAt(int offset)
	{
		StyledDocument doc = text.getStyledDocument();
		return StyleConstants.getForeground(doc.getCharacterElement(offset).getAttributes());
	}

	@Test
	public void printShowsTagColoursAndAppendsToCompilerLog() throws Exception
	{
		// compiler.log lives in the working directory and is deleted first, so only this test's
		// lines are compared; it keeps the tags that the pane strips.
		File log = new File("compiler.log");
		log.delete();
		msgs.print("err:boom\n");
		msgs.print("cmp:out:built\n");
		msgs.print("plain\n");
		flush();
		assertEquals("boom\nbuilt\nplain\n", text.getText());
		// Offset 5 is the first letter of built, after boom\n, and offset 11 is the first letter
		// of plain.
		assertEquals(new Color(255, 0, 0), colorAt(0));
		assertEquals(new Color(0, 125, 125), colorAt(5));
		assertEquals(Color.BLACK, colorAt(11));
		assertEquals("err:boom\ncmp:out:built\nplain\n", Files.readString(log.toPath()));
	}

	@Test
	public void untickedTagHidesItsLinesUntilTickedAgain() throws Exception
	{
		msgs.print("err:boom\n");
		msgs.print("out:step\n");
		flush();
		// The err checkbox is the one labelled middle whose text has the same red as err lines.
		JCheckBox err = (JCheckBox) find(msgs, c -> c instanceof JCheckBox
				&& ((JCheckBox) c).getText().equals("middle") && c.getForeground().equals(new Color(255, 0, 0)));
		err.doClick();
		assertEquals("step\n", text.getText());
		// Lines of an unticked tag are still kept, and ticking it again shows them in the order
		// they were printed.
		msgs.print("err:again\n");
		flush();
		assertEquals("step\n", text.getText());
		err.doClick();
		assertEquals("boom\nstep\nagain\n", text.getText());
	}

	@Test
	public void progressLineMovesBarWithinSlot() throws Exception
	{
		// The expected 60 matches 0.5 + 0.4 × 0.25 = 0.6 of the 0–100 bar; a prg line adds no
		// text.
		msgs.set(0.5, 0.25);
		msgs.print("prg:0.4\n");
		flush();
		assertEquals(60, bar.getValue());
		assertEquals("", text.getText());
	}
}
