package ru.cyvatix.core.legacy.search.object;

/**
 * Data object for storing currency data
 */

@Deprecated
public class OldCurrencyData {
}
