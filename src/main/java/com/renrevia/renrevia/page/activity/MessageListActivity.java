/*
 * Shows this device's messages from the server, with pull-to-refresh and offset-based paging.
 * Every request is keyed by the device's ANDROID_ID. pageStart holds the offset of the next page:
 * the first load and each refresh reset it to 0 so the results replace the list, while load-more
 * keeps it so results are appended, and every successful response advances it by the number of
 * records received. Read state is changed on the local MessageData objects only after the server
 * answers with status 0, and the adapter is refreshed afterwards. The adapter holds messageList,
 * so the list is changed in place and never reassigned.
 */
package com.renrevia.renrevia.page.activity;

import android.graphics.Color;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.obririx.tools_base.bean.BaseEmpty;
import com.obririx.tools_base.bean.RecordData;
import com.obririx.tools_base.util.DensityUtil;
import com.obririx.tools_base.util.ItemDecorationUtil;
import com.obririx.tools_base.util.LogUtil;
import com.obririx.tools_base.util.net.BaseObserver;
import com.obririx.tools_base.util.net.RetrofitUtil;
import com.renrevia.renrevia.R;
import com.renrevia.renrevia.bean.MessageData;
import com.renrevia.renrevia.bean.net.DevMsg;
import com.renrevia.renrevia.databinding.ActivityMessageBinding;
import com.renrevia.renrevia.page.widget.adapter.MessageListAdapter;
import com.renrevia.renrevia.util.RenreViaConstants;
import com.renrevia.renrevia.util.net.RetrofitFactory;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;

/**
 * 消息列表
 */
public class MessageListActivity extends BaseRenreViaActivity {

    private ActivityMessageBinding messageBinding;

    // 分页查询起始条数
    private int pageStart = 0;
    // 分页查询页内容初始值
    private int PAGE_START_FIRST = 0;
    // 分页查询页内容条数
    private int PAGE_LIMIT = 10;

    /**
     * The adapter holds this same list, so changes made here show up after notifyDataSetChanged.
     */
    private ArrayList<MessageData> messageList = new ArrayList<>();
    private MessageListAdapter messageListAdapter;

    @Override
    protected void initView() {
        super.initView();
        setTitleContent(getString(R.string.message_list_title));
        // The right-hand title button marks every message as read through onRightBtnClick.
        setRightContent(getString(R.string.message_list_clear), 0);
        setRightTextSize(16);
        setRightBtnMargin(23, 0);
        initRefreshLayout();
        initMessageListRv();

    }

    @Override
    protected void initData() {
        super.initData();
        // Starting from the first offset makes the first response replace any existing content.
        pageStart = PAGE_START_FIRST;
        getMessageList();
    }

    @Override
    protected void onRightBtnClick() {
        super.onRightBtnClick();
        setMsgAllRead();
    }

    /**
     * 获取消息列表
     */
    private void getMessageList() {
        // ANDROID_ID identifies this device to the server. The read-marking calls use the same
        // value, so the read state matches what this list shows.
        String deviceKeyid = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Asks for PAGE_LIMIT items starting at pageStart. Example: after a first page of 10
        // items, pageStart is 10; if load-more then returns 4 records, pageStart becomes 14.
        RetrofitFactory.getUserApi().getMessageListCheckRead(PAGE_LIMIT, pageStart, deviceKeyid)
                .compose(RetrofitUtil.schedulersTransformer())
                .subscribe(new BaseObserver<RecordData<MessageData>>() {
                    @Override
                    protected void onSuccees(BaseEmpty<RecordData<MessageData>> baseEmpty) throws Exception {
                        // A response counts as a success only when both the body and its data are
                        // non-null. Null records still count as a success but add nothing and
                        // leave the offset unchanged.
                        boolean success = baseEmpty != null && baseEmpty.getData() != null;
                        if (success) {
                            // The list is cleared inside the callback rather than before the
                            // request, so old items stay visible while a refresh is loading.
                            if (pageStart == PAGE_START_FIRST) {
                                messageList.clear();
                            }
                            if (baseEmpty.getData().getRecords() != null) {
                                messageList.addAll(baseEmpty.getData().getRecords());
                                pageStart += baseEmpty.getData().getRecords().size();
                            }
                        }

                        if (messageListAdapter != null) {
                            messageListAdapter.notifyDataSetChanged();
                        }
                        // The same request serves both the refresh and the load-more gestures, so
                        // both are ended here.
                        messageBinding.swipeRefresh.finishRefresh(success);
                        messageBinding.swipeRefresh.finishLoadMore(success);
                        judgeMessageList(messageList.isEmpty());
                    }

                    @Override
                    protected void onFailure(Throwable e, int errorCode) throws Exception {
                        // A failure leaves the list and pageStart unchanged, so the next try asks
                        // for the same offset again.
                        messageBinding.swipeRefresh.finishRefresh(false);
                        messageBinding.swipeRefresh.finishLoadMore(false);
                        judgeMessageList(messageList.isEmpty());
                    }
                });
    }

    /**
     * 消息设置为已读
     *
     * @param messageData
     */
    private void setMsgReadAlready(MessageData messageData) {
        String deviceKeyid = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        DevMsg devMsg = new DevMsg();
        // The message's id is sent as messageKeyid, together with the device key.
        devMsg.setMessageKeyid(messageData.getId());
        devMsg.setDeviceKeyid(deviceKeyid);
        RetrofitFactory.getUserApi().setMsgRead(devMsg)
                .compose(RetrofitUtil.schedulersTransformer())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    protected void onSuccees(BaseEmpty<Object> baseEmpty) throws Exception {
                        // Only status 0 counts as success, and only then is the local item flagged
                        // and redrawn.
                        if (baseEmpty != null && baseEmpty.getStatus() == 0) {
                            messageData.setHasRead(true);
                            if (messageListAdapter != null) {
                                messageListAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    protected void onFailure(Throwable e, int errorCode) throws Exception {

                    }
                });
    }

    /**
     * 消息设置为全部已读
     */
    private void setMsgAllRead() {
        String deviceKeyid = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        RetrofitFactory.getUserApi().getMsgAllRead(deviceKeyid)
                .compose(RetrofitUtil.schedulersTransformer())
                .subscribe(new BaseObserver<String>() {
                    @Override
                    protected void onSuccees(BaseEmpty<String> baseEmpty) throws Exception {
                        // 全部设置为已读
                        if (baseEmpty != null && baseEmpty.getStatus() == 0) {
                            // Only the items already loaded locally are flagged here.
                            for (MessageData messageData : messageList) {
                                messageData.setHasRead(true);
                            }

                            if (messageListAdapter != null) {
                                messageListAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    protected void onFailure(Throwable e, int errorCode) throws Exception {

                    }
                });
    }

    /**
     * 初始化下拉刷新控件
     */
    private void initRefreshLayout() {
        messageBinding.swipeRefresh.setRefreshHeader(new ClassicsHeader(getActivityForNotNull()));
        messageBinding.swipeRefresh.setRefreshFooter(new ClassicsFooter(getActivityForNotNull()));
        messageBinding.swipeRefresh.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more keeps pageStart, so the next page is appended.
                getMessageList();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting to the first offset makes the response replace the list instead of
                // being appended to it.
                pageStart = PAGE_START_FIRST;
                getMessageList();
            }
        });
    }

    /**
     * 初始化消息列表RecyclerView
     */
    private void initMessageListRv() {
        messageBinding.rvMessageList.setLayoutManager(new LinearLayoutManager(getActivityForNotNull()));
        // A transparent 8 dp divider adds spacing between rows without drawing a line.
        messageBinding.rvMessageList.addItemDecoration(ItemDecorationUtil.getHorDivider(getActivityForNotNull(), Color.TRANSPARENT, DensityUtil.dip2px(getActivityForNotNull(), 8)));
        messageListAdapter = new MessageListAdapter(getActivityForNotNull(), messageList);
        messageListAdapter.openLoadAnimation(false);
        messageListAdapter.setOnItemClickListener(new MessageListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MessageData messageData) {

                if (messageData.getJumpUrl() != null && !TextUtils.isEmpty(messageData.getJumpUrl().replaceAll("https://", "").replaceAll("http://", ""))) {
                    LogUtil.e("messageData.getJumpUrl()   :    " + messageData.getJumpUrl());
                    RenreViaConstants.openByBrowser(getActivityForNotNull(), messageData.getJumpUrl());
                    // 设置为已读
                    setMsgReadAlready(messageData);
                } else {
                    // 设置为已读
                    setMsgReadAlready(messageData);
                }
            }
        });
        messageBinding.rvMessageList.setAdapter(messageListAdapter);
    }

    /**
     * 判断推送消息信息标题
     *
     * @param messageData 消息内容
     */
    private String parsePushTitle(MessageData messageData) {
        // With no translations the plain push title is returned. Otherwise an "en" entry replaces
        // that default, and a non-empty entry matching the network locale wins over both. When
        // codes repeat, the last entry wins. Example: with the locale "fr" and the entries en="Hi"
        // and fr="", the result is "Hi".
        if (messageData.getPushTitleTran() == null || messageData.getPushTitleTran().isEmpty()) {
            return messageData.getPushTitle();
        } else {
            String defaultMessage = messageData.getPushTitle();
            String lang = RenreViaConstants.judgeLocaleForNet();
            String message = "";
            for (int i = 0; i < messageData.getPushTitleTran().size(); i++) {
                if ("en".equals(messageData.getPushTitleTran().get(i).getLanguageCode())) {
                    defaultMessage = messageData.getPushTitleTran().get(i).getLanguageValue();
                }

                if (lang.equals(messageData.getPushTitleTran().get(i).getLanguageCode())) {
                    message = messageData.getPushTitleTran().get(i).getLanguageValue();
                }
            }

            if (!TextUtils.isEmpty(message)) {
                defaultMessage = message;
            }
            return defaultMessage;
        }
    }

    private void judgeMessageList(boolean isEmpty) {

    }

    @Override
    protected int getContentViewId() {
        // The content view is set directly from the binding.
        messageBinding = ActivityMessageBinding.inflate(getLayoutInflater());
        setContentView(messageBinding.getRoot());
        return -1;
    }
}
