/*
 * Waits five seconds, then calls IAPManager.variableMethod4 and clears waitingForLastItem; if the
 * sleep is interrupted, both steps still run.
 */
package com.talsatia.application;

final class WaitResetTask implements Runnable
{
	WaitResetTask(IAPManager parent)
	{
		this.manager = parent;
	}
	
	public final void run()
	{
		try
		{
			Thread.sleep(5000);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		IAPManager.variableMethod4(3, "");
		this.manager.waitingForLastItem = false;
	}
	
	final IAPManager manager;
}
