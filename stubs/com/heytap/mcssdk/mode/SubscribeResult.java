// Stand-in for the OPPO (HeyTap) push SDK's SubscribeResult: one alias or tag and its id.
package com.heytap.mcssdk.mode;

public class SubscribeResult {
    private final String subscribeId;
    private final String content;

    public SubscribeResult(String subscribeId, String content) {
        this.subscribeId = subscribeId;
        this.content = content;
    }

    @Override
    public String toString() {
        return "SubscribeResult{subscribeId=" + subscribeId + ", content=" + content + "}";
    }
}
