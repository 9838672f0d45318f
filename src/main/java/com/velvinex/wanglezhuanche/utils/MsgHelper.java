/*
 * Saves chat messages into the local FinalDb database "wanglezhuanche". It reads back every
 * message in which an account is either sender or receiver, ordered by timestamp and then id.
 */
package com.velvinex.wanglezhuanche.utils;

import android.content.Context;

import com.velvinex.wanglezhuanche.model.ChatMsg;

import net.tsz.afinal.FinalDb;

import java.util.List;

/**
 * The local history of one-to-one chats.
 */
public class MsgHelper {

    public static void SaveP2PHistory(Context context, ChatMsg chatMsg) {
        FinalDb.create(context, "wanglezhuanche", false).save(chatMsg);
    }

    /** The messages to and from account, oldest first. */
    public static List<ChatMsg> getP2PHistory(Context context, String account) {
        return FinalDb.create(context, "wanglezhuanche", false)
                .findAllByWhere(ChatMsg.class, "fromAccount = ? or toAccount = ?", "timestamp, id", account, account);
    }
}
