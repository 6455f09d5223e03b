/*
 * Severity levels for Logger, which gives each its console colour.
 */
package nortaza.anotherlevelshop.utility;

public enum LogLevel {
    INFO,
    SUCCESS,
    WARNING,
    ERROR,
    DEBUG
}
