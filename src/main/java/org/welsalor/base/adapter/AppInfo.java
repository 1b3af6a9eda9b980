// One entry of the "our apps" list: resource ids of its icon and texts, and its package.
package org.welsalor.base.adapter;

/**
 * icon, name, shortDesc and desc hold resource ids, not text or images.
 */
public class AppInfo {
	public int icon;
	public int name;
	public int shortDesc;
	public int desc;
	public String packageName;
}
