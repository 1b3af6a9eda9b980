// Stand-in for UMeng's UpdateResponse: the update server's answer, passed through unread.
package com.umeng.update;

public class UpdateResponse {
}
