/*
 * Records source files into an inputs folder under a temporary root and checks that recover hands
 * back the stored copy and refuses a changed source. Only a saved catalogue survives a new
 * InputManager on the same folder, and a broken catalogue or a folder is refused.
 */
package ProOF.Manager.Inputs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InputManagerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File space, a, b;

	@Before
	public void files() throws Exception
	{
		space = new File(tmp.getRoot(), "inputs");
		a = write("a.txt", "alpha");
		b = write("b.txt", "beta");
	}

	private File write(String name, String text) throws Exception
	{
		File f = new File(tmp.getRoot(), name);
		Files.writeString(f.toPath(), text);
		return f;
	}

	@Test
	public void recordGivesACopyBackUntilTheSourceChanges() throws Exception
	{
		InputManager inputs = new InputManager(space);
		inputs.record(a);
		inputs.record(b);
		File copy = inputs.recover(a);
		assertEquals("alpha", Files.readString(copy.toPath()));
		assertEquals(space.getCanonicalFile(), copy.getParentFile());
		assertNotEquals(copy, inputs.recover(b));

		write("a.txt", "alpha, changed");
		// Moving the timestamp 5 s ahead makes the change show in the modification time as well as
		// in the content.
		a.setLastModified(a.lastModified() + 5000);
		assertThrows(Exception.class, () -> inputs.recover(a));
	}

	@Test
	public void savedCatalogueComesBackAndUncataloguedFilesGo() throws Exception
	{
		InputManager inputs = new InputManager(space);
		inputs.record(a);
		// Only a is in the saved catalogue, because b is recorded after the save.
		inputs.save();
		inputs.record(b);
		File unsaved = inputs.recover(b);
		File stray = new File(space, "stray");
		Files.writeString(stray.toPath(), "x");

		InputManager again = new InputManager(space);
		assertEquals("alpha", Files.readString(again.recover(a).toPath()));
		assertThrows(Exception.class, () -> again.recover(b));
		// Opening the folder again deletes b's copy and the stray file, neither of which the saved
		// catalogue lists.
		assertFalse(unsaved.exists());
		assertFalse(stray.exists());
	}

	@Test
	public void anUnreadableInputsBinIsRefusedAndTheCopiesStay() throws Exception
	{
		InputManager inputs = new InputManager(space);
		inputs.record(a);
		inputs.save();
		// Overwrites inputs.bin, beside the inputs folder, with plain text; the manager already
		// open keeps working.
		write("inputs.bin", "not a catalogue");
		assertThrows(Exception.class, () -> new InputManager(space));
		assertEquals("alpha", Files.readString(inputs.recover(a).toPath()));
	}

	@Test
	public void recordOfAFolderIsRefused() throws Exception
	{
		InputManager inputs = new InputManager(space);
		assertThrows(Exception.class, () -> inputs.record(tmp.getRoot()));
	}
}
