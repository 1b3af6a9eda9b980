// Stand-in for UMeng's UmengUpdateListener: status 0 update, 1 none, 2 no Wi-Fi, 3 time out.
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
