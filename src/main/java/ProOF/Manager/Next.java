package ProOF.Manager;

import java.util.Collection;
import java.util.Random;

/*
 * Next implementa uma estratega para gerar códigos aleatórios em função 
 * de elementos recentemente escalonados, usando a baixa probabilidade de colisões 
 * na geração dos próximos elementos de um map que esta sendo incrementado em 
 * cada chamada do método next().
 * */

public abstract class Next<E>
{
	final int R=26;
	final int MIN=4;
	final int EXT=2;
	
	private final Random rmd=new Random();
	private final Collection<E> set;
	private String next=null;
	
	public abstract E element(String s);
	
	public Next(Collection<E>set)
	{
		this.set=set;
		next=generate();
	}
	
	public E next()
	{
		while(true)
		{
			// The candidate comes from the name made on the previous call, and a fresh one is
			// prepared each time. Candidates already in the collection are skipped.
			E current=element(next);
			next=generate();
		
			if(set.contains(current))
				continue;
			else
				return current;
		}
	} 
	
	private String generate()
	{
		// Name length grows with the base-26 log of the collection size and is never below MIN. An
		// empty set gives max(4,3)=4 letters.
		int size=Math.max(MIN,3+(int)(Math.log(set.size()+1)/Math.log(R)));
		String t="";
	
		while(size>0)
		{
			t+=(char)('a'+rmd.nextInt(R));
			size--;
		}
		
		return t;
	}
}
