package com.mm.c.cloud.lib.api.utils;

/**
 * Marks a class whose members must keep their names, because they are read and written by name
 * (JSON).
 */
public interface KeepClassMember {
}
