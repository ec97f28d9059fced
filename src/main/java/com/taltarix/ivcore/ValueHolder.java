/*
 * Holds one SceneNode reference, null until set; setting the same reference does nothing.
 */
package com.taltarix.ivcore;

class ValueHolder {
    protected SceneNode value;
    public ValueHolder() {
	this.value = null;
    }
    
    public void setValue(SceneNode value) {
		if (value == this.value) {
			return;
		}
		this.value = value;
    }
    
    public SceneNode getValue() {
		return value;
    }
}
