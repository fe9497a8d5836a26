// Stand-in for the WeChat SDK's BaseResp: base of the responses WeChat sends back.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
}
