/*
 * Small working replacement for the Samsung Chord device-to-device messaging SDK: nodes in one process meet on a channel.
 * IChordManagerListener: told when a node has started or stopped.
 */
package com.samsung.chord;

public interface IChordManagerListener {

	void onStarted(String name, int reason);

	void onStopped(int reason);

	void onNetworkDisconnected();

	void onError(int error);

}
