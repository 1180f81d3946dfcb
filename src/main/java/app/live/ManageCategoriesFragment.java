/*
 * Shows a screen with a hidden code field and a button relabelled Manage Categories, in a TV,
 * tablet or phone layout chosen by device type. The button's click and key handling and the
 * field's key handling go to listener classes that each receive this fragment. focusNextField
 * decides from the length of the entered code whether the field or the button should take focus.
 */
package app.live;

import android.app.UiModeManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.koringa.cloud.R;

public class ManageCategoriesFragment extends Fragment {
    public EditText parentPassField;
    public Button manageButton;
    public DisplayMetrics metrics;
    public boolean isTablet;

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.isTablet = getResources().getBoolean(R.bool.isTablet);
        this.metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(this.metrics);
        View inflate = layoutInflater.inflate(
            HomeActivity.isTvDevice(
                (UiModeManager) getActivity().getSystemService("uimode"), 
                this.metrics.densityDpi) ? 
                    R.layout.fragment_hide_cat_tv : 
                    (this.isTablet ? 
                        R.layout.fragment_hide_cat : 
                        R.layout.fragment_hide_cat_mobile), 
            viewGroup, 
            false
        );
        // Finding the views and wiring the click have their own try; if that step fails, the key
        // listeners below are still attempted, and any failure there is logged too.
        try {
            this.parentPassField = (EditText) inflate.findViewById(R.id.parent_pass_et);
            // The layout's code field is hidden, which leaves the button as the visible control.
            this.parentPassField.setVisibility(View.GONE);
            this.manageButton = (Button) inflate.findViewById(R.id.req_send_button);
            this.manageButton.setText("Manage Categories");
            this.manageButton.setOnClickListener(new ManageButtonClickListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.parentPassField.setOnKeyListener(new PassFieldKeyListener(this));
            this.manageButton.setOnKeyListener(new ManageButtonKeyListener(this));
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return inflate;
    }


    /**
     * Does nothing if the field was never found. Otherwise focus depends on the code's length: an
     * empty field or "123" keeps focus on the field, while "1234" moves it to the button.
     */
    public void focusNextField() {
        try {
            if (this.parentPassField != null) {
                // The button only takes focus once a 4-character code has been entered
                if (this.parentPassField.getText().toString().isEmpty() || this.parentPassField.getText().length() != 4) {
                    this.parentPassField.requestFocus();
                } else {
                    this.manageButton.requestFocus();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            String string = getArguments().getString("param1");
            String string2 = getArguments().getString("param2");
        }
    }

}
