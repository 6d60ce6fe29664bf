/*
 * Callback telling which feature, by its numeric id, was selected.
 */
package com.normevo.store823.cache;

public interface SelectionListener {
	public void onSelect(int feature_id);
}
