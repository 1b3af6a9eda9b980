// Stand-in for UMeng's UmengDownloadListener: told when an update download ends.
package com.umeng.update;

public interface UmengDownloadListener {
	void OnDownloadEnd(int result);
}
