package com.calrevio.nvscopilot8.itemsActionFragment;

import android.os.Parcelable;

import androidx.lifecycle.ViewModel;

/**
 * Fragment-scoped, so the saved scroll state outlives each fragment view.
 */
public class IAViewModel extends ViewModel {
    public Parcelable recyclerState;
}
