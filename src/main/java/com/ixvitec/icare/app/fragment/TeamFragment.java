/*
 * Builds the team screen: a swipeable pager whose three pages are activities run inside this
 * fragment through a LocalActivityManager, with the decor view of each one used as a page. When
 * the login helper holds an IM kit, the fragment also registers listeners for the kit's services.
 * They cover unread-count badges, group invitations, outgoing-message edits, blacklist sends and
 * forced disconnects. onCreateView must run before onActivityCreated, which creates the manager
 * and then builds the pages. The resume, pause, stop and destroy callbacks forward to the hosted
 * activities. onDestroyView removes three of the registered listeners and destroys the pages.
 */
package com.ixvitec.icare.app.fragment;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.util.YWLog;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.conversation.IYWMessageLifeCycleListener;
import com.alibaba.mobileim.conversation.IYWSendMessageToContactInBlackListListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.gingko.presenter.tribe.IYWTribeChangeListener;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.XTechApplication;
import com.ixvitec.icare.app.activity.ConversationListActivity;
import com.ixvitec.icare.app.activity.FriendsActivity;
import com.ixvitec.icare.app.activity.LoginActivity;
import com.ixvitec.icare.app.activity.TeamContactsActivity;
import com.ixvitec.icare.app.adapter.NotLPagerAdapter;
import com.ixvitec.icare.app.taobao.openimui.sample.CustomConversationHelper;
import com.ixvitec.icare.app.taobao.openimui.sample.LoginSampleHelper;
import com.ixvitec.icare.app.widget.pageindicator.TabPageIndicator;
import com.ixvitec.icare.app.widget.pageindicator.ViewPagerIsEnableSliding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TeamFragment extends BaseFragment implements ViewPager.OnPageChangeListener{
    /**
     * Id passed as it is to CustomConversationHelper.addCustomConversation in
     * initCustomConversation.
     */
    public static  final String SYSTEM_FRIEND_REQ_CONVERSATION = "sysfrdreq";
    /**
     * Tab titles; each entry also serves as the LocalActivityManager id of the page at the same
     * index and is handed to the pager adapter.
     */
    private static final String[] CONTENT = new String[] { "会话", "推广", "好友" };
    /**
     * Set in onActivityCreated; the lifecycle forwards below use it without a null check, so they
     * rely on onActivityCreated having run first.
     */
    private LocalActivityManager localActivityManager;
    /**
     * Decor views of the hosted activities, in the same order as CONTENT.
     */
    private ArrayList<View> mlistview = new ArrayList<View>();
    private TabPageIndicator indicator;
    private ViewPagerIsEnableSliding viewPager;
    private IYWConnectionListener mConnectionListener;
    private IYWConversationService mConversationService;
    /**
     * 会话总未读数的改变通知
     */
    private IYWConversationUnreadChangeListener mConversationUnreadChangeListener;
    private IYWTribeChangeListener mTribeChangedListener;
    private YWIMKit mIMKit;
    private IYWMessageLifeCycleListener mMessageLifeCycleListener;
    private IYWSendMessageToContactInBlackListListener mSendMessageToContactInBlackListListener;
    /**
     * Bound to the main looper, so work posted from SDK callbacks runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If the helper holds no kit, no listeners are registered and initTabContent builds no
        // pages, so the pager stays without an adapter.
        mIMKit = LoginSampleHelper.getInstance().getIMKit();
        if (null != mIMKit) {
            mConversationService = mIMKit.getConversationService();
            initListeners();
        }
        // Created even when there is no IM kit, because the lifecycle methods below dispatch to it
        // unconditionally. Passing true keeps at most one hosted activity resumed at a time.
        localActivityManager = new LocalActivityManager(getActivity(), true);
        localActivityManager.dispatchCreate(savedInstanceState);
        // Needs localActivityManager, because getView starts each page through it, and needs
        // viewPager and indicator from onCreateView.
        initTabContent();
    }

    /**
     * 初始化标签内容
     */
    private void initTabContent(){
        if (null != mIMKit) {
            // A rebuilt view starts from no pages.
            mlistview.clear();
            // Each page is an intent started under its tab title as id; the decor view of the
            // started activity becomes the page.
            Intent intent = new Intent(getActivity(),ConversationListActivity.class);
            View v1 = getView(CONTENT[0],intent);
            mlistview.add(v1);

            intent = new Intent(getActivity(),TeamContactsActivity.class);
            View v2 = getView(CONTENT[1],intent);
            mlistview.add(v2);

            intent = new Intent(getActivity(),FriendsActivity.class);
            View v3 = getView(CONTENT[2],intent);
            mlistview.add(v3);

            // The adapter gets the views and titles in matching order, so page i is shown under
            // CONTENT[i].
            viewPager.setAdapter(new NotLPagerAdapter(mlistview, CONTENT));
            viewPager.setCurrentItem(0);
            // The indicator is attached only after the adapter is set, and it takes this fragment
            // as page listener, so the three empty callbacks below receive the page events.
            indicator.setViewPager(viewPager);
            indicator.setOnPageChangeListener(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_team, null);
        viewPager = (ViewPagerIsEnableSliding) view.findViewById(R.id.fragment_team_viewpager);
        indicator = (TabPageIndicator) view.findViewById(R.id.fragment_team_indicator);
        return view;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * 设置监听器
     */
    private void initListeners() {
        // 初始化会话服务对象以及相关监听器
        initConversationServiceAndListener();
        // 添加群聊的监听器
        addTribeChangeListener();
        // 初始化自定义会话
        initCustomConversation();
        // 通过setMessageLifeCycleListener可以在onMessageLifeBeforeSend、onMessageLifeFinishSend函数中处理定制化需求。
        setMessageLifeCycleListener();
        // 通过setSendMessageToContactInBlackListListener可以对用户发送位于黑名单中YWContact的消息以及收到用户位于黑名单中YWContact发来的消息进行处理
        setSendMessageToContactInBlackListListener();
        // 添加连接状态监听器
        addConnectionListener();
    }

    /**
     * 添加系统好友请求的自定义会话
     */
    private void initCustomConversation() {
        // Registers the custom conversation under SYSTEM_FRIEND_REQ_CONVERSATION with null as its
        // second argument.
        CustomConversationHelper.addCustomConversation(SYSTEM_FRIEND_REQ_CONVERSATION, null);
    }

    /**
     * 初始化会话服务对象以及相关监听器
     */
    private void initConversationServiceAndListener() {
        // 未读数改变时更新桌面角标
        mConversationUnreadChangeListener = new IYWConversationUnreadChangeListener() {
            @Override
            public void onUnreadChange() {
                // The badge update is posted to the main-looper handler, whichever thread the SDK
                // calls from.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoginSampleHelper loginHelper = LoginSampleHelper.getInstance();
                        YWIMKit imkit = loginHelper.getIMKit();
                        // Re-reads the conversation service from the helper's current kit; the
                        // badge itself is then set through the mIMKit field.
                        mConversationService = imkit.getConversationService();
                        // The total unread count over all conversations becomes the number on the
                        // launcher badge.
                        int unReadCount = mConversationService.getAllUnreadCount();
                        mIMKit.setShortcutBadger(unReadCount);
                    }
                });
            }
        };
        // The same listener instance is removed in onDestroyView, which is why it is kept in a
        // field.
        mConversationService.addTotalUnreadChangeListener(mConversationUnreadChangeListener);
    }

    /**
     * 添加群聊的监听器
     */
    private void addTribeChangeListener() {
        mTribeChangedListener = new IYWTribeChangeListener() {

            @Override
            public void onInvite(YWTribe tribe, YWTribeMember user) {
                // Each invitation is appended to the helper's shared list as a one-entry map from
                // group to inviter, so the list outlives this fragment.
                Map<YWTribe, YWTribeMember> map = new HashMap<YWTribe, YWTribeMember>();
                map.put(tribe, user);
                LoginSampleHelper.getInstance().getTribeInviteMessages().add(map);
                String userName = user.getShowName();
                if (TextUtils.isEmpty(userName)) {
                    userName = user.getUserId();
                }
            }

            @Override
            public void onTribeDestroyed(YWTribe tribe) {
            }

            @Override
            public void onTribeInfoUpdated(YWTribe tribe) {
            }

            @Override
            public void onTribeManagerChanged(YWTribe tribe, YWTribeMember user) {
            }

            @Override
            public void onTribeRoleChanged(YWTribe tribe, YWTribeMember user) {
            }

            @Override
            public void onUserJoin(YWTribe tribe, YWTribeMember user) {

            }

            @Override
            public void onUserQuit(YWTribe tribe, YWTribeMember user) {

            }

            @Override
            public void onUserRemoved(YWTribe tribe, YWTribeMember user) {

            }
        };
        // Removed again in onDestroyView through the same field.
        mIMKit.getTribeService().addTribeListener(mTribeChangedListener);
    }

    /**
     * 通过setMessageLifeCycleListener可以在onMessageLifeBeforeSend、onMessageLifeFinishSend函数中处理定制化需求。
     */
    private void setMessageLifeCycleListener() {
        mMessageLifeCycleListener = new IYWMessageLifeCycleListener() {

            @Override
            public YWMessage onMessageLifeBeforeSend(YWConversation conversation, YWMessage message) {
                //对即将发送的消息进行处理

                if (conversation.getConversationType() == YWConversationType.Tribe) {
                    //群消息生命周期回调
                }
                if (message.getSubType() == 1 || message.getSubType() == 8 || message.getSubType() == 2
                        || message.getSubType() != 66 && message.getSubType() != 17) {
                }
                if (message.getSubType() == 0) {
                    //判断为文本消息，可根据情况修改消息的内容
                    // Demo：内容为55时修改内容，为66时换成新消息，为77时不发送
                    String content = message.getContent();
                    if (content.equals("55")) {
                        message.setContent("我修改了消息内容, 原始内容：55");
                    } else if (content.equals("66")) {//发送一条新的文本消息
                        return YWMessageChannel.createTextMessage("我创建了一条新消息, 原始消息内容：66");
                    } else if (content.equals("77")) {
                        IMNotificationUtils.getInstance().showToast(getActivity(), "不发送该消息，消息内容为：77");
                        return null;
                    }

                }
                // Any non-text message, and any text other than the three demo values, is returned
                // unchanged to be sent.
                return message;
            }

            @Override
            public void onMessageLifeFinishSend(YWMessage message,
                                                YWMessageType.SendState sendState) {

            }

        };
        mConversationService.setMessageLifeCycleListener(mMessageLifeCycleListener);

    }

    /**
     * 添加连接状态监听器
     */
    private void addConnectionListener() {
        mConnectionListener = new IYWConnectionListener() {
            @Override
            public void onReConnecting() {
            }
            @Override
            public void onReConnected() {
            }
            @Override
            public void onDisconnect(int code, String info) {
                // -3：被踢下线
                if (code == -3) {
                    // The application context is used for the toast and the relaunch, so neither
                    // depends on the host activity being alive.
                    Toast.makeText(XTechApplication.getContext(), "被踢下线", Toast.LENGTH_LONG).show();
                    YWLog.i("LoginSampleHelper", "被踢下线");
                    // The helper's auto-login state is reset to idle before the app returns to the
                    // login screen.
                    LoginSampleHelper.getInstance().setAutoLoginState(YWLoginState.idle);
                    //让activity回到登录界面
                    getActivity().finish();
                    Intent relaunch = new Intent(XTechApplication.getContext(), LoginActivity.class);
                    // NEW_TASK is needed because the login activity is started from the
                    // application context, not from an activity.
                    relaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    XTechApplication.getContext().startActivity(relaunch);
                }
            }
        };
        // Removed in onDestroyView through the mConnectionListener field.
        mIMKit.getIMCore().addConnectionListener(mConnectionListener);
    }

    /**
     * 通过setSendMessageToContactInBlackListListener可以对用户发送位于黑名单中YWContact的消息以及收到用户位于黑名单中YWContact发来的消息进行处理
     */
    private void setSendMessageToContactInBlackListListener() {
        mSendMessageToContactInBlackListListener = new IYWSendMessageToContactInBlackListListener() {

            @Override
            public boolean sendMessageToContactInBlackList(YWConversation conversation,
                                                           YWMessage message) {
                // Returns true for every conversation and message, whatever the contact.
                return true;
            }
        };
        mConversationService.setSendMessageToContactInBlackListListener(mSendMessageToContactInBlackListListener);
    }

    private View getView(String id, Intent intent) {
        // Starts (or hands back) the activity under id in the local manager and returns its
        // window's decor view for use as a pager page.
        return localActivityManager.startActivity(id, intent).getDecorView();
    }
    @Override
    public void onResume(){
        super.onResume();
        // Hosted activities resume together with the fragment.
        localActivityManager.dispatchResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isAdded()) {
            // Tells the hosted activities whether the host activity itself is finishing; skipped
            // once the fragment is no longer added.
            localActivityManager.dispatchPause(getActivity().isFinishing());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hosted activities stop together with the fragment.
        localActivityManager.dispatchStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The kit outlives this view: a later kick-off, invitation or message must not reach it.
        if (null != mIMKit) {
            mIMKit.getIMCore().removeConnectionListener(mConnectionListener);
            mIMKit.getTribeService().removeTribeListener(mTribeChangedListener);
            mIMKit.getConversationService().removeTotalUnreadChangeListener(mConversationUnreadChangeListener);
        }
        // The pages go with this view (a new one starts its own), so they end as finishing: a page
        // that is not would finish this host too when it closes itself in onDestroy.
        localActivityManager.dispatchDestroy(true);
    }
}
