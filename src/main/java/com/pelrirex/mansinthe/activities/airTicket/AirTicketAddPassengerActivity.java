/*
 * Form screen for adding or editing one frequent air-ticket passenger: name, passenger type,
 * certificate type and number, sex and birthday are each shown in a TextView and changed through
 * dialogs or the certificate pop-up. Those TextViews are the form's only state. On save,
 * isFormFilled and isNameValid check them, then submitNewPassenger or submitPassengerEdit maps the
 * shown labels back to numeric codes and sends a GET request. On success the form is copied into
 * passenger, which goes back to the caller with RESULT_OK. isEdit, passenger and the view fields
 * must be set before initViews runs, since edit mode reads passenger while building the form.
 */
package com.pelrirex.mansinthe.activities.airTicket;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.dlg.DateDialog;
import com.pelrirex.mansinthe.model.Passenger;
import com.pelrirex.mansinthe.model.airTicket.AirTicketAddPassenger;
import com.pelrirex.mansinthe.model.airTicket.AirTicketPassengerCertificate;
import com.pelrirex.mansinthe.utils.adapter.ViewHolder;
import com.pelrirex.mansinthe.utils.adapter.CommonAdapter;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.DateUtils;
import com.pelrirex.mansinthe.utils.DialogFactory;
import com.pelrirex.mansinthe.utils.hotel.IdcardInfoExtractor;
import com.pelrirex.mansinthe.utils.hotel.IdcardValidator;
import com.pelrirex.mansinthe.views.AirTicketCertificatePopView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AirTicketAddPassengerActivity extends Activity {

    /**
     * View fields are assigned by the subclass's onViewChanged and stay null until the content
     * view is set.
     */
    TextView saveView;
    ImageView backButton;
    ImageView nameInstructionButton;
    TextView birthdayView;
    TextView certificateCodeView;
    TextView certificateTypeView;
    TextView nameView;
    TextView passengerTypeView;
    TextView sexView;
    TextView titleText;

    AirTicketCertificatePopView certificatePopView;

    /**
     * Whether the child type is offered; when false the type list holds only adult. It stays true
     * unless an extra overrides it.
     */
    boolean supportChild = true;
    private List<String> typeItems, sexItems;
    /**
     * Passenger being edited; in add mode it may be null until the add request succeeds, when a
     * new one is created to carry the result.
     */
    Passenger passenger;
    /**
     * Chooses edit or add mode for the title, the initial form values, the certificate index and
     * which request save sends.
     */
    boolean isEdit;

    private DialogApiClient requestHelper;
    private AirTicketAddPassenger addPassengerResponse;

    /**
     * Builds the dialogs and holds a single passenger-info callback, which the name and
     * certificate-number dialogs each replace when opened.
     */
    private DialogFactory dialogHelper;

    /* 信息提醒 Dialog */
    private Dialog nameDialog, nameInstructionDialog, certificateCodeDialog,
            passengerTypeDialog, sexDialog, unsavedWarningDialog,
            nameWarningDialog;

    /* 适配器 */
    private CommonAdapter<String> typeAdapter, sexAdapter;
    /**
     * Both are created anew on each auto-fill; the fields only keep the last instances.
     */
    private IdcardValidator idcardValidator;
    private IdcardInfoExtractor idcardInfoExtractor;

    /**
     * Click targets bound to views by the subclass; each one only delegates to a dialog or the
     * save flow.
     */
    void backButton() {
        AppUtils.finishSlideOut(this);
    }

    void tvPassengerType() {
        showPassengerTypeDialog();
    }

    void tvPassengerName() {
        showNameInputDialog();
    }

    void ivPassengerNameInstruction() {
        showNameInstructionDialog();
    }

    void tvPassengerCertificateType() {
        certificatePopView.showPop();
    }

    void tvPassengerCertificateCode() {
        showCertificateCodeDialog();
    }

    void tvPassengerSex() {
        showSexDialog();
    }

    void tvPassengerBirthday() {
        showBirthdayDialog();
    }

    void tvPassengerInfoSave() {
        onSaveClicked();
    }

    /* 初始化界面 */
    void initViews() {
        // Helpers must exist first because initFormValues fills typeItems and sexItems; since
        // initHelpers makes fresh lists, a repeated initViews does not double their entries.
        initHelpers();
        initCertificatePicker();
        initFormValues();
        setupOptional();
    }

    private void initHelpers() {
        requestHelper = new DialogApiClient(this);
        dialogHelper = new DialogFactory(this);
        typeItems = new ArrayList<String>();
        sexItems = new ArrayList<String>();
    }

    private void initCertificatePicker() {
        // Edit mode preselects the pop-up from the stored code, turning the 1-based code into a
        // zero-based index: code "2" becomes index 1. getCertType must therefore hold a number.
        if (isEdit) {
            titleText.setText(getResources().getString(
                    R.string.air_ticket_edit_passenger_title));
            certificatePopView
                    .init(this,
                            Integer.parseInt(passenger
                                    .getCertType()) - 1)
                    .setCertificateSelectListener(new AirTicketCertificatePopView.CertificateSelectListener() {
                        @Override
                        public void onCertificateSelected(AirTicketPassengerCertificate certificate) {
                            certificateTypeView
                                    .setText(certificate.getName());
                        }
                    });
        } else {
            titleText.setText(getResources().getString(
                    R.string.air_ticket_add_passenger_title));
            // Add mode starts at index 0, the same index edit mode uses for code "1", the identity
            // card.
            certificatePopView.init(this, 0).setCertificateSelectListener(
                    new AirTicketCertificatePopView.CertificateSelectListener() {
                        @Override
                        public void onCertificateSelected(
                                AirTicketPassengerCertificate certificate) {
                            certificateTypeView
                                    .setText(certificate.getName());
                        }
                    });
        }
    }

    private void initFormValues() {
        // Add mode fills defaults so the adapters can tick a row and the birthday dialog has a
        // date to parse.
        if (isEdit) {
            fillFieldsFromPassenger();
        } else {
            passengerTypeView.setText(getResources().getString(
                    R.string.passenger_type_adult));
            certificateTypeView.setText(getResources().getString(
                    R.string.certificate_identity_card));
            birthdayView.setText(getResources().getString(
                    R.string.air_ticket_passenger_default_birthday));
        }
        // Lists and adapters are built after the texts are set; the adapters compare against the
        // current texts each time a row is drawn, not once here.
        buildPassengerTypeItems();
        createPassengerTypeAdapter();
        buildSexItems();
        createSexAdapter();
    }

    private void setupOptional() {
    }

    private void fillFieldsFromPassenger() {
        // A type other than "1" or "2" leaves the type text as laid out, and any sex code other
        // than "1" shows female.
        if (passenger.getPassengerType().equals("1")) {
            passengerTypeView.setText(getResources().getString(
                    R.string.passenger_type_adult));
        } else if (passenger.getPassengerType().equals("2")) {
            passengerTypeView.setText(getResources().getString(
                    R.string.passenger_type_child));
        }
        nameView.setText(passenger.getName());
        // An unknown certType gives null from certificateTypeLabel.
        certificateTypeView
                .setText(certificateTypeLabel(passenger.getCertType()));
        certificateCodeView.setText(passenger.getCertNo());
        if (passenger.getSex().equals("1")) {
            sexView.setText(getResources().getString(
                    R.string.air_ticket_passenger_sex_male));
        } else {
            sexView.setText(getResources().getString(
                    R.string.air_ticket_passenger_sex_female));
        }
        birthdayView.setText(passenger.getBirthday());
    }

    /**
     * Maps codes "1" to "6" to certificate labels; certificateTypeCode is the reverse mapping and
     * both must agree. Any other code returns null.
     */
    private String certificateTypeLabel(String type) {
        String result = null;
        if (type.equals("1")) {
            result = getResources().getString(
                    R.string.certificate_identity_card);
        } else if (type.equals("2")) {
            result = getResources().getString(R.string.certificate_passport);
        } else if (type.equals("3")) {
            result = getResources().getString(R.string.certificate_officer);
        } else if (type.equals("4")) {
            result = getResources().getString(R.string.certificate_soldier);
        } else if (type.equals("5")) {
            result = getResources().getString(R.string.certificate_mtp);
        } else if (type.equals("6")) {
            result = getResources().getString(R.string.certificate_other);
        }
        return result;
    }

    /* 显示输入姓名 Dialog */
    private void showNameInputDialog() {
        // Opens with the current name so the dialog edits it in place, and asks for the soft
        // keyboard to be visible.
        nameDialog = dialogHelper
                .infoChoiceDialog(getResources()
                        .getString(R.string.air_ticket_passenger_name), 3,
                        0, nameView.getText()
                                .toString(), false, null, null);
        nameDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // The callback is set on dialogHelper, not on the dialog, so whichever of this and the
        // certificate-number dialog was opened last decides where confirmed text goes.
        dialogHelper
                .setPassengerInfoCallback(new DialogFactory.PassengerInfoCallback() {
                    @Override
                    public void onPassengerInfoConfirm(
                            EditText letterEditText) {
                        nameView.setText(letterEditText.getText()
                                .toString());
                    }
                });
        nameDialog.show();
    }

    /* 显示输入姓名须知 Dialog */
    private void showNameInstructionDialog() {
        // Shows text only; no listener, adapter or callback is passed.
        nameInstructionDialog = dialogHelper
                .infoChoiceDialog(getResources()
                        .getString(
                                R.string.passenger_name_instruction_title),
                        0, 0, null, false, null, null);

        nameInstructionDialog.show();
    }

    private void buildPassengerTypeItems() {
        // Order fixes positions: with children supported, position 0 is child and 1 is adult. The
        // click handler reads typeItems by the same position.
        if (supportChild) {
            typeItems.add(getResources().getString(
                    R.string.passenger_type_child));
            typeItems.add(getResources().getString(
                    R.string.passenger_type_adult));
        } else {
            typeItems.add(getResources().getString(
                    R.string.passenger_type_adult));
        }
    }

    private void createPassengerTypeAdapter() {
        typeAdapter = new CommonAdapter<String>(this,
                R.layout.listitem_single_choice, typeItems) {
            @Override
            protected void convert(ViewHolder holder, String item, int position) {
                holder.setText(R.id.tvChoice, item);
                CheckBox cb = (CheckBox) holder.getView(R.id.cbItemChecked);
                // Ticks the row whose label equals the shown type, so the dialog opens with the
                // current choice checked.
                cb.setChecked(item.equals(passengerTypeView.getText()
                        .toString().trim()));
            }
        };
    }

    private void showPassengerTypeDialog() {
        passengerTypeDialog = dialogHelper
                .infoChoiceDialog(getResources().getString(R.string.passenger_type_title),
                        2, 0, null, false, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                // Closes whichever picker is open before writing the choice.
                                dismissPickerDialogs();
                                passengerTypeView.setText(typeItems
                                        .get(position));
                            }
                        }, typeAdapter);
        passengerTypeDialog.show();
    }

    private void dismissPickerDialogs() {
        // Null checks cover pickers that were never opened.
        if (passengerTypeDialog != null) {
            passengerTypeDialog.dismiss();
        }
        if (sexDialog != null) {
            sexDialog.dismiss();
        }
    }

    /* 显示输入证件号 Dialog */
    private void showCertificateCodeDialog() {
        certificateCodeDialog = dialogHelper.infoChoiceDialog(getResources().getString(R.string.air_ticket_passenger_certificate_code),
                3, 0, certificateCodeView.getText().toString(),
                true, null, null);
        certificateCodeDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialogHelper.setPassengerInfoCallback(new DialogFactory.PassengerInfoCallback() {
                    @Override
                    public void onPassengerInfoConfirm(EditText letterEditText) {
                        certificateCodeView.setText(letterEditText.getText().toString());
                        // After a number is confirmed, sex and birthday are derived from it when
                        // it is an identity-card number.
                        autoFillFromIdcard();
                    }
                });
        certificateCodeDialog.show();
    }

    private void buildSexItems() {
        // Position 0 is male and 1 is female; the sex click handler indexes sexItems by position.
        sexItems.add(getResources().getString(R.string.air_ticket_passenger_sex_male));
        sexItems.add(getResources().getString(R.string.air_ticket_passenger_sex_female));
    }

    private void createSexAdapter() {
        sexAdapter = new CommonAdapter<String>(this,
                R.layout.listitem_single_choice, sexItems) {
            @Override
            protected void convert(ViewHolder holder, String item, int position) {
                holder.setText(R.id.tvChoice, item);
                CheckBox cb = (CheckBox) holder.getView(R.id.cbItemChecked);
                cb.setChecked(item.equals(sexView.getText().toString().trim()));
            }
        };
    }

    private void showSexDialog() {
        // Same pattern as the type picker: the clicked position indexes sexItems, and the adapter
        // ticks the current sex.
        sexDialog = dialogHelper.infoChoiceDialog(getResources().getString(R.string.air_ticket_passenger_sex),
                1, 0, null, false,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dismissPickerDialogs();
                        sexView.setText(sexItems.get(position));
                    }
                }, sexAdapter);
        sexDialog.show();
    }

    private void autoFillFromIdcard() {
        // Runs only when the shown type is the identity-card label. All three checks (non-empty,
        // format, full validation) must pass before anything is written.
        if (certificateTypeView.getText().equals(
                getResources().getString(R.string.certificate_identity_card))) {
            idcardValidator = new IdcardValidator();
            String idcardValue = certificateCodeView.getText().toString();
            if (!TextUtils.isEmpty(idcardValue)
                    && idcardValidator.isIdcard(idcardValue)
                    && idcardValidator.isValidatedAllIdcard(idcardValue)) {
                idcardInfoExtractor = new IdcardInfoExtractor(idcardValue);
                // Birthday text is written as yyyy-MM-dd.
                String birthday = DateUtils.formatDate("yyyy-MM-dd", idcardInfoExtractor.getBirthday().getTime());
                // The extractor's gender is matched against the localized male and female labels;
                // if neither matches, sex is left as it was while the birthday is still set.
                if (idcardInfoExtractor.getGender().equals(
                        getResources().getString(
                                R.string.air_ticket_passenger_sex_male))) {
                    sexView.setText(getResources().getString(
                            R.string.air_ticket_passenger_sex_male));
                } else if (idcardInfoExtractor.getGender().equals(
                        getResources().getString(
                                R.string.air_ticket_passenger_sex_female))) {
                    sexView.setText(getResources().getString(
                            R.string.air_ticket_passenger_sex_female));
                }
                birthdayView.setText(birthday);
            }
        }
    }

    private void showBirthdayDialog() {
        // Selectable years run from 1900 through 2100.
        DateDialog dialog = new DateDialog(this, getResources().getString(
                R.string.air_ticket_passenger_birthday), true, 1900, 2100)
                .setListener(new DateDialog.OnDateChosenListener() {
                    @Override
                    public void onDateChosen(String dateString) {
                        birthdayView.setText(dateString);
                    }

                    @Override
                    public void onCancel() {

                    }
                });

        // Opens on the shown birthday, which add mode seeds with a default, so there is a date to
        // parse even before the user picks one.
        Calendar calendar = DateUtils.toCalendar(birthdayView.getText().toString());

        // Calendar.MONTH is zero-based (January is 0) and is passed on as is.
        dialog.setDate(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        dialog.show();
    }

    private String certificateTypeCode(String type) {
        // Inverse of certificateTypeLabel: matches the shown label and returns "1" to "6", or "-1"
        // when nothing matches, as for an empty text.
        String result = "-1";
        if (type.equals(getResources().getString(
                R.string.certificate_identity_card))) {
            result = "1";
        } else if (type.equals(getResources().getString(
                R.string.certificate_passport))) {
            result = "2";
        } else if (type.equals(getResources().getString(
                R.string.certificate_officer))) {
            result = "3";
        } else if (type.equals(getResources().getString(
                R.string.certificate_soldier))) {
            result = "4";
        } else if (type.equals(getResources().getString(
                R.string.certificate_mtp))) {
            result = "5";
        } else if (type.equals(getResources().getString(
                R.string.certificate_other))) {
            result = "6";
        }
        return result;
    }

    /* "添加常用乘机人"接口 */
    private ApiClient.ApiCallback addPassengerCallback = new ApiClient.ApiCallback() {
        @Override
        public void onSuccess(String response) {
            AppUtils.logMessage("AirTicketAddPassengerActivity",
                    "response_json_string" + response);
            // Every outcome calls cancelPending, pairing with the showLoading that started the
            // request; the failure paths do nothing else and leave the form as it was.
            requestHelper.cancelPending();

            // Only the server's id is taken from the response; all other fields are copied from
            // the form.
            addPassengerResponse = AppUtils.fromJson(response,
                    AirTicketAddPassenger.class);
            // In add mode passenger is usually null, so a new one is created; a passenger passed
            // in anyway is reused and overwritten.
            if (passenger == null) {
                passenger = new Passenger();
            }
            passenger.setId(addPassengerResponse.getData().getId());

            updatePassengerFromForm();

            returnResult();
        }

        @Override
        public void onFailure(String errMessage) {
            requestHelper.cancelPending();
        }

        @Override
        public void onException(Exception e) {
            requestHelper.cancelPending();
        }

        @Override
        public void onNoNetwork() {
            requestHelper.cancelPending();
        }

        @Override
        public void onServiceError() {
            requestHelper.cancelPending();
        }
    };

    private void submitNewPassenger() {
        // Each value is read from the shown text and mapped to a code: adult becomes passengerType
        // "1" and child "2", and any sex other than male is sent as "2". If the type text matches
        // neither label, passengerType is left out.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("name", nameView.getText().toString().trim());
        paramsMap.put(
                "certType",
                certificateTypeCode(certificateTypeView.getText().toString()
                        .trim()));
        paramsMap.put("certNo", certificateCodeView.getText().toString().trim());
        if (passengerTypeView.getText().toString()
                .equals(getResources().getString(R.string.passenger_type_adult))) {
            paramsMap.put("passengerType", "1");
        } else if (passengerTypeView.getText().toString()
                .equals(getResources().getString(R.string.passenger_type_child))) {
            paramsMap.put("passengerType", "2");
        }
        if (sexView.getText().toString().trim().equals(
                getResources().getString(R.string.air_ticket_passenger_sex_male))) {
            paramsMap.put("sex", "1");
        } else {
            paramsMap.put("sex", "2");
        }
        paramsMap.put("birthday", birthdayView.getText().toString());

        // showLoading returns the client that sends the GET, so the loading state begins before
        // the request.
        requestHelper.showLoading(getResources().getString(R.string.loading)).get(
                ApiUrls.addUsedPassengerPath, paramsMap, addPassengerCallback);
    }

    /* "乘机人信息更新"接口 */
    private ApiClient.ApiCallback editPassengerCallback = new ApiClient.ApiCallback() {
        @Override
        public void onSuccess(String response) {
            AppUtils.logMessage("AirTicketAddPassengerActivity",
                    "response_json_string" + response);
            requestHelper.cancelPending();

            // Outside edit mode this finishes without setting a result, so the caller receives no
            // passenger.
            if (isEdit) {
                if (passenger == null) {
                    passenger = new Passenger();
                }

                updatePassengerFromForm();

                returnResult();
            } else {
                AppUtils.finishSlideOut(AirTicketAddPassengerActivity.this);
            }
        }

        @Override
        public void onFailure(String errMessage) {
            requestHelper.cancelPending();
        }

        @Override
        public void onException(Exception e) {
            requestHelper.cancelPending();
        }

        @Override
        public void onNoNetwork() {
            requestHelper.cancelPending();
        }

        @Override
        public void onServiceError() {
            requestHelper.cancelPending();
        }
    };

    private void submitPassengerEdit() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        // Edit requests also send the stored id, so passenger must be non-null here.
        paramsMap.put("id", passenger.getId());
        paramsMap.put("name", nameView.getText().toString().trim());
        paramsMap.put("certType",
                certificateTypeCode(certificateTypeView.getText().toString()));
        paramsMap.put("certNo", certificateCodeView.getText().toString().trim());
        if (passengerTypeView.getText().toString()
                .equals(getResources().getString(R.string.passenger_type_adult))) {
            paramsMap.put("passengerType", "1");
        } else if (passengerTypeView.getText().toString()
                .equals(getResources().getString(R.string.passenger_type_child))) {
            paramsMap.put("passengerType", "2");
        }
        if (sexView.getText().toString().trim().equals(
                getResources().getString(R.string.air_ticket_passenger_sex_male))) {
            paramsMap.put("sex", "1");
        } else {
            paramsMap.put("sex", "2");
        }
        paramsMap.put("birthday", birthdayView.getText().toString());

        requestHelper.showLoading(getResources().getString(R.string.loading)).get(
                ApiUrls.editUsedPassengerPath, paramsMap, editPassengerCallback);
    }

    /**
     * Copies the form into passenger with the same mappings the request builders use. The id is
     * left untouched, so it must already be set.
     */
    private void updatePassengerFromForm() {
        passenger.setName(nameView.getText().toString().trim());
        passenger.setCertType(certificateTypeCode(certificateTypeView.getText()
                .toString()));
        passenger
                .setCertNo(certificateCodeView.getText().toString().trim());
        if (passengerTypeView
                .getText()
                .toString()
                .equals(getResources().getString(R.string.passenger_type_adult))) {
            passenger.setPassengerType("1");
        } else if (passengerTypeView
                .getText()
                .toString()
                .equals(getResources().getString(R.string.passenger_type_child))) {
            passenger.setPassengerType("2");
        }
        if (sexView.getText().toString().trim()
                .equals(getResources().getString(R.string.air_ticket_passenger_sex_male))) {
            passenger.setSex("1");
        } else {
            passenger.setSex("2");
        }
        passenger.setBirthday(birthdayView.getText().toString());
    }

    /**
     * The passenger goes back under the key "passenger", the same key IntentBuilder.setPassenger
     * uses. RESULT_OK is set before finishing so the caller receives it.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("passenger", passenger);
        setResult(RESULT_OK, intent);
        AppUtils.finishSlideOut(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        certificatePopView.hidePop();
        return super.onTouchEvent(motionEvent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back first closes a visible pop-up and consumes the key; otherwise it finishes the
        // screen and still lets super handle the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (certificatePopView.getVisibility() == View.VISIBLE) {
                certificatePopView.hidePop();
                return true;
            } else {
                AppUtils.finishSlideOut(this);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /* 校验部分 */

    private boolean isFormFilled() {
        // Only name and certificate number are required; the other fields are seeded with labels
        // by defaults, stored values or pickers.
        return !TextUtils.isEmpty(nameView.getText().toString().trim())
                && !TextUtils.isEmpty(certificateCodeView.getText().toString()
                .trim());
    }

    /**
     * Called only after isFormFilled, which ensures a non-empty trimmed name for substring(0, 1).
     * A passport name starting with a Latin letter must use a slash and no space, so "DOE/JANE"
     * passes and "DOE JANE" fails. Any other name may contain neither, so "DOE/JANE" fails for an
     * identity card.
     */
    private boolean isNameValid() {
        boolean result = true;

        String certificateType = certificateTypeView.getText().toString()
                .trim();
        String name = nameView.getText().toString().trim();
        if (certificateType.equals(getResources().getString(
                R.string.certificate_passport))) {// 护照的姓名
            if (isLetter(name.substring(0, 1))) {// 英文
                if (name.contains(" ") || !name.contains("/")) {
                    result = false;
                }
            } else {
                if (name.contains(" ") || name.contains("/")) {
                    result = false;
                }
            }
        } else {// 非护照的姓名
            if (name.contains(" ") || name.contains("/")) {
                result = false;
            }
        }

        return result;
    }

    private boolean isLetter(String input) {
        // Matches exactly one ASCII letter; since only the first character is passed, a Chinese
        // character or a digit gives false.
        String regex = "^[a-zA-Z]$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(input);
        return m.find();
    }

    /* 信息填写不完整警告 */
    private void showUnsavedWarning() {
        // Confirm does nothing and leaves the user on the form to keep writing, while cancel
        // closes the screen without saving. The dialog is only built here, and the caller shows
        // it.
        unsavedWarningDialog = dialogHelper
                .warnDialog(getString(R.string.air_ticket_add_passenger_warning),
                        getString(R.string.publish_back_cancel),
                        getString(R.string.air_ticket_add_passenger_write),
                        new DialogFactory.WarnCallback() {
                            @Override
                            public void onConfirm() {

                            }

                            @Override
                            public void onCancel() {
                                AppUtils
                                        .finishSlideOut(AirTicketAddPassengerActivity.this);
                            }
                        });
    }

    /* 姓名不正确警告 */
    private void showNameWarning() {
        // Same pattern as the incomplete-form warning: confirm returns to the form to edit the
        // name, and cancel closes the screen.
        nameWarningDialog = dialogHelper
                .warnDialog(getString(R.string.air_ticket_add_passenger_name_warning),
                        getString(R.string.publish_back_cancel),
                        getString(R.string.air_ticket_add_passenger_name_edit),
                        new DialogFactory.WarnCallback() {
                            @Override
                            public void onConfirm() {

                            }

                            @Override
                            public void onCancel() {
                                AppUtils
                                        .finishSlideOut(AirTicketAddPassengerActivity.this);
                            }
                        });
    }

    /**
     * Both modes run the same checks in the same order, completeness then name, and differ only in
     * the request sent. The warning builders don't show their dialogs, so each one is shown right
     * after it is built.
     */
    private void onSaveClicked() {
        if (isEdit) {
            if (isFormFilled()) {
                if (isNameValid()) {
                    submitPassengerEdit();
                } else {
                    showNameWarning();
                    nameWarningDialog.show();
                }
            } else {
                showUnsavedWarning();
                unsavedWarningDialog.show();
            }
        } else {
            if (isFormFilled()) {
                if (isNameValid()) {
                    submitNewPassenger();
                } else {
                    showNameWarning();
                    nameWarningDialog.show();
                }
            } else {
                showUnsavedWarning();
                unsavedWarningDialog.show();
            }
        }
    }
}
