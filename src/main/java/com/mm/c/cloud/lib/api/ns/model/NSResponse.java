package com.mm.c.cloud.lib.api.ns.model;

/**
 * The name service's answer: the host lists per service, as {@link NSInfo} holds them.
 */
public class NSResponse extends NSInfo {
}
