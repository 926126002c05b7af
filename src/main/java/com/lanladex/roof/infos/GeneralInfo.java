/*
 * Holds seven values describing a system: version, product, friendly name, product type, operating
 * system, registration id and product id. InfosInterfaceJNI.get_infos returns one of these from
 * its native call. No field is checked or derived from another. Each getter returns whatever the
 * constructor or the matching setter last stored, including null.
 */
package com.lanladex.roof.infos;

public class GeneralInfo{

	private String version;
	private String product;
	private String friendly_name;
	private ProductType product_type;
	private OS operating_system;
	private String registration_id;
	private String product_id;
	/**
	 * The no-argument constructor leaves all seven fields null until their setters are called.
	 */
	public GeneralInfo() {
		super();
	}
	/**
	 * Stores each argument as given, with no null or format checks, so a null product_type or
	 * operating_system stays null.
	 */
	public GeneralInfo(String version, String product, String friendly_name,
			ProductType product_type, OS operating_system,
			String registration_id, String product_id) {
		super();
		this.version = version;
		this.product = product;
		this.friendly_name = friendly_name;
		this.product_type = product_type;
		this.operating_system = operating_system;
		this.registration_id = registration_id;
		this.product_id = product_id;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getProduct() {
		return product;
	}
	public void setProduct(String product) {
		this.product = product;
	}
	public String getFriendly_name() {
		return friendly_name;
	}
	public void setFriendly_name(String friendly_name) {
		this.friendly_name = friendly_name;
	}
	public ProductType getProduct_type() {
		return product_type;
	}
	public void setProduct_type(ProductType product_type) {
		this.product_type = product_type;
	}
	public OS getOperating_system() {
		return operating_system;
	}
	public void setOperating_system(OS operating_system) {
		this.operating_system = operating_system;
	}
	public String getRegistration_id() {
		return registration_id;
	}
	public void setRegistration_id(String registration_id) {
		this.registration_id = registration_id;
	}
	public String getProduct_id() {
		return product_id;
	}
	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	
}
