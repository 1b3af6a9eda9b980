// Stand-in for the WeChat SDK's IWXAPI: only the type of an unused field.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
}
