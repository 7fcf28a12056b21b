/*
 * Starts the app's background data loading on the shared task pool and chains some steps through a
 * Handler. initAll starts three things at once: the area data import, the contacts cache check and
 * the reset of message sending states. When the contacts step finishes it posts message 162002,
 * which starts the system config load. That load posts 162003, which starts loading the default
 * circle post types. Each step catches and prints its own errors, and the chain still moves on
 * when a step fails.
 */
package com.dorravex.OAConnect.data;

import android.os.Handler;
import android.os.Message;

import com.dorravex.OAConnect.manager.bll.circle.CirclePostTypeManager;
import com.dorravex.OAConnect.manager.cache.ContactsCache;
import com.dorravex.OAConnect.manager.cachedb.ContactsDao;
import com.dorravex.OAConnect.manager.dao.ChatMessageListDao;
import com.dorravex.OAConnect.manager.dao.ChatMessageTable;
import com.dorravex.OAConnect.manager.dao.GroupChatMessageDao;
import com.dorravex.OAConnect.manager.dao.PublicAccountMessageDao;
import com.dorravex.OAConnect.manager.threadpool.ThreadPools;
import com.dorravex.OAConnect.manager.threadpool.manager.PoolTask;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.System.System_Config_CacheManager;

public class AppDataInit {

    /**
     * Returns a new object on each call, so every caller gets its own handler and its own chain of
     * steps.
     */
    public static AppDataInit getInstance() {
        return new AppDataInit();
    }

    /**
     * The three calls only schedule work or check counts, so they return before the background
     * tasks finish; no order among their results is enforced.
     */
    public void initAll(){
        try {
            initAreaData();
            initContactsCache();
            initErrorMessageState();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The no-argument Handler constructor binds it to the looper of the thread that creates this
     * object, so handleMessage runs on that thread and not on the pool threads that send the
     * messages.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // When the database name is empty, the message is dropped and the chain stops, so
            // system config and circle post types are never loaded.
            if (Utils.getDataBaseName().equals("")){

            }else {
                // Only the two chain codes are acted on; any other code is passed to the base
                // handler without effect.
                switch (msg.what) {
                    // contacts cache loaded
                    case 162002:
                        initSystemConfig();
                        break;
                    // system config loaded
                    case 162003:
                        initCirclePostType();
                        break;
                }
                super.handleMessage(msg);
            }
        }
    };

    /**
     * Reloads the contacts cache only when its size differs from the joined contact count in the
     * database, then continues the chain in every path.
     */
    private void initContactsCache(){
        try {

            MyLogUtil.d("--AppDataInit---通讯录缓存");

            int contactsCacheListCount=ContactsCache.getInstance().size();
            int contactsListCount= ContactsDao.getInstance().countJoined();

            // Matching counts skip the reload, so a cache with the right number of entries but
            // stale contents is kept as it is.
            if(contactsCacheListCount!=contactsListCount){
                PoolTask taskObject = new PoolTask();
                taskObject.setTaskName("AppDataInit_InitContactsData");
                taskObject.setOnRunListener(new PoolTask.OnRunListener() {
                    @Override
                    public void onRun() {
                        try {
                            ContactsCache.getInstance().loadAll();
                        } catch (Exception ext) {
                            ext.printStackTrace();
                        }
                        // 162002 is sent after the reload even if loadAll threw, so the system
                        // config step always follows.
                        if (handler != null) {
                            handler.sendEmptyMessage(162002);
                        }
                    }
                });
                ThreadPools.getTaskPool().execute(taskObject);
            }else{
                if (handler != null) {
                    handler.sendEmptyMessage(162002);
                }
            }
        }catch (Exception ext){
            // An error while counting or scheduling still sends 162002, so the chain does not
            // stall here.
            if (handler != null) {
                handler.sendEmptyMessage(162002);
            }
            ext.printStackTrace();
        }
    }

    /**
     * Loads system config on the pool and then sends 162003 whether or not the load succeeded,
     * which starts the circle post type step.
     */
    private void initSystemConfig(){
        try {
            MyLogUtil.d("--AppDataInit---系统配置缓存");
            PoolTask taskObject = new PoolTask();
            taskObject.setTaskName("AppDataInit_InitSystemData");
            taskObject.setOnRunListener(new PoolTask.OnRunListener() {
                @Override
                public void onRun() {
                    try {
                        System_Config_CacheManager.getInstance().InitData();
                    }catch (Exception ext){
                        ext.printStackTrace();
                    }
                    if (handler != null) {
                        handler.sendEmptyMessage(162003);
                    }
                }
            });
            ThreadPools.getTaskPool().execute(taskObject);
        }catch (Exception ext){
            if (handler != null) {
                handler.sendEmptyMessage(162003);
            }
            ext.printStackTrace();
        }
    }

    /**
     * Last step in the chain; it sends no message afterwards, and its errors inside the task are
     * not caught here.
     */
    private void initCirclePostType(){
        try {
            PoolTask taskObject = new PoolTask();
            taskObject.setTaskName("AppDataInit_InitCirclePostTypeData");
            taskObject.setOnRunListener(new PoolTask.OnRunListener() {
                @Override
                public void onRun() {
                    CirclePostTypeManager.getInstance().initDefaultPostTypes();
                }
            });
            ThreadPools.getTaskPool().execute(taskObject);
        }catch (Exception ext){
            ext.printStackTrace();
        }
    }

    /**
     * Resets the sending state in four message stores in a fixed order on one pool thread, logging
     * the count that the group chat reset returns.
     */
    private void initErrorMessageState(){
        try {
            PoolTask taskObject = new PoolTask();
            taskObject.setTaskName("AppDataInit_InitErrorMessageState");
            taskObject.setOnRunListener(new PoolTask.OnRunListener() {
                @Override
                public void onRun() {
                    try {
                        ChatMessageListDao.getInstance().resetSendingState();
                        int i1 = GroupChatMessageDao.getInstance().resetSendingStates();
                        // A 100 ms pause separates some resets, so the whole task takes at least
                        // 200 ms.
                        Thread.sleep(100);
                        ChatMessageTable.getInstance().resetSendingState();
                        Thread.sleep(100);
                        PublicAccountMessageDao.getInstance().resetSendingStates();
                        MyLogUtil.d("--AppDataInit---InitErrorMessageState-index:"+i1);
                    } catch (Exception ext) {
                        ext.printStackTrace();
                    }
                }
            });
            ThreadPools.getTaskPool().execute(taskObject);
        }catch (Exception ext){
            ext.printStackTrace();
        }
    }

    /**
     * Public and able to run alone; it schedules one AreaDataInit run on the pool.
     */
    public void initAreaData(){
        try {
            PoolTask taskObject = new PoolTask();
            taskObject.setTaskName("AppDataInit_InitAreaData");
            taskObject.setOnRunListener(new PoolTask.OnRunListener() {
                @Override
                public void onRun() {
                    AreaDataInit areaDataInit = new AreaDataInit();
                    areaDataInit.initAreaData();
                }
            });
            ThreadPools.getTaskPool().execute(taskObject);
        }catch (Exception ext){
            ext.printStackTrace();
        }
    }
}
