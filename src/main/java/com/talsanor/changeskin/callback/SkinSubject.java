/*
 * Observer registry contract; SkinManager implements it and notifies after loads and restores.
 */
package com.talsanor.changeskin.callback;

// 管理这些观察者
public interface SkinSubject {

    void registerObserver(SkinObserver observer);

    void unregisterObserver(SkinObserver observer);

    void notifyObservers();             // 通知观察者
}
