/*
 * Lets the user type or pick a hotel search keyword and returns it to the caller as the "keyword"
 * extra of a RESULT_OK intent. Past keywords are kept as HotelTag rows and stored per user in
 * OfflineDataStore. Each row's weight gives its kind: 1 is a keyword, 0 is the lone "empty"
 * placeholder, and -1 is the "clear history" row kept at the end. The same list backs the ListView
 * adapter, so each change is followed by a save, plus an adapter refresh when the screen stays
 * open. initialize() expects the view fields to be set already, and inside it the history loads
 * before the adapter is built over it.
 */
package com.pelrirex.mansinthe.activities.hotel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.db.OfflineObject;
import com.pelrirex.mansinthe.model.hotel.HotelTag;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.DialogFactory;
import com.pelrirex.mansinthe.utils.SerializationUtils;
import com.pelrirex.mansinthe.utils.adapter.CommonAdapter;
import com.pelrirex.mansinthe.utils.adapter.ViewHolder;
import com.pelrirex.mansinthe.utils.cache.OfflineDataStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HotelListKeywordActivity extends Activity {

	View topMarginView;

	EditText searchInput;

	ImageView backButton;

	ListView historyList;

	TextView cancelButton;

	private CommonAdapter<HotelTag> historyAdapter;

	private OfflineDataStore offlineCache;

	private DialogFactory dialogHelper;

	private Dialog clearDialog;

	/**
	 * No result is set on this path, so the caller receives RESULT_CANCELED.
	 */
	void closeActivity() {
		finish();
	};

	/**
	 * Runs the delayed steps on the main thread: what 1 comes from onKeyDown and closes the
	 * screen, and what 2 comes from initSearchBar and opens the keyboard.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				closeActivity();
				break;
			case 2:
				AppUtils.showKeyboard(HotelListKeywordActivity.this, searchInput);
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Prefilled search text; it holds "" unless the "keyword" extra is injected before
	 * initialize() runs.
	 */
	String keyword = "";

	/**
	 * This list is shared with the adapter and the clear dialog, and holds keyword rows followed
	 * by at most one marker row.
	 */
	private List<HotelTag> keywordHistory = new ArrayList<HotelTag>();

	void initialize() {
		setupComponents();
	}

	private void setupComponents() {
		initDependencies();
		initSearchBar();
		prepareHook();
		bindListeners();
	}

	private void prepareHook() {
	}

	private void finishWithKeyword(String keywordVal) {
		// Null and empty input both become "", so the caller never gets a null extra.
		String keywordResult = TextUtils.isEmpty(keywordVal) ? "" : keywordVal;
		Intent keywordIntent = new Intent();
		keywordIntent.putExtra("keyword", keywordResult);
		setResult(Activity.RESULT_OK, keywordIntent);
		finish();
	}

	private void bindListeners() {
		searchInput.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_ENTER) {
					// The Enter key-up and any other non-down action are consumed without acting,
					// so one press submits only once.
					if (event.getAction() != KeyEvent.ACTION_DOWN) {
						return true;
					}
					String text = searchInput.getText().toString();
					HotelTag tag = new HotelTag();
					tag.setTagName(text);
					tag.setWeight(1);
					// Empty text is not stored, but it is still returned below.
					addHistory(tag);
					AppUtils.hideKeyboardInActivity(HotelListKeywordActivity.this, searchInput);
					finishWithKeyword(text);
					return true;
				}
				return false;
			}
		});
		
		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes keywordHistory directly because the adapter renders that same
				// list.
				HotelTag tag = keywordHistory.get(position);
				switch (tag.getWeight()) {
				case 1:
					// Moves the tapped keyword to the top. For example, tapping b in [a, b, c,
					// clear] gives [b, a, c, clear], and trimHistory then drops the clear row so
					// only [b, a, c] is saved.
					keywordHistory.remove(position);
					keywordHistory.add(0, tag);
					trimHistory();
					saveHistory();
					finishWithKeyword(tag.getTagName());
					break;
				case -1:
					showClearDialog();
					break;
				case 0:
				default:
					break;
				}
			}
		});
	}

	private void addHistory(HotelTag newTag) {
		// Trimming first strips the marker rows, so the saved list holds only keywords.
		trimHistory();
		if (!TextUtils.isEmpty(newTag.getTagName())) {
			keywordHistory.add(0, newTag);
			saveHistory();
		}
	}

	// Drops the placeholder rows and keeps the history bounded before a new entry goes in.
	private void trimHistory() {
		if (keywordHistory.size() == 1 && keywordHistory.get(0).getWeight() == 0) {
			keywordHistory.remove(0);
		}

		if (keywordHistory.size() > 1 && keywordHistory.get(keywordHistory.size() - 1).getWeight() == -1) {
			keywordHistory.remove(keywordHistory.size() - 1);
		}

		// Only one row is removed. With 10 keywords plus the clear row, the clear row goes, then
		// the tenth keyword goes, and the new entry brings the count back to 10.
		if (keywordHistory.size() > 9) {
			keywordHistory.remove(keywordHistory.size() - 1);
		}
	}

	private void saveHistory() {
		// Keyed by the user's uid, so each account keeps its own history; loadHistory reads the
		// same key.
		offlineCache.saveObject(keywordHistory, "hotel_list_keyword_" + MyApplication.getUser().getUid());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Schedules the close 200 ms later while still passing the event on to the default
			// handling.
			handler.sendEmptyMessageDelayed(1, 200);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initSearchBar() {
		topMarginView.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.VISIBLE);
		searchInput.setVisibility(View.VISIBLE);
		searchInput.setHint(R.string.hotel_list_keyword_hint);
		searchInput.setText(keyword);
		searchInput.setSelection(keyword.length());
		initAdapter();
		handler.sendEmptyMessageDelayed(2, 200);
	}

	private void initAdapter() {
		// Built over keywordHistory itself, so list edits appear after notifyDataSetChanged.
		historyAdapter = new CommonAdapter<HotelTag>(this, R.layout.item_hotel_keyword_history, keywordHistory) {

			@Override
			protected void convert(ViewHolder viewHolder, HotelTag item, int position) {
				viewHolder.setText(R.id.tvKeyword, item.getTagName());
			}
		};

		historyList.setAdapter(historyAdapter);
	}

	private void initDependencies() {
		offlineCache = OfflineDataStore.getInstance(this);
		dialogHelper = new DialogFactory(this);

		// Must run before initSearchBar builds the adapter on this list.
		loadHistory();
		createClearDialog();

	}

	private void showClearDialog() {
		if (clearDialog != null) {
			clearDialog.show();
		}
	}

	@Override
	protected void onPause() {
		dismissClearDialog();
		super.onPause();
	}

	private void dismissClearDialog() {
		if (clearDialog != null) {
			clearDialog.dismiss();
		}
	}

	private void createClearDialog() {
		clearDialog = dialogHelper.warnDialog(getString(R.string.clear_history_warn), getString(R.string.cancel),
				getString(R.string.confirm_to_clear), new DialogFactory.WarnCallback() {

					@Override
					public void onConfirm() {
						// Saved while empty, so the placeholder added next is shown but not
						// stored.
						keywordHistory.clear();
						saveHistory();
						addHistoryPlaceholder();
						historyAdapter.notifyDataSetChanged();
					}

					@Override
					public void onCancel() {
						// DO NOTHING HERE.
					}
				});
	}

	private void loadHistory() {
		OfflineObject offlineObject = offlineCache.getOfflineObject("hotel_list_keyword_" + MyApplication.getUser().getUid());
		if (offlineObject != null) {
			try {
				@SuppressWarnings("unchecked")
				List<HotelTag> history = (List<HotelTag>) SerializationUtils.deserialize(offlineObject.getValue());
				// On a read or class error the list stays empty, and the placeholder below is
				// shown instead.
				keywordHistory.addAll(history);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		// Runs after every load, so a stored list gets its clear row only in memory.
		addHistoryPlaceholder();
	}

	private void addHistoryPlaceholder() {
		if (keywordHistory.size() == 0) {
			HotelTag placeholder = new HotelTag();
			placeholder.setTagName(getString(R.string.hotel_list_keyword_history_empty));
			placeholder.setWeight(0);
			keywordHistory.add(placeholder);

		} else {
			// A lone placeholder already marks the history as empty, so no clear row is added.
			if (keywordHistory.size() == 1 && keywordHistory.get(0).getWeight() == 0) {
				return;
			}
			HotelTag clearRow = new HotelTag();
			clearRow.setTagName(getString(R.string.clear_history));
			clearRow.setWeight(-1);
			// Appended last, where trimHistory looks for it.
			keywordHistory.add(keywordHistory.size(), clearRow);
		}
	}
}
