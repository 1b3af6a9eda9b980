// Action-bar items that a template list host shows or hides for TemplateListActivityWrapper.
package org.welsalor.base.other;

/**
 * Pure callbacks; the host decides how each menu item is shown or hidden.
 */
public interface TemplateList {
	public void showAddMenu();

	public void showEditMenu();

	public void showFinishMenu();

	public void hideAddMenu();

	public void hideEditMenu();

	public void hideFinishMenu();
}
