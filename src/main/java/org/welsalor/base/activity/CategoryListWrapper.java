/*
 * Category list screen built on the template list wrapper. Its rows come from a cursor over all
 * categories, and dragging, deleting and renaming are enabled and written back through
 * BaseCategoryDao. The template handler reads each row's id and label from the cursor, and adding
 * a category opens the add dialog.
 */
package org.welsalor.base.activity;

import android.app.Activity;
import android.database.Cursor;
import android.widget.ListAdapter;

import org.welsalor.base.R;
import org.welsalor.base.adapter.TemplateCursorAdapter;
import org.welsalor.base.adapter.TemplateHandler;
import org.welsalor.base.dao.BaseCategoryDao;
import org.welsalor.base.other.TemplateItem;

public class CategoryListWrapper extends TemplateListActivityWrapper {

	public CategoryListWrapper(final Activity activity) {
		super(activity);
	}

	@Override
	protected TemplateHandler createTemplateHandler() {
		// Expects the cursor from createAdapter to hold the id in column 0 and the name in column
		// 1; a different column order would show wrong labels and act on the wrong rows.
		final TemplateHandler handler = new TemplateHandler() {

            @Override
            public boolean supportDelete() {
                return true;
            }

            @Override
            public boolean supportDrag() {
                return true;
            }

            @Override
			public TemplateItem getTopLeft(final Object cursor) {
				final Cursor c = (Cursor)cursor;
				return new TemplateItem(c.getString(1));
			}
			
			@Override
			public long getId(final Object cursor) {
				final Cursor c = (Cursor)cursor;
				return c.getLong(0);
			}
		};
		
		// Registers this wrapper as the handler's listener before the handler is returned.
		handler.settTemplateListener(this);
		return handler;
	}

	@Override
    protected ListAdapter createAdapter() {
		final Cursor c = BaseCategoryDao.me().getAll();
		// The cursor is managed so that its lifecycle follows the activity; it is not closed here.
		startManagingCursor(c);
		return new TemplateCursorAdapter(getApplicationContext(), c, mTemplateHandler);
	}

	@Override
    protected void updateItemPos(final long id, final int from, final int to) {
	    // Passes the row id with its old and new positions to the DAO; no list reordering happens
	    // in this method.
	    BaseCategoryDao.me().updatePosition(id, from, to);
	}
	
	@Override
	protected void deleteItem(final long id) {
        BaseCategoryDao.me().delete(id);
	}

    @Override
    protected int getMenuNewLabel() {
        return R.string.new_category;
    }

    @Override
    protected void requestAddItem() {
        // dialog id for adding a new item
        showDialog(DIALOG_ADD);
    }

    @Override
    protected boolean supportRename() {
        return true;
    }
}
