/*
 * Checked exception with no members; only its type carries meaning.
 */
package com.mm.c.cloud.exception;

public class CloudAccountNoFound extends Exception {
}
