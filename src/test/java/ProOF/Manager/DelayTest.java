/*
 * Checks that units added to a Delay run once each, in the order added, on a thread other than the
 * caller's. A unit that throws must not stop the next one, and adding after the run is refused.
 */
package ProOF.Manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class DelayTest
{
	@Test
	public void unitsRunOnceInOrderOnTheDelayThreadEvenAfterAFailure() throws Exception
	{
		final List<String> ran = Collections.synchronizedList(new ArrayList<String>());
		final List<Thread> threads = Collections.synchronizedList(new ArrayList<Thread>());
		final CountDownLatch done = new CountDownLatch(1);
		aDelay first = () -> { ran.add("first"); threads.add(Thread.currentThread()); };
		aDelay fails = () -> { ran.add("fails"); throw new Exception("unit fails"); };
		aDelay last = () -> { ran.add("last"); done.countDown(); };

		Delay delay = Delay.delay();
		delay.add(first);
		delay.add(fails);
		delay.add(last);
		assertTrue(done.await(5, TimeUnit.SECONDS));
		// The pause lets any extra run show up before the list is compared.
		Thread.sleep(200);
		assertEquals(List.of("first", "fails", "last"), ran);
		assertNotEquals(Thread.currentThread(), threads.get(0));
		assertThrows(Exception.class, () -> delay.add(first));
	}
}
