/*
 * Declares the one task method that Delay runs; it may throw any Throwable, which Delay's loop
 * prints.
 */
package ProOF.Manager;

public interface aDelay
{
	public void main() throws Throwable;
}
