/*
 * Drives the explore screen for one activity and an optional counselor. loadExploreConfig returns
 * the config either from an offline cache keyed by the user and counselor IDs or from the network.
 * A successful network load refreshes both the cache and the update time kept in AppPrefs. Entries
 * map type codes to icons, and a click opens either the entry's link in a web view or a native
 * screen chosen by type. Opening the travel-custom screen with a counselor needs the counselor's
 * state first; the first successful fetch is kept in counselorState and reused by later clicks on
 * this instance.
 */
package com.pelrirex.mansinthe.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.RecommendLineActivity_;
import com.pelrirex.mansinthe.activities.TravelCustomActivity_;
import com.pelrirex.mansinthe.activities.WebViewActivity_;
import com.pelrirex.mansinthe.activities.airTicket.AirTicketActivity_;
import com.pelrirex.mansinthe.activities.hotel.HotelFindActivity_;
import com.pelrirex.mansinthe.db.OfflineObject;
import com.pelrirex.mansinthe.model.CounselorDataItem;
import com.pelrirex.mansinthe.model.CounselorState;
import com.pelrirex.mansinthe.model.explore.ExploreConfigModel;
import com.pelrirex.mansinthe.model.explore.ExploreConfigModelData;
import com.pelrirex.mansinthe.model.mycounselor.MyCounselorsDataItem;
import com.pelrirex.mansinthe.utils.cache.OfflineDataStore;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ExploreNavigator {

    /**
     * The counselor-state request also uses this client to show a loading message.
     */
    private DialogApiClient loader;

    private MyCounselorsDataItem counselor = null;
    /**
     * Stays null until a state request succeeds; openCustomWithCounselor reads it without a check,
     * so it runs only after that.
     */
    private CounselorState counselorState = null;

    private String counselorUid;
    private Activity activity;
    private OfflineDataStore offlineCache;

    public ExploreNavigator(Activity activity, MyCounselorsDataItem counselor) {
        this.activity = activity;
        loader = new DialogApiClient(activity);
        offlineCache = OfflineDataStore.getInstance(activity);

        // Is an empty string when there is no counselor, so the cache key becomes the user UID
        // followed by "_".
        counselorUid = counselor == null ? "" : counselor.getUid();

        this.counselor = counselor;
    }

    /**
     * Leaves the image unchanged for an empty type or for any code other than "1" to "5".
     */
    public void setTypeIcon(ImageView imageView, String type) {
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("1")) {
                imageView.setImageResource(R.drawable.ic_explore_travel_s);
            } else if (type.equals("2")) {
                imageView.setImageResource(R.drawable.ic_explore_airticket_s);
            } else if (type.equals("3")) {
                imageView.setImageResource(R.drawable.ic_explore_hotel_s);
            } else if (type.equals("4")) {
                imageView.setImageResource(R.drawable.ic_explore_recommend_s);
            } else if (type.equals("5")) {
                imageView.setImageResource(R.drawable.ic_explore_travel_line_s);
            }
        }
    }

    /**
     * Keeps a separate cached config for each user and counselor pair; user "u1" with counselor
     * "c9" gives "u1_c9".
     */
    private String userCacheKey() {
        return MyApplication.getUser().getUid() + "_" + counselorUid;
    }

    /**
     * needUpdate forces a network request even when AppPrefs reports that the stored config is
     * still current.
     */
    public void loadExploreConfig(ExploreConfigCallback callback, boolean needUpdate) {
        if (AppPrefs.needUpdateExploreConfig(activity, userCacheKey()) || needUpdate) {
            fetchRemoteConfig(callback);
        } else {
            loadCachedOrRemote(callback);
        }
    }

    private void log(String msg) {
    }

    /**
     * A non-empty link takes priority over the type. With no link, type "5" and unknown types do
     * nothing on click.
     */
    public void bindEntryClick(View v, final ExploreConfigModelData.ListEntity entry) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(entry.getLink())) {
                    if (!TextUtils.isEmpty(entry.getType())) {
                        if (entry.getType().equals("1")) {
                            openTravelCustom();
                        } else if (entry.getType().equals("2")) {
                            openAirTicket();
                        } else if (entry.getType().equals("3")) {
                            openHotelFind();
                        } else if (entry.getType().equals("4")) {
                            openRecommendLine();
                        }
                    }
                } else {
                    AppUtils.startActivitySlideIn(activity, WebViewActivity_.intentBuilder(activity).url(entry.getLink()).get());
                }
            }
        });
    }

    /**
     * The click is ignored when there is no counselor.
     */
    void openRecommendLine() {
        log("mCounselor = " + counselor);
        if (counselor != null) {
            AppUtils.startActivitySlideIn(activity, RecommendLineActivity_.newBuilder(activity).withUid(counselor.getUid()).build());
        }
    }

    /**
     * If a vacation flag is present and is not "0", a toast is shown and the custom screen opens
     * without a counselor. Otherwise the counselor's avatar, name and UID are passed along. The
     * parameter shadows the field of the same name.
     */
    private void openCustomWithCounselor(MyCounselorsDataItem counselor) {
        if (counselorState.getData().getOnVocation() != null && !counselorState.getData().getOnVocation().getOnVocation().equals("0")) {
            ToastUtil.showToast(activity, R.string.counselor_vacation);
            Intent intent = TravelCustomActivity_.intentBuilder(activity).build();
            AppUtils.startActivitySlideIn(activity, intent);
        } else {
            CounselorDataItem item = new CounselorDataItem();
            item.setAvatar(counselor.getAvatar());
            item.setName(counselor.getName());
            item.setUid(counselor.getUid());

            Intent intent = TravelCustomActivity_.intentBuilder(activity).withCounselor(item).build();
            AppUtils.startActivitySlideIn(activity, intent);
        }
    }

    /**
     * Every callback first calls cancelPending on the loader. On failure nothing else happens, so
     * no screen opens.
     */
    private void fetchCounselorState(final MyCounselorsDataItem counselor) {

        Map<String, String> params = new HashMap<>();
        params.put("uid", counselor.getUid());

        loader.showLoading(activity.getString(R.string.counselor_contacting)).get(ApiUrls.consultantStatePath, params, new ApiClient.ApiCallback() {
            @Override
            public void onServiceError() {
                loader.cancelPending();
            }

            @Override
            public void onNoNetwork() {
                loader.cancelPending();

            }

            @Override
            public void onException(Exception error) {
                loader.cancelPending();

            }

            @Override
            public void onFailure(String error) {
                loader.cancelPending();
            }

            @Override
            public void onSuccess(String content) {
                loader.cancelPending();
                // If parsing yields null or no data, counselorState stays null and the user stays
                // on the current screen.
                CounselorState result = AppUtils.fromJson(content, CounselorState.class);
                if (result != null && result.getData() != null) {
                    counselorState = result;
                    openCustomWithCounselor(counselor);
                }
            }
        });
    }

    /**
     * Once fetched, the state is reused as it is for the life of this instance.
     */
    void openCounselor(MyCounselorsDataItem counselor) {
        if (counselorState != null) {
            openCustomWithCounselor(counselor);
        } else {
            fetchCounselorState(counselor);
        }
    }

    void openAirTicket() {
        AppUtils.startActivitySlideIn(activity, AirTicketActivity_.intentBuilder(activity).build());
    }

    void openHotelFind() {
        AppUtils.startActivitySlideIn(activity, HotelFindActivity_.createIntentBuilder(activity).getIntent());
    }

    /**
     * With a counselor, the vacation check runs before anything opens; without one, the custom
     * screen opens directly.
     */
    public void openTravelCustom() {
        if (counselor != null) {
            openCounselor(counselor);
        } else {
            AppUtils.startActivitySlideIn(activity, TravelCustomActivity_.intentBuilder(activity).build());
        }
    }

    /**
     * If the cached object cannot be deserialized, the error is printed and the config is fetched
     * from the network instead.
     */
    private void loadCachedOrRemote(ExploreConfigCallback callback) {
        try {
            // Uses the same key format that fetchRemoteConfig writes, so a config saved there is
            // found here.
            OfflineObject cachedConfig = offlineCache.getOfflineObject("explore_config_" + userCacheKey());
            if (cachedConfig == null) {
                fetchRemoteConfig(callback);
            } else {
                log("offlineObject");
                ExploreConfigModel model = (ExploreConfigModel) SerializationUtils.deserialize(cachedConfig.getValue());
                // The cached path calls only onLoadSuccess and never onLoadStart.
                if (callback != null) {
                    callback.onLoadSuccess(model);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            fetchRemoteConfig(callback);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            fetchRemoteConfig(callback);
        }
    }

    /**
     * onLoadStart fires before the request, and each of the four failure callbacks maps to
     * onLoadFailed.
     */
    private void fetchRemoteConfig(final ExploreConfigCallback callback) {
        if (callback != null) {
            callback.onLoadStart();
        }

        loader.get(ApiUrls.discoveryPath, null, new ApiClient.ApiCallback() {
            @Override
            public void onServiceError() {
                if (callback != null) {
                    callback.onLoadFailed();
                }
            }

            @Override
            public void onNoNetwork() {
                if (callback != null) {
                    callback.onLoadFailed();
                }
            }

            @Override
            public void onException(Exception error) {
                if (callback != null) {
                    callback.onLoadFailed();
                }
            }

            @Override
            public void onFailure(String error) {
                if (callback != null) {
                    callback.onLoadFailed();
                }
            }

            @Override
            public void onSuccess(String content) {
                ExploreConfigModel result = AppUtils.fromJson(content, ExploreConfigModel.class);
                // A body that parses to null triggers neither onLoadSuccess nor onLoadFailed, and
                // the cache stays as it was.
                if (result != null) {
                    // The cache and timestamp are stored before notifying. Later loadExploreConfig
                    // calls without needUpdate then read this result from the cache until AppPrefs
                    // reports it stale.
                    offlineCache.saveObject(result, "explore_config_" + userCacheKey());
                    AppPrefs.setUpdateExploreConfigTime(activity, userCacheKey());
                    if (callback != null) {
                        callback.onLoadSuccess(result);
                    }
                }
            }
        });
    }

    /**
     * Reports config load progress; onLoadStart and onLoadFailed come only from the network path.
     */
    public interface ExploreConfigCallback {
        void onLoadStart();

        void onLoadSuccess(ExploreConfigModel model);

        void onLoadFailed();
    }
}
