/*
 * Runnable that asks the bridge's owner activity to hide the system UI when run.
 */
package com.talsatia.application;

final class HideSystemUiTask implements Runnable
{
	HideSystemUiTask(Input parent)
	{
		this.input = parent;
	}
	
	public final void run()
    {
            TalsatiaBridge.mOwnerActivity.hideSystemUi();
    }
	
	final Input input;
}
