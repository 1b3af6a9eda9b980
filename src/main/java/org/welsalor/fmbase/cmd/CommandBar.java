package org.welsalor.fmbase.cmd;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.LinkedList;

import org.welsalor.fmbase.R;
import org.welsalor.fmbase.cmd.edit.CancelEditCommand;
import org.welsalor.fmbase.cmd.edit.CompressCommand;
import org.welsalor.fmbase.cmd.edit.CopyCommand;
import org.welsalor.fmbase.cmd.edit.CutCommand;
import org.welsalor.fmbase.cmd.edit.DeleteCommand;
import org.welsalor.fmbase.cmd.edit.EditCommand;
import org.welsalor.fmbase.cmd.edit.NewCommand;
import org.welsalor.fmbase.cmd.edit.PasteCommand;
import org.welsalor.fmbase.cmd.edit.SelectAllCommand;
import org.welsalor.fmbase.cmd.edit.UnselectAllCommand;
import org.welsalor.fmbase.cmd.others.ClearHistoryCommand;
import org.welsalor.fmbase.cmd.others.NewCategoryCommand;
import org.welsalor.fmbase.cmd.others.SearchCommand;
import org.welsalor.fmbase.cmd.others.ShowBookmarkCommand;
import org.welsalor.fmbase.cmd.others.ShowHistoryCommand;
import org.welsalor.fmbase.cmd.others.SortCommand;
import org.welsalor.fmbase.cmd.others.UpCommand;

public class CommandBar extends LinearLayout {
	public static final int NONE = 0;
	protected Drawable mDividerDrawable;
	protected int mDividerWidth;
	protected int mMaxItemsCount;
	/**
	 * Static, so the command list is built once and shared by every CommandBar instance;
	 * removeItem on one bar changes the list for all of them.
	 */
	protected static LinkedList<Command> mCommands;
	protected LinkedList<Button> mCommandButtons = new LinkedList<Button>();
	protected CommandHandler mCommandHandler;

	public CommandBar(Context context) {
		this(context, null);	
	}

	public CommandBar(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}
		
		
	/**
	 * defStyle is not used; only context and attrs reach the superclass.
	 */
	public CommandBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		if (mDividerDrawable == null) {
			mDividerDrawable = context.getResources().getDrawable(R.drawable.action_bar_divider);
		}
		
		// -1 marks the divider width as not set.
		mDividerWidth = -1;
		
		// Caps how many buttons addCommand will add; commands past the twentieth visible one are
		// silently skipped.
		mMaxItemsCount = 20;
		
		setGravity(Gravity.CENTER_VERTICAL);
		
		initCommands();
	}
	
	/**
	 * Runs only while the shared list is null, so overrides of createEditCommand or addMoreCommand
	 * take effect only for the first bar constructed. List order is the order buttons appear.
	 */
	protected void initCommands()
	{
		if (mCommands == null)
		{
			mCommands = new LinkedList<Command>();
			mCommands.add(new ShowHistoryCommand());
			mCommands.add(new ShowBookmarkCommand());
			mCommands.add(new UpCommand());
			mCommands.add(new SelectAllCommand());
			mCommands.add(new UnselectAllCommand());
			
			mCommands.add(new CopyCommand());
			mCommands.add(new CutCommand());
			mCommands.add(new DeleteCommand());
			mCommands.add(new CompressCommand());
			mCommands.add(new PasteCommand());
	
			mCommands.add(new NewCommand());
			mCommands.add(createEditCommand());
			mCommands.add(new SearchCommand());
			mCommands.add(new CancelEditCommand());		
			
			mCommands.add(new SortCommand());
			mCommands.add(new NewCategoryCommand());
			mCommands.add(new ClearHistoryCommand());
			
			addMoreCommand();
		}
		
	}
	
	/**
	 * Hook for subclasses to append extra commands after the built-in ones.
	 */
	protected void addMoreCommand()
	{
	}

	/**
	 * Hook for subclasses to supply their own edit command in the twelfth slot.
	 */
	protected Command createEditCommand()
	{
		return new EditCommand();
	}
	
	
	// Handles the click event for this CommandBar
	protected OnClickListener mClickHandler = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clicks are ignored until a handler is set.
			if (CommandBar.this.getCommandHandler() != null) {
				// The tag on the view holds the id of the command that was clicked
				Object tag = v.getTag();
				if (tag != null) {
					// Pass the command id on to the CommandHandler
					CommandBar.this.mCommandHandler.doCommand((Integer)tag);
				}
			}
		}
	};

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	/**
	 * Add a button for a command to the command bar.
	 * @param cmd Command to add
	 */
	public void addCommand(Command cmd) {
		// Limit the number of items contained in the command bar
		if (mCommandButtons.size() < mMaxItemsCount) {
			// A null command is ignored without an error.
			if (cmd != null) {
				// Inflate a new element in the command bar
				View v = this.inflate(getContext(), R.layout.command_bar_item, null);
				Button button = (Button) v.findViewById(R.id.textButton);
				// A tag on the view is used to determine which command was clicked
				button.setTag(cmd.getId());
				// Assign the label
				button.setText(cmd.getName());
				// Attach the click event handler
				button.setOnClickListener(mClickHandler);
				// Assign the icon and add the new item to the command bar layout
				ImageView img = (ImageView) v.findViewById(R.id.img);
				img.setImageResource(cmd.getIcon());
				this.addView(v);
				mCommandButtons.add(button);
			}
		}
	}

	/**
	 * Remove a command from the command bar
	 * @param cmd Command to remove
	 */
	public void removeItem(Command cmd) {
		// indexOf gives -1 for a command not in the list, which the range check in removeItem(int)
		// rejects.
		removeItem(mCommands.indexOf(cmd));
	}
	
	/**
	 * position indexes mCommands; the button is looked up by the command id held in its tag, and
	 * the item view that holds it is removed.
	 */
	public void removeItem(int position) {
		if (position >= 0 && position < mCommands.size()) {
			Button button = findButton(mCommands.get(position).getId());
			if (button != null) {
				int viewIndex = this.indexOfChild((View) button.getParent());
				// No divider views are added, so only the item's own view is removed.
				this.removeViews(viewIndex, 1);
				mCommandButtons.remove(button);
			}
			mCommands.remove(position);
		}	
	}

	private Button findButton(Object id) {
		for (Button b : mCommandButtons) {
			if (id.equals(b.getTag()))
				return b;
		}
		return null;
	}

	public CommandHandler getCommandHandler() {
		return mCommandHandler;
	}

	public void setCommandHandler(CommandHandler mCommandHandler) {
		this.mCommandHandler = mCommandHandler;
	}
	
	/**
	 * Rebuilds the bar from scratch, showing only commands whose canHandleIt accepts the provider.
	 * Returns true when no command is visible.
	 */
	public boolean update(CommandParamProvider provider)
	{
		removeAllViews();
		if (mCommandButtons != null)
			mCommandButtons.clear();
		boolean	noCommand = true;
		for(Command cmd : mCommands)
		{
			if (cmd.canHandleIt(provider))
			{
				addCommand(cmd);
				noCommand = false;
			}
		}
		
		return noCommand;
	}

}
