package com.zaldeto.reader.me.mapping.social;

/**
 * A rose task; read is kept on this device only.
 */
public class GetRoseTask {
    public int task_id;
    public int status;
    public boolean read;

    /**
     * Keeps what only this device knows about the task.
     */
    public void mergeLocal(GetRoseTask local) {
        if (local != null) {
            read = local.read;
        }
    }
}
