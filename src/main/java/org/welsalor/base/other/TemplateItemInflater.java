// Binds one item to a row inflated from R.layout.template_list_item, through its TemplateHandler.
package org.welsalor.base.other;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.welsalor.base.R;
import org.welsalor.base.adapter.TemplateHandler;

/**
 * Stateless helper; every binding is done by the static inflate method on an already inflated row.
 */
public class TemplateItemInflater {
	/**
	 * Fills the six text slots and the icon from the handler, then shows or hides the checker,
	 * grabber and delete button by the handler's flags and wires them to its listener; a null
	 * listener leaves them inert.
	 */
	public static void inflate(View itemView, Object item, final TemplateHandler h) {
		// Kept in finals because the checker and delete listeners read them later.
		final long id = h.getId(item);
		final TemplateItem topLeft = h.getTopLeft(item);
		setText(itemView, R.id.topLeft, topLeft);
		setText(itemView, R.id.topRight, h.getTopRight(item));
		setText(itemView, R.id.centerLeft, h.getCenterLeft(item));
		setText(itemView, R.id.centerRight, h.getCenterRight(item));
		setText(itemView, R.id.bottomLeft, h.getBottomLeft(item));
		setText(itemView, R.id.bottomRight, h.getBottomRight(item));

		ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
		TemplateItem iconItem = h.getIconLeft(item);
		if (iconItem != null && iconItem.icon != 0) {
			icon.setImageResource(iconItem.icon);
			icon.setVisibility(View.VISIBLE);
		} else {
			icon.setVisibility(View.GONE);
		}

		final TemplateHandler.TemplateListener listener = h.getTemplateListener();
		CheckBox checker = (CheckBox) itemView.findViewById(R.id.checker);
		// Cleared before setChecked, since setting the state would otherwise fire a listener left
		// on a reused row for its earlier item.
		checker.setOnCheckedChangeListener(null);
		if (h.isShowChecker()) {
			checker.setVisibility(View.VISIBLE);
			// The check state comes from the listener's delete set; without a listener the box
			// starts unchecked.
			checker.setChecked(listener != null && listener.isItemToBeDeleted(item));
			checker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (listener != null)
						listener.checkItemToDelete(id, isChecked);
				}
			});
		} else {
			checker.setVisibility(View.GONE);
		}

		// A visible grabber is what lets DraggableListView start a drag on this row.
		itemView.findViewById(R.id.grabber).setVisibility(h.supportDrag() ? View.VISIBLE : View.GONE);

		View delete = itemView.findViewById(R.id.delete);
		// Shown only when deleting is supported and the handler does not hide the button.
		if (h.supportDelete() && !h.hideDeleteBtn()) {
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.requestDelete(id, topLeft != null ? topLeft.text : null);
				}
			});
		} else {
			delete.setVisibility(View.GONE);
		}
	}

	private static void setText(View itemView, int id, TemplateItem ti) {
		TextView tv = (TextView) itemView.findViewById(id);
		// A missing item or a null text hides the view with GONE, so an empty slot takes no space.
		if (ti != null && ti.text != null) {
			tv.setText(ti.text);
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.GONE);
		}
	}
}
