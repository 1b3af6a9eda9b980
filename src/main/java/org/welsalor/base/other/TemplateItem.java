// One text (or icon) slot of a template list row, as a TemplateHandler returns it.
package org.welsalor.base.other;

public class TemplateItem {
	/**
	 * A null text hides its slot in TemplateItemInflater.setText.
	 */
	public String text;
	/**
	 * Drawable resource for the icon slot; 0 for none.
	 */
	public int icon;

	public TemplateItem(String text) {
		this.text = text;
	}
}
