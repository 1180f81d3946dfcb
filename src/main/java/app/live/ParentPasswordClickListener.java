/*
 * Handles the parental password change button. It reads the current and new passwords from the
 * fragment's two fields and rejects the change when either is empty. It shows an error when the
 * current one does not equal AppConfig.parentPassword. Otherwise it stores the trimmed new
 * password both in the "Preferences" file under "portalpass" and in AppConfig, then confirms with
 * a short toast.
 */
package app.live;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.koringa.cloud.R;

public class ParentPasswordClickListener implements View.OnClickListener{
    public final ParentalControlFragment parentalControlFragment;

    public ParentPasswordClickListener(ParentalControlFragment parentalControlFragment) {
        this.parentalControlFragment = parentalControlFragment;
    }

    @Override
    public void onClick(View v) {
        int id;
        // Only the new password is trimmed before its emptiness check, so a current password made
        // only of spaces passes this test and then fails the comparison below.
        if (this.parentalControlFragment.parentPassField.getText().toString().equals("") ||
                this.parentalControlFragment.parentPassField.getText().toString().isEmpty() ||
                this.parentalControlFragment.newPassField.getText().toString().equals("") ||
                this.parentalControlFragment.newPassField.getText().toString().trim().isEmpty()) {
            Toast.makeText(this.parentalControlFragment.getActivity(), this.parentalControlFragment.getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
            return;
        } else {

            // The comparison is exact and untrimmed: " 0000" does not match the default "0000".
            if (!this.parentalControlFragment.parentPassField.getText().toString().equals(AppConfig.parentPassword)) {
                id = R.string.enter_correct_parent_password;
            }else{
                SharedPreferences.Editor e = this.parentalControlFragment.getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
                // The trimmed value is stored, so "12 34 " is saved as "12 34".
                e.putString("portalpass", this.parentalControlFragment.newPassField.getText().toString().trim());
                e.commit();
                AppConfig.parentPassword =this.parentalControlFragment.newPassField.getText().toString().trim();
                id = R.string.password_updated_successfully;
                Toast.makeText(this.parentalControlFragment.getActivity(), this.parentalControlFragment.getResources().getString(id), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Reached only when the password does not match, because the other branches return early,
        // so id is always set here.
        Toast.makeText(this.parentalControlFragment.getActivity(), this.parentalControlFragment.getResources().getString(id), Toast.LENGTH_LONG).show();

    }
}
