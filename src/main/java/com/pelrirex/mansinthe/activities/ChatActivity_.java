/*
 * Binds the chat screen's views, click handlers and launch extras onto ChatActivity's fields.
 * onCreate installs this activity's own notifier, registers the activity as a listener and copies
 * the intent extras, all before the parent's onCreate runs. It then sets activity_chat, which
 * fires onViewChanged: every view is looked up, the title icon, back, emoji switch and send
 * buttons are wired, and init() is called last. IntentBuilder writes the same extra keys that
 * injectExtras reads.
 */
package com.pelrirex.mansinthe.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.data.PlaceholderData;
import com.pelrirex.mansinthe.views.MyLinearLayout;
import com.squareup.otto.Subscribe;

public final class ChatActivity_ extends ChatActivity implements org.androidannotations.api.view.HasViews, OnViewChangedListener {
    /**
     * Holds the listener registered in initialize; each setContentView variant notifies it, which
     * is what triggers view binding.
     */
    private final OnViewChangedNotifier registry = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes registry the static current notifier and returns the one it
        // displaced, so the registration in initialize lands in this activity's registry. The
        // displaced notifier is put back right after super.onCreate.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(this.registry);
        // Runs before super.onCreate, so peerPhone, peerUid, peerName and peerAvatar already hold
        // the extras when ChatActivity's onCreate body executes.
        this.initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previous);
        // Runs after the previous notifier is restored; the layout notification goes straight to
        // registry, which already holds this listener.
        this.setContentView(R.layout.activity_chat);
    }

    private void initialize(Bundle savedInstanceState) {
        // Registers this object with the current registry, so onViewChanged(finder) is called once the content
        // view exists.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.injectExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant rebinds views, and a second call re-runs onViewChanged(finder),
        // including init().
        this.registry.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.registry.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.registry.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    /**
     * For example, createIntentBuilder(ctx).uid(u).name(n).build() yields an Intent aimed at this
     * class carrying c_uid and c_name.
     */
    public static ChatActivity_.IntentBuilder createIntentBuilder(Context context) {
        return new ChatActivity_.IntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before API level 5 the platform does not route the back key to onBackPressed, so a
        // first, non-repeated back press is routed there here; the event is still passed on to
        // super afterwards.
        if(org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.onBackPressed();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews finder) {
        // Each lookup returns null when the current layout lacks that id, and each cast assumes
        // the view type used in activity_chat.
        this.titleView = (TextView)finder.findViewById(R.id.tvTitle);
        this.editInput = (EditText)finder.findViewById(R.id.etChatSendContent);
        this.emojiPanel = (RelativeLayout)finder.findViewById(R.id.rlEmojiChoose);
        this.keyboardLayout = (MyLinearLayout)finder.findViewById(R.id.mllMain);
        this.emojiPager = (ViewPager)finder.findViewById(R.id.vpEmojiChoose);
        this.sendButton = (Button)finder.findViewById(R.id.btnChatSend);
        this.pointLayout = (LinearLayout)finder.findViewById(R.id.llPoint);
        this.emojiToggle = (ImageView)finder.findViewById(R.id.ivInputSwitch);
        this.chatList = (ListView)finder.findViewById(R.id.lvChat);
        this.extraIcon = (ImageView)finder.findViewById(R.id.ivTitleRight);
        // Looked up again as a plain View so a listener is attached only when the id exists; a tap
        // calls dialPeerPhone.
        View extraIcon = finder.findViewById(R.id.ivTitleRight);
        if(extraIcon != null) {
            extraIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatActivity_.this.dialPeerPhone();
                }
            });
        }

        View back = finder.findViewById(R.id.ivBack);
        if(back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatActivity_.this.handleBack();
                }
            });
        }

        View emojiToggle = finder.findViewById(R.id.ivInputSwitch);
        if(emojiToggle != null) {
            emojiToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatActivity_.this.toggleEmojiPanel();
                }
            });
        }

        View sendButton = finder.findViewById(R.id.btnChatSend);
        if(sendButton != null) {
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatActivity_.this.sendMessage();
                }
            });
        }

        // init() runs only after every view field and click listener is in place, and runs again
        // whenever the content view is replaced.
        this.init();
    }

    /**
     * Each key is copied only if present, so a field keeps its earlier value when its key is
     * missing; with no extras Bundle nothing changes.
     */
    private void injectExtras() {
        Bundle extras_ = this.getIntent().getExtras();
        if(extras_ != null) {
            if(extras_.containsKey("c_phone")) {
                this.peerPhone = extras_.getString("c_phone");
            }

            if(extras_.containsKey("c_uid")) {
                this.peerUid = extras_.getString("c_uid");
            }

            if(extras_.containsKey("c_name")) {
                this.peerName = extras_.getString("c_name");
            }

            if(extras_.containsKey("c_avatar")) {
                // The "c_avatar" extra is stored into peerAvatar.
                this.peerAvatar = extras_.getString("c_avatar");
            }
        }

    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads extras from the new intent. Because missing keys are skipped, values can carry
        // over: a new intent with only c_uid leaves the old peerName in place.
        super.setIntent(newIntent);
        this.injectExtras();
    }

    @Override
    @Subscribe
    public void updateChatList(PlaceholderData result) {
        super.updateChatList(result);
    }

    /**
     * Each setter writes one extra under the key injectExtras reads and returns this for chaining.
     */
    public static class IntentBuilder {
        private final Intent intent;
        private Context context;

        public IntentBuilder(Context context) {
            this.context = context;
            this.intent = new Intent(context, ChatActivity_.class);
        }

        public Intent build() {
            // Returns the same Intent instance on every call, so setters used after build() still
            // change an Intent already handed out.
            return this.intent;
        }

        public ChatActivity_.IntentBuilder phone(String phone) {
            this.intent.putExtra("c_phone", phone);
            return this;
        }

        public ChatActivity_.IntentBuilder uid(String uid) {
            this.intent.putExtra("c_uid", uid);
            return this;
        }

        public ChatActivity_.IntentBuilder name(String name) {
            this.intent.putExtra("c_name", name);
            return this;
        }

        public ChatActivity_.IntentBuilder avatar(String avatar) {
            this.intent.putExtra("c_avatar", avatar);
            return this;
        }
    }
}
