/*
 * A one-method callback that receives a result of any type.
 */
package com.lanbetor.music;

public interface ResultCallback {
	public void accept(Object result);
}
