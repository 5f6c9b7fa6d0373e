/*
 * Stand-in for the result listener of the China Unicom billing SDK, which can't be had here.
 */
package com.unicom.dcLoader;

public interface i {

	/** flag 9 paid, 2 failed, 3 cancelled */
	void a(String payCode, int flag, String desc);
}
