/*
 * Lets the user type one name per hotel guest. Each row is an EditText filled from a
 * HotelPersonInfo, and every edit writes a new HotelPersonInfo back into the caller's list at that
 * row's position, so the list holds the typed names when it is read later.
 */
package com.pelrirex.mansinthe.adapter.hotel;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.model.hotel.HotelPersonInfo;

import java.util.List;

public class HotelPersonAdapter extends BaseAdapter {
	
	private List<HotelPersonInfo> persons = null;
	private LayoutInflater inflater;
	private Context context;
	
	public HotelPersonAdapter(Context context, List<HotelPersonInfo> items) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.persons = items;
	}

	@Override
	public int getCount() {
		return ((persons == null) ? 0 : persons.size());
	}

	@Override
	public Object getItem(int position) {
		return ((persons == null) ? 0 : persons.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so each TextWatcher
		// belongs to exactly one EditText and writes to one position.
		View view = inflater.inflate(R.layout.item_hotel_submit_person, null);
		HotelPersonInfo person = (HotelPersonInfo) getItem(position);
		EditText etPerson = (EditText) view.findViewById(R.id.etHotelPersonInTitle);
		// Name and hint must be non-null, because both are trimmed. The text is set before the
		// watcher is added, so filling the field does not write back into the list.
		etPerson.setText(person.getName().trim());
		etPerson.setHint(person.getHit().trim());
		etPerson.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (persons != null) {
					// The replacement always takes the fixed hint string from resources, not the
					// previous item's hint.
					HotelPersonInfo person = new HotelPersonInfo(s.toString().trim(), context.getString(R.string.hotel_write_order_ruzhu_name));
					persons.set(position, person);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		return view;
	}

}
