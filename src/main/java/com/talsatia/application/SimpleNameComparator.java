/*
 * Orders HashMap entries by their "simpleName" String values using String.compareTo, which is
 * case-sensitive.
 */
package com.talsatia.application;

import java.util.Comparator;
import java.util.HashMap;

final class SimpleNameComparator implements Comparator {
    public final int compare(Object entry1, Object entry2) {
        return ((String) ((HashMap) entry1).get("simpleName")).compareTo((String) ((HashMap) entry2).get("simpleName"));
    }
}
