/*
 * Stand-in for the Baidu mobile ad SDK's NativeErrorCode. A host app links the real SDK instead of
 * stubs/.
 */
package com.baidu.mobad.feeds;

public enum NativeErrorCode {
    /** The request found no ad to answer with. */
    NO_AD
}
