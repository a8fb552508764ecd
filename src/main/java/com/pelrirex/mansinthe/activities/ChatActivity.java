/*
 * Shows and sends a one-to-one text chat with the peer given by peerUid. Messages live in a local
 * database and in chatMessages, the list that ChatAdapter renders in a ListView with a loading
 * header on top. Loading counts rows on a worker thread; onMessagesLoaded then prepends a page on
 * the UI thread and posts MSG_UPDATE_ADAPTER, whose handler scrolls the list and lets loadMore
 * decide whether an older page exists, which an idle scroll to the top then loads. Sending stores
 * a pending row, posts it to the server and marks it sent or failed in both the database and the
 * list; failed rows can be resent from a dialog. An emoji pager of grids with page dots shares the
 * space with the soft keyboard, and delayed handler messages decide which one is visible.
 */
package com.pelrirex.mansinthe.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.adapter.ChatAdapter;
import com.pelrirex.mansinthe.adapter.EmojiPagerAdapter;
import com.pelrirex.mansinthe.data.PlaceholderData;
import com.pelrirex.mansinthe.db.Chat;
import com.pelrirex.mansinthe.model.SendMsgSuccessed;
import com.pelrirex.mansinthe.model.level.LevelInfo;
import com.pelrirex.mansinthe.utils.AppPrefs;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.DialogFactory;
import com.pelrirex.mansinthe.utils.EmojiManager;
import com.pelrirex.mansinthe.utils.EventBus;
import com.pelrirex.mansinthe.utils.ToastUtil;
import com.pelrirex.mansinthe.utils.adapter.CommonAdapter;
import com.pelrirex.mansinthe.utils.adapter.ViewHolder;
import com.pelrirex.mansinthe.utils.cache.OfflineDataStore;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.views.HeaderView;
import com.pelrirex.mansinthe.views.MyLinearLayout;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The package-private view and peer fields are read from init onward and are never assigned in
 * this class, so they must hold values before init is called.
 */
public class ChatActivity extends BaseActivity {
    private HeaderView headerView;
    //---------------- data ------------------//
    String peerUid;
    /**
     * Used as the title, passed to ChatAdapter and formatted into the empty-chat greeting row.
     */
    String peerName;
    /**
     * Row last clicked in the list; the resend dialog's confirm button resends this row, so it
     * must be set before that dialog is shown.
     */
    private Chat selectedChat;
    /**
     * Local message store, used on the UI thread (insertChatRow, getChats, countChats) as well as
     * from worker threads (counts, row updates, read marking).
     */
    private OfflineDataStore chatDatabase;
    private DialogApiClient httpHelper;
    /**
     * Passed unchanged to ChatAdapter.
     */
    String peerAvatar;
    /**
     * Set once any message is sent from this screen; onDestroy broadcasts only when it is true.
     */
    private boolean hasSent = false;
    private DialogFactory dialogHelper;
    private Dialog copyDialog;
    /**
     * Content of the last long-pressed text message; the copy dialog's confirm button puts it on
     * the clipboard.
     */
    private String copyText;
    private Dialog resendDialog;


    //---------------- components ------------------//
    TextView titleView;
    ImageView extraIcon;

    ListView chatList;
    /**
     * Page passed to getChats; loadMessages resets it to 0 and loadMore advances it by one after
     * each page while the listed rows have not reached totalCount.
     */
    private int pageIndex; // For pagination
    /**
     * True while loadMore found more stored rows than are listed; the idle-at-top scroll check
     * needs it before loading starts.
     */
    private boolean hasNextPage;
    /**
     * Stored row count for this peer from the last loadMessages; compared with the list size for
     * paging and with a fresh count to detect new messages.
     */
    private int totalCount;

    Button sendButton;
    EditText editInput;
    /**
     * Saved when the emoji panel opens and refreshed after each emoji click, because emojis are
     * inserted at this index rather than at the live cursor.
     */
    private int editSelection = 0; // For last selection in sub content of EditText
    /**
     * Reports soft keyboard show and hide events, which keyboardShown mirrors.
     */
    MyLinearLayout keyboardLayout;
    RelativeLayout emojiPanel;
    ViewPager emojiPager;
    ImageView emojiToggle;
    LinearLayout pointLayout;

    void init() {
        setup();
    }

    /**
     * Order matters: initComponents creates the database, client, emoji pager and adapter that
     * loadMessages and bindListeners use.
     */
    private void setup() {
        AppPrefs.setNotificationState(this, 1, 0);
        initComponents();
        showTitle();
        loadMessages();
        bindListeners();
    }

    /**
     * Created in initEmojiPager and shared with ChatAdapter and findEmojiCodeLength.
     */
    private EmojiManager emojiManager;

    /**
     * Three cases: an open panel is closed and the keyboard shown; with the keyboard up, the
     * keyboard is hidden first and the panel opens 200 ms later through MSG_SHOW_EMOJI, so the two
     * are not shown together; otherwise the panel opens at once.
     */
    void toggleEmojiPanel() {
        if (emojiPanel.getVisibility() == View.VISIBLE) {
            hideEmojiPanel();
            AppUtils.showKeyboard(this, editInput);
        } else {
            if (keyboardShown) {
                AppUtils.hideKeyboardInActivity(this, editInput);
                handler.sendEmptyMessageDelayed(MSG_SHOW_EMOJI, 200);
            } else {
                showEmojiPanel();
                AppUtils.hideKeyboardInActivity(this, editInput);
            }
        }
    }

    /**
     * Records the cursor so emoji clicks insert there and swaps the toggle icon and its content
     * description to the keyboard form; 100 ms later MSG_RESUME_KEYBOARD scrolls to the newest
     * message and restores focus and cursor to the input.
     */
    private void showEmojiPanel() {
        editSelection = editInput.getSelectionStart();
        logDebug("mETSelection = " + editSelection);
        emojiPanel.setVisibility(View.VISIBLE);
        emojiToggle.setImageResource(R.drawable.btn_keyboard);
        emojiToggle.setContentDescription("键盘");
        handler.sendEmptyMessageDelayed(MSG_RESUME_KEYBOARD, 100);
    }

    /**
     * Reverses the icon and description set by showEmojiPanel; the saved cursor is left as it is.
     */
    private void hideEmojiPanel() {
        emojiPanel.setVisibility(View.GONE);
        emojiToggle.setImageResource(R.drawable.btn_emoji);
        emojiToggle.setContentDescription("表情");
    }

    /**
     * The row is added locally before the request so it shows at once as pending, and the request
     * then settles it. Empty input is not rejected here; textWatcher only disables sendButton
     * while the input is empty.
     */
    void sendMessage() {
        hasSent = true;
        String content = editInput.getText().toString();
        logDebug("sendMsg = " + content);
        appendMessage(content, "");

        // The message was just appended by appendMessage, so it is the last item. This chat is
        // used later to update the row when the reply comes back.
        final Chat sentChat = chatMessages.get(chatMessages.size() - 1);
        Map<String, String> data = new HashMap<>();
        data.put("uid", peerUid);
        data.put("msg", content);
        // Every failure callback marks the same row failed; only onSuccess reads a message id from
        // the response JSON.
        httpHelper.get(ApiUrls.postMessagePath, data, new ApiClient.ApiCallback() {
            @Override
            public void onServiceError() {
                updateSendResult(false, sentChat, "");
            }

            @Override
            public void onNoNetwork() {
                updateSendResult(false, sentChat, "");
            }

            @Override
            public void onException(Exception e) {
                updateSendResult(false, sentChat, "");
            }

            @Override
            public void onFailure(String response) {
                updateSendResult(false, sentChat, "");
            }

            @Override
            public void onSuccess(String response) {
                logDebug("response_json_string = " + response);
                SendMsgSuccessed sendMsgSuccessed = AppUtils.fromJson(response, SendMsgSuccessed.class);
                updateSendResult(true, sentChat, sendMsgSuccessed.getData().getMsgid());
            }

        });
    }

    /**
     * Runs on a worker thread because it writes to the database. The list refresh is posted back
     * to the UI thread. The given chat is the row that was sent, so a reload does not change it.
     */
    private void updateSendResult(final boolean success, final Chat chat, final String msgid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // st_local codes in this class: "-2" pending (appendMessage, markResending), "1"
                // sent, "-1" failed, which an item click turns into a resend offer.
                if (success) {
                    chat.setSt_local("1");
                    chat.setId(msgid);
                } else {
                    chat.setSt_local("-1");
                }

                // The row is found by its local id, which appendMessage always sets for sent
                // messages because sendMessage passes an empty id.
                chatDatabase.updateChatIdByLocalId(chat, chat.getId_local());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // After a reload the list holds a fresh copy of this row, so it is read
                        // again from the database.
                        if (chatMessages.contains(chat)) {
                            chatAdapter.notifyDataSetChanged();
                        } else {
                            loadMessages();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Builds an outgoing text row (mty "0", fr "1", st_local "-2" pending), stores it, adds it to
     * the end of chatMessages and clears the input.
     */
    private void appendMessage(String content, String id) {
        Chat chat = new Chat();
        chat.setSt("1");
        chat.setSt_local("-2");
        chat.setCt(content);
        chat.setFr("1");
        // Seconds since the epoch, e.g. 1700000000123 ms becomes "1700000000".
        long timeInt = System.currentTimeMillis() / 1000;
        chat.setTime(String.valueOf(timeInt));
        chat.setMty("0");
        chat.setId(id);

        // A local id, a random UUID with its dashes removed (32 hex characters), is made only when
        // no server id is given; updateSendResult and updateResendResult use it as the key.
        if (TextUtils.isEmpty(id)) {
            String randomCode = UUID.randomUUID().toString().replace("-", "");
            chat.setId_local(randomCode);
        }
        chat.setCuid(peerUid);
        chat.setTuid(MyApplication.getUser().getUid());

        // Inserted on the UI thread; totalCount is not raised here, so the next new-message event
        // sees a higher stored count and reloads.
        chatDatabase.insertChatRow(chat);
        chatMessages.add(chat);

        // obj true makes the handler scroll to the end and skip loadMore, since no page was
        // loaded.
        Message message = new Message();
        message.what = MSG_UPDATE_ADAPTER;
        message.obj = true;
        handler.sendMessage(message);

        // Clearing fires textWatcher, which disables sendButton, and resets the saved cursor to 0.
        editInput.setText("");
        editSelection = editInput.getSelectionStart();
    }

    // Debug logging is disabled
    private void logDebug(String s) {
    }

    /**
     * Counting runs off the UI thread, and the page itself is read in onMessagesLoaded on the UI
     * thread. Resetting pageIndex to 0 means a reload drops any older pages already shown.
     */
    private void loadMessages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                pageIndex = 0;
                totalCount = chatDatabase.countChats(peerUid);
                logDebug("mTotal = " + totalCount);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onMessagesLoaded();
                    }
                });
            }
        }).start();
    }

    /**
     * Serves both a full reload (page 0 clears the list first) and each older page, which the
     * header animation requests after loadMore has advanced pageIndex.
     */
    private void onMessagesLoaded() {
        if (pageIndex == 0)
            chatMessages.clear();

        // With no stored rows a greeting row built from msg_chat_empty and peerName is shown; it
        // is never written to the database, and st_local "1" keeps it from offering a resend.
        if (totalCount == 0) {
            Chat chat = new Chat();
            chat.setCt(String.format(getString(R.string.msg_chat_empty), peerName));
            long timeInt = System.currentTimeMillis() / 1000;
            chat.setTime(timeInt + "");
            chat.setCuid(peerUid);
            chat.setFr("2");
            chat.setTuid(MyApplication.getUser().getUid());
            chat.setSt("1");
            chat.setSt_local("1");
            chat.setMty("0");
            chatMessages.add(0, chat);
        }

        // Each row is inserted at index 0, so the list holds the reverse of getChats' order: [A,
        // B, C] becomes C, B, A ahead of the rows already listed.
        List<Chat> tempChats = chatDatabase.getChats(peerUid, pageIndex);
        prependMessages(tempChats);

        // obj false marks a loaded page: the handler scrolls relative to the rows added and then
        // runs loadMore.
        Message message = new Message();
        message.what = MSG_UPDATE_ADAPTER;
        message.obj = false;
        handler.sendMessage(message);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so updateChatList is not called while the
        // activity is paused.
        EventBus.getInstance().register(this);
    }

    @Subscribe
    public void updateChatList(PlaceholderData data) {
        int new_total = chatDatabase.countChats(peerUid);
        logDebug("updateChatList receive new msg new_total = " + new_total + " mTotal = " + totalCount);
        if (new_total > totalCount) { // There is new message
            loadMessages();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissDialogs();
        EventBus.getInstance().unregister(this);
    }

    private void prependMessages(List<Chat> tempChats) {
        for (Chat chat : tempChats) {
            chatMessages.add(0, chat);
        }
    }

    /**
     * Handler message codes; MSG_UPDATE_ADAPTER carries a Boolean in obj.
     */
    private final static int MSG_UPDATE_ADAPTER = 0;
    private final static int MSG_SHOW_EMOJI = 1;
    private final static int MSG_RESUME_KEYBOARD = 2;

    /**
     * Built with the no-argument constructor, so messages are handled on the looper of the thread
     * that constructs the activity; the delayed messages time the switch between emoji panel and
     * keyboard.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_ADAPTER:
                    // Every page calls notifyDataSetChanged here, including later pages loaded
                    // when the header loading callback calls onMessagesLoaded directly.
                    boolean scrollToEnd = (boolean) msg.obj;
                    chatAdapter.notifyDataSetChanged();
                    // scrollList runs before loadMore so it sees the page index that was just
                    // loaded, not the next one.
                    scrollList(pageIndex, scrollToEnd);
                    if (!scrollToEnd)
                        loadMore();
                    break;
                case MSG_SHOW_EMOJI:
                    showEmojiPanel();
                    break;
                case MSG_RESUME_KEYBOARD:
                    // Scrolls to the newest message, then gives the input focus and a visible
                    // cursor at the position saved by showEmojiPanel.
                    chatList.setSelection(chatMessages.size());
                    editInput.requestFocus();
                    editInput.setCursorVisible(true);
                    editInput.setSelection(editSelection);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // Scrolls the chat list after its data changed
    private void scrollList(int current_page, boolean scrollToEnd) {
        // Every call records the list size in lastSize, so fill_num counts only the rows added
        // since the previous call.
        int current_msg_size = chatMessages.size();
        if (scrollToEnd) {
            chatList.setSelection(current_msg_size);
        } else {
            logDebug("current_page = " + current_page + " current_msg_size = " + current_msg_size);
            // Page 0, the first load or a reload, goes to the newest message just as a send does.
            if (current_page == 0) {
                chatList.setSelection(current_msg_size);
            } else {
                int fill_num = current_msg_size - lastSize; // This is the number of messages added
                logDebug("fill_num = " + fill_num);

                if (current_page == -1) {
                    chatList.setSelection(fill_num);
                } else {
                    // An older page keeps the view near the rows just added. E.g. lastSize 20 and
                    // a page of 15 give size 35 and fill_num 15, so position 10 is selected; a
                    // page of 4 selects 3, and no new rows select 0.
                    if (fill_num > 9) {
                        chatList.setSelection(10);
                    } else {
                        if (fill_num != 0) {
                            logDebug("  lvChat.setSelection(" + fill_num + ");");
                            chatList.setSelection(fill_num - 1);
                        } else {
                            logDebug("  lvChat.setSelection(0);");
                            chatList.setSelection(0);
                        }
                    }
                }
            }
        }
        lastSize = current_msg_size;
    }

    /**
     * List size at the previous scrollList call.
     */
    private int lastSize = 0;
    /**
     * Mirrors the keyboard listener; toggleEmojiPanel and handleBack branch on it.
     */
    private boolean keyboardShown = false;

    /**
     * Runs after every loaded page. E.g. totalCount 25 with 10 rows listed advances pageIndex from
     * 0 to 1 and enables loading at the top; once the list holds at least totalCount rows, paging
     * stops and the header's loading state is hidden.
     */
    private void loadMore() {
        if (totalCount > chatMessages.size()) {
            pageIndex += 1;
            hasNextPage = true;
            addHeader();
        } else {
            hasNextPage = false;
            headerView.hideLoading();
        }
        logDebug("mTotal = " + totalCount);
    }

    /**
     * The header is added only when none is present, so repeated calls do not stack headers; the
     * first call comes from initComponents before setAdapter, which older ListView versions
     * require for header views.
     */
    private void addHeader() {
        int size = chatList.getHeaderViewsCount();
        logDebug("addHeader size = " + size);
        if (size == 0)
            chatList.addHeaderView(headerView);
        headerView.hideLoading();
    }

    /**
     * Keeps sendButton enabled only while the input has text; clearing in appendMessage disables
     * it again.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            logDebug("s = " + s.toString());
            if (TextUtils.isEmpty(s.toString()))
                sendButton.setEnabled(false);
            else
                sendButton.setEnabled(true);
        }
    };

    /**
     * Number dialed by dialPeerPhone; empty by default.
     */
    String peerPhone = "";
    /**
     * ChatAdapter receives this same list, so notifyDataSetChanged shows its changes; a ListView
     * position equals an index here plus the header count.
     */
    private List<Chat> chatMessages = new ArrayList<>();

    /**
     * Dialogs exist only after initDialogs; a null dialog is skipped without error.
     */
    private void showCopyDialog() {
        if (copyDialog != null)
            copyDialog.show();
    }

    private void showResendDialog() {
        if (resendDialog != null)
            resendDialog.show();
    }

    /**
     * Called from onPause so no dialog stays open while the activity is paused.
     */
    private void dismissDialogs() {
        if (copyDialog != null)
            copyDialog.dismiss();
        if (resendDialog != null)
            resendDialog.dismiss();

    }

    private ChatAdapter chatAdapter;
    /**
     * One LevelInfo list per emoji page, copied from the manager's pages; emojiPages, pointViews
     * and emojiAdapters use the same index.
     */
    private List<List<LevelInfo>> emojiGroups = new ArrayList<>();
    private List<View> emojiPages = new ArrayList<>();
    private List<ImageView> pointViews;
    private List<CommonAdapter<LevelInfo>> emojiAdapters;

    /**
     * Marks the dot at index as selected and all others normal; an index outside the range leaves
     * every dot normal.
     */
    public void updateIndicator(int index) {
        for (int i = 0; i < pointViews.size(); i++) {
            if (index == i) {
                pointViews.get(i).setBackgroundResource(R.drawable.ic_point_selected);
            } else {
                pointViews.get(i).setBackgroundResource(R.drawable.ic_point_normal);
            }
        }
    }

    private void bindListeners() {
        emojiPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        editInput.addTextChangedListener(textWatcher);
        // Showing the keyboard scrolls to the newest message and closes the emoji panel, so the
        // panel closes whenever the keyboard opens.
        keyboardLayout.setOnkbdStateListener(new MyLinearLayout.KeyboardStateListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                switch (state) {
                    case MyLinearLayout.KEYBOARD_STATE_SHOW: // keyboard shown
                        chatList.setSelection(chatMessages.size());
                        keyboardShown = true;
                        hideEmojiPanel();
                        break;
                    case MyLinearLayout.KEYBOARD_STATE_HIDE: // keyboard hidden
                        keyboardShown = false;
                        break;
                }
            }
        });
        // Positions include the header rows, so the header count is subtracted; only a failed row
        // ("-1") offers a resend, and selectedChat is the row that dialog resends.
        chatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int header_count = chatList.getHeaderViewsCount();
                selectedChat = chatMessages.get(position - header_count);
                if (selectedChat.getSt_local().equals("-1"))
                    showResendDialog();
            }
        });
        // Only text rows (mty "0") offer copying; returning false leaves the event unconsumed.
        chatList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int header_count = chatList.getHeaderViewsCount();
                Chat chat = chatMessages.get(position - header_count);
                if (chat.getMty().equals("0")) {
                    copyText = chatMessages.get(position - header_count).getCt();
                    showCopyDialog();
                }
                return false;
            }
        });
        // Any touch on the list hides the keyboard; returning false lets the list scroll as usual.
        chatList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppUtils.hideKeyboardInActivity(ChatActivity.this, editInput);
                return false;
            }
        });
        chatList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        logDebug("SCROLL_STATE_IDLE");
                        logDebug(" first view = " + view.getFirstVisiblePosition()
                                + " count =" + view.getCount()
                                + " mHasNextPage = " + hasNextPage);
                        // Loading older messages starts only when the list is idle at its top and
                        // another page is known to exist. Loading runs when the header animation
                        // ends.
                        if (view.getFirstVisiblePosition() == 0 && hasNextPage) {
                            // onMessagesLoaded runs when the animation ends, using the pageIndex
                            // that loadMore already advanced, so it fetches the next older page.
                            headerView.showLoading(new com.nineoldandroids.animation.Animator.AnimatorListener() {

                                @Override
                                public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                                    onMessagesLoaded();
                                }

                                @Override
                                public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {
                                }
                            });
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
            }
        });
    }

    void dialPeerPhone() {
        AppUtils.dialNumber(peerPhone, this);
    }

    /**
     * Back closes one layer at a time: the emoji panel, then the keyboard, then the activity with
     * a slide-out.
     */
    void handleBack() {
        if (emojiPanel.getVisibility() == View.VISIBLE) {
            hideEmojiPanel();
        } else {
            if (keyboardShown) {
                AppUtils.hideKeyboardInActivity(this, editInput);
            } else {
                AppUtils.finishSlideOut(this);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed so that handleBack decides, instead of the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    private void showTitle() {
        titleView.setText(peerName);
    }

    /**
     * initEmojiPager must come before the adapter because it creates emojiManager, which
     * ChatAdapter receives; addHeader comes before setAdapter, and read marking runs on its own
     * thread.
     */
    private void initComponents() {
        initDialogs();
        headerView = new HeaderView(ChatActivity.this);
        chatDatabase = OfflineDataStore.getInstance(this);
        httpHelper = new DialogApiClient(this);

        // The input starts empty, and textWatcher only reacts to later changes.
        sendButton.setEnabled(false);

        initEmojiPager();

        chatAdapter = new ChatAdapter(this, chatMessages, peerAvatar, peerName, emojiManager);
        addHeader();
        chatList.setAdapter(chatAdapter);

        markMessagesRead();
    }

    /**
     * Dots are built after the grids because their count comes from emojiPages; the pager starts
     * at page 0, matching the first dot being selected.
     */
    private void initEmojiPager() {
        emojiManager = EmojiManager.getInstance();
        emojiManager.loadEmojis(this);
        emojiGroups.clear();
        emojiGroups.addAll(emojiManager.pages);
        logDebug("mEmojis size = " + emojiGroups.size());

        buildEmojiGrids();

        emojiPager.setAdapter(new EmojiPagerAdapter(emojiPages));
        emojiPager.setCurrentItem(0);
        buildPointIndicators();
    }

    /**
     * One 7-column grid per emoji group; each item's image is the drawable resource held in
     * LevelInfo.getLevel.
     */
    private void buildEmojiGrids() {
        emojiAdapters = new ArrayList<>();
        int size = emojiGroups.size();
        for (int i = 0; i < size; i++) {
            GridView gv = new GridView(this);

            CommonAdapter<LevelInfo> adapter = new CommonAdapter<LevelInfo>(this, R.layout.item_emoji_pic) {
                @Override
                protected void convert(ViewHolder helper, LevelInfo info, int position) {
                    helper.setImageResource(R.id.ivEmojiPic, info.getLevel());
                }
            };
            gv.setAdapter(adapter);
            adapter.setData(emojiGroups.get(i));
            emojiAdapters.add(adapter);

            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item is read from the adapter of the pager's current page, which is the
                    // grid being tapped.
                    LevelInfo info = emojiAdapters.get(emojiPager.getCurrentItem()).getItem(position);
                    // The delete item removes the emoji code or single character before the live
                    // cursor; with the cursor at 0 nothing is deleted.
                    if (info.getLevel() == R.drawable.ic_emoji_delete) {
                        int selection = editInput.getSelectionStart();
                        logDebug("selection = " + selection);
                        String text = editInput.getText().toString();
                        if (selection > 0) {
                            int code_length = findEmojiCodeLength(text, selection);
                            editInput.getText().delete(selection - code_length, selection);
                        }
                    }
                    // Items with a label insert an emoji span at the saved position, not the live
                    // cursor; the saved position is then refreshed in either case.
                    if (!TextUtils.isEmpty(info.getLabel())) {
                        SpannableString span = EmojiManager.getInstance()
                                .createEmojiSpan(ChatActivity.this, info.getLevel(), info.getLabel());
                        editInput.getEditableText().insert(editSelection, span);
                    }
                    editSelection = editInput.getSelectionStart();
                }
            });

            gv.setNumColumns(7);
            gv.setBackgroundColor(Color.TRANSPARENT);
            gv.setHorizontalSpacing(1);
            gv.setVerticalSpacing(1);
            gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gv.setCacheColorHint(Color.TRANSPARENT);
            // Padding in dp: 10 left and right, 20 top, 30 bottom.
            gv.setPadding(AppUtils.dpToPx(this, 10), AppUtils.dpToPx(this, 20), AppUtils.dpToPx(this, 10), AppUtils.dpToPx(this, 30));
            gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            gv.setGravity(Gravity.CENTER);
            emojiPages.add(gv);
        }
    }

    private void buildPointIndicators() {
        pointViews = new ArrayList<>();
        // 循环取得小点图片
        for (int i = 0; i < emojiPages.size(); i++) { // One page indicator per emoji page
            ImageView point = new ImageView(this);
            point.setBackgroundResource(R.drawable.ic_point_normal);

            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // These values are pixels, not dp: 8 by 8 dots with 10 px on each side.
            mParams.leftMargin = 10;
            mParams.rightMargin = 10;
            mParams.width = 8;
            mParams.height = 8;
            // 将小点图片添加到布局
            pointLayout.addView(point, mParams);
            // The first dot starts selected to match setCurrentItem(0).
            if (i == 0) {
                point.setBackgroundResource(R.drawable.ic_point_selected);
            }
            pointViews.add(point);
        }
    }

    /**
     * Finds how many characters the delete item should remove before the cursor. Up to four
     * characters before it are taken, and suffixes of length 2, 3 and 4 are tried against the
     * emoji map; the shortest match wins, otherwise 1. E.g. text "abcXY" with the cursor at 5
     * gives tail "bcXY"; if "XY" is a key, 2 is returned. A cursor at 1 returns 1, and codes
     * longer than four characters are never matched.
     */
    private int findEmojiCodeLength(String text, int selection) {
        logDebug(" selection = " + selection);
        if (selection > 1) {
            String tail = null;
            if (selection > 3) {
                tail = text.substring(selection - 4, selection);
                logDebug("text2 = " + tail);
            } else {
                tail = text.substring(0, selection);
            }
            int length = tail.length();
            logDebug("text_length = " + length);
            for (int i = 2; i < length + 1; i++) {
                String match_sub = tail.substring(length - i, length);
                logDebug("text_match_sub = " + match_sub + " i = " + i);
                if (emojiManager.getEmojiMap().containsKey(match_sub)) {
                    return i;
                }
            }
        }

        return 1;
    }

    /**
     * Runs markChatsRead for this peer and the current user off the UI thread; nothing waits for
     * it to finish.
     */
    private void markMessagesRead() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                chatDatabase.markChatsRead(peerUid, MyApplication.getUser().getUid());
            }
        }).start();
    }

    /**
     * Both dialogs are built once; copy reads copyText and resend reads selectedChat at confirm
     * time, so those fields must be set before the dialogs are shown.
     */
    private void initDialogs() {
        dialogHelper = new DialogFactory(this);
        copyDialog = dialogHelper.warnDialog(getString(R.string.dlg_copy_title),
                getString(R.string.cancel), getString(R.string.confirm), new DialogFactory.WarnCallback() {

                    @Override
                    public void onConfirm() {
                        AppUtils.copyToClipboard(ChatActivity.this, copyText);
                        ToastUtil.showToast(ChatActivity.this, getString(R.string.copy_success));
                    }

                    @Override
                    public void onCancel() {

                    }
                });

        resendDialog = dialogHelper.warnDialog(getString(R.string.dlg_resend_title),
                getString(R.string.cancel), getString(R.string.confirm), new DialogFactory.WarnCallback() {

                    @Override
                    public void onConfirm() {
                        resendMessage(selectedChat);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * The chat itself is updated, so a reload or an older page added meanwhile does not move the
     * update to another row.
     */
    void resendMessage(final Chat chat) {
        // Seconds at the start of the resend; stored as the row's time only if the resend
        // succeeds.
        final String time = System.currentTimeMillis() / 1000 + "";
        // The row shows as pending before the request goes out.
        markResending(chat);

        Map<String, String> data = new HashMap<>();
        data.put("uid", peerUid);
        // Same endpoint and fields as sendMessage, using the row's stored content.
        data.put("msg", chat.getCt());
        httpHelper.get(ApiUrls.postMessagePath, data, new ApiClient.ApiCallback() {
            @Override
            public void onServiceError() {
                updateResendResult(false, chat, time, "");
            }

            @Override
            public void onNoNetwork() {
                updateResendResult(false, chat, time, "");
            }

            @Override
            public void onException(Exception e) {
                updateResendResult(false, chat, time, "");
            }

            @Override
            public void onFailure(String response) {
                updateResendResult(false, chat, time, "");
            }

            @Override
            public void onSuccess(String response) {
                logDebug("response_json_string = " + response);
                SendMsgSuccessed sendMsgSuccessed = AppUtils.fromJson(response, SendMsgSuccessed.class);
                updateResendResult(true, chat, time, sendMsgSuccessed.getData().getMsgid());
            }
        });
    }

    /**
     * Success stamps the resend time and server id and marks the row sent; failure returns it to
     * "-1", so it can be resent again.
     */
    private void updateResendResult(final boolean success, final Chat chat, final String time, final String msgid) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (success) {
                    chat.setTime(time);
                    chat.setSt_local("1");
                    chat.setId(msgid);
                } else {
                    chat.setSt_local("-1");
                }
                chatDatabase.updateChatIdByLocalId(chat, chat.getId_local());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success, everything is reloaded from the database so the new time is
                        // sorted in, and so is a list reloaded meanwhile, which holds a fresh copy.
                        if (success || !chatMessages.contains(chat)) { // Refresh the message
                            loadMessages();
                        } else {
                            chatAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Sets the pending code and redraws at once on the caller's thread.
     */
    void markResending(Chat chat) {
        chat.setSt_local("-2");
        chatAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A broadcast goes out only if this screen sent at least one new message; resends alone do
        // not set hasSent.
        if (hasSent) {
            // Broadcast that a message was sent from this chat
            Intent intent = new Intent("com.pelrirex.mansinthe.ACTION_CONSULT");
            intent.putExtra("com.pelrirex.mansinthe.KEY_UPDATE", 0);
            sendBroadcast(intent);
        }
    }

}
