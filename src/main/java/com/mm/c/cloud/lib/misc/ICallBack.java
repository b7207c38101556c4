package com.mm.c.cloud.lib.misc;

import android.os.Handler;
import android.os.Looper;

/**
 * Subclasses implement call. Use inUIThread to have call run on the main thread.
 */
public abstract class ICallBack<T> {

	/**
	 * 作用：
	 * 类方法: 把T类型的参数传递给指定的方法
	 * 
	 */
	public abstract void call(T t);
	ICallBack<T> base;//回调接口

	/**
	 * Static handler on the main looper, shared by every wrapper that inUIThread creates.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper());//主线程Handler

	private ICallBack(ICallBack<T> base) {
		this.base = base;
	}

	public ICallBack() {
		super();
	}

	//保证回调在主线程执行（非主线程时通过主线程的Handler投递到消息队列）
	public ICallBack<T> inUIThread() {
		// On the main thread the callback is returned unwrapped, so call runs synchronously.
		if (Looper.myLooper() == Looper.getMainLooper()) { //主线程处理： 返回回调结果
			return this;
		}
		//子线程：返回一个把结果投递到主线程处理的回调
		return new ICallBack<T>(this) {
			/**
			 * 子线程把 回调结果 传入主线程处理
			 * @param t
			 */
			@Override
			public void call(final T t) {
				// Each call posts once. The wrapper's call returns before the wrapped callback
				// runs.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						//调用被包装的回调的call方法
						// The enclosing callback is the one wrapped, so each posted call reaches
						// it even after an earlier delivery has cleared base.
						ICallBack.this.call(t);
						base = null;
					}
				});
			}
		};
	}
}
