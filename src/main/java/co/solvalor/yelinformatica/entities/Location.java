package co.solvalor.yelinformatica.entities;

import java.util.List;

public class Location {
	private String name;
	private List<Location> subLocation;
	
	/**
	 * subLocation starts null, not empty; a leaf in the province, locality and neighbourhood tree
	 * keeps it null unless a parser sets a list.
	 */
	public Location() {
		super();
		this.subLocation = null;
	}

	
	
	
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}




	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}




	/**
	 * @return the subLocation
	 */
	public List<Location> getSubLocation() {
		return subLocation;
	}

	/**
	 * @param subLocation the subLocation to set
	 */
	public void setSubLocation(List<Location> subLocation) {
		this.subLocation = subLocation;
	}




	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Nested sub-locations print recursively through their own toString, so a full province
		// tree yields one long line.
		return "Location [name=" + name + ", subLocation=" + subLocation + "]";
	}
	
	
	
}
