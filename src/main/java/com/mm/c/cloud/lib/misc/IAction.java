/*
 * Declares a single-method supplier interface that returns a value of type T.
 */
package com.mm.c.cloud.lib.misc;

/**
 * 提供一个T类型的值
 * 
 */
public interface IAction<T> {
	public T get();
}
