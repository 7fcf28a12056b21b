/*
 * Runs the chat room pinyin update in the background after login, so the calling thread is not
 * blocked by the work.
 */
package com.dorravex.OAConnect.data;

import com.dorravex.OAConnect.manager.bll.ChatRoomManager;
import com.dorravex.OAConnect.manager.threadpool.ThreadPools;
import com.dorravex.OAConnect.manager.threadpool.manager.PoolTask;

public class LoginInitDataManager {

    /**
     * Runs updateAllChatRoomPinyin on the task pool so the caller returns at once; scheduling
     * errors are only printed.
     */
    public static void initRoomPinyin() {
        // A new task is built on each call, so repeated calls queue repeated full pinyin updates.
        try {
            PoolTask taskObject = new PoolTask();
            taskObject.setTaskName("LoginInitDataManager_InitRoomPY");
            taskObject.setOnRunListener(new PoolTask.OnRunListener() {
                @Override
                public void onRun() {
                    ChatRoomManager.getInstance().updateAllChatRoomPinyin();
                }
            });
            ThreadPools.getTaskPool().execute(taskObject);
        } catch (Exception ext) {
            ext.printStackTrace();
        }
    }
}
