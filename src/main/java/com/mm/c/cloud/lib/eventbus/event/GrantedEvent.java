/*
 * Declares an empty class with no fields or methods; only its type distinguishes it.
 */
package com.mm.c.cloud.lib.eventbus.event;

public class GrantedEvent {
}
