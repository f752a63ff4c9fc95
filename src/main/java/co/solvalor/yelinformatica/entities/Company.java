/*
 * Plain holder for a coupon's company: its name and logo thumbnail, both starting as empty
 * strings, with the id inherited from Data.
 */
package co.solvalor.yelinformatica.entities;

/**
 * Company that offers a coupon.
 */
public class Company extends Data {
	private String name = "";
	private String logoThumbnail = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogoThumbnail() {
		return logoThumbnail;
	}

	public void setLogoThumbnail(String logoThumbnail) {
		this.logoThumbnail = logoThumbnail;
	}
}
