package com.talsatia.application;

/**
 * Runnable that hides the owner activity's system UI again each time it runs.
 */
final class ActivityFinishTask implements Runnable
{
	ActivityFinishTask(Input parent)
	{
		this.input = parent;
	}
	
	public final void run()
    {
            TalsatiaBridge.mOwnerActivity.hideSystemUi();
    }
	
	final Input input;
}
