/*
 * Hosts a parental password form with a parent password field, a new password field and a send
 * button, choosing a TV, tablet or phone layout when its view is created. Click and key handling
 * goes to separate listener objects that receive this fragment. focusIncompletePin moves focus to
 * the send button once both fields hold four characters, or otherwise to the field that still
 * needs input. The view fields stay null until onCreateView has run.
 */
package app.live;

import android.app.UiModeManager;
import android.content.Context;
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

public class ParentalControlFragment extends Fragment {

    public boolean isTablet;
    public DisplayMetrics displayMetrics;

    public Button requestButton;
    public EditText parentPassField;
    public EditText newPassField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // isTablet comes from a resource boolean, so its value follows resource qualifiers; it
        // matters only when the device is not classed as a TV.
        isTablet = getResources().getBoolean(R.bool.isTablet);

        displayMetrics = new DisplayMetrics();
        (getActivity()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        View rootView = null;
        // The TV check comes before the tablet flag, so on a TV the tablet value never affects the
        // layout.
        if(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)){
            rootView = inflater.inflate(R.layout.fragment_parental_control_tv, container, false);
        }else{
            if(isTablet) {
                rootView = inflater.inflate(R.layout.fragment_parental_control, container, false);
            }
            else{
                rootView = inflater.inflate(R.layout.fragment_parental_control_mobile, container, false);
            }
        }

        // The two blocks are caught separately, so a failure while wiring the click listener still
        // lets the key listeners be attempted, and neither failure stops the view from being
        // returned.
        try {
            parentPassField = (EditText)rootView.findViewById(R.id.parent_pass_et);
            newPassField = (EditText)rootView.findViewById(R.id.new_pass_et);
            requestButton = (Button)rootView.findViewById(R.id.req_send_button);

            requestButton.setOnClickListener(new ParentPasswordClickListener(this));
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            parentPassField.setOnKeyListener(new ParentPassKeyListener(this));

            newPassField.setOnKeyListener(new NewPassKeyListener(this));

            requestButton.setOnKeyListener(new SendButtonKeyListener(this));
        }catch (Exception e){
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void focusIncompletePin(){
        try {
            if(parentPassField != null && newPassField != null) {
                // A length of exactly 4 is the completion rule, so five characters count as
                // incomplete just like three.
                if (!parentPassField.getText().toString().isEmpty() && parentPassField.getText().length() == 4 &&
                        !newPassField.getText().toString().isEmpty() && newPassField.getText().length() == 4
                        ) {
                    requestButton.requestFocus();
                } else {
                    EditText focusEditText = null;

                    // With only the new field complete, focus goes to the parent field; with only
                    // the parent field complete, it goes to the new field; with neither complete,
                    // it starts at the parent field. For example, lengths 4 and 2 focus
                    // newPassField.
                    if (parentPassField.getText().length() != 4 && newPassField.getText().length() == 4) {
                        focusEditText = parentPassField;
                    } else if (parentPassField.getText().length() == 4 && newPassField.getText().length() != 4) {
                        focusEditText = newPassField;
                    } else{
                        focusEditText = parentPassField;
                    }
                    if (focusEditText != null) {
                        focusEditText.requestFocus();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }
}
