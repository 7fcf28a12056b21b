/*
 * A Runnable tagged with a pool type and a task name. submit and cancel pass the task to the
 * shared TaskPool, which picks a pool by that type. run calls the optional listener, so the work
 * comes either from a listener or from a subclass that overrides run.
 */
package com.dorravex.OAConnect.manager.threadpool.manager;

import com.dorravex.OAConnect.manager.threadpool.ThreadPools;
import com.dorravex.OAConnect.manager.threadpool.constant.ThreadPoolTypeEnum;

/**
 * 线程池任务
 */
public class PoolTask implements Runnable {

    protected String taskName = null;
    protected int poolType;
    OnRunListener listener;

    public PoolTask() {
        initType(ThreadPoolTypeEnum.THREAD_TYPE_WORK, toString());
    }

    public PoolTask(ThreadPoolTypeEnum type) {
        initType(type, toString());
    }

    public PoolTask(ThreadPoolTypeEnum type, String name) {
        initType(type, name);
    }

    /**
     * The name is the params' name() for the type, then "_" and the given name, and a null name
     * leaves just the params' name. The shorter constructors pass toString(), which by default is
     * the class name, "@" and a hex hash.
     */
    private void initType(ThreadPoolTypeEnum type, String name) {
        poolType = type.getValue();
        String _name = ThreadPoolParams.getInstance(poolType).name();
        if (name != null) {
            _name += "_" + name;
        }
        setTaskName(_name);
    }

    public int getPoolType() {
        return poolType;
    }

    public void submit() {
        ThreadPools.getTaskPool().execute(this);
    }

    /**
     * If no pool of this type has been created yet, removal returns false and nothing happens.
     */
    public void cancel() {
        ThreadPools.getTaskPool().remove(this);
    }

    @Override
    public void run() {
        // If no listener is set, run does nothing.
        if (listener != null)
            listener.onRun();
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setOnRunListener(OnRunListener listener) {
        this.listener = listener;
    }

    public interface OnRunListener {
        void onRun();
    }
}
