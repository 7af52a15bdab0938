/*
 * Small working replacement for the Samsung Chord device-to-device messaging SDK: nodes in one process meet on a channel.
 * ChordManager: one node. It starts under a name of its own, joins channels, and carries data to the other nodes
 * on them. Every listener call is posted on the looper given to setHandleEventLooper (the main looper if none).
 */
package com.samsung.chord;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChordManager {

	public interface INetworkListener {

		void onConnected(int interfaceType);

		void onDisconnected(int interfaceType);

	}

	/** The channels joined by every node of this process, by channel name. Also the lock for all node state. */
	private static final Map<String, List<JoinedChannel>> CHANNELS = new HashMap<String, List<JoinedChannel>>();

	private static int nodeCount = 0;

	private Looper looper = null;

	private INetworkListener networkListener = null;

	private IChordManagerListener managerListener = null;

	private String name = null;

	private boolean started = false;

	private final Map<String, JoinedChannel> joinedChannels = new LinkedHashMap<String, JoinedChannel>();

	private ChordManager() {
	}

	/**
	 * Every call gives a new node.
	 */
	public static ChordManager getInstance(Context context) {
		return new ChordManager();
	}

	/**
	 * Only Wi-Fi (0).
	 */
	public List<Integer> getAvailableInterfaceTypes() {
		List<Integer> types = new ArrayList<Integer>();
		types.add(0);
		return types;
	}

	public void setHandleEventLooper(Looper looper) {
		this.looper = looper;
	}

	public void setNetworkListener(INetworkListener listener) {
		this.networkListener = listener;
	}

	/**
	 * Gives this node a name no other node has, then tells the listener onStarted(name, 0).
	 */
	public int start(int interfaceType, final IChordManagerListener listener) {
		final String startedName;
		synchronized (CHANNELS) {
			nodeCount++;
			name = "node" + nodeCount;
			started = true;
			managerListener = listener;
			startedName = name;
		}
		post(new Runnable() {
			public void run() {
				listener.onStarted(startedName, 0);
			}
		});
		return 0;
	}

	/**
	 * Joins the channel: each node already on it is told onNodeJoined(this node), and this node is told
	 * onNodeJoined(that node) for each of them.
	 */
	public IChordChannel joinChannel(String channelName, IChordChannelListener listener) {
		synchronized (CHANNELS) {
			JoinedChannel channel = joinedChannels.get(channelName);
			if (channel != null) {
				return channel;
			}
			channel = new JoinedChannel(this, channelName, listener);
			List<JoinedChannel> members = CHANNELS.get(channelName);
			if (members == null) {
				members = new ArrayList<JoinedChannel>();
				CHANNELS.put(channelName, members);
			}
			for (JoinedChannel other : members) {
				other.tellNodeJoined(name);
				channel.tellNodeJoined(other.node.name);
			}
			members.add(channel);
			joinedChannels.put(channelName, channel);
			return channel;
		}
	}

	/**
	 * The channel while this node is on it, else null.
	 */
	public IChordChannel getJoinedChannel(String channelName) {
		synchronized (CHANNELS) {
			return joinedChannels.get(channelName);
		}
	}

	/**
	 * Leaves every channel (the other nodes on it are told onNodeLeft) and tells the listener onStopped(1002).
	 * Does nothing when the node is not started.
	 */
	public void stop() {
		final IChordManagerListener listener;
		synchronized (CHANNELS) {
			if (!started) {
				return;
			}
			started = false;
			for (JoinedChannel channel : joinedChannels.values()) {
				channel.onChannel = false;
				List<JoinedChannel> members = CHANNELS.get(channel.name);
				members.remove(channel);
				for (JoinedChannel other : members) {
					other.tellNodeLeft(name);
				}
			}
			joinedChannels.clear();
			listener = managerListener;
		}
		post(new Runnable() {
			public void run() {
				listener.onStopped(1002);
			}
		});
	}

	/**
	 * Same as stop().
	 */
	public void close() {
		stop();
	}

	private void post(Runnable runnable) {
		new Handler(looper != null ? looper : Looper.getMainLooper()).post(runnable);
	}

	/**
	 * One node's membership of one channel.
	 */
	private static class JoinedChannel implements IChordChannel {

		private final ChordManager node;

		private final String name;

		private final IChordChannelListener listener;

		/** Cleared when the node leaves, so calls still queued for it are dropped. */
		private volatile boolean onChannel = true;

		JoinedChannel(ChordManager node, String name, IChordChannelListener listener) {
			this.node = node;
			this.name = name;
			this.listener = listener;
		}

		public boolean sendData(String toNode, String payloadType, byte[][] payload) {
			synchronized (CHANNELS) {
				for (JoinedChannel other : CHANNELS.get(name)) {
					if (other.node.name.equals(toNode)) {
						other.tellDataReceived(node.name, payloadType, payload);
						return true;
					}
				}
				return false;
			}
		}

		public boolean sendDataToAll(String payloadType, byte[][] payload) {
			synchronized (CHANNELS) {
				for (JoinedChannel other : CHANNELS.get(name)) {
					if (other != this) {
						other.tellDataReceived(node.name, payloadType, payload);
					}
				}
				return true;
			}
		}

		void tellNodeJoined(final String fromNode) {
			node.post(new Runnable() {
				public void run() {
					if (onChannel) {
						listener.onNodeJoined(fromNode, name);
					}
				}
			});
		}

		void tellNodeLeft(final String fromNode) {
			node.post(new Runnable() {
				public void run() {
					if (onChannel) {
						listener.onNodeLeft(fromNode, name);
					}
				}
			});
		}

		void tellDataReceived(final String fromNode, final String payloadType, final byte[][] payload) {
			node.post(new Runnable() {
				public void run() {
					if (onChannel) {
						listener.onDataReceived(fromNode, name, payloadType, payload);
					}
				}
			});
		}

	}

}
