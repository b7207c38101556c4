/*
 * Wraps a subscriber in SafeSubscriberEx unless it already is one, avoiding nested wrappers.
 */
package com.mm.c.cloud.lib.misc.rx;

import rx.Subscriber;

public class SafeSubscriberUtil
{

	public static <T> Subscriber<T> subscriber(Subscriber<T> subscriber)
	{
		if (subscriber instanceof SafeSubscriberEx)
		{
			return subscriber;
		}

		return new SafeSubscriberEx<T>(subscriber);
	}
}
