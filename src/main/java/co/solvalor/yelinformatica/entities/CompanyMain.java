/*
 * Plain holder for the member's microsite company. Every text field starts as an empty string and
 * both int fields start at -1, so an unset value is never null. Like every Data subclass it is
 * Serializable.
 */
package co.solvalor.yelinformatica.entities;

/**
 * Company of the microsite the member belongs to; its colors and image brand the app.
 */
public class CompanyMain extends Data {
	/**
	 * -1 means not set, as with companyId; a real id from the web service replaces it through the
	 * setter.
	 */
	private int accesstype_id = -1;
	private int companyId = -1;
	private String email = "";
	private String image = "";
	private String color = "";
	private String color2 = "";
	/**
	 * ConnectionsWSCuponStart.initValues copies this value and sends it, URL-encoded, as the
	 * micrositio parameter of the raffles and suggestions addresses; left empty, that parameter
	 * goes out with no value.
	 */
	private String microsite = "";
	private String name = "";

	public int getAccesstype_id() {
		return accesstype_id;
	}

	public void setAccesstype_id(int accesstype_id) {
		this.accesstype_id = accesstype_id;
	}

	public int getCompanyId() {
		return companyId;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getColor2() {
		return color2;
	}

	public void setColor2(String color2) {
		this.color2 = color2;
	}

	public String getMicrosite() {
		return microsite;
	}

	public void setMicrosite(String microsite) {
		this.microsite = microsite;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
