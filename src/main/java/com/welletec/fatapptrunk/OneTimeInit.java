package com.welletec.fatapptrunk;

/**
 * Initialisation that runs once per process, in stages of tasks.
 */
public class OneTimeInit
{
	public interface Stage
	{
		void addTask(Runnable task);
	}
}
