/*
 * Runs aDelay tasks one at a time on one background thread. delay() creates the single instance on
 * its first call and hands the run loop to a new single-thread executor. add() stores each task in
 * array and queues it in list, and run() drains list in order.
 */
package ProOF.Manager;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;

public class Delay implements Runnable
{
	private static Delay delay=null;
	
	public static Delay delay()
	{
		if(delay==null)
		{
			delay=new Delay();
			Executors.newSingleThreadExecutor().execute(delay);
		}
		
		return delay;
	}
	
	private PriorityBlockingQueue<Value> list;
	private ArrayList<Value> array;
	
	private Delay()
	{
		list=new PriorityBlockingQueue<Value>();
		array=new ArrayList<Value>();
	}
	
	/**
	 * Throws if the task equals any task added before; array is never emptied, so a given task can
	 * be added only once.
	 */
	public synchronized void add(aDelay delay) throws Exception
	{
		for(Value v:array)
		{
			if(v.obj.equals(delay))
			{
				throw new Exception("delay '"+delay.toString()+"' defined before");
			}
		}
		Value val=new Value(array.size());
		val.obj=delay;
		val.time=System.currentTimeMillis();
		array.add(val);
		list.add(val);
	}
	
	public void run()
	{
		while(true)
		{
			try
			{
				while(true)
				{
					// take() blocks until an entry is queued, and the entry runs at once; any
					// Throwable is printed and the outer loop resumes taking.
					Value val=list.take();
					val.obj.main();
				}
			}
			catch(Throwable ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	private class Value implements Comparable<Value>
	{
		private final int id;
		private long time;
		private aDelay obj;
		
		public Value(int id)
		{
			this.id=id;
		}
		
		public int compareTo(Value o)
		{
			// Orders by time, then by id, so two tasks added in the same millisecond run in the
			// order they were added.
			return time<o.time?-1:time>o.time?1:id<o.id?-1:id>o.id?1:0;
		}
	}
}
