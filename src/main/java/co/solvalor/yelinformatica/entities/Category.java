package co.solvalor.yelinformatica.entities;

public class Category extends Data {
	private String nameCategory;
	private String url;

	public Category() {
		// Both fields start as empty strings rather than null, so a freshly built Category can be
		// shown or compared without null checks.
		this.nameCategory = new String();
		this.url = new String();
	}

	
	
	
	
	/**
	 * @return the nameCategory
	 */
	public String getNameCategory() {
		return nameCategory;
	}

	/**
	 * @param nameCategory the nameCategory to set
	 */
	public void setNameCategory(String nameCategory) {
		this.nameCategory = nameCategory;
	}




	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}




	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}


	
	
	
	
}
