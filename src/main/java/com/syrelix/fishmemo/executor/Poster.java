/*
 * Hands a Runnable to an implementation that decides where it runs.
 */
package com.syrelix.fishmemo.executor;

public interface Poster {
	public void post(Runnable r);
}
