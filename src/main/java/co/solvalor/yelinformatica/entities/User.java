/*
 * Holds the member's profile as plain strings, each starting empty, so no getter returns null
 * before its setter has stored a null. It is not Serializable. typeDoc has a setter but no getter.
 */
package co.solvalor.yelinformatica.entities;

/**
 * Member of the app as stored on the device.
 */
public class User {
	private String name = "";
	private String company = "";
	private String numberPhone = "";
	/**
	 * ConnectionsWSCuponStart.initValues copies the area code and phone number from the stored
	 * user, and getCouponsReceived sends both URL-encoded; empty values are sent as empty
	 * parameters.
	 */
	private String areaCode = "";
	private String operator = "";
	private String sex = "";
	private String pathImage = "";
	private String userCode = "";
	private String doc = "";
	private String typeDoc = "";
	private String city = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getNumberPhone() {
		return numberPhone;
	}

	public void setNumberPhone(String numberPhone) {
		this.numberPhone = numberPhone;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getPathImage() {
		return pathImage;
	}

	public void setPathImage(String pathImage) {
		this.pathImage = pathImage;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getDoc() {
		return doc;
	}

	public void setDoc(String doc) {
		this.doc = doc;
	}

	public void setTypeDoc(String typeDoc) {
		this.typeDoc = typeDoc;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
