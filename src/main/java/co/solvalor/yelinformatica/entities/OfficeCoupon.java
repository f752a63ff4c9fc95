/*
 * Holds one office: name, address, phone and map coordinates. District, locality and province can
 * be set but have no getters here. Text fields start empty; latitude and longitude start at the
 * Java default 0.0, so an office without coordinates reads as 0,0 rather than as unknown.
 */
package co.solvalor.yelinformatica.entities;

/**
 * Office of a company where a coupon is used.
 */
public class OfficeCoupon extends Data {
	private String name = "";
	private String address = "";
	private String district = "";
	private String locality = "";
	private String province = "";
	private String numberPhone = "";
	private double latitude;
	private double longitude;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Set-only, like locality and province below.
	 */
	public void setDistrict(String district) {
		this.district = district;
	}

	public void setLocality(String locality) {
		this.locality = locality;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getNumberPhone() {
		return numberPhone;
	}

	public void setNumberPhone(String numberPhone) {
		this.numberPhone = numberPhone;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
