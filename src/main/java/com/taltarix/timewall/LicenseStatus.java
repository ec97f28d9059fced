/*
 * Product fields, days left and validity that a license check fills in.
 */
package com.taltarix.timewall;

public class LicenseStatus
{
	public String productId;
	public String productName;
	public String productOptions;
	public int daysLeft = 0;
	public boolean valid = false;
}
