/*
 * Unchecked exception with no members, so callers need not declare it.
 */
package com.mm.c.cloud.exception;

public class NoCloudAccountImport extends RuntimeException {
}
