/*
 * Stand-in for the listener of the China Telecom egame billing SDK, which can't be had here.
 */
package cn.egame.terminal.paysdk;

import java.util.Map;

public interface EgamePayListener {

	void payCancel(Map<String, String> params);

	void payFailed(Map<String, String> params, int error);

	void paySuccess(Map<String, String> params);
}
