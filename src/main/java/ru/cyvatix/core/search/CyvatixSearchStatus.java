/*
 * Enumerates the five states a search can report.
 */
package ru.cyvatix.core.search;

public enum CyvatixSearchStatus {
    READY_TO_DISPLAY,
    FINISHED,
    SEARCHING,
    CANCELED,
    ERROR
}
