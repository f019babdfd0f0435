/*
 * Implemented by listeners that SkinManager notifies after a skin loads or is restored.
 */
package com.talsanor.changeskin.callback;

// 观察者
public interface SkinObserver {
    void onSkinChanged(); // 改变皮肤
}
