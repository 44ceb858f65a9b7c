// Stand-in for Tencent XG push (not served): the result of a clicked notification.
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
