/*
 * Empty class with no fields or methods.
 */
package ru.teltanex.cphone.channel;

public class LineMetrics {
}
