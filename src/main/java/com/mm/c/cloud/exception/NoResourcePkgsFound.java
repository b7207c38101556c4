/*
 * Unchecked exception adding no fields, constructors or methods to RuntimeException.
 */
package com.mm.c.cloud.exception;

public class NoResourcePkgsFound extends RuntimeException {
}
