/*
 * Lets the user rate a counselor's project on three scores from 1 to 5, write a text, attach up to
 * six photos and submit. Submission has two phases: a GET with the scores and text returns an
 * EvaluateResult, and its task ID then keys a sequential upload in which each photo request starts
 * only after the previous one succeeds. imageItems drives the photo grid and ends with a checked
 * PhotoItem acting as the add tile, while selectedImages, keyed by path, mirrors the picker's
 * selection. A stored evaluateResult and a per-photo queue marker let a repeated submit skip the
 * text request and resume uploading.
 */
package com.pelrirex.mansinthe.activities.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.adapter.ImageSelectAdapter;
import com.pelrirex.mansinthe.activities.utils.PhotoItem;
import com.pelrirex.mansinthe.model.CounselorDataItem;
import com.pelrirex.mansinthe.model.order.EvaluateResult;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.ErrorCodes;
import com.pelrirex.mansinthe.utils.ToastUtil;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.utils.net.ImageUploader;
import com.pelrirex.mansinthe.utils.net.ImageUtils;
import com.pelrirex.mansinthe.views.CircleImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EvaluationActivity extends Activity {

    /**
     * Supplied through the intent and may be null, in which case showCounselor leaves the
     * counselor views unchanged.
     */
    CounselorDataItem counselor;

    CircleImageView counselorAvatar;

    TextView counselorSelfIntro;

    TextView counselorName;

    TextView counselorLocal;

    RatingBar attitudeBar;

    RatingBar qualityBar;

    RatingBar planBar;

    GridView imageGrid;

    String projectId;

    EditText contentEdit;

    CheckBox anonymityBox;

    /**
     * Each score starts at 5 and stays there until its bar's listener fires. submit sends the
     * scores as type1 (attitude), type2 (plan) and type3 (quality).
     */
    private int attitudeScore=5;

    private int planScore=5;

    private int qualityScore=5;

    TextView titleView;

    TextView introView;

    LinearLayout bottomLayout;

    /**
     * Canned review texts; the fill popup picks one of them at random.
     */
    String[] defaultContents;

    /**
     * Must run only after the view fields are assigned, because every step of setup uses them.
     */
    void init() {
        setup();
    }

    private void setup() {
        // The components come first because the adapter must exist before the placeholder is added
        // to the list it shows, and before bindListeners attaches to it.
        initComponents();
        setupTitle();
        initCounselor();
        bindListeners();
    }

    private void initCounselor() {
        showCounselor(counselor);
        addPlaceholderImage();
    }

    private void addPlaceholderImage() {
        // A checked PhotoItem marks the add tile. The rest of the class treats isChecked() true as
        // the tile and false as a real photo.
        PhotoItem photoItem = new PhotoItem();
        photoItem.setChecked(true);
        imageItems.add(photoItem);
    }

    // 显示顾问信息
    private void showCounselor(CounselorDataItem counselor) {
        if (counselor != null) {
            counselorSelfIntro.setText(counselor.getSelfIntro());
            // Name and locale are joined by a middle dot; for example, name "A" and locale "B"
            // give "A · B".
            counselorName.setText(counselor.getName() + " · "
                    + counselor.getLocateCN());
            ImageUtils
                    .displayIcon(counselor.getAvatar(), counselorAvatar,
                            R.drawable.ic_avatar_default);
        }

    }

    private DialogApiClient networkClient;

    private ImageUploader imageUploader;

    private ImageSelectAdapter imageAdapter;

    private PopupWindow fillPopup;

    List<PhotoItem> imageItems = new ArrayList<PhotoItem>();

    Map<String, PhotoItem> selectedImages = new HashMap<String, PhotoItem>();

    private int popupHeight = 67; // dp

    private int popupWidth = 0;

    private void bindListeners() {
        attitudeBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                    boolean fromUser) {
                // Clamps the rating to a minimum of 1 and truncates fractions. A drag to 0.5 is
                // reset to 1 and stored as 1, while 3.5 is stored as 3. The other two bars use the
                // same rule.
                if (rating < 1) {
                    ratingBar.setRating(1);
                }
                attitudeScore = (int) ratingBar.getRating();
            }
        });

        planBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                    boolean fromUser) {
                if (rating < 1) {
                    ratingBar.setRating(1);
                }
                planScore = (int) ratingBar.getRating();
            }
        });

        qualityBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                    boolean fromUser) {
                if (rating < 1) {
                    ratingBar.setRating(1);
                }
                qualityScore = (int) ratingBar.getRating();
            }
        });

        imageAdapter.setListener(new ImageSelectAdapter.OnImageActionListener() {

            @Override
            public void onAddClick() {
                openImagePicker();
            }

            @Override
            public void onDeleteClick(int position) {
                // The map entry is removed first, by path, while the index still points at the
                // right item. ensurePlaceholder then brings back the add tile when the grid held
                // six photos and no tile.
                selectedImages.remove(imageItems.get(position).getPath());
                imageItems.remove(position);
                ensurePlaceholder();
                imageAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * The body is empty, so every logDebug call has no effect.
     */
    private void logDebug(String message) {
    }

    void handleBack() {
        // Leaving is blocked only while uploadingImage is true, which is between the start of a
        // photo request and its callback.
        if (uploadingImage) {
            ToastUtil.showToast(this, R.string.evaluation_img_uploading_warn);
        } else {
            AppUtils.finishSlideOut(this);
        }
    }

    void submit() {
        // A stored result means the text part was already accepted, so only the photo upload runs
        // again, resuming at the first photo not yet marked as sent. An empty task ID does
        // nothing.
        if (evaluateResult != null) {
            if (!TextUtils.isEmpty(evaluateResult.getData().getTaskID())) {
                prepareUpload(evaluateResult.getData().getTaskID());
                uploadImages();
            }
        } else {
            // Because the list holds the add tile, more than one item means at least one photo;
            // for example, [photo, add] has size 2.
            hasImages = imageItems.size() > 1;

            final String content = contentEdit.getText().toString();

            // Empty text sends nothing and shows the canned-text popup instead.
            if (TextUtils.isEmpty(content)) {
                showFillPopup();
            } else {
                Map<String, String> params = new HashMap<String, String>();
                params.put("projectID", projectId);
                params.put("type1", "" + attitudeScore);
                params.put("type2", "" + planScore);
                params.put("type3", "" + qualityScore);
                params.put("content", content);
                // The checkbox state is sent as "1" or "0", and the scores are sent as decimal
                // strings such as "5".
                params.put("anonymous", "" + (anonymityBox.isChecked() ? 1 : 0));

                networkClient.showLoading("").get(ApiUrls.evaluateProjectPath, params,
                        new ApiClient.ApiCallback() {

                            @Override
                            public void onSuccess(String response) {
                                logDebug("response_json_string = "
                                        + response);

                                // The result is kept in a field so that a later submit, or a -208
                                // failure, can skip the text request and go straight to the photo
                                // uploads.
                                evaluateResult = AppUtils.fromJson(
                                        response,
                                        EvaluateResult.class);
                                if (hasImages) {
                                    if (!TextUtils.isEmpty(evaluateResult
                                            .getData().getTaskID())) {
                                        prepareUpload(evaluateResult.getData()
                                                .getTaskID());
                                        uploadImages();
                                    }
                                } else {
                                    ToastUtil
                                            .showToast(
                                                    EvaluationActivity.this,
                                                    R.string.evaluation_success_without_img);
                                    finishWithResult();
                                }

                            }

                            @Override
                            public void onServiceError() {
                                networkClient.cancelPending();
                            }

                            @Override
                            public void onNoNetwork() {
                                networkClient.cancelPending();
                            }

                            @Override
                            public void onFailure(String errorCode) {
                                // Error -208 continues to the photo upload when an earlier
                                // response is stored. Any other code, or -208 with no stored
                                // response, shows the mapped error message.
                                if (errorCode.equals("-208")) {

                                    if (evaluateResult != null) {
                                        if (!TextUtils.isEmpty(evaluateResult
                                                .getData().getTaskID())) {
                                            prepareUpload(evaluateResult
                                                    .getData().getTaskID());
                                            uploadImages();
                                        }
                                    } else {
                                        ToastUtil
                                                .showErrorSnackbar(
                                                        EvaluationActivity.this,
                                                        ErrorCodes
                                                                .getErrorMessage(
                                                                        EvaluationActivity.this,
                                                                        errorCode),
                                                        null);
                                        networkClient.cancelPending();
                                    }
                                } else {
                                    networkClient.cancelPending();
                                    ToastUtil
                                            .showErrorSnackbar(
                                                    EvaluationActivity.this,
                                                    ErrorCodes
                                                            .getErrorMessage(
                                                                    EvaluationActivity.this,
                                                                    errorCode),
                                                    null);
                                }
                            }

                            @Override
                            public void onException(Exception e) {
                                networkClient.cancelPending();
                            }
                        });
            }
        }
    }

    void openImagePicker() {
        // Request code 1 is matched in onActivityResult, and the current selection travels under
        // selected_img.
        Intent intent = new Intent("luminous.ACTION_MULTIPLE_PICK");

        intent.putExtra("selected_img", (Serializable) selectedImages);
        AppUtils.startActivityForResultSlide(this, intent, 1);
    }

    private void setupTitle() {
        titleView.setText(R.string.evaluation_title);
        SpannableStringBuilder builder = new SpannableStringBuilder(introView
                .getText().toString());
        // ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
        ForegroundColorSpan textSpan = new ForegroundColorSpan(getResources()
                .getColor(R.color.text_red_1));
        // Colors characters 12 to 15 and 0 to 3 of the intro text red, so the layout text must be
        // at least 16 characters long or setSpan throws. SPAN_EXCLUSIVE_INCLUSIVE makes text
        // inserted at a span's end take on its color.
        builder.setSpan(textSpan, 12, 16,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        ForegroundColorSpan textSpan1 = new ForegroundColorSpan(getResources()
                .getColor(R.color.text_red_1));
        builder.setSpan(textSpan1, 0, 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        introView.setText(builder);
    }

    private void initComponents() {
        networkClient = new DialogApiClient(this);
        imageUploader = new ImageUploader(this);
        imageAdapter = new ImageSelectAdapter(this, imageItems);
        imageGrid.setAdapter(imageAdapter);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The popup is built on the first focus, when the content view has its laid-out width. The
        // null check also ensures popupHeight is converted from dp to px only once. If an
        // exception is thrown, the values assigned before it are kept, starting from width 0 and
        // height 67.
        if (fillPopup == null && hasFocus) {
            try {
                popupWidth = getWindow().findViewById(Window.ID_ANDROID_CONTENT)
                        .getWidth();
                popupHeight = AppUtils.dpToPx(getApplicationContext(),
                        popupHeight);
            } catch (Exception e) {
            }
            createFillPopup();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    private void createFillPopup() {
        View popView = LayoutInflater.from(this).inflate(
                R.layout.pop_fill_evaluation, null, true);

        fillPopup = new PopupWindow(popView, popupWidth, popupHeight, true);

        // 不允许在外点击消失
        fillPopup.setOutsideTouchable(false);

        fillPopup.setBackgroundDrawable(new BitmapDrawable());

        fillPopup.setAnimationStyle(R.style.anim_menu_slide_from_bottom);

        popView.findViewById(R.id.btnEvaluationFillContent)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The index is (int)(length × random()), which stays within 0 to length-1
                        // because random() is below 1; for example, 4 texts and 0.73 pick index 2.
                        // The cursor is then moved to the end of the inserted text.
                        String randomStr = defaultContents[(int) (defaultContents.length * Math
                                .random())];
                        contentEdit.setText(randomStr);
                        contentEdit.setSelection(contentEdit.getText()
                                .toString().length());
                        dismissFillPopup();
                    }
                });
    }

    private void dismissFillPopup() {
        if (fillPopup != null) {
            fillPopup.dismiss();
        }
    }

    void showFillPopup() {
        // The keyboard is hidden first. Until the window has gained focus, fillPopup is null and
        // nothing is shown.
        AppUtils.hideKeyboardInActivity(this, contentEdit);
        if (fillPopup != null) {
            fillPopup.showAtLocation(bottomLayout, Gravity.BOTTOM, 0, 0);
            fillPopup.update();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the picker started in openImagePicker.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // The returned map replaces the whole selection. New paths are inserted at size-1,
                // just before the add tile, so the tile stays last.
                selectedImages = (Map<String, PhotoItem>) data
                        .getSerializableExtra("all_path");

                for (Map.Entry<String, PhotoItem> entry : selectedImages
                        .entrySet()) {
                    String key = entry.getKey();
                    logDebug("key = " + key);
                    if (!containsImage(imageItems, key)) {
                        imageItems.add(imageItems.size() - 1,
                                selectedImages.get(key));
                    }
                }

                int num = imageItems.size();
                logDebug("num = " + num);
                // This second pass drops photos that are no longer selected. i and num step back
                // after each removal, so the item that shifts into index i is not skipped. The
                // tile is checked and is never removed here.
                for (int i = 0; i < num; i++) {
                    if (imageItems.get(i).isChecked() == false) {
                        if (selectedImages.containsKey(imageItems.get(i)
                                .getPath()) == false) {
                            imageItems.remove(i);
                            num--;
                            i--;
                        }
                    }
                }

            }
            // This step runs for any result code. Seven items means six photos plus the tile, so
            // the tile at index 6 is dropped to cap the grid at six; for example, [p1,p2,add] plus
            // four new picks gives size 7 and ends as six photos.
            if (imageItems.size() == 7) {
                imageItems.remove(6);
            } else {
                ensurePlaceholder();
            }

            imageAdapter.notifyDataSetChanged();
        }
    }

    private void ensurePlaceholder() {
        // Adds the tile only when the last item is a photo, so calling this on a list that already
        // ends with the tile changes nothing.
        if (imageItems.get(imageItems.size() - 1).isChecked() == false) {
            addPlaceholderImage();
        }
    }

    /**
     * Checks only photos (unchecked items) and compares their paths with the path of the picked
     * item under key. This keeps an image already in the grid from being inserted twice.
     */
    private boolean containsImage(List<PhotoItem> items, String key) {
        int num = items.size();
        logDebug("num = " + num);
        for (int i = 0; i < num; i++) {
            if (items.get(i).isChecked() == false) {
                if (items.get(i).getPath()
                        .equals(selectedImages.get(key).getPath())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Clears the adapter's bitmap before the base teardown runs.
        imageAdapter.setBitmap(null);
        super.onDestroy();
    }

    private static final int EXIT_AFTER_PRESS_BACK_LIMIT = 1;

    /**
     * Back presses are routed through this handler, so handleBack runs 200 ms after the key press
     * instead of inside onKeyDown.
     */
    Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case EXIT_AFTER_PRESS_BACK_LIMIT:
                handleBack();
                break;
            default:
                break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back is consumed here by returning true, and each press queues its own delayed
            // message. All other keys fall through to the base handling.
            exitHandler.sendEmptyMessageDelayed(EXIT_AFTER_PRESS_BACK_LIMIT,
                    200);
            break;
        default:
            returnValue = super.onKeyDown(keyCode, event);
            break;
        }
        return returnValue;
    }

    /**
     * Non-null once the text request has succeeded; its task ID ties the photo uploads to that
     * evaluation.
     */
    private EvaluateResult evaluateResult;

    /**
     * True from the start of a photo request until any of its callbacks runs. It blocks a parallel
     * upload and blocks leaving the screen.
     */
    private boolean uploadingImage = false;

    private boolean hasUploadedImage = false;

    private boolean hasImages = false;

    /**
     * Zero-based position in imageItems of the next photo to send. It only advances on success, so
     * after a failure the same index is tried again.
     */
    private int uploadIndex = 0;

    /**
     * The number of real photos to send, as counted by prepareUpload.
     */
    private int uploadCount = 0;

    private String taskId;

    private void uploadImages() {

        // The grid is set read-only on every pass, before the index check.
        imageAdapter.setReadOnly(true);

        logDebug("mUploadImgPosition = " + uploadIndex + " mUploadImgNum = "
                + uploadCount);

        if (uploadIndex < uploadCount) {
            if (uploadingImage == false) {
                uploadingImage = true;
                // currentIndex is captured for onSuccess. onImageProgress reads the field instead,
                // which names the same photo because the field only moves in onSuccess.
                final int currentIndex = uploadIndex;
                Map<String, String> param = new HashMap<String, String>();
                // The server index is one-based, so uploadIndex 0 is sent as "1".
                param.put("index", "" + (uploadIndex + 1));
                param.put("taskID", taskId);
                imageUploader.uploadImage(ApiUrls.evaluateProjectPhotosPath, imageItems
                        .get(uploadIndex).getPath(), param,
                        new ImageUploader.ImageUploadCallback() {

                            @Override
                            public void onFailure(String errorCode) {
                                // Each failure callback clears the in-flight flag and calls
                                // cancelPending while leaving uploadIndex unchanged, so the next
                                // submit retries this photo.
                                uploadingImage = false;
                                networkClient.cancelPending();
                            }

                            @Override
                            public void onException(Exception e) {
                                uploadingImage = false;
                                networkClient.cancelPending();
                            }

                            @Override
                            public void onNoNetwork() {
                                uploadingImage = false;
                                networkClient.cancelPending();
                            }

                            @Override
                            public void onServiceError() {
                                uploadingImage = false;
                                networkClient.cancelPending();
                            }

                            @Override
                            public void onImageError(FailReason reason) {
                                uploadingImage = false;
                                networkClient.cancelPending();
                            }

                            @Override
                            public void onImageProgress(Integer progress) {
                                logDebug("update = " + progress);
                                imageItems.get(uploadIndex).setScale(progress);
                                imageAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onSuccess(String resultCode) {
                                logDebug("response_json_string");

                                uploadingImage = false;
                                hasUploadedImage = true;
                                // Queue index 1 marks the photo as sent, so prepareUpload skips it
                                // on a retry. The recursive call then starts the next photo,
                                // keeping one request at a time.
                                imageItems.get(currentIndex).setQueueIndex(1);
                                uploadIndex++;
                                uploadImages();
                            }
                        });
            } else {
                ToastUtil.showToast(this, R.string.evaluation_img_uploading);
            }
        } else {
            // Reached when every photo has been sent: the method reports success and closes the
            // screen with a result.
            uploadingImage = false;
            ToastUtil.showToast(this, R.string.evaluation_success_with_img);
            networkClient.cancelPending();
            finishWithResult();
        }
    }

    /**
     * finish after evaluation successful
     */
    private void finishWithResult() {
        // 返回该评价已经完成
        Intent data = new Intent();
        // The caller receives "stat" = "29" together with RESULT_OK.
        data.putExtra("stat", "29");
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void prepareUpload(String taskId) {
        this.taskId = taskId;
        // Counts the real photos. Six items ending in a photo means a full grid with no tile, so
        // the count is 6; six items ending in the tile give 5. Otherwise the last item is the
        // tile, so for example [p1,p2,add] gives 2.
        if (imageItems.size() == 6) {
            if (imageItems.get(5).isChecked() == false) {
                uploadCount = 6;
            } else {
                uploadCount = 5;
            }
        } else {
            uploadCount = imageItems.size() - 1;
        }

        // 找到首个未上传过的图片位置
        for (int i = 0; i < uploadCount - 1; i++) {
            logDebug("i = " + i + " mUploadImgNum = " + uploadCount);
            PhotoItem item = imageItems.get(i);
            if (item.getQueueIndex() != 1) {
                uploadIndex = i;
                break;
            }
        }
    }
}
