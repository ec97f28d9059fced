package com.taltarix.timewall;

class ValueRange {

	/** The name */
	private String name;	
	/** The lowest and highest values */
	private double[] range = new double[2];	

	/** The name */
	String getName() {
		return name;
	}
	/** The name */
	void setName(String name) {
		this.name = name;
	}
	
	/** The lowest value in the range */
	double getMin() {
		return range[0];
	}
	/** The highest value in the range */
	double getMax() {
		return range[1];
	}
	
	/** the lowest and highest values in the range */
	void setRange(double start, double end) {
		range[0] = start;
		range[1] = end;
	}

	
}
