/*
 * Unchecked exception declaring no members; its class alone identifies it.
 */
package com.mm.c.cloud.exception;

public class RemoveCloudFail extends RuntimeException {
}
