/*
 * Describes how one item fills the slots of a template row. Each getter returns the TemplateItem
 * for one position: top, center or bottom on the left or right, plus a left icon. By default every
 * getter returns null. Boolean hooks switch drag, multi-select and delete, and supportDelete
 * follows supportBatchDelete unless it is overridden. The handler also stores a TemplateListener
 * for selection and delete callbacks, and a flag for showing the checker.
 */
package org.welsalor.base.adapter;

import org.welsalor.base.other.TemplateItem;

public abstract class TemplateHandler{
	/**
	 * Callbacks a row uses to ask for and change an item's selection and delete-mark state, and to
	 * request deletion by id and title.
	 */
	public static interface TemplateListener{
		
		public boolean isItemSelected(Object item);

		public void selectItem(Object item, boolean select);
		
		public boolean isItemToBeDeleted(Object item);

		public void requestDelete(long id, String title);
		
		public void checkItemToDelete(long id, boolean check);

	}
	
	/**
	 * The only abstract method, so every handler must map an item to a long id.
	 */
	public abstract long getId(Object o);

	public TemplateItem getTopLeft(Object item){
		return null;
	}
	
	public TemplateItem getIconLeft(Object item) {
		return null;
	}

	public TemplateItem getTopRight(Object item){
		return null;
	}

	public TemplateItem getBottomLeft(Object item){
		return null;	
	}

	public TemplateItem getBottomRight(Object item){
		return null;
	}

	public TemplateItem getCenterLeft(Object item){
		return null;
	}

	public TemplateItem getCenterRight(Object item){
		return null;
	}
	
	public boolean supportDrag(){
		return false;
	}
	
	public boolean supportMultiSelect(){
		return false;
	}
	
	public boolean supportBatchDelete(){
		return false;
	}

	/**
	 * Defaults to the batch-delete setting, so a handler that enables batch delete also enables
	 * single delete unless it overrides this.
	 */
	public boolean supportDelete() {
		return supportBatchDelete();
	}

	public boolean hideDeleteBtn(){
		return true;
	}

	public TemplateListener getTemplateListener() {
		return mTemplateListener;
	}

	public void settTemplateListener(TemplateListener l) {
		this.mTemplateListener = l;
	}
	private TemplateListener mTemplateListener;
	public boolean isShowChecker() {
		return mShowChecker;
	}

	public void setShowChecker(boolean showChecker){
		this.mShowChecker = showChecker;
	}
	private boolean mShowChecker;

}
