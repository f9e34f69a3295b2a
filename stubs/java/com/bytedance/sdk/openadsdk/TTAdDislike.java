// Stand-in for the CSJ ad SDK's TTAdDislike: the callback of an ad's dislike (close) choice.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {

    interface DislikeInteractionCallback {

        void onSelected(int position, String value);

        void onCancel();
    }
}
