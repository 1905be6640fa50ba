/*
 * Supplies a Spinner from its own copy of a string list, optionally with a hint put at index 0 so
 * that position 0 means nothing has been chosen. getView draws the closed spinner from
 * spinner_custom_view and shows the hint as TextView hint text. getDropDownView draws each
 * open-list row from spinner_item and gives the hint, the spinner's current selection and the
 * other rows different colours. Both views share the gravity and dp padding given at construction.
 * getCount and getItem read the private list, not ArrayAdapter's own storage, and getView sets the
 * used flag that isUsed reports.
 */
package com.belleren.villz.eyesapp.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.belleren.villz.eyesapp.R;

import java.util.ArrayList;

public class GenericSpinnerAdapter extends ArrayAdapter<String> {
	private ArrayList<String> values;
	private int[] padding;
	private Context context;
	private String hint;
	private boolean show_arrow;
	private boolean disable_hint;
	private boolean used;
	private Spinner spinner;
	private int gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

	public GenericSpinnerAdapter(Context context, Spinner spinner, int textViewResourceId, ArrayList<String> values,
	                             String hint, boolean show_arrow, int gravity, boolean disable_hint, int[] padding) {
		super(context, textViewResourceId);
		this.context = context;
		// Copying means later edits to the caller's list are not seen here, and the hint is added
		// only to this copy: values [A, B] with hint "Pick" become [Pick, A, B].
		this.values = new ArrayList<>(values);
		this.hint = hint;
		this.show_arrow = show_arrow;
		this.gravity = gravity;
		this.disable_hint = disable_hint;
		this.padding = padding;
		this.spinner = spinner;

		if (hint != null) {
			// The insert is skipped when the hint is already first, so a list that already starts
			// with it gets no second copy.
			if (values.size() <= 0 || !hint.equals(values.get(0)))
				this.values.add(0, hint);
		}
	}

	public GenericSpinnerAdapter(Context context, Spinner spinner, int textViewResourceId, ArrayList<String> values, String hint) {
		// Defaults to showing the arrow and to left, vertically centred text.
		this(context, spinner, textViewResourceId, values, hint, true, Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	public GenericSpinnerAdapter(Context context, Spinner spinner, int textViewResourceId, ArrayList<String> values,
	                             String hint, boolean show_arrow, int gravity) {
		this(context, spinner, textViewResourceId, values, hint, show_arrow, gravity, false);
	}

	public GenericSpinnerAdapter(Context context, Spinner spinner, int textViewResourceId, ArrayList<String> values,
	                             String hint, boolean show_arrow, int gravity, boolean disable_hint) {
		// An empty padding array keeps the layouts' own padding, because both view methods apply
		// padding only when exactly four values are given.
		this(context, spinner, textViewResourceId, values, hint, show_arrow, gravity, disable_hint, new int[0]);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// After the base class notifies observers, the hint is put back at index 0 if the list no
		// longer starts with it.
		if (hint != null) {
			if (values.size() <= 0 || !hint.equals(values.get(0)))
				values.add(0, hint);
		}
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		View view = convertView;

		if (view == null) {
			holder = new ViewHolder();

			view = View.inflate(context, R.layout.spinner_item, null);

			holder.textView = view.findViewById(R.id.text1);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// The arrow is drawn on the first row whether or not that row is the hint.
		if (position == 0 && show_arrow) {
			holder.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_rotated, 0);
		} else {
			holder.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		if (position == 0 && hint != null)
			holder.textView.setTextColor(context.getResources().getColor(R.color.spinner_hint));
		else {
			// The row at the spinner's current selection gets the primary colour; with no spinner
			// reference, every non-hint row uses the normal text colour.
			if (spinner != null && position == spinner.getSelectedItemPosition())
				holder.textView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
			else
				holder.textView.setTextColor(context.getResources().getColor(R.color.spinner_text));
		}

		// The order is left, top, right, bottom in dp; an array of any other length is ignored.
		if (padding.length == 4)
			holder.textView.setPadding(dpToPx(padding[0]), dpToPx(padding[1]), dpToPx(padding[2]), dpToPx(padding[3]));

		holder.textView.setText(values.get(position));
		holder.textView.setGravity(gravity);

		return view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ValueViewHolder holder;
		View view = convertView;

		if (view == null) {
			holder = new ValueViewHolder();

			view = View.inflate(context, R.layout.spinner_custom_view, null);

			holder.txt_value = view.findViewById(R.id.value);
			view.setTag(holder);
		} else {
			holder = (ValueViewHolder) view.getTag();
		}

		String value = values.get(position);

		// The hint is shown as the TextView hint with empty text so it takes the hint styling. used
		// records whether the latest closed view showed a real value.
		if (position == 0 && hint != null) {
			holder.txt_value.setHint(value);
			holder.txt_value.setText("");
			used = false;
		} else {
			used = true;
			holder.txt_value.setText(value);
		}

		// Only left and right padding apply to the closed view; top and bottom are set to zero.
		if (padding.length == 4)
			holder.txt_value.setPadding(dpToPx(padding[0]), 0, dpToPx(padding[2]), 0);

		holder.txt_value.setGravity(gravity);

		return view;
	}

	private int dpToPx(float dp) {
		DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
		// Scales by density relative to 160 dpi and truncates the result, so at 480 dpi, 8 dp
		// becomes 8 * 3 = 24 px. It uses the system display metrics, not the context's.
		return (int) (dp * (displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
	}

	@Override
	public boolean isEnabled(int position) {
		// With disable_hint set, position 0 cannot be picked from the drop-down; every other row
		// stays enabled.
		return !(position == 0 && disable_hint);
	}

	@Override
	public int getCount() {
		return values.size();
	}

	public boolean isUsed() {
		return used;
	}

	@Override
	public String getItem(int position) {
		// With no selection the hint is returned, which is null when none was given.
		if (position == AdapterView.INVALID_POSITION)
			return hint;

		return values.get(position);
	}

	public int getSelectedPosition() {
		// Reads the selection directly from the spinner passed at construction.
		return spinner.getSelectedItemPosition();
	}

	private static class ViewHolder {
		TextView textView;
	}

	private static class ValueViewHolder {
		TextView txt_value;
	}
}
