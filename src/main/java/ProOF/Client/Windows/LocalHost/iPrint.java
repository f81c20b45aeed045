/*
 * An output sink for job lines: print text, clear it or flush it.
 */
package ProOF.Client.Windows.LocalHost;

public interface iPrint
{
	public void print(String s);
	
	public void clear();
	
	public void flush();
}
