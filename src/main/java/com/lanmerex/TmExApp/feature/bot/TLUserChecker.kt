/*
 * Finds a Telegram user by id, first in the account's MessagesController cache and then by
 * resolving a username. The lookup comes in two forms: an async one with callbacks and a blocking
 * one built on CountDownLatch. The blocking form feeds a check of chat membership, and the async
 * form feeds adding the BotConstants bot as an admin. Users found over the network can be put into
 * the cache so later lookups hit locally.
 */
package com.lanmerex.TmExApp.feature.bot

import android.text.TextUtils

import java.util.ArrayList
import java.util.concurrent.CountDownLatch

import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.FileLog
import org.telegram.messenger.MessagesController
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.BaseFragment

object TLUserChecker {

    /**
     * If callBack is given, it is called once: onGetUser on a cache hit or a matching resolved
     * user, otherwise onGetFailed with the server error text, which is null when a response came
     * back without a match.
     */
    fun getTLUserAsync(account:Int,userid:Long,uName:String, addToCache:Boolean,callBack: IUserCallBack?){
        // 先从MessagesController中找到这个ID
        val user = MessagesController.getInstance(account).getUser(userid)
        // A cached user whose access_hash is 0 is not accepted; the username lookup runs instead.
        if(user !=null && user.access_hash !=0L){
            callBack?.onGetUser(user)
            FileLog.d("Nexus-TLUserChecker-----getTLUserAsync hit in MessagesController cache")
            return
        }
        // 使用username请求
        val request = TLRPC.TL_contacts_resolveUsername()
        request.username = uName
        ConnectionsManager.getInstance(account).sendRequest(request) { response, error ->
            if(response != null){
                val resolvedPeer = response as TLRPC.TL_contacts_resolvedPeer
                val users = resolvedPeer.users
                if(users !=null){
                    // The username may resolve to other users too, so only the one whose id equals
                    // userid counts; a name that resolves to someone else ends in onGetFailed.
                    for(item in users){
                        if(item.id == userid){
                            callBack?.onGetUser(item)
                            if(addToCache){
                                addUserToMessageControllerCache(account,item)
                            }
                            FileLog.d("Nexus-TLUserChecker-----getTLUserAsync request success, find this user")
                            return@sendRequest
                        }
                    }
                }
            }
            FileLog.d("Nexus-TLUserChecker-----getTLUserAsync request fail, not find this user")
            callBack?.onGetFailed(error?.text)
        }
    }

    /**
     * Same lookup as getTLUserAsync, but it blocks the calling thread until the request callback
     * runs. It returns null on a miss, an empty uName or any exception in the callback.
     */
    fun getTLUserBlock(account:Int,userid:Long,uName:String,addToCache: Boolean = true):TLRPC.User?{
        val mc = MessagesController.getInstance(account)

        val user = mc.getUser(userid)
        if(user !=null&&user.access_hash !=0L){
            return user
        }
        // With no username there is nothing to resolve, so only the cache can answer.
        if(TextUtils.isEmpty(uName)){
            return null
        }
        // 使用username请求
        var target:TLRPC.User? = null
        val countDownLatch = CountDownLatch(1)
        val request = TLRPC.TL_contacts_resolveUsername()
        request.username = uName
        ConnectionsManager.getInstance(account).sendRequest(request) { response, error ->
            try{
                if(response != null){
                    val resolvedPeer = response as TLRPC.TL_contacts_resolvedPeer
                    val users = resolvedPeer.users
                    if(users !=null){
                        for(item in users){
                            if(item.id == userid){
                                target = item
                                if(addToCache){
                                    addUserToMessageControllerCache(account,target)
                                }
                                break
                            }
                        }
                    }
                }
            }catch (e:Throwable){
            }
            // Counted down outside the try, so the waiting caller is released even when parsing
            // throws.
            countDownLatch.countDown()
        }
        countDownLatch.await()
        return target
    }


    /**
     * Wraps the user in a one-item list and hands it to putUsers on the UI thread; a null user is
     * skipped.
     */
    private fun addUserToMessageControllerCache(account: Int,user: TLRPC.User?){
        try {
            user ?: return
            AndroidUtilities.runOnUIThread {
                val list = ArrayList<TLRPC.User>()
                list.add(user)
                MessagesController.getInstance(account).putUsers(list,false)
            }
        }catch (th:Throwable){}
    }

    /**
     * Blocks twice: first for the user lookup, then until checkIsInChat answers. If the user
     * cannot be found it returns false without asking the chat.
     */
    fun isUserInChatBlock(account:Int,userid:Long,uName:String,chat:TLRPC.Chat):Boolean{
        // 先从MessagesController中找到这个ID
        val user = getTLUserBlock(account,userid,uName,true)
        if(user != null){
            var isIn = false
            val countDownLatch = CountDownLatch(1)
            MessagesController.getInstance(account).checkIsInChat(false,chat,user) { isInChat, _, _ ->
                FileLog.d("Nexus-TLUserChecker-----isUserInChat check user in group is : $isInChat")
                isIn = isInChat
                countDownLatch.countDown()
            }
           countDownLatch.await()
           return isIn
        } else return false
    }

   /**
    * Resolves the bot by its fixed id and name, then asks setUserAdminRole to grant the rights
    * from makeFullRights in groupID. callBack gets true on success or false with the error text,
    * both posted to the UI thread.
    */
   fun addBotAdminIntoGroup(fragment: BaseFragment?,account:Int,groupID:Long,callBack:IAddBotAdminCallBack?){
       getTLUserAsync(account,BotConstants.botId,BotConstants.botName,true,object :IUserCallBack{
           override fun onGetUser(user:TLRPC.User) {
               val adminRights = TLRPC.TL_chatAdminRights()
               makeFullRights(adminRights)
               val successC = Runnable {
                   AndroidUtilities.runOnUIThread {
                       callBack?.onAddBotAdminIntoChat(true,"")
                   }
               }
               MessagesController.getInstance(account).setUserAdminRole(groupID,user,adminRights,"",
                   false,fragment
                   ,true,true,null, successC
               ) { error ->
                   FileLog.d("Nexus-TLUserChecker-----addBotAdminIntoGroup call setUserAdminRole failed : ${error?.text}")
                   AndroidUtilities.runOnUIThread {
                       callBack?.onAddBotAdminIntoChat(false,"${error?.text}")
                   }
                   true
               }
            }

            override fun onGetFailed(reason:String?) {
                // 没有Bot userbot
                FileLog.d("Nexus-TLUserChecker-----addBotAdminIntoGroup onGetFailed, Bot user is null")
                // Unlike the other two outcomes, this report is not posted to the UI thread; it
                // arrives on the thread that runs getTLUserAsync's request callback.
                callBack?.onAddBotAdminIntoChat(false,"Bot user get failed")
            }

       })
    }

    /**
     * Sets eight admin flags to true, add_admins among them; any other fields of rights keep their
     * current values.
     */
    private fun makeFullRights(
        rights: TLRPC.TL_chatAdminRights,
    ) {
            rights.change_info = true
            rights.post_messages = true
            rights.edit_messages = true
            rights.delete_messages = true
            rights.ban_users = true
            rights.invite_users = true
            rights.pin_messages = true
            rights.add_admins = true
    }

    interface IUserCallBack{
        fun onGetUser(user:TLRPC.User)
        fun onGetFailed(reason:String?)
    }

    interface IAddBotAdminCallBack{
        fun onAddBotAdminIntoChat(isSuccess:Boolean,reason:String?)
    }
}
