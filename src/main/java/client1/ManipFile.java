/*
 * Static file helpers for making folders, deleting trees, copying and listing. delete and
 * listFiles recurse through folders. A null result from File.listFiles, as for a plain file,
 * counts as having no children.
 */
package client1;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

public final class ManipFile
{
	public static File mkdirs(File dir)
	{
		// dir is returned whether it was just made, already existed or could not be made.
		dir.mkdirs();
		return dir;
	}
	
	public static File mkdirs(File parent, String name)
	{
		return mkdirs(new File(parent, name));
	}
	
	/**
	 * Removes a file, or a folder with everything under it.
	 */
	public static boolean delete(File f)
	{
		File[] sub = f.listFiles();
		if (sub != null)
		{
			for (File s : sub)
			{
				delete(s);
			}
		}
		// Children are deleted first because File.delete only removes an empty folder. The value
		// returned is that of the top-level delete alone.
		return f.delete();
	}
	
	public static long copy(File from, File to) throws IOException
	{
		try (InputStream in = new FileInputStream(from))
		{
			// An existing target is overwritten, and the number of bytes copied is returned.
			return Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
	
	public static long length(File f)
	{
		return f.length();
	}
	
	public static long last(File f)
	{
		return f.lastModified();
	}
	
	/**
	 * The files under dir and its subfolders, never the folders themselves.
	 */
	public static ArrayList<File> listFiles(File dir)
	{
		final ArrayList<File> list = new ArrayList<>();
		File[] sub = dir.listFiles();
		if (sub != null)
		{
			for (File s : sub)
			{
				if (s.isDirectory())
				{
					list.addAll(listFiles(s));
				}
				else
				{
					list.add(s);
				}
			}
		}
		return list;
	}
}
