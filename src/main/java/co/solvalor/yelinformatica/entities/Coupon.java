/*
 * Holds one coupon: its own fields, the company that offers it, the SMS shipment and the offices
 * where it is used. Scalar fields start at -1 or an empty string, but the company, shipment and
 * office list start null until set, so readers must check them. Being a Data it is Serializable;
 * Company, Shipment and OfficeCoupon are Serializable too, which it needs to travel as an extra,
 * and the list given to setOfficeCoupons must also be a serializable list.
 */
package co.solvalor.yelinformatica.entities;

import java.util.List;

/**
 * Discount coupon as the web service and the favourites table give it; it travels between screens
 * as a Serializable extra.
 */
public class Coupon extends Data {
	/**
	 * This field and those down to date have setters but no getters, so they can be filled here
	 * but not read back through this class.
	 */
	private int microSideId = -1;
	private int companyId = -1;
	private int smsId = -1;
	private String operator = "";
	private int code = -1;
	private String phonenumber = "";
	private int isActive = -1;
	private String message = "";
	private int codeId = -1;
	private String date = "";
	/**
	 * Null until setShipment, so getShipment returns null for a coupon whose shipment was never
	 * set.
	 */
	private Shipment shipment;
	private int codeJoined = -1;
	/**
	 * Null until set; a caller that reads getCompany().getName() needs a company set first.
	 */
	private Company company;
	private String percentage = "";
	private String descriptionShort = "";
	private String legal = "";
	private String photoMain = "";
	private String photoLandscape = "";
	private String photoThumnail = "";
	private String description = "";
	private String tipo = "";
	/**
	 * Null, not an empty list, until setOfficeCoupons; the list is stored as passed, so later
	 * changes the caller makes to it show up here.
	 */
	private List<OfficeCoupon> officeCoupons;

	public void setMicroSideId(int microSideId) {
		this.microSideId = microSideId;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public void setSmsId(int smsId) {
		this.smsId = smsId;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}

	public void setIsActive(int isActive) {
		this.isActive = isActive;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setCodeId(int codeId) {
		this.codeId = codeId;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public Shipment getShipment() {
		return shipment;
	}

	public void setShipment(Shipment shipment) {
		this.shipment = shipment;
	}

	public void setCodeJoined(int codeJoined) {
		this.codeJoined = codeJoined;
	}

	public Company getCompany() {
		return company;
	}

	public void setCompany(Company company) {
		this.company = company;
	}

	public String getPercentage() {
		return percentage;
	}

	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}

	public String getDescriptionShort() {
		return descriptionShort;
	}

	public void setDescriptionShort(String descriptionShort) {
		this.descriptionShort = descriptionShort;
	}

	public String getLegal() {
		return legal;
	}

	public void setLegal(String legal) {
		this.legal = legal;
	}

	public String getPhotoMain() {
		return photoMain;
	}

	public void setPhotoMain(String photoMain) {
		this.photoMain = photoMain;
	}

	public String getPhotoLandscape() {
		return photoLandscape;
	}

	public void setPhotoLandscape(String photoLandscape) {
		this.photoLandscape = photoLandscape;
	}

	public String getPhotoThumnail() {
		return photoThumnail;
	}

	public void setPhotoThumnail(String photoThumnail) {
		this.photoThumnail = photoThumnail;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public List<OfficeCoupon> getOfficeCoupons() {
		return officeCoupons;
	}

	public void setOfficeCoupons(List<OfficeCoupon> officeCoupons) {
		this.officeCoupons = officeCoupons;
	}
}
