package vn.os.remotehd.v2.model;

import java.io.Serializable;

/**
 * A song category (type 1) or language (type 2) of the song book, or an online music source.
 * Serializable, since it is passed in Bundles under "category".
 */
public class Category implements Serializable {

	/**
	 * A stream written with a different serialVersionUID fails to deserialize, so keep it at 1
	 * while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	/**
	 * 0 when built with the no-argument constructor.
	 */
	private int type;

	/**
	 * This leaves type at 0, which is neither a category (1) nor a language (2).
	 */
	public Category() {
	}

	public Category(int id, String name, int type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}
}
