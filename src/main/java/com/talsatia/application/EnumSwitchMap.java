/*
 * Maps enum ordinals to small case numbers so that a switch over BillingType or TriState can
 * branch on ints. An entry stays 0 when its constant is missing at run time, so the class still
 * loads.
 */
package com.talsatia.application;

import com.config.TriState;

// Ordinal lookup tables used by switch statements over these enums
final class EnumSwitchMap {
    static final int[] $SwitchMap$com$dle$application$BillingType = new int[BillingType.values().length];
    static final int[] $SwitchMap$com$config$TriState;

static {
        // Each assignment is guarded on its own, so a NoSuchFieldError for one constant does not
        // skip the others.
        try {
        $SwitchMap$com$dle$application$BillingType[BillingType.COM91_BILLING.ordinal()] = 1;
        } catch(NoSuchFieldError noSuchfielderror) {}
        $SwitchMap$com$config$TriState = new int[TriState.values().length];
        try {
        $SwitchMap$com$config$TriState[TriState.FALSE.ordinal()] = 1;
        } catch(NoSuchFieldError noSuchfielderror) {}
        try {
        $SwitchMap$com$config$TriState[TriState.TRUE.ordinal()] = 2;
        } catch(NoSuchFieldError noSuchfielderror) {}
        try {
        $SwitchMap$com$config$TriState[TriState.SUPER.ordinal()] = 3;
        } catch(NoSuchFieldError noSuchfielderror) {}
        }
}
