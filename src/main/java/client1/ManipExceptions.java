package client1;

public final class ManipExceptions
{
	/**
	 * Throws when the condition holds.
	 */
	public static void compare(boolean condition, String message) throws Exception
	{
		// Note the sense: true means failure, so compare(x < 0, ...) rejects negative values.
		if (condition)
		{
			throw new Exception(message);
		}
	}
}
