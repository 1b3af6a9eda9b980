/*
 * A draggable template list whose action bar is driven by its wrapper through the TemplateList
 * callbacks. The wrapper asks for the add, edit or finish button to be shown or hidden, and every
 * click is passed back to it by position.
 */
package org.welsalor.gdbase.activity;

import android.os.Bundle;

import greendroid.widget.ActionBarItem;

import org.welsalor.base.activity.TemplateListActivityWrapper;
import org.welsalor.base.adapter.TemplateHandler;
import org.welsalor.base.other.TemplateList;
import org.welsalor.gdbase.R;
import org.welsalor.gdbase.other.GDTextActionBarItem;

public class TemplateListActivity extends BaseGDListActivity implements TemplateList {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private TemplateHandler getTemplateHandler() {
        return ((TemplateListActivityWrapper)mWrapper).mTemplateHandler;
    }


    @Override
    public int createLayout() {
        // drag_main is the list layout used for drag reordering.
        return R.layout.drag_main;
    }

    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        // The position alone decides what the wrapper does, so it must match the order in which
        // the show methods added the items.
        mWrapper.onActionBarItemClicked(position);
        return true;
    };

    @Override
    public void showAddMenu() {
        addActionBarItem(ActionBarItem.Type.Add);
    }

    @Override
    public void showEditMenu() {
        addActionBarItem(ActionBarItem.Type.Edit);
    }

    @Override
    public void showFinishMenu() {
        // Finish is a text item labelled with the finish string, not a built-in icon type.
        addActionBarItem(getGDActionBar().newActionBarItem(GDTextActionBarItem.class)
                .setContentDescription(R.string.finish));
    }

    @Override
    public void hideAddMenu() {
        // This removes whichever item is at index 0, not an add item in particular. The other two
        // hide methods do the same, so each assumes that the item it hides is first in the bar.
        getGDActionBar().removeItem(0);
    }

    @Override
    public void hideEditMenu() {
        getGDActionBar().removeItem(0);
    }

    @Override
    public void hideFinishMenu() {
        getGDActionBar().removeItem(0);
    }
}
