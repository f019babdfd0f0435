package com.zaldeto.baselib.widget.materialprogressdrawable;

/**
 * 运行状态代理
 */
interface RunStateDelegate {
    /**
     * 设置是否允许运行
     *
     * @param running 运行状态
     */
    void setRunning(boolean running);

    /**
     * 判断当前运行状态
     *
     * @return true运行中，false停止
     */
    boolean isRunning();
}
