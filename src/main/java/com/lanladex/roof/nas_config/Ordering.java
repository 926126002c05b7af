/*
 * Mutable sort choice pairing a key name, order_by, with a direction flag, asc; the no-arg
 * constructor leaves them null and false.
 */
package com.lanladex.roof.nas_config;

public class Ordering {
	private String order_by;
	private boolean asc;

	public Ordering() {}

	public Ordering(String order_by, boolean asc) {
		this.order_by = order_by;
		this.asc = asc;
	}

	public String getOrder_by() {
		return order_by;
	}

	public void setOrder_by(String order_by) {
		this.order_by = order_by;
	}

	public boolean getAsc() {
		return asc;
	}

	public void setAsc(boolean asc) {
		this.asc = asc;
	}

}
