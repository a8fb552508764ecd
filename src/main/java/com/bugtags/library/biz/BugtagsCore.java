/*
 * Lazily created singleton that boots the SDK from a single init call. init stores the application
 * and then, in order: seeds app utilities, app info and the session store; sets up relay storage,
 * the log reporter and the API client; starts BugtagsService and registers the fab factory with
 * the relay dispatcher; restores cached members and user; and finally starts the relay. The API
 * client takes SdkConfig's URL and headers, so SdkConfig.init must have run beforehand.
 */
package com.bugtags.library.biz;

import android.app.Application;
import android.content.Intent;

import com.bugtags.library.BugtagsService;
import com.bugtags.library.fab.FabFactory;
import com.bugtags.library.issue.IssueOptions;
import com.bugtags.library.issue.log.LogReporter;
import com.bugtags.library.issue.pipeline.PipelineListener;
import com.bugtags.library.issue.pipeline.PipelineProcessor;
import com.bugtags.library.issue.relay.RelayCollector;
import com.bugtags.library.issue.relay.RelayDispatcher;
import com.bugtags.library.issue.relay.RelayManager;
import com.bugtags.library.network.ApiClient;
import com.bugtags.library.network.HttpRequest;
import com.bugtags.library.network.RequestBuilder;
import com.bugtags.library.rest.AuthClient;
import com.bugtags.library.rest.RestClient;
import com.bugtags.library.utils.AppInfo;
import com.bugtags.library.utils.AppUtils;
import com.bugtags.library.utils.JsonNode;

public class BugtagsCore {

    private static BugtagsCore instance;
    private Application application;

    public static synchronized BugtagsCore getInstance() {

        // The synchronized method ensures that concurrent first calls share one instance.
        if (instance == null) {
            instance = new BugtagsCore();
        }
        return instance;
    }

    void saveMembers(JsonNode jsonNode) {
        JsonNode node = jsonNode.get("members");
        SessionStore.getInstance().setMembers(node);
    }

    private void startSdk(IssueOptions options) {
        AppUtils.init(this.application);
        AppInfo.update(this.application);
        SessionStore.getInstance().setOptions(options);
        SessionStore.getInstance().initialize();
    }

    private void initRelay() {
        RelayManager.start();
    }

    private void initServices() {
        RelayManager.init(AppUtils.getStorageDir());
        LogReporter.init(RelayCollector.getInstance());

        HttpRequest request = new RequestBuilder().setUrl(SdkConfig.getApiUrl()).setHeaders(SdkConfig.getHeaders()).build();
        ApiClient.init(this.application, request);

        Intent intent = new Intent(application, BugtagsService.class);
        this.application.startService(intent);

        // The factory instance is cast to both a listener and a processor. If it does not
        // implement either interface, the cast throws here.
        RelayDispatcher.getInstance().addListener((PipelineListener) FabFactory.getInstance());
        RelayDispatcher.getInstance().addProcessor((PipelineProcessor) FabFactory.getInstance());
    }

    private void loadCachedUser() {
        JsonNode initData = RestClient.getInitData();
        // Fresh init data is requested either way. When cached members exist and the list is
        // non-empty, they are saved first, so the session holds them before any network reply
        // arrives.
        if (initData != null && initData.get("data").size() > 0) {
            saveMembers(initData.get("data"));
            loadInitData();
        } else {
            loadInitData();
        }

        JsonNode authData = AuthClient.getAuthData();
        if (authData != null) {
            JsonNode user = authData.get("data");
            JsonNode uNode = user.get("user");
            // setAccessToken also persists the token and rebuilds the API client request, so it
            // relies on initServices having already called ApiClient.init.
            String accessToken = user.getString("access_token");
            SessionStore.getInstance().setUser(uNode);
            SdkConfig.setAccessToken(accessToken);

            // The avatar reaches the running service as a START_TYPE_URL intent, which the service
            // applies regardless of event type.
            if (uNode != null && uNode.getString("avatar").length() > 0) {
                Intent intent = new Intent(this.application, BugtagsService.class);
                intent.putExtra(BugtagsService.START_TYPE_KEY, BugtagsService.START_TYPE_URL);
                intent.putExtra(BugtagsService.URL_KEY, uNode.getString("avatar"));
                this.application.startService(intent);
            }
        }
    }

    public void init(IssueOptions options, Application application) {
        this.application = application;
        startSdk(options);
        initServices();
        loadCachedUser();
        // The relay starts last, after initServices has given RelayManager its storage directory.
        initRelay();
    }

    public void loadInitData() {
        RestClient.loadInitData(new InitDataCallback(this), new InitDataErrorCallback(this));
    }

}
