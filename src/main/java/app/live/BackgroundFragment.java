/*
 * Lets the user pick one of twelve bundled wallpapers as the main screen background. Each
 * thumbnail shows its own drawable, from back111 for the first through back122 for the twelfth,
 * loaded by Glide at a fixed small size. A click stores the matching drawable name in a private
 * preference file and confirms with a toast. For D-pad use, the first-column thumbnails hand focus
 * back to the hosting SettingActivity's list: they first make every thumbnail unfocusable and
 * unclickable, then schedule a RefocusTask half a second later. The same delayed task is also
 * posted once when the view is built.
 */
package app.live;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.dalvaria.meplayerib4k.SettingActivity;
import com.koringa.cloud.R;

public class BackgroundFragment extends Fragment implements View.OnClickListener {
    public DisplayMetrics metrics;
    public boolean isTablet;
    /**
     * Twelve thumbnail views, set in grid order by onCreateView and later used by disableFocus and
     * by onClick through their ids.
     */
    public ImageView bgImage1;
    public ImageView bgImage2;
    public ImageView bgImage3;
    public ImageView bgImage4;
    public ImageView bgImage5;
    public ImageView bgImage6;
    public ImageView bgImage7;
    public ImageView bgImage8;
    public ImageView bgImage9;
    public ImageView bgImage10;
    public ImageView bgImage11;
    public ImageView bgImage12;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.isTablet = getResources().getBoolean(R.bool.isTablet);
        this.metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(this.metrics);

        int layoutId = HomeActivity.isTvDevice((UiModeManager) getActivity().getSystemService("uimode"), metrics.densityDpi)
                ? R.layout.fragment_change_background_tv
                : (isTablet ? R.layout.fragment_change_background : R.layout.fragment_change_background_mobile);

        View root = layoutInflater.inflate(layoutId, viewGroup, false);

        // The ids bg_main1 to bg_main12 must exist in all three layouts; a missing one leaves its
        // field null, and the listener calls below then throw outside any try, ending view
        // creation.
        bgImage1 = (ImageView) root.findViewById(R.id.bg_main1);
        bgImage2 = (ImageView) root.findViewById(R.id.bg_main2);
        bgImage3 = (ImageView) root.findViewById(R.id.bg_main3);
        bgImage4 = (ImageView) root.findViewById(R.id.bg_main4);
        bgImage5 = (ImageView) root.findViewById(R.id.bg_main5);
        bgImage6 = (ImageView) root.findViewById(R.id.bg_main6);
        bgImage7 = (ImageView) root.findViewById(R.id.bg_main7);
        bgImage8 = (ImageView) root.findViewById(R.id.bg_main8);
        bgImage9 = (ImageView) root.findViewById(R.id.bg_main9);
        bgImage10 = (ImageView) root.findViewById(R.id.bg_main10);
        bgImage11 = (ImageView) root.findViewById(R.id.bg_main11);
        bgImage12 = (ImageView) root.findViewById(R.id.bg_main12);

        // All twelve share this fragment as their click listener, and onClick tells them apart by
        // view id.
        bgImage1.setOnClickListener(this);
        bgImage2.setOnClickListener(this);
        bgImage3.setOnClickListener(this);
        bgImage4.setOnClickListener(this);
        bgImage5.setOnClickListener(this);
        bgImage6.setOnClickListener(this);
        bgImage7.setOnClickListener(this);
        bgImage8.setOnClickListener(this);
        bgImage9.setOnClickListener(this);
        bgImage10.setOnClickListener(this);
        bgImage11.setOnClickListener(this);
        bgImage12.setOnClickListener(this);

        try {
            // A Handler created without arguments uses the current thread's looper, which is the
            // main thread during view creation, so the RefocusTask runs there 500 ms after the
            // view is built.
            new Handler().postDelayed(new RefocusTask(this), 500L);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Left key on the first column hands focus back to the settings list
        bgImage1.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // On the key-down of D-pad left, the thumbnails are disabled before the list is
                // focused, so none of them can keep focus; then a RefocusTask is queued for 500 ms
                // later. All three listeners use this same order.
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    BackgroundFragment.handleLeftKey(BackgroundFragment.this);
                    ((SettingActivity) getActivity()).focusSettingsList();
                    BackgroundFragment.this.scheduleRefocus();
                }
                // Returning false lets the key continue to normal handling.
                return false;
            }
        });
        // This handler is identical to the first thumbnail's; only thumbnails 1, 5 and 9 get one,
        // so a left press on any other thumbnail uses default focus search.
        bgImage5.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    BackgroundFragment.handleLeftKey(BackgroundFragment.this);
                    ((SettingActivity) getActivity()).focusSettingsList();
                    BackgroundFragment.this.scheduleRefocus();
                }
                return false;
            }
        });
        bgImage9.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    BackgroundFragment.handleLeftKey(BackgroundFragment.this);
                    ((SettingActivity) getActivity()).focusSettingsList();
                    BackgroundFragment.this.scheduleRefocus();
                }
                return false;
            }
        });

        try {
            // Each thumbnail gets the drawable whose name onClick saves for it. skipMemoryCache
            // keeps the decoded bitmaps out of Glide's memory cache, DiskCacheStrategy.ALL allows
            // both the source and the resized result to be cached on disk, and override decodes at
            // 300 by 169 pixels, close to 16:9 (300 / 169 ≈ 1.78).
            Glide.with(getActivity()).load(Integer.valueOf(R.drawable.back111)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).override(300, 169).into(bgImage1);
            Glide.with(getActivity()).load(Integer.valueOf(R.drawable.back112)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).override(300, 169).into(bgImage2);
            Glide.with(getActivity()).load(Integer.valueOf(R.drawable.back113)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).override(300, 169).into(bgImage3);
            Glide.with(getActivity()).load(Integer.valueOf(R.drawable.back114)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).override(300, 169).into(bgImage4);
            Glide.with(getActivity()).load(Integer.valueOf(R.drawable.back115)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).override(300, 169).into(bgImage5);
            Glide.with(getActivity()).load(Integer.valueOf(R.drawable.back116)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).override(300, 169).into(bgImage6);
            Glide.with(getActivity()).load(Integer.valueOf(R.drawable.back117)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).override(300, 169).into(bgImage7);
            Glide.with(getActivity()).load(Integer.valueOf(R.drawable.back118)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).override(300, 169).into(bgImage8);
            Glide.with(getActivity()).load(Integer.valueOf(R.drawable.back119)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).override(300, 169).into(bgImage9);
            Glide.with(getActivity()).load(Integer.valueOf(R.drawable.back120)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).override(300, 169).into(bgImage10);
            Glide.with(getActivity()).load(Integer.valueOf(R.drawable.back121)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).override(300, 169).into(bgImage11);
            Glide.with(getActivity()).load(Integer.valueOf(R.drawable.back122)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).override(300, 169).into(bgImage12);
        } catch (Exception e) {
            // A failure stops the remaining loads, leaving the later thumbnails empty, but the
            // view is still returned.
            e.printStackTrace();
        }

        return root;
    }

    /**
     * Static entry point used by the key listeners; it only delegates to disableFocus.
     */
    public static void handleLeftKey(BackgroundFragment fragment) {
        fragment.disableFocus();
    }

    /**
     * Turns off focus and clicks on all twelve thumbnails so none of them can hold focus while the
     * settings list has it. A single try covers every call, so a null thumbnail stops the
     * thumbnails after it from being changed.
     */
    public final void disableFocus() {
        try {
            this.bgImage1.setFocusable(false);
            this.bgImage1.setClickable(false);
            this.bgImage2.setFocusable(false);
            this.bgImage2.setClickable(false);
            this.bgImage3.setFocusable(false);
            this.bgImage3.setClickable(false);
            this.bgImage4.setFocusable(false);
            this.bgImage4.setClickable(false);
            this.bgImage5.setFocusable(false);
            this.bgImage5.setClickable(false);
            this.bgImage6.setFocusable(false);
            this.bgImage6.setClickable(false);
            this.bgImage7.setFocusable(false);
            this.bgImage7.setClickable(false);
            this.bgImage8.setFocusable(false);
            this.bgImage8.setClickable(false);
            this.bgImage9.setFocusable(false);
            this.bgImage9.setClickable(false);
            this.bgImage10.setFocusable(false);
            this.bgImage10.setClickable(false);
            this.bgImage11.setFocusable(false);
            this.bgImage11.setClickable(false);
            this.bgImage12.setFocusable(false);
            this.bgImage12.setClickable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call posts a new RefocusTask 500 ms ahead, so several quick left presses queue several
     * tasks.
     */
    public final void scheduleRefocus() {
        try {
            new Handler().postDelayed(new RefocusTask(this), 500L);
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

    /**
     * Stores the chosen name under newbackgroundis in the private backgroundPref file, replacing
     * any earlier choice. commit writes synchronously on the calling thread before the toast is
     * shown.
     */
    public void saveBackground(String str) {
        try {
            SharedPreferences.Editor edit = getActivity().getSharedPreferences("backgroundPref", Context.MODE_PRIVATE).edit();
            edit.putString("newbackgroundis", str);
            edit.commit();
            Toast.makeText(getActivity(), getResources().getString(R.string.you_have_changed_main_screen_wall), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            String backgroundName;
            // Maps each thumbnail id to its drawable name. For example, tapping bg_main5 saves
            // back115, the same image Glide loaded into bgImage5.
            switch (view.getId()) {
                case R.id.bg_main1:
                    backgroundName = "back111";
                    break;
                case R.id.bg_main2:
                    backgroundName = "back112";
                    break;
                case R.id.bg_main3:
                    backgroundName = "back113";
                    break;
                case R.id.bg_main4:
                    backgroundName = "back114";
                    break;
                case R.id.bg_main5:
                    backgroundName = "back115";
                    break;
                case R.id.bg_main6:
                    backgroundName = "back116";
                    break;
                case R.id.bg_main7:
                    backgroundName = "back117";
                    break;
                case R.id.bg_main8:
                    backgroundName = "back118";
                    break;
                case R.id.bg_main9:
                    backgroundName = "back119";
                    break;
                case R.id.bg_main10:
                    backgroundName = "back120";
                    break;
                case R.id.bg_main11:
                    backgroundName = "back121";
                    break;
                case R.id.bg_main12:
                    backgroundName = "back122";
                    break;
                // Any id other than the twelve thumbnails returns without saving anything or
                // showing a toast.
                default:
                    return;
            }
            saveBackground(backgroundName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
