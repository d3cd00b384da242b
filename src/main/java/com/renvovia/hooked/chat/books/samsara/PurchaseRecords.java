/*
 * Holds one process-wide static map from order number to true. Nothing in this class ever removes
 * an entry.
 */
package com.renvovia.hooked.chat.books.samsara;

import java.util.HashMap;
import java.util.Map;

/**
 * Order numbers whose purchase has come back from billing (order number -> true).
 */
class PurchaseRecords
{
    static final Map<String, Boolean> records = new HashMap<>();
}
