/*
 * Empty class with no fields or methods; instances carry only type.
 */
package com.mm.c.cloud.help;

public class BeRemovedEvent {
}
