package co.solvalor.yelinformatica.entities;

import java.io.Serializable;

/**
 * Base of the entities identified by the web service's id.
 */
public class Data implements Serializable {
	/**
	 * -1 until the web service's id is set.
	 */
	private int id = -1;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
