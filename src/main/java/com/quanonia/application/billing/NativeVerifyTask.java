package com.quanonia.application.billing;

import com.talsatia.application.IAPManager;

/**
 * Hands the mode and receipt to native verification unchanged. As a Runnable it runs on whichever
 * thread executes it, not on a thread of its own.
 */
final class NativeVerifyTask implements Runnable {
    final GoogleBillingInterface billing;
    final int verificationMode;
    final String payload;

    //region Constructor

    /**
     * Inicialización del objeto.
     * @param billing - instancia de las facturaciones por IAP de Google
     * @param mode - modo de verificación
     * @param receipt - datos que se pasan a la verificación nativa
     */
    NativeVerifyTask(GoogleBillingInterface billing, int mode, String receipt)
    {
        this.billing = billing;
        this.verificationMode = mode;
        this.payload = receipt;
    }

    //endregion

    //region Internal Logic

    /**
     * Ejecución del thread.
     */
    @Override
    public final void run()
    {
        IAPManager.nativeInappVerification(this.verificationMode, this.payload);
    }

    //endregion
}
