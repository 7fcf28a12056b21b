/*
 * Applies a server sync response on a pool thread and keeps a persisted "isSync" flag. syncData
 * reads eleven arrays from domains and passes each to its sync helper, removals before additions
 * for each kind. It then saves versions from attrs, applies hidden accounts and the blacklist,
 * then any circle changes. Finally it signals the handler with 10003 on success or 10004 on an
 * exception. isSyncing and setSyncing read and write the "isSync" entry in System_ConfigManager.
 * syncPublicAccounts runs only the public-account additions and posts an update event when service
 * accounts were stored.
 */
package com.dorravex.OAConnect.manager.bll.sync;

import android.os.Handler;

import com.dorravex.OAConnect.manager.bll.circle.CircleInfoManager;
import com.dorravex.OAConnect.manager.bll.circle.CirclePostTypeManager;
import com.dorravex.OAConnect.manager.threadpool.ThreadPools;
import com.dorravex.OAConnect.manager.threadpool.manager.PoolTask;
import com.dorravex.OAConnect.model.System_Config_Model;
import com.dorravex.OAConnect.model.eventbus.domain.im.PublicAccountUpdateEvent;
import com.dorravex.System.System_ConfigManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

public class SyncManager {

    /**
     * The lock covers only building and queuing the task. It is released before the task runs, so
     * it does not serialize the sync work itself.
     */
    public synchronized void syncData(final JsonObject domains, final JsonObject attrs, final Handler handler) {
        PoolTask task = new PoolTask();
        task.setTaskName("MainActivity_SyncDataThread");
        task.setOnRunListener(new PoolTask.OnRunListener() {
            @Override
            public void onRun() {

                try {
                    // Gson's getAsJsonArray returns null for an absent key, so missing lists reach
                    // the helpers as null.
                    JsonArray jsonArrayAddUserList = domains.getAsJsonArray("addUserList");
                    JsonArray jsonArrayDelUserList = domains.getAsJsonArray("delUserList");
                    JsonArray jsonArrayAddRoomList = domains.getAsJsonArray("addRoomList");
                    JsonArray jsonArrayDelRoomList = domains.getAsJsonArray("delRoomList");
                    JsonArray jsonArrayAddAttentionAccountList = domains.getAsJsonArray("addAttentionAccountList");
                    JsonArray jsonArrayDelAttentionAccountList = domains.getAsJsonArray("delAttentionAccountList");
                    JsonArray jsonArrayAddServiceAccountList = domains.getAsJsonArray("addServiceList");
                    JsonArray jsonArrayDelServiceAccountList = domains.getAsJsonArray("delServiceList");
                    JsonArray jsonArrayhiddenAccountList = domains.getAsJsonArray("hiddenAccountList");
                    JsonArray jsonArrayAddBlackList = domains.getAsJsonArray("addBlack");
                    JsonArray jsonArrayDelBlackList = domains.getAsJsonArray("delBlack");

                    // Removals run before additions, so an id in both lists has its addition
                    // applied last. The boolean results here are ignored. ContactSyncManager
                    // catches its own exceptions, so a contact failure still ends in 10003.
                    ContactSyncManager.getInstance().deleteUsers(jsonArrayDelUserList);
                    ContactSyncManager.getInstance().addUsers(jsonArrayAddUserList);
                    ChatRoomSync.getInstance().removeChatRooms(jsonArrayDelRoomList);
                    ChatRoomSync.getInstance().addChatRooms(jsonArrayAddRoomList);
                    PublicAccountSync.getInstance().removeAttentionAccounts(jsonArrayDelAttentionAccountList);
                    PublicAccountSync.getInstance().addAttentionAccounts(jsonArrayAddAttentionAccountList);
                    PublicAccountSync.getInstance().removeServerAccounts(jsonArrayDelServiceAccountList);
                    PublicAccountSync.getInstance().addServerAccounts(jsonArrayAddServiceAccountList);

                    // Menus are updated from the same account arrays as the accounts above, in the
                    // same removal-then-addition order.
                    PublicAccountMenuSync.getInstance().removeAttentionMenus(jsonArrayDelAttentionAccountList);
                    PublicAccountMenuSync.getInstance().addAttentionMenus(jsonArrayAddAttentionAccountList);
                    PublicAccountMenuSync.getInstance().removeServiceMenus(jsonArrayDelServiceAccountList);
                    PublicAccountMenuSync.getInstance().addServiceMenus(jsonArrayAddServiceAccountList);

                    // Versions from attrs are saved after the account lists and before the hidden
                    // accounts and blacklist.
                    VersionSync.getInstance().saveVersions(attrs);

                    PublicAccountSync.getInstance().hideAccounts(jsonArrayhiddenAccountList);
                    BlackListSync.getInstance().removeBlackList(jsonArrayDelBlackList);
                    BlackListSync.getInstance().addBlackList(jsonArrayAddBlackList);

                    //有删除的圈子信息 转成集合
                    if (domains.has("deleteCircle")) {
                        JsonArray jsonArrayDeleteCircleInfoList = domains.getAsJsonArray("deleteCircle");
                        CircleInfoManager.getInstance().deleteCircleInfo(jsonArrayDeleteCircleInfoList);
                    }
                    //有添加的圈子信息 转成集合
                    if (domains.has("addCircle")) {
                        // The same array feeds both the circle info and the circle post-type list.
                        JsonArray jsonArrayAddCircleInfoList = domains.getAsJsonArray("addCircle");
                        CircleInfoManager.getInstance().addCircleInfo(jsonArrayAddCircleInfoList);
                        CirclePostTypeManager.getInstance().saveCircleList(jsonArrayAddCircleInfoList);
                    }
                    // Sent only when every step returns without throwing. Any exception skips the
                    // remaining steps and sends 10004 instead.
                    handler.sendEmptyMessage(10003);
                } catch (Exception ext) {
                    ext.printStackTrace();
                    handler.sendEmptyMessage(10004);
                }

            }
        });

        ThreadPools.getTaskPool().addTask(task);

    }

    /**
     * True only when the stored value is exactly "true". A missing entry or any other value gives
     * false.
     */
    public synchronized boolean isSyncing() {
        System_Config_Model system_Model = System_ConfigManager.getInstance().getModel("isSync");

        if(system_Model!=null){

            if(system_Model.getSystem_Value().equals("true")){
                return true;
            }else {
                return false;
            }
        }else{
            return false;
        }
    }

    /**
     * Saves a new model named "isSync" with whatever string is given. Only "true" later reads back
     * as syncing.
     */
    public synchronized void setSyncing(String value) {
        System_Config_Model  system_Model = new System_Config_Model();
        system_Model.System_Name = "isSync";
        system_Model.System_Value = value;
        System_ConfigManager.getInstance().save_System_Config(system_Model);
    }

    /**
     * Not synchronized, and has no try/catch or handler, so an exception ends the pool task
     * without notice. The event is posted only when addServerAccounts returns true. The
     * attention-account result is not checked.
     */
    public void syncPublicAccounts(final JsonObject domains) {
        PoolTask task = new PoolTask();
        // Uses the same task name as syncData.
        task.setTaskName("MainActivity_SyncDataThread");
        task.setOnRunListener(new PoolTask.OnRunListener() {
            @Override
            public void onRun() {
                JsonArray addAttentionAccountList = domains.getAsJsonArray("addAttentionAccountList");
                JsonArray addServiceAccountList = domains.getAsJsonArray("addServiceList");

                PublicAccountSync.getInstance().addAttentionAccounts(addAttentionAccountList);
                PublicAccountMenuSync.getInstance().addAttentionMenus(addAttentionAccountList);

                boolean updateResult = PublicAccountSync.getInstance().addServerAccounts(addServiceAccountList);
                PublicAccountMenuSync.getInstance().addServiceMenus(addServiceAccountList);

                if(updateResult){
                    EventBus.getDefault().post(new PublicAccountUpdateEvent(true));
                }
            }
        });

        ThreadPools.getTaskPool().addTask(task);
    }
}
