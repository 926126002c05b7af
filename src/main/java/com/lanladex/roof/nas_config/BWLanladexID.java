/*
 * Mutable holder of an identifier built from three ints (id, creatingMachine, type), filled either
 * through the setters or all at once by the three-argument constructor.
 */
package com.lanladex.roof.nas_config;

public class BWLanladexID {
	private int id;
	private int creatingMachine;
	private int type;

	/**
	 * Leaves all three fields at zero until the setters are called.
	 */
	public BWLanladexID() {}

	public BWLanladexID(int id, int creatingMachine, int type) {
		this.id = id;
		this.creatingMachine = creatingMachine;
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCreatingMachine() {
		return creatingMachine;
	}

	public void setCreatingMachine(int creatingMachine) {
		this.creatingMachine = creatingMachine;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
