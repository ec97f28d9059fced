/*
 * Holds the values a license parse copies from quoted keyword lines, one field per recognised
 * keyword.
 */
package com.taltarix.timewall;

public class LicenseData
{
	public String companyName;
	public String companyId;
	public String companyDescription;
	public String productId;
	public String productName;
	public String productOptions;
	public String expirationDate;
	public String hostId;
	public String productDescription;
	public String encKey;
}
