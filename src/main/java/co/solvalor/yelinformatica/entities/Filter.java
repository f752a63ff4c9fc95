/*
 * Holds the filter choices as four lists, all null until set. Unlike the Data entities it is not
 * Serializable.
 */
package co.solvalor.yelinformatica.entities;

import java.util.List;

/**
 * Values the coupons can be filtered by: featured, categories, discounts and the location tree.
 */
public class Filter {
	/**
	 * Only settable and printed by toString; no getter reads it.
	 */
	private List<String> importants;
	private List<String> categories;
	private List<String> discounts;
	private List<Location> locations;

	public void setImportants(List<String> importants) {
		this.importants = importants;
	}

	public List<String> getCategories() {
		return categories;
	}

	public void setCategories(List<String> categories) {
		this.categories = categories;
	}

	public List<String> getDiscounts() {
		return discounts;
	}

	public void setDiscounts(List<String> discounts) {
		this.discounts = discounts;
	}

	public List<Location> getLocations() {
		return locations;
	}

	public void setLocations(List<Location> locations) {
		this.locations = locations;
	}

	@Override
	public String toString() {
		// A list that was never set prints as null; the others print through the list's toString,
		// which calls toString on each element.
		return "Filter [importants=" + importants + ", categories=" + categories + ", discounts="
				+ discounts + ", locations=" + locations + "]";
	}
}
