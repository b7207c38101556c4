/*
 * Unchecked exception with no members; only the type distinguishes it.
 */
package com.mm.c.cloud.exception;

public class NoStorageException extends RuntimeException {
}
