package com.belleren.villz.eyesapp.checkableviewgroup;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import androidx.annotation.IdRes;

/**
 * The interface implemented by classes who manage a group of views that can be in checked or unchecked state.
 *
 * @param <T> Type of the view that can be set in checked/unchecked state
 */
public interface CheckableViewGroup<T extends Checkable> {

    /**
     * Register a callback to be invoked when a view is clicked.
     *
     * @param l The callback that will run
     */
    void setOnChildClickListener(OnChildClickLister l);

    /**
     * Returns the identifier of the currently checked view.
     *
     * @return the checked view's identifier
     */
    int getCheckedId();

    /**
     * <p>Sets the selection to the indicated view. If the view is checkable it
     * will be checked.</p>
     *
     * @param id the unique id of the view to select in this group
     * @see #getCheckedId()
     * @see #clearChecked()
     */
    void setCheckedId(@IdRes int id);

    /**
     * <p>Clears the selection. When the selection is cleared, no view
     * in this group is selected.</p>
     *
     * @see #setCheckedId(int)
     * @see #getCheckedId()
     */
    void clearChecked();

    /**
     * Register a callback to be invoked when the checked view
     * changes in this group.
     *
     * @param listener the callback to call on checked state change
     */
    void setOnCheckedChangeListener(OnCheckedChangeListener listener);

    /**
     * Interface definition for a callback to be invoked when check state changes. This interface should be implemented by classes who track the check state of a ViewGroup
     */
    interface OnCheckedChangeTrackListener {
        /**
         * Called when the checked state of a view has changed.
         *
         * @param view      The view whose state has changed.
         * @param isChecked The new checked state of the view.
         */
        void onCheckedChanged(View view, boolean isChecked);
    }

    /**
     * Interface definition for a callback to be invoked when the checked view changed in this group.
     */
    interface OnCheckedChangeListener {
        /**
         * Called when the checked view has changed.
         *
         * @param group     the group in which the checked view has changed
         * @param checkedId the unique identifier of the newly checked view
         */
        void onCheckedChanged(ViewGroup group, @IdRes int checkedId);
    }

    /**
     * Interface definition for a callback to be invoked when view is clicked.
     */
    interface OnChildClickLister extends View.OnClickListener {
        /**
         * Redeclaring onClick adds no new method. Because it extends View.OnClickListener, an
         * OnChildClickLister can be passed anywhere a plain click listener is expected, for
         * example to View.setOnClickListener, and any lambda taking one View fits it.
         */
        @Override
        void onClick(View v);
    }

}
