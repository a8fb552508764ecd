/*
 * Collects guarantee card details for a hotel booking (card number, name, a two-part date, card
 * type, holder number and check code) and stores them in the shared HotelInfoHolder instance.
 * initViews sets up the page header, pre-fills the fields from the holder through fillLabels and
 * loadCardInfo, then builds the card-type adapter and its single-choice dialog. These steps run in
 * that order because each one uses what the previous one set up. The date and card-type pickers
 * write straight into the holder, while the text fields are copied in only by saveCardInfo when
 * the header's right button is pressed. A valid save returns RESULT_OK; the back key closes the
 * page after a delay without setting a result.
 */
package com.pelrirex.mansinthe.activities.hotel;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.dlg.DateDialog;
import com.pelrirex.mansinthe.model.hotel.HotelInfoHolder;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.DialogFactory;
import com.pelrirex.mansinthe.utils.PageHead;
import com.pelrirex.mansinthe.utils.ToastUtil;
import com.pelrirex.mansinthe.utils.adapter.CommonAdapter;
import com.pelrirex.mansinthe.utils.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class HotelDanbaoActivity extends Activity {

	/**
	 * Set from the "description" intent extra before initViews runs; if the extra is absent it
	 * stays null and danbaoContent keeps its layout text.
	 */
	String description;

	EditText nameInput;
	EditText cardNoInput;
	TextView dateValue;
	TextView checkCodeLabel;
	EditText checkCodeInput;
	TextView cardTypeLabel;
	TextView cardTypeValue;
	TextView dateLabel;
	TextView nameLabel;
	TextView cardNoLabel;
	EditText cardHolderInput;
	RelativeLayout cardTypeLayout;
	TextView danbaoContent;

	TextView cardHolderLabel;
	private DialogFactory listPopupHelper;
	private Dialog cardTypeDialog;
	private CommonAdapter<String> typeAdapter;

	/**
	 * onKeyDown posts message 0, so the back press returns at once and the page closes 200 ms
	 * later.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				exitPage();
				break;
			}
		};
	};

	/**
	 * Shared holder obtained in initViews; the pickers and saveCardInfo write into it, so edits
	 * remain in it after this page closes.
	 */
	private HotelInfoHolder cardInfo = null;

	/**
	 * Filled with three names in loadCardInfo; a list position is the value stored as the holder's
	 * level, so getLevel is used as an index into this list.
	 */
	private List<String> typeNames = new ArrayList<String>(3);

	void exitPage() {
		AppUtils.finishSlideOut(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and never reaches super or setResult, so the caller sees the default
		// canceled result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handler.sendEmptyMessageDelayed(0, 200);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};

	void onDateClick() {
		showDateDialog();
	}

	void showCardTypeDialog() {
		if (cardTypeDialog != null) {
			cardTypeDialog.show();
		}
	}

	void initViews() {
		AppUtils.logMessage("HotelDanbaoActivity", "afterViews");
		listPopupHelper = new DialogFactory(this);
		PageHead head = new PageHead(this, new PageHead.PageHeadListener() {

			@Override
			public void onTopRightClick() {
				// Save result and exit.
				saveCardInfo();
				AppUtils.hideKeyboardInActivity(HotelDanbaoActivity.this, cardHolderInput);
			}
		});
		head.setTitle(R.string.hotel_danbao_title);
		head.setCancelText(R.string.order_airticket_detail_cancel_ok);
		// cardInfo must be set before fillLabels, whose loadCardInfo reads it and fills typeNames;
		// initTypeAdapter needs typeNames, and initCardTypeDialog needs both the adapter and
		// listPopupHelper.
		cardInfo = HotelInfoHolder.getInstance();
		fillLabels();
		initTypeAdapter();
		initCardTypeDialog();
	}

	private void showDateDialog() {
		DateDialog dialog = new DateDialog(this, getString(R.string.hotel_creitcard_error_2), false, 2015, 2200).setListener(new DateDialog.OnDateChosenListener() {

			@Override
			public void onDateChosen(String time) {
				AppUtils.logMessage("HotelDanbaoActivity", "date=" + time);
				if (!TextUtils.isEmpty(time)) {
					// Expects "first-second" text; each part must parse as an int or
					// Integer.valueOf throws, and a missing dash throws on dateParts[1].
					String[] dateParts = time.split("-");
					cardInfo.setCount(Integer.valueOf(dateParts[0]));
					cardInfo.setIndex(Integer.valueOf(dateParts[1]));
					refreshDateText();
				}
			}

			@Override
			public void onCancel() {

			}
		});
		dialog.setDate(2020, 11, 1);
		dialog.show();
	}

	private void refreshDateText() {
		// Example: picker text "12-25" stores count 12 and index 25, which fill the format
		// string's two placeholders in that order.
		dateValue.setText(String.format(getString(R.string.hotel_creitcard_format_time), cardInfo.getCount(), cardInfo.getIndex()));
	}

	private void initTypeAdapter() {
		typeAdapter = new CommonAdapter<String>(HotelDanbaoActivity.this, R.layout.listitem_hotel_sort, typeNames) {
			@Override
			protected void convert(ViewHolder viewHolder, String item, final int position) {
				// The check box is ticked only on the row whose position equals the stored level,
				// so the dialog marks the current choice.
				viewHolder.setText(R.id.tvChoice, item);
				((CheckBox) viewHolder.getView(R.id.cbItemChecked)).setChecked(cardInfo.getLevel() == position);
			}
		};
	}

	private void initCardTypeDialog() {
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is stored before the dialog is dismissed, so the holder and the
				// shown name change together.
				selectCardType(position);
				dismissCardTypeDialog();
			}
		};

		cardTypeDialog = listPopupHelper.singleChoiceDialog(itemClickListener, typeAdapter, getString(R.string.please_check_creitcard_type));
	}

	private void selectCardType(int position) {
		if (cardInfo != null) {
			cardInfo.setLevel(position);
			cardTypeValue.setText(typeNames.get(position));
		}
	}

	private void dismissCardTypeDialog() {
		if (cardTypeDialog != null) {
			cardTypeDialog.dismiss();
		}
	}

	/**
	 * Fields are checked in a fixed order (card number, name, date, holder, check code), and the
	 * first empty one shows its own toast and stops the save. Each value is written to cardInfo as
	 * soon as it passes its check, so a save that fails later still leaves the earlier values in
	 * the shared holder.
	 */
	private void saveCardInfo() {
		if (TextUtils.isEmpty(cardNoInput.getText().toString().trim())) {
			ToastUtil.showToast(this, R.string.hotel_creitcard_error);
			return;
		}
		cardInfo.setLabel(cardNoInput.getText().toString().trim());

		if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
			ToastUtil.showToast(this, R.string.hotel_creitcard_error_1);
			return;
		}
		cardInfo.setNote(nameInput.getText().toString().trim());
		// A 0 in either part counts as no date chosen, including when the picker returned a part
		// that parsed to 0.
		if (cardInfo.getCount() == 0 || cardInfo.getIndex() == 0) {
			ToastUtil.showToast(this, R.string.hotel_creitcard_error_2);
			return;
		}
		if (TextUtils.isEmpty(cardHolderInput.getText().toString().trim())) {
			ToastUtil.showToast(this, R.string.hotel_creitcard_error_3);
			return;
		}
		cardInfo.setTitle(cardHolderInput.getText().toString().trim());

		String checkCode = checkCodeInput.getText().toString().trim();
		if (TextUtils.isEmpty(checkCode)) {
			ToastUtil.showToast(this, R.string.hotel_creitcard_error_4);
			return;
		}
		// Kept as typed, so a code that begins with 0 is sent and shown again unchanged.
		cardInfo.setFlag(checkCode);

		// Only reached when every check has passed; this is the single path that reports
		// RESULT_OK.
		setResult(RESULT_OK);
		AppUtils.finishSlideOut(this);
	}

	private void fillLabels() {
		// Example: if the sub-title is S and description is S followed by "abc", only "abc" is
		// shown; text that does not start with S is shown whole.
		if (!TextUtils.isEmpty(description)) {
			if (description.startsWith(getString(R.string.hotel_danbao_sub_title))) {
				description = description.replaceFirst(getString(R.string.hotel_danbao_sub_title), "");
			}
			danbaoContent.setText(description);
		}

		setHighlightedLabel(cardNoLabel, getString(R.string.hotel_xingyong_card));
		setHighlightedLabel(nameLabel, getString(R.string.hotel_xingyong_name));
		setHighlightedLabel(dateLabel, getString(R.string.hotel_xingyong_date));
		setHighlightedLabel(cardTypeLabel, getString(R.string.hotel_xingyong_zhengjian));
		setHighlightedLabel(cardHolderLabel, getString(R.string.hotel_xingyong_zhengjian_no));
		setHighlightedLabel(checkCodeLabel, getString(R.string.hotel_xingyong_check_code));

		loadCardInfo();
	}

	private void loadCardInfo() {
		// Names are appended on every call, so this must run once per activity; position 0 is the
		// fallback when cardInfo is null.
		typeNames.add(getString(R.string.ide_type_1));
		typeNames.add(getString(R.string.ide_type_2));
		typeNames.add(getString(R.string.ide_type_6));
		if (cardInfo != null) {
			if (!TextUtils.isEmpty(cardInfo.getLabel())) {
				cardNoInput.setText(cardInfo.getLabel());
			}
			if (!TextUtils.isEmpty(cardInfo.getNote())) {
				nameInput.setText(cardInfo.getNote());
			}
			// The date text is shown only when both parts are positive; otherwise the layout's
			// default text stays.
			if (cardInfo.getCount() > 0 && cardInfo.getIndex() > 0) {
				dateValue.setText(String.format(getString(R.string.hotel_creitcard_format_time), cardInfo.getCount(), cardInfo.getIndex()));
			}
			if (!TextUtils.isEmpty(cardInfo.getTitle())) {
				cardHolderInput.setText(cardInfo.getTitle());
			}
			if (!TextUtils.isEmpty(cardInfo.getFlag())) {
				checkCodeInput.setText(cardInfo.getFlag());
			}

			// getLevel is used directly as a list index, so it must be 0, 1 or 2.
			cardTypeValue.setText(typeNames.get(cardInfo.getLevel()));
		} else {
			cardTypeValue.setText(typeNames.get(0));
		}
	}

	private void setHighlightedLabel(TextView label, String string) {
		SpannableString ss = new SpannableString(string);
		// Only the first character is coloured; the string must be non-empty or setSpan throws,
		// because span end 1 would exceed its length.
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_red)), 0, 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		label.setText(ss);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.logMessage("HotelDanbaoActivity", "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppUtils.logMessage("HotelDanbaoActivity", "onPause");
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtils.logMessage("HotelDanbaoActivity", "onDestroy");
	}
}
