/*
 * Stand-in for the Baidu mobile ad SDK's RequestParameters. The stand-in's requests do not read
 * it, so it keeps nothing. A host app links the real SDK instead of stubs/.
 */
package com.baidu.mobad.feeds;

public class RequestParameters {

    public static class Builder {
        public Builder downloadAppConfirmPolicy(int policy) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
