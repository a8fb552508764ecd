/*
 * Opens the avatar picker as soon as the screen is created, and lets a fragment start it so that
 * the picked avatar comes back to that fragment.
 */
package com.pelrirex.mansinthe.activities.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Subclass that opens the picker when first created; it has no layout of its own.
 */
public final class PhotoPickerActivity_ extends PhotoPickerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A re-created screen is already waiting for the picker's result.
        if (savedInstanceState == null) {
            pickPhoto();
        }
    }

    /**
     * Factory for IntentBuilder_. Nothing else is set on the Intent before startForResult.
     */
    public static PhotoPickerActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PhotoPickerActivity_.IntentBuilder_(fragment);
    }

    public static class IntentBuilder_ {

        private final Fragment fragment_;
        private final Intent intent_;

        public IntentBuilder_(Fragment fragment) {
            fragment_ = fragment;
            // The host Activity is read here, so the fragment must be attached when the builder is
            // created.
            intent_ = new Intent(fragment.getActivity(), PhotoPickerActivity_.class);
        }

        /**
         * The result comes back to the fragment's onActivityResult under requestCode.
         */
        public void startForResult(int requestCode) {
            fragment_.startActivityForResult(intent_, requestCode);
        }
    }

}
