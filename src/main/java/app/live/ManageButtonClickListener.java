package app.live;

import android.view.View;

/**
 * The manage-categories button. Opening the hide-categories screen (HideCatActivity on a TV,
 * HideMobileCatActivity otherwise) comes with the issue that brings those screens into the build.
 */
public class ManageButtonClickListener implements View.OnClickListener {
    public final ManageCategoriesFragment fragment;

    public ManageButtonClickListener(ManageCategoriesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
    }
}
