/*
 * Holds the details of an SMS shipment; only the date has a getter, so the other fields can be set
 * but not read back through this class.
 */
package co.solvalor.yelinformatica.entities;

import java.io.Serializable;

/**
 * SMS shipment of a requested coupon.
 */
public class Shipment implements Serializable {
	/**
	 * code and codeId are long here, while Coupon keeps its own code and codeId as int; smsId is
	 * text here but an int in Coupon.
	 */
	private long code;
	private long codeId;
	private String smsId = "";
	private String operator = "";
	private String phone = "";
	private String msg = "";
	private String date = "";

	public void setCode(long code) {
		this.code = code;
	}

	public void setCodeId(long codeId) {
		this.codeId = codeId;
	}

	public void setSmsId(String smsId) {
		this.smsId = smsId;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
