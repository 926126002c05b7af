/*
 * Enumerates three connection states, each tied to a fixed integer code exposed through the RPC
 * enum interface.
 */
package com.lanladex.roof.nas_network;

import com.lanladex.roof.rpc.IRoofEnum;

public enum ConnectionStatus implements IRoofEnum {
	KO(0), INTERNET(1), ALIVE(2);

	private int code;

	private ConnectionStatus(int code) {
		this.code = code;
	}

	@Override
	public int getCode() {
		return code;
	}

	public static ConnectionStatus fromCode(int code) {
		for (ConnectionStatus item : ConnectionStatus.values()) {
			if (item.getCode() == code) {
				return item;
			}
		}
		// Codes outside 0 to 2 fall through to null.
		return null;
	}
}
