/*
 * Checked exception declaring nothing beyond what Exception itself provides.
 */
package com.mm.c.cloud.exception;

public class CloudServiceBusy extends Exception {
}
