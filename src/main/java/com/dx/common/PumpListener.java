package com.dx.common;

import java.util.List;

/**
 * Receives the items a Pump has gathered, a batch at a time, on the pump's thread.
 */
public interface PumpListener<T> {

	/**
	 * Never called with an empty batch; every listener gets the same list.
	 */
	void handle(List<T> data);
}
