package ProOF.Client.Windows.LocalHost;

/**
 * Progress receiver, with an int setter and a range setter.
 */
public interface iProgress
{
	public void progress(int value);
	
	/**
	 * A prg: fraction then moves the bar within start..start+weigth.
	 */
	public void set(double start, double weigth);
}
