// Stand-in for Simple Facebook's profile listener.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

public interface OnProfileListener {
    void onComplete(Profile profile);
    void onThinking();
    void onFail(String reason);
    void onException(Throwable throwable);
}
