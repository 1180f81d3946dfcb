/*
 * Lists three selectable languages and stores the picked language code in the "stblanguagepref"
 * preferences file under "stblanguageis". onCreateView fills the languages vector, picks a
 * fragment layout and a matching row layout by device form, and binds a LanguageAdapter over that
 * same vector. Because both use the vector, a list position indexes the rows and the vector alike.
 * A click saves the code, shows a restart hint and recreates the host activity; D-pad left returns
 * focus to the settings list of the host SettingActivity.
 */
package app.settings.fragments;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.core.common.util.locale.LocaleWrapper;
import app.player.live.adapter.LanguageAdapter;
import app.player.live.model.LanguageItem;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.dalvaria.meplayerib4k.SettingActivity;
import com.koringa.cloud.R;

import java.util.Vector;

/**
 * Change Language Fragment
 * this fragment handles language change
 */
public class ChangeLanguageFragment extends Fragment {
    /**
     * Read from the isTablet resource on each onCreateView and used for both layout choices.
     */
    public boolean isTablet;
    public DisplayMetrics displayMetrics;
    public LanguageAdapter languageAdapter;
    /**
     * Shared by the adapter and the click handler; the order of entries here fixes which code each
     * row position stores.
     */
    public Vector<LanguageItem> languages = new Vector<>();

    /**
     * Clears the vector before adding, so calling this again on each onCreateView keeps exactly
     * three entries rather than appending duplicates.
     */
    public final void loadLanguages() {
        languages.clear();
        languages.add(new LanguageItem("English", "en"));
        languages.add(new LanguageItem("Arabic", "ar"));
        languages.add(new LanguageItem("Germany", "de"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // Inflation sits inside this block too, so any failure is printed and the method can
        // return null, or a view without its adapter or listeners.
        try {
            loadLanguages();
            isTablet = getResources().getBoolean(R.bool.isTablet);
            displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                view = inflater.inflate(R.layout.fragment_change_language_tv, container, false);

            } else if (isTablet) {
                view = inflater.inflate(R.layout.fragment_change_language, container, false);
            } else {
                view = inflater.inflate(R.layout.fragment_change_language_mobile, container, false);

            }

            ListView language_list = (ListView) view.findViewById(R.id.language_list);

            // Uses the same TV, then tablet, then mobile order as the layout choice above, so the
            // row layout matches the screen style.
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi))
                languageAdapter = new LanguageAdapter(getActivity(), R.layout.multi_language_tv, languages);
            else if (isTablet) {
                languageAdapter = new LanguageAdapter(getActivity(), R.layout.multi_language_box, languages);
            } else {
                languageAdapter = new LanguageAdapter(getActivity(), R.layout.multi_language_mobile, languages);
            }

            language_list.setAdapter(languageAdapter);

            language_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("stblanguagepref", Context.MODE_PRIVATE).edit();
                        // The position maps directly into languages; for example, tapping the
                        // second row stores "ar".
                        editor.putString("stblanguageis", languages.get(position).code);
                        editor.commit();

                        // The hint is shown before the rebuild; it uses the application's current
                        // resources, not those for the new code.
                        Toast.makeText(getActivity(), getResources().getString(R.string.please_restart_your_app_to_apply_changes_recommended), Toast.LENGTH_SHORT).show();
                        // Builds a wrapped context for the chosen code through LocaleWrapper and
                        // fetches its resources, then recreate rebuilds the host activity. The
                        // saved preference is what persists across the rebuild.
                        Context context = LocaleWrapper.wrap(getActivity(), languages.get(position).code);
                        context.getResources();
                        getActivity().recreate();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });

            // After a left press moves focus to the settings list, returning false still leaves
            // the key to the list's own handling.
            language_list.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT) && event.getAction() == KeyEvent.ACTION_DOWN) {
                        ((SettingActivity) getActivity()).focusSettingsList();
                    }
                    return false;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Arguments are read but not used
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }
}
