// Stand-in for Simple Facebook's publish listener.
package com.sromku.simple.fb.listeners;

public interface OnPublishListener {
    void onComplete(String postId);
    void onFail(String reason);
}
