/*
 * Defines the base type for toolbar commands. Each subclass returns one of the integer ids below
 * from getId, plus string and drawable resource ids for its label and icon. The command bar puts
 * that id on the button's tag and passes it to CommandHandler.doCommand when the button is
 * clicked. canHandleIt decides whether the command gets a button at all.
 */
package org.welsalor.fmbase.cmd;

abstract public class Command {
	public static final int CMD_HOME = 100;
	public static final int CMD_SEARCH = 101;
	public static final int CMD_PASTE = 102;
	public static final int CMD_NEW = 103;
	public static final int CMD_EDIT = 104;
	public static final int CMD_SELECT_ALL = 105;
	public static final int CMD_UNSELECT_ALL = 106;
	public static final int CMD_CANCEL_EDIT = 107;
	public static final int CMD_COPY = 108;
	public static final int CMD_CUT = 109;
	public static final int CMD_UP = 110;
	public static final int CMD_DELETE = 111;
	public static final int CMD_COMPRESS = 112;
	public static final int CMD_SHOW_HIS = 113;
	public static final int CMD_SHOW_BM = 114;
	public static final int CMD_SORT = 115;
	public static final int CMD_REFRESH = 116;
	public static final int CMD_NEW_CATEGORY = 117;
	public static final int CMD_CLEAR_HIS = 118;
	
	
	abstract public int getId();
	abstract public int getName();
	abstract public int getIcon();
	/**
	 * The default rule shows a command unless the provider reports error mode. An override that
	 * skips super, as NewCommand does, stays visible in error mode.
	 */
	public boolean canHandleIt(CommandParamProvider provider)
	{
		return !provider.isInErrorMode();
	}
}
