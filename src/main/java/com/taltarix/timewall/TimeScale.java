/*
 * Picks a tick spacing for a time axis and turns it into seconds. A scale is a unit code (0
 * seconds up to 5 years) plus a step count in that unit. forSpan tries a fixed ladder of candidate
 * steps from finest to coarsest and returns the first one that splits the span into fewer than the
 * requested number of divisions. toSeconds then converts the chosen scale back into seconds, using
 * the same month and year lengths that forSpan divides by.
 */
package com.taltarix.timewall;

class TimeScale {
	/**
	 * Index 0 is left null so that month numbers 1 to 12 index the array directly.
	 */
	private String[] monthNames = { null, "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug",
			"Sep", "Oct", "Nov", "Dec" };
	 public TimeScale() {}
	 
	 // units: 0 seconds, 1 minutes, 2 hours, 3 days, 4 months, 5 years
	 private int unit = 5;
	 /**
	  * With the unit default of 5, a new scale stands for a five-year step.
	  */
	 private int step = 5;
	 
	 public void setUnit(int unit) {
		 this.unit = unit;
	 }
	 public int getUnit() {
		 return unit; 
	 }
	 public void setStep(int step) {
		 this.step = step;
	 }
	 public int getStep() {
		 return step;
	 }
	 
	 /**
	  * Months count as 31 days and years as 365 days, and any unit code outside 0 to 4 falls
	  * through to years. For example, unit 1 with step 15 gives 900.
	  */
	 public long toSeconds() {
		 switch (unit) {
		 case 0:
			 return step;
		 case 1:
			 return step * 60L;
		 case 2:
			 return step * 60L * 60;
		 case 3:
			 return step * 60L * 60 * 24;
		 case 4:
			 return step * 60L * 60 * 24 * 31;
		 case 5:
		 default:
			 return step * 60L * 60 * 24 * 365;
		 }
	 }
	 
	 /** 
	  * Select the best fixed rate scale for a given time span.
	  * @param span the time span in seconds
	  * @param divisions the maximum number of divisions
	  */
	 public static TimeScale forSpan(long span, int divisions) {
		 
		// find the smallest step that gives fewer than the given divisions
		 long seconds = span;
		 // These are truncating divisions, so a span of 119 seconds counts as 1 minute.
		 long minutes = span / 60;
		 long hours = span / 3600;
		 long days = span / 86400;
		 long months = span / 2678400;
		 long years = span / 31536000;
		 
		 
		 TimeScale scale = new TimeScale();
		 
		 // The first test that holds wins, so the order runs from the smallest step up. For a span
		 // of 7200 seconds and 10 divisions, 120 minutes / 15 = 8 is the first count below 10, so
		 // the result is a 15-minute step. A negative span stops here as a 1-second step.
		 if(seconds < divisions) {
			 scale.setUnit(0);
			 scale.setStep(1);
			 return scale;
		 }
		 if(seconds / 5 < divisions) {
			 scale.setUnit(0);
			 scale.setStep(5);
			 return scale;
		 }
		 if(seconds / 15 < divisions) {
			 scale.setUnit(0);
			 scale.setStep(15);
			 return scale;
		 }
		 if(seconds / 30 < divisions) {
			 scale.setUnit(0);
			 scale.setStep(30);
			 return scale;
		 }
		 if(minutes < divisions) {
			 scale.setUnit(1);
			 scale.setStep(1);
			 return scale;
		 }
		 if(minutes / 5 < divisions) {
			 scale.setUnit(1);
			 scale.setStep(5);
			 return scale;
		 }
		 if(minutes / 15 < divisions) {
			 scale.setUnit(1);
			 scale.setStep(15);
			 return scale;
		 }
		 if(minutes / 30 < divisions) {
			 scale.setUnit(1);
			 scale.setStep(30);
			 return scale;
		 }
		 if(hours < divisions) {
			 scale.setUnit(2);
			 scale.setStep(1);
			 return scale;
		 }
		 if(hours / 3 < divisions) {
			 scale.setUnit(2);
			 scale.setStep(3);
			 return scale;
		 }
		 if(hours / 6 < divisions) {
			 scale.setUnit(2);
			 scale.setStep(6);
			 return scale;
		 }
		 if(hours / 12 < divisions) {
			 scale.setUnit(2);
			 scale.setStep(12);
			 return scale;
		 }
		 if(days < divisions) {
			 scale.setUnit(3);
			 scale.setStep(1);
			 return scale;
		 }
		 if(days / 5 < divisions) {
			 scale.setUnit(3);
			 scale.setStep(5);
			 return scale;
		 }
		 if(days / 10 < divisions) {
			 scale.setUnit(3);
			 scale.setStep(10);
			 return scale;
		 }
		 if(months < divisions) {
			 scale.setUnit(4);
			 scale.setStep(1);
			 return scale;
		 }
		 if(months / 3 < divisions) {
			 scale.setUnit(4);
			 scale.setStep(3);
			 return scale;
		 }
		 if(months / 6 < divisions) {
			 scale.setUnit(4);
			 scale.setStep(6);
			 return scale;
		 }
		 if(years < divisions) {
			 scale.setUnit(5);
			 scale.setStep(1);
			 return scale;
		 }
		 if(years / 5 < divisions) { 
			 scale.setUnit(5);
			 scale.setStep(5);
			 return scale;
		 }
		 if(years / 10 < divisions) { 
			 scale.setUnit(5);
			 scale.setStep(10);
			 return scale;
		 } 
		 if(years / 20 < divisions) { 
			 scale.setUnit(5);
			 scale.setStep(20);
			 return scale;
		 } 
		 // The cast applies to years before the division. For example, 2500 years over 10
		 // divisions gives a step of 250 years.
		 scale.setUnit(5);
		 scale.setStep((int)years / divisions);
		 return scale;
	 }
}
