/*
 * Shows the logged-in user's bound counselor and lets them bind one by uid or QR code. Data comes
 * from an offline cache stored under a per-user key; the server is queried only when that cache is
 * empty and checkState is still UN_CHECK. The screen switches between three panels: the counselor
 * child fragment, an empty panel with a bind form, and an error view with a retry button. Binding,
 * replacing and fetching all end in showCounselor, which fills the in-memory list and posts a
 * message so the handler pushes the counselor into the child fragment. initViews must run after
 * the view fields are set, because it creates requestManager and offlineStore and registers on the
 * event bus, and every other method relies on those.
 */
package com.pelrirex.mansinthe.counselor;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.CounselorDetailActivity_;
import com.pelrirex.mansinthe.activities.MainActivity;
import com.pelrirex.mansinthe.activities.SearchCounselorBindActivity_;
import com.pelrirex.mansinthe.activities.WebViewActivity_;
import com.pelrirex.mansinthe.counselor2.CounselorEventsFragment;
import com.pelrirex.mansinthe.data.BoolFlag;
import com.pelrirex.mansinthe.data.CounselorSummaryHolder;
import com.pelrirex.mansinthe.data.UserId;
import com.pelrirex.mansinthe.db.OfflineObject;
import com.pelrirex.mansinthe.model.CounselorDataItem;
import com.pelrirex.mansinthe.model.msg.CounselorInfoSummary;
import com.pelrirex.mansinthe.model.msg.CounselorInfoSummaryDataItem;
import com.pelrirex.mansinthe.model.mycounselor.MyCounselor;
import com.pelrirex.mansinthe.model.mycounselor.MyCounselorBinding;
import com.pelrirex.mansinthe.model.mycounselor.MyCounselorData;
import com.pelrirex.mansinthe.model.mycounselor.MyCounselorsDataItem;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.AppPrefs;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.DialogFactory;
import com.pelrirex.mansinthe.utils.EventBus;
import com.pelrirex.mansinthe.utils.GuideHelper;
import com.pelrirex.mansinthe.utils.SerializationUtils;
import com.pelrirex.mansinthe.utils.ToastUtil;
import com.pelrirex.mansinthe.utils.cache.OfflineDataStore;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.utils.net.ImageUtils;
import com.pelrirex.mansinthe.views.EmptyView;
import com.squareup.otto.Subscribe;
import com.zbar.lib.CaptureActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCounselorFragment extends Fragment {

    /**
     * Created in initComponents. Each request started with showLoading is closed with
     * cancelPending in its callbacks, so the loading dialog is dismissed whatever the outcome.
     */
    private DialogApiClient requestManager;
    private DialogFactory dialogFactory;
    /**
     * These are the message codes understood by messageHandler; MSG_SEARCH_COUNSELOR_BY_UID is the
     * one that gets debounced.
     */
    private static final int MSG_UPDATE_COUSELOR_DETAIL = 0;
    private static final int MSG_SEARCH_COUNSELOR_BY_UID = 1;
    /**
     * The current user's uid is appended to this prefix, so each account reads and writes its own
     * cached counselor entry.
     */
    private static final String KEY_MY_COUNSELOR = "my_counselor_";
	/*
	 * bind check state for the current user's uid
	 * */
    private CheckState checkState = CheckState.UN_CHECK;
    FrameLayout flCounselorFragment;
    RelativeLayout rlMyCounselorEmpty;
    TextView tvCounselorName;
    EditText etBindNum;
    EmptyView vError;
    ImageView ivCounselorAvatar;
    Button btnBind;
    /**
     * A Handler created with no Looper argument uses the Looper of the thread that constructs the
     * fragment. Work routed through it runs on a later pass of that loop.
     */
    Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEARCH_COUNSELOR_BY_UID:
                    searchCounselorByUid();
                    break;
                case MSG_UPDATE_COUSELOR_DETAIL:
                    // Looks up the child fragment that initComponents adds under the tag
                    // "counselor". The result is null until that transaction has been executed.
                    com.pelrirex.mansinthe.counselor2.MyCounselorFragment fragmentContent = (com.pelrirex.mansinthe.counselor2.MyCounselorFragment) getChildFragmentManager().findFragmentByTag
                            ("counselor");

                    logDebug("fragmentContent = " + fragmentContent);
                    // This guard skips the update when the list is empty. Example: after the last
                    // counselor is removed, size 0 > 0 is false, so nothing is passed to the
                    // child.
                    if (fragmentContent != null && mAllMyCounselorsDataItems.size() > mSelectedIndex) {
                        MyCounselorsDataItem item = getAllMyCounselors().get(mSelectedIndex);
                        boolean from_login = false;


                        // Only showCounselor puts a Boolean in obj. Messages sent with
                        // sendEmptyMessage carry a null obj, and unboxing it throws
                        // NullPointerException, so from_login keeps its false default.
                        try {
                            from_login = (boolean) msg.obj;
                        } catch (NullPointerException e) {

                        }
                        fragmentContent.bindCounselor(item, from_login);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Holds the results of the uid lookup; only the first entry is ever displayed.
     */
    private List<CounselorInfoSummaryDataItem> searchResults = new ArrayList<>();
    /**
     * Index into mAllMyCounselorsDataItems of the counselor shown in the child fragment; it is
     * reset to 0 whenever a counselor is removed.
     */
    private int mSelectedIndex = 0;
    /**
     * showCounselor clears this list before adding, so it holds at most one counselor at a time.
     */
    private List<MyCounselorsDataItem> mAllMyCounselorsDataItems = new ArrayList<>();
    private OfflineDataStore offlineStore;
    /**
     * Uid of the last user seen by loadCounselorOnLogin, or "" when no one is logged in. A change
     * of uid resets checkState, so the new account gets its own server check.
     */
    private String currentUid = "";

    private void logDebug(String log) {
    }

    /**
     * Called by the subclass once the view fields have been assigned.
     */
    void refresh() {
        initViews();
    }

    /**
     * initComponents must come first: it creates requestManager, offlineStore and the error view
     * setup that the later steps and the listeners use.
     */
    private void initViews() {
        initComponents();
        initEmptyState();

        bindListeners();
    }


    /**
     * When the logged-in account changes, the server check is reset before the cached counselor is
     * loaded. Logging out shows the empty panel and clears currentUid.
     */
    public void loadCounselorOnLogin() {
        if (MyApplication.getUser() == null) {
            showEmptyOnLogin();
            currentUid = "";
        } else {
			/*
			 * another account logged in: remember its uid
			 * and set the check state to CheckState.UN_CHECK
			 * */
            if (!currentUid.equals(MyApplication.getUser().getUid())) {
                checkState = CheckState.UN_CHECK;
                currentUid = MyApplication.getUser().getUid();
            }
            loadLocalCounselor(false, false);
        }
    }


    /**
     * Drops the counselor from memory and then rewrites the cache, so the next load no longer
     * shows it.
     */
    public void unBindCounselor(String uid) {
        logDebug("unBindCounselor = " + uid);
        removeCounselorByUid(uid);
        saveMyCounselor();
    }

    /**
     * Removes only the first entry whose uid matches. The break is needed because removal shifts
     * the later items, which would leave the loop bound itemsCount stale.
     */
    public void removeCounselorByUid(String uid) {
        int itemsCount = mAllMyCounselorsDataItems.size();
        for (int i = 0; i < itemsCount; i++) {
            if (mAllMyCounselorsDataItems.get(i).getUid().equals(uid)) {
                mAllMyCounselorsDataItems.remove(i);
                break;
            }
        }

        if (mAllMyCounselorsDataItems.size() > 0) {
            mSelectedIndex = 0;
            messageHandler.sendEmptyMessage(MSG_UPDATE_COUSELOR_DETAIL);
        } else {
            /** 当前未绑定顾问 */
            showEmptyState(false);
        }
    }

    /**
     * Only index 0 is saved. If the list is empty, the user's cache entry is deleted
     * asynchronously instead. Both branches need a logged-in user, because the key uses its uid.
     */
    private void saveMyCounselor() {
		/**
		 * save the first one to offline db
		 */
        if (mAllMyCounselorsDataItems.size() > 0) {
            MyCounselor counselor = new MyCounselor();
            MyCounselorData data = new MyCounselorData();
            data.setConsultant(mAllMyCounselorsDataItems.get(0));
            counselor.setData(data);
            offlineStore.saveObject(counselor, KEY_MY_COUNSELOR + MyApplication.getUser().getUid());
        } else {
            offlineStore.deleteObjectAsync(KEY_MY_COUNSELOR + MyApplication.getUser().getUid());
        }
    }


    /*
     * load local counselor
     */
    public void loadLocalCounselor(boolean from_login, boolean from_bind) {
        try {
            OfflineObject object = offlineStore.getOfflineObject(KEY_MY_COUNSELOR + MyApplication.getUser().getUid());
            MyCounselor counselor;
            if (object != null) {
                counselor = (MyCounselor) SerializationUtils.deserialize(object.getValue());
                if (counselor != null) {
                    showCounselor(counselor, from_bind);
                } else {
                    showEmptyState(from_login);
                }
            } else {
                switch (checkState) {
                    case UN_CHECK:
                        fetchMyCounselor();
                        break;
                    case CHECKED_EMPTY:
                        showEmptyState(from_login);
                        break;
                    default:
                        break;
                }

            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends a GET with no parameters under a loading dialog. Every callback dismisses the dialog,
     * and every failure other than the two "no counselor" codes shows the error view.
     */
    private void fetchMyCounselor() {
        requestManager
                .showLoading(getString(R.string.my_counselor_loading))
                .get(ApiUrls.bindedConsultantPath, null, new ApiClient.ApiCallback() {
                    @Override
                    public void onServiceError() {
                        showErrorState();
                        requestManager.cancelPending();
                    }

                    @Override
                    public void onNoNetwork() {
                        showErrorState();
                        requestManager.cancelPending();
                    }

                    @Override
                    public void onException(Exception e) {
                        showErrorState();
                        requestManager.cancelPending();
                    }

                    @Override
                    public void onFailure(String error) {


                        requestManager.cancelPending();
                        // The error codes -1 and -4001 are treated as "no counselor" rather than
                        // as failures.
                        if (!error.equals("-1") && !error.equals("-4001")) {
                            showErrorState();
                        } else {
							/*
							 * -1 or -4001 there aren't any counselor for this user
							 * */
                            showEmptyState(false);
							/*
							 * the server reports no counselor for this user,
							 * so change the checkState to CheckState.CHECKED_EMPTY
							 */
                            checkState = CheckState.CHECKED_EMPTY;
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        logDebug("response_json_string = " + response);

                        // The parsed counselor is cached under the user's key, so later calls to
                        // loadLocalCounselor read the cache and skip the network.
                        MyCounselor counselor = AppUtils.fromJson(response, MyCounselor.class);
                        showCounselor(counselor, false);
                        requestManager.cancelPending();
                        offlineStore.saveObject(counselor, KEY_MY_COUNSELOR + MyApplication.getUser().getUid());
                    }
                });
    }

    /**
     * Leaves only the error view visible; its retry button calls fetchMyCounselor again.
     */
    private void showErrorState() {
        rlMyCounselorEmpty.setVisibility(View.GONE);
        vError.setVisibility(View.VISIBLE);
        flCounselorFragment.setVisibility(View.GONE);
    }


    /**
     * Reads the field's text when the delayed message fires, not when it was scheduled, so the
     * lookup uses the latest input.
     */
    private void searchCounselorByUid() {
        String uid = etBindNum.getText().toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        requestManager.get(ApiUrls.summaryListPath, params, new ApiClient.ApiCallback() {
            @Override
            public void onServiceError() {
                // Every failure path clears the results, which puts the hint text and the default
                // avatar back.
                searchResults.clear();
                refreshSearchResult();
            }

            @Override
            public void onNoNetwork() {
                searchResults.clear();
                refreshSearchResult();
            }

            @Override
            public void onException(Exception e) {
                searchResults.clear();
                refreshSearchResult();
            }

            @Override
            public void onFailure(String error) {
                searchResults.clear();
                refreshSearchResult();
            }

            @Override
            public void onSuccess(String response) {
                CounselorInfoSummary counselorInfoSummary = AppUtils.fromJson(response, CounselorInfoSummary.class);
                searchResults.clear();


                // When infos is null the result list stays empty, and refreshSearchResult shows
                // the hint.
                if (counselorInfoSummary.getData().getInfos() != null) {
                    searchResults.addAll(counselorInfoSummary.getData().getInfos());
                }
                refreshSearchResult();
            }
        });
    }

    /**
     * An empty list shows the hint and the default avatar. Otherwise the first result's name is
     * formatted into bind_by_uid_name and its avatar is loaded with the same default.
     */
    private void refreshSearchResult() {
        if (searchResults.size() == 0) {
            tvCounselorName.setText(R.string.bind_by_uid_name_hint);
            ivCounselorAvatar.setImageResource(R.drawable.ic_avatar_default_gray_bg);
        } else {
            String msg = String.format(getString(R.string.bind_by_uid_name), searchResults.get(0).getName());
            tvCounselorName.setText(msg);
            ImageUtils.displayIcon(searchResults.get(0).getAvatar(), ivCounselorAvatar, R.drawable.ic_avatar_default_gray_bg);
        }
    }

    /**
     * Replaces the list with this counselor, or leaves it empty when counselor is null, and shows
     * the content panel. The child update is posted rather than called directly, and its obj
     * carries initFromSearch. The pending recommendation is then checked.
     */
    private void showCounselor(MyCounselor counselor, boolean initFromSearch) {
        mAllMyCounselorsDataItems.clear();
        if (counselor != null)
            mAllMyCounselorsDataItems.add(counselor.getData().getConsultant());

        rlMyCounselorEmpty.setVisibility(View.GONE);
        vError.setVisibility(View.GONE);
        flCounselorFragment.setVisibility(View.VISIBLE);

        Message msg = new Message();
        msg.obj = initFromSearch;
        msg.what = MSG_UPDATE_COUSELOR_DETAIL;
        messageHandler.sendMessage(msg);
        checkCounselorBindState(counselor);
    }

    /*
     * if a counselor was recommended in MainActivity and the user already has a bound counselor,
     * show a dialog offering to replace it
     */
    private void checkCounselorBindState(MyCounselor counselor) {
        logDebug("checkCounselorBindStat isNeedCheckCounselorBindStat = " + ((MainActivity) getActivity()).getCounselor());
        if (((MainActivity) getActivity()).getCounselor() != null) {
            logDebug("checkCounselorBindStat isNeedCheckCounselorBindStat getBinding = " + MyApplication.getUser().getBinding());
            // no stored counsellor info: the user signed in without a counsellor (it is cleared then)
            MyCounselorsDataItem bound = AppPrefs.getCounselorInfo(getActivity());
            // A stored binding of "1" counts as bound; the bind and replace success paths write
            // the same value.
            if (bound != null && bound.getBinding().equals("1")) {
                showReplaceDialog(counselor, ((MainActivity) getActivity()).getCounselor().getUid());
            }
            ((MainActivity) getActivity()).setCounselor(null);
        }

    }

    /**
     * Failures only dismiss the loading dialog. On success, the binding is marked "1", the
     * counselor is cached under the user's key and shown with initFromSearch set to true. A parse
     * failure is printed after the success toast has already been shown.
     */
    private void replaceCounselor(String uid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        requestManager.showLoading(getString(R.string.my_counselor_replace)).get(ApiUrls.replaceConsultantPath, params,
        new ApiClient.ApiCallback() {
            @Override
            public void onServiceError() {
                requestManager.cancelPending();

            }

            @Override
            public void onNoNetwork() {
                requestManager.cancelPending();
            }

            @Override
            public void onException(Exception e) {
                requestManager.cancelPending();
            }

            @Override
            public void onFailure(String error) {
                requestManager.cancelPending();
            }

            @Override
            public void onSuccess(String response) {
                requestManager.cancelPending();
                ToastUtil.showToast(getActivity(), getString(R.string.bind_success));
                try {
                    MyCounselorBinding binding = AppUtils.fromJson(response, MyCounselorBinding.class);
                    offlineStore.updateCounselorDetailBinding(binding.getData().getBindedConsultant().getUid(), "1");
                    MyCounselor counselor = new MyCounselor();
                    MyCounselorData data = new MyCounselorData();
                    data.setConsultant(binding.getData().getBindedConsultant());
                    counselor.setData(data);
                    offlineStore.insertOrReplaceObject(counselor, KEY_MY_COUNSELOR + MyApplication.getUser().getUid(), "");
                    showCounselor(counselor, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        });
    }

    /**
     * The dialog shows the current counselor's name, a pronoun chosen from their sex, and the
     * recommended counselor. Confirming replaces the current counselor with the recommended uid;
     * cancelling does nothing.
     */
    private void showReplaceDialog(MyCounselor counselor, final String uid) {
        dialogFactory.counselorChangeDialog(counselor.getData().getConsultant().getName(),
                AppUtils.getPronoun(getActivity(), counselor.getData().getConsultant().getSex()),
                ((MainActivity) getActivity()).getCounselor(),
                getString(R.string.cancel), getString(R.string.mycounselor_binding_new),
                new DialogFactory.WarnCallback() {

                    @Override
                    public void onConfirm() {
                        replaceCounselor(uid);
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
    }

    void onUnbindRecommend() {
        openCounselorSearch();
    }


    private void showEmptyOnLogin() {
        showEmptyState(false);
    }

    /**
     * from_login is only logged; every caller gets the same panel layout.
     */
    private void showEmptyState(boolean from_login) {
        logDebug("initDataEmpty from_login = " + from_login);

        rlMyCounselorEmpty.setVisibility(View.VISIBLE);
        flCounselorFragment.setVisibility(View.GONE);
        vError.setVisibility(View.GONE);
    }

    /**
     * Opens the search screen with a slide-in transition.
     */
    void openCounselorSearch() {
        Intent intent = SearchCounselorBindActivity_
                .intentBuilder(getActivity())
                .build();
        AppUtils.startActivitySlideIn(getActivity(), intent);
    }

    /**
     * Touching the empty panel hides the keyboard; returning false lets the touch continue to the
     * views beneath.
     */
    private void bindListeners() {
        rlMyCounselorEmpty.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppUtils.hideKeyboardInActivity(getActivity(), etBindNum);
                return false;
            }
        });
        etBindNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cancelling the pending lookup on every change debounces it. Example: typing
                // "1234" quickly keeps removing the earlier message, so one lookup runs 500 ms
                // after the last keystroke.
                messageHandler.removeMessages(MSG_SEARCH_COUNSELOR_BY_UID);
                // An empty field only changes the text size. The button state and the results are
                // left as they were.
                if (s.length() == 0) {
                    etBindNum.setTextSize(20);
                } else {
                    etBindNum.setTextSize(30);
                    // At 1 to 3 characters the button is disabled and the results are cleared.
                    // From 4 characters on, the button is enabled and a lookup is scheduled.
                    if (s.length() >= 4) {
                        messageHandler.sendEmptyMessageDelayed(MSG_SEARCH_COUNSELOR_BY_UID, 500);
                        btnBind.setEnabled(true);
                    } else {
                        btnBind.setEnabled(false);
                        searchResults.clear();
                        refreshSearchResult();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Subscribe
    public void QrCodeSuccess(CounselorSummaryHolder counselorHolder) {
        logDebug("QrCodeSuccess counselor = " + counselorHolder.getSummary().getName());

        CounselorDataItem item = new CounselorDataItem();
        item.setUid(counselorHolder.getSummary().getUid());
        item.setAvatar(counselorHolder.getSummary().getAvatar());
        item.setName(counselorHolder.getSummary().getName());

        Intent intent = CounselorDetailActivity_
                .createIntentBuilder(this)
                .withCounselor(item)
                .build();

        AppUtils.startActivitySlideIn(getActivity(), intent);

    }

    /**
     * The uid is trimmed here, unlike in searchCounselorByUid. Blank input shows a toast and sends
     * no request.
     */
    void bindCounselor() {
        AppUtils.hideKeyboardInActivity(getActivity(), etBindNum);
        String uid = etBindNum.getText().toString().trim();
        if (TextUtils.isEmpty(uid)) {
            ToastUtil.showToast(getActivity(), getString(R.string.bind_code_empty));
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        requestManager.showLoading(getString(R.string.my_counselor_binding)).get(ApiUrls.bindConsultantPath, params, new ApiClient.ApiCallback() {
            @Override
            public void onServiceError() {
                requestManager.cancelPending();
            }

            @Override
            public void onNoNetwork() {
                requestManager.cancelPending();
            }

            @Override
            public void onException(Exception e) {
                requestManager.cancelPending();
            }

            @Override
            public void onFailure(String error) {

                // The codes -5303 and -5304 have their own messages. Any other code is shown in
                // front of the generic text; for example, the error "-42" becomes "(-42)" followed
                // by the bind_error string.
                if ("-5303".equals(error)) {
                    ToastUtil.showErrorSnackbar(getActivity(), getString(R.string.error_5303), null);

                } else if ("-5304".equals(error)) {
                    ToastUtil.showErrorSnackbar(getActivity(), getString(R.string.error_5304), null);
                } else {
                    ToastUtil.showErrorSnackbar(getActivity(),
                            String.format("(%s)%s", error, getString(R.string.bind_error)), null);
                }
                requestManager.cancelPending();
            }

            @Override
            public void onSuccess(String response) {
                ToastUtil.showToast(getActivity(), getString(R.string.bind_success));
                // Clearing the field runs the text watcher with length 0. The button is then
                // disabled explicitly, and a lookup is sent at once for the now-empty field.
                etBindNum.setText("");
                btnBind.setEnabled(false);
                messageHandler.sendEmptyMessage(MSG_SEARCH_COUNSELOR_BY_UID);
                requestManager.cancelPending();
                try {
                    // From here the steps match replaceCounselor's success path: mark the binding,
                    // cache the counselor, then show it.
                    MyCounselorBinding binding = AppUtils.fromJson(response, MyCounselorBinding.class);
                    offlineStore.updateCounselorDetailBinding(binding.getData().getBindedConsultant().getUid(), "1");
                    MyCounselor counselor = new MyCounselor();
                    MyCounselorData data = new MyCounselorData();
                    data.setConsultant(binding.getData().getBindedConsultant());
                    counselor.setData(data);
                    offlineStore.insertOrReplaceObject(counselor, KEY_MY_COUNSELOR + MyApplication.getUser().getUid(), "");
                    showCounselor(counselor, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The bind button stays disabled until the watcher sees at least 4 characters.
     */
    private void initEmptyState() {
        rlMyCounselorEmpty.setVisibility(View.GONE);
        btnBind.setEnabled(false);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getInstance().unregister(this);
    }

    @Subscribe
    public void bindCounselorRefresh(BoolFlag flag) {
        loadLocalCounselor(flag.getFlag(), true);
    }


    @Subscribe
    public void unBindCounselorRefresh(UserId flag) {
        unBindCounselor(flag.getUid());
    }

    /**
     * Returns the live list itself, so callers see, and can change, this fragment's state.
     */
    public List<MyCounselorsDataItem> getAllMyCounselors() {

        logDebug("mAllMyCounselorsDataItems = " + mAllMyCounselorsDataItems);


        logDebug("mAllMyCounselorsDataItems size = " + mAllMyCounselorsDataItems.size());
        return mAllMyCounselorsDataItems;
    }


    /**
     * Records a guide event, then opens the about page by relative path in a web view that
     * requires login.
     */
    void openNewUserGuide() {
        GuideHelper.trackEvent(getActivity(), "HOME_NEW_USER_GUIDE");

        Intent intent = WebViewActivity_.intentBuilder(this)
                .url("/diy/guwen_about?")
                .needLogin(true)
                .get();
        AppUtils.startActivitySlideIn(getActivity(), intent);
    }


    /**
     * Uses request code 0; onActivityResult does not check the request code.
     */
    void openQrScanner() {
        Intent intent = CaptureActivity.createIntent(getActivity(), 0);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != android.app.Activity.RESULT_OK) return;
        AppUtils.postScannedCounselor(requestManager, data);
    }


    /**
     * Also sets the error view's retry button to refetch. The child fragment is placed under the
     * tag "counselor", which messageHandler looks up. commit() only schedules the transaction, so
     * the child becomes visible to the lookup after it has run.
     */
    private void initComponents() {
        dialogFactory = new DialogFactory(getActivity());
        vError.setButton(getString(R.string.click_to_refresh), 0);
        vError.setEmptyInfo(5, R.string.empty_network,
                new EmptyView.EmptyViewListener() {
                    @Override
                    public void onEmptyClick() {

                        fetchMyCounselor();
                    }
                });

        EventBus.getInstance().register(this);

        requestManager = new DialogApiClient(getActivity());

        getChildFragmentManager().beginTransaction().replace(R.id.flCounselorFragment,
                CounselorEventsFragment.builder().build(), "counselor").commit();


        offlineStore = OfflineDataStore.getInstance(getActivity());

    }


    /**
     * UN_CHECK makes a missing cache trigger a server fetch, and CHECKED_EMPTY shows the empty
     * panel without one. CHECKED falls into the default branch of loadLocalCounselor, which does
     * nothing.
     */
    private enum CheckState {
        UN_CHECK, CHECKED_EMPTY, CHECKED
    }
}
