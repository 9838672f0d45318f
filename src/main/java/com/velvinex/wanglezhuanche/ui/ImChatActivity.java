package com.velvinex.wanglezhuanche.ui;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.velvinex.wanglezhuanche.R;
import com.velvinex.wanglezhuanche.controller.NetworkController;
import com.velvinex.wanglezhuanche.model.BaseResponse;
import com.velvinex.wanglezhuanche.model.ChatMsg;
import com.velvinex.wanglezhuanche.model.User;
import com.velvinex.wanglezhuanche.utils.JsonUtils;
import com.velvinex.wanglezhuanche.utils.LogUtil;
import com.velvinex.wanglezhuanche.utils.MsgHelper;
import com.velvinex.wanglezhuanche.utils.ToastUtils;
import com.velvinex.wanglezhuanche.utils.UserManager;
import com.xiaomi.mimc.MIMCMessage;
import com.xiaomi.mimc.MIMCOnlineMessageAck;
import com.xiaomi.mimc.MIMCServerAck;
import com.xiaomi.mimc.common.MIMCConstant;
import com.zhy.http.okhttp.callback.StringCallback;

import java.nio.charset.StandardCharsets;

import okhttp3.Call;

/**
 * Chat with the account "UserAccount": its saved history, marked read, and typed text sent through
 * the IM service. While open, this screen takes the IM messages: its partner's are shown and
 * saved, others go on to the listener it took over from.
 */
public class ImChatActivity extends BaseNewActivity implements UserManager.OnHandleMIMCMsgListener {
    private String userAccount;
    private String partnerName = "";
    private ArrayAdapter<String> adapter;
    private UserManager.OnHandleMIMCMsgListener previous;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userAccount = getIntent().getStringExtra("UserAccount");
        initTopBar("聊天");
        setContentView(R.layout.activity_imchat);
        ListView list = findViewById(R.id.chat_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        EditText input = findViewById(R.id.chat_input);
        findViewById(R.id.chat_send).setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (text.isEmpty()) {
                return;
            }
            ChatMsg sent = UserManager.getInstance().sendText(userAccount, text);
            if (sent == null) {
                ToastUtils.error(this, "聊天服务未连接");
                return;
            }
            MsgHelper.SaveP2PHistory(this, sent);
            show(sent);
            input.setText("");
        });
        NetworkController.getUserChatInfo(this, userAccount, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                BaseResponse<User> info = JsonUtils.fromJson(response, new TypeToken<BaseResponse<User>>() {}.getType());
                if (info.isResult()) {
                    partnerName = info.getData().getNickname();
                    initTopBar(partnerName);
                }
            }
        });
        for (ChatMsg msg : MsgHelper.getP2PHistory(this, userAccount)) {
            show(msg);
        }
        NetworkController.read_message(this, userAccount, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtil.d("read_message", response);
            }
        });
    }

    private void show(ChatMsg msg) {
        String who = msg.getFromAccount().equals(userAccount) ? msg.getMsg().getFromNickname() : "我";
        String body = "TEXT".equals(msg.getBizType()) ? new String(msg.getMsg().getPayload(), StandardCharsets.UTF_8) : "[图片消息]";
        adapter.add(who + "：" + body);
    }

    @Override
    protected void onResume() {
        super.onResume();
        previous = UserManager.getInstance().getHandleMIMCMsgListener();
        UserManager.getInstance().setHandleMIMCMsgListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UserManager.getInstance().setHandleMIMCMsgListener(previous);
    }

    @Override
    public void onHandleMessage(ChatMsg chatMsg) {
        runOnUiThread(() -> {
            if (chatMsg.getFromAccount().equals(userAccount)) {
                MsgHelper.SaveP2PHistory(this, chatMsg);
                show(chatMsg);
            } else if (previous != null) {
                previous.onHandleMessage(chatMsg);
            }
        });
    }

    @Override
    public void onHandleStatusChanged(MIMCConstant.OnlineStatus onlineStatus) {
    }

    @Override
    public void onHandleServerAck(MIMCServerAck mimcServerAck) {
    }

    @Override
    public void onHandleSendMessageTimeout(MIMCMessage mimcMessage) {
        runOnUiThread(() -> ToastUtils.error(this, "消息发送失败"));
    }

    @Override
    public void onHandleOnlineMessageAck(MIMCOnlineMessageAck mimcOnlineMessageAck) {
    }
}
