/*
 * Settings screen for a clock widget. It turns taps on preview images, switches, seek bars and
 * radio buttons into writes to one private SharedPreferences file, then refreshes. The lifecycle
 * fixes the order of calls: onAttach caches the preferences and resources, onCreateView binds
 * every view and wires its listener, and onViewCreated makes the first updateUI pass once all
 * views exist. updateUI reads each key back into the controls and ends in updateAllWidgets, which
 * asks the host ActivityMain to redraw its widget preview and sets the "update_now" flag. Colors
 * are picked through the host activity, and the fragment registers itself so the activity can call
 * fragmentClockUpdateSwatches to redraw the color swatches.
 */
package com.dalteno.exothemes;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

/**
 * Implements ActivityMain.FragmentClockInterface so that, once registered in onCreateView, the
 * host activity can ask it to refresh the color swatches.
 */
public class FragmentClock extends Fragment implements ActivityMain.FragmentClockInterface {

    /**
     * Host activity, cast from getActivity in onCreateView. Every use is null-checked, so the
     * fragment still stores preferences when it has no host, but then skips the preview refresh
     * and the color picker.
     */
    private ActivityMain activityMain;
    /**
     * Becomes true only at the end of onCreateView, after every view field below is assigned.
     * updateUI checks it so that a call made before then does not touch unbound views.
     */
    private boolean inflatedUI = false;

    /**
     * Private preferences file shared with the rest of the app. It is read and written by every
     * listener and by updateUI, and it is set in onAttach.
     */
    private SharedPreferences pref;
    /**
     * Context passed to onAttach, kept for showing the toast from the alarm tap-action listener.
     */
    private Context context;
    /**
     * Resources of the attached context, used to load the three swatch drawables in
     * updateColorSwatches.
     */
    private Resources resources;

    /**
     * The two radio buttons pick between a texture face and a plain colored face. updateUI shows
     * either the texture container or the color text view to match, never both.
     */
    private RadioButton radioButtonFaceTexture;
    private RadioButton radioButtonFaceColor;
    private LinearLayout containerFaceTexture;
    private TextView textViewFaceColor;

    private TextView textViewHandsColor;

    /**
     * Date controls: the switch stores "dateshow", and containerDate holds the format and
     * font-size seek bars and the date color text. updateUI hides it when the date is off.
     */
    private Switch switchDate;
    private LinearLayout containerDate;
    private SeekBar seekBarDateFormat;
    private SeekBar seekBarDateFontSize;
    private TextView textViewDateColor;

    /**
     * Stores the "shadow" boolean. Nothing else in this screen depends on it.
     */
    private Switch switchShadows;

    /**
     * One radio button for each stored "tap_action" value. updateUI checks the button whose
     * constant matches the stored value.
     */
    private RadioButton radioButtonTapNone;
    private RadioButton radioButtonTapApp;
    private RadioButton radioButtonTapAlarm;


    /**
     * onAttach runs before onCreateView, so pref, context and resources are already set when the
     * listeners wired there fire and when updateUI first runs.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        resources = context.getResources();
        pref = context.getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }


    /**
     * The first updateUI call that can pass its guard comes here, because onCreateView has already
     * set inflatedUI and all view fields. It fills the controls from the stored preferences.
     */
    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateUI();

    }


    /**
     * Inflates the layout, binds the fields and wires one listener per control. Most listeners
     * write a single preference key and call updateUI, which refreshes the controls and the widget
     * preview together.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_clock, container, false);
        // A host that is not an ActivityMain makes this cast throw. A missing host leaves the
        // field null, and the null checks elsewhere handle that.
        activityMain = (ActivityMain) getActivity();


        // Eight style previews follow. Each one writes its own style constant under "style". No
        // control shows the style, so the updateUI call matters here only for its widget refresh
        // at the end.
        ImageView stylePreview = (ImageView) fragmentView.findViewById(R.id.imageViewStyle01);
        stylePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // apply writes the preference asynchronously but updates the in-memory values at
                // once, so the updateUI call on the next line already reads the new style.
                pref.edit().putInt("style", Constants.STYLE_SOLID).apply();
                updateUI();
            }
        });

        stylePreview = (ImageView) fragmentView.findViewById(R.id.imageViewStyle02);
        stylePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("style", Constants.STYLE_WIREFRAME).apply();
                updateUI();
            }
        });

        stylePreview = (ImageView) fragmentView.findViewById(R.id.imageViewStyle03);
        stylePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("style", Constants.STYLE_ROUND).apply();
                updateUI();
            }
        });

        stylePreview = (ImageView) fragmentView.findViewById(R.id.imageViewStyle04);
        stylePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("style", Constants.STYLE_SPACESHIP).apply();
                updateUI();
            }
        });

        stylePreview = (ImageView) fragmentView.findViewById(R.id.imageViewStyle05);
        stylePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("style", Constants.STYLE_CUBE).apply();
                updateUI();
            }
        });

        stylePreview = (ImageView) fragmentView.findViewById(R.id.imageViewStyle06);
        stylePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("style", Constants.STYLE_CLOVER).apply();
                updateUI();
            }
        });

        stylePreview = (ImageView) fragmentView.findViewById(R.id.imageViewStyle07);
        stylePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("style", Constants.STYLE_LOVE).apply();
                updateUI();
            }
        });
        stylePreview = (ImageView) fragmentView.findViewById(R.id.imageViewStyle08);
        stylePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("style", Constants.STYLE_SOLID_ROUND).apply();
                updateUI();
            }
        });



        radioButtonFaceTexture = (RadioButton) fragmentView.findViewById(R.id.radioButtonFaceTexture);
        radioButtonFaceTexture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a click that leaves this button checked switches back to textures, and only
                // from color mode, so a click on it while textures show keeps the chosen texture.
                if (radioButtonFaceTexture.isChecked() && pref.getInt("face", Constants.FACE_DEFAULT) == Constants.FACE_COLOR) {
                    // Restores the texture saved when color mode was chosen. If none was saved,
                    // the default face is used, as in updateUI.
                    int oldFace = pref.getInt("oldface", Constants.FACE_DEFAULT);
                    pref.edit().putInt("face", oldFace).apply();
                    updateUI();
                }
            }
        });

        radioButtonFaceColor = (RadioButton) fragmentView.findViewById(R.id.radioButtonFaceColor);
        radioButtonFaceColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int oldFace = pref.getInt("face", Constants.FACE_DEFAULT);
                // A click while color mode is already on saves nothing, so oldface keeps the texture.
                if (radioButtonFaceColor.isChecked() && oldFace != Constants.FACE_COLOR) {
                    // FACE_COLOR marks color mode. The current texture is saved as "oldface" first, in
                    // the same edit, so the texture radio button can restore it.
                    pref.edit().putInt("oldface", oldFace).putInt("face", Constants.FACE_COLOR).apply();
                    updateUI();
                }
            }
        });

        // Holds the texture preview images. updateUI hides it while "face" equals FACE_COLOR and
        // shows it otherwise.
        containerFaceTexture = (LinearLayout) fragmentView.findViewById(R.id.containerFaceTexture);

        // Twenty-four texture previews follow. Each one writes its own face constant under "face",
        // which also leaves color mode, because any value other than FACE_COLOR counts as a
        // texture. For example, a tap on the galaxy preview stores FACE_GALAXY, and updateUI then
        // checks the texture radio button and shows the container.
        ImageView facePreview = (ImageView) fragmentView.findViewById(R.id.imageViewFace01);
        facePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("face", Constants.FACE_DIAMOND_BLUE).apply();
                updateUI();
            }
        });

        facePreview = (ImageView) fragmentView.findViewById(R.id.imageViewFace02);
        facePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("face", Constants.FACE_DIAMOND_PINK).apply();
                updateUI();
            }
        });

        facePreview = (ImageView) fragmentView.findViewById(R.id.imageViewFace03);
        facePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("face", Constants.FACE_FLOWER).apply();
                updateUI();
            }
        });

        facePreview = (ImageView) fragmentView.findViewById(R.id.imageViewFace04);
        facePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("face", Constants.FACE_GALAXY).apply();
                updateUI();
            }
        });

        facePreview = (ImageView) fragmentView.findViewById(R.id.imageViewFace05);
        facePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("face", Constants.FACE_METAL1).apply();
                updateUI();
            }
        });

        facePreview = (ImageView) fragmentView.findViewById(R.id.imageViewFace06);
        facePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("face", Constants.FACE_METAL2).apply();
                updateUI();
            }
        });

        facePreview = (ImageView) fragmentView.findViewById(R.id.imageViewFace07);
        facePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("face", Constants.FACE_GOLD1).apply();
                updateUI();
            }
        });

        facePreview = (ImageView) fragmentView.findViewById(R.id.imageViewFace08);
        facePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("face", Constants.FACE_GOLD2).apply();
                updateUI();
            }
        });

        facePreview = (ImageView) fragmentView.findViewById(R.id.imageViewFace09);
        facePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("face", Constants.FACE_XIUMIN).apply();
                updateUI();
            }
        });

        facePreview = (ImageView) fragmentView.findViewById(R.id.imageViewFace10);
        facePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("face", Constants.FACE_SEHUN).apply();
                updateUI();
            }
        });


        facePreview = (ImageView) fragmentView.findViewById(R.id.imageViewFace11);
        facePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("face", Constants.FACE_SUHO).apply();
                updateUI();
            }
        });

        facePreview = (ImageView) fragmentView.findViewById(R.id.imageViewFace12);
        facePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("face", Constants.FACE_KAI).apply();
                updateUI();
            }
        });

        facePreview = (ImageView) fragmentView.findViewById(R.id.imageViewFace13);
        facePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("face", Constants.FACE_BAEKHYUN).apply();
                updateUI();
            }
        });

        facePreview = (ImageView) fragmentView.findViewById(R.id.imageViewFace14);
        facePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("face", Constants.FACE_CHANYEOL).apply();
                updateUI();
            }
        });

        facePreview = (ImageView) fragmentView.findViewById(R.id.imageViewFace15);
        facePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("face", Constants.FACE_DO).apply();
                updateUI();
            }
        });

        facePreview = (ImageView) fragmentView.findViewById(R.id.imageViewFace16);
        facePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("face", Constants.FACE_CHEN).apply();
                updateUI();
            }
        });

        facePreview = (ImageView) fragmentView.findViewById(R.id.imageViewFace17);
        facePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("face", Constants.FACE_XIUMIN2).apply();
                updateUI();
            }
        });

        facePreview = (ImageView) fragmentView.findViewById(R.id.imageViewFace18);
        facePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("face", Constants.FACE_SEHUN2).apply();
                updateUI();
            }
        });

        facePreview = (ImageView) fragmentView.findViewById(R.id.imageViewFace19);
        facePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("face", Constants.FACE_SUHO2).apply();
                updateUI();
            }
        });

        facePreview = (ImageView) fragmentView.findViewById(R.id.imageViewFace20);
        facePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("face", Constants.FACE_KAI2).apply();
                updateUI();
            }
        });

        facePreview = (ImageView) fragmentView.findViewById(R.id.imageViewFace21);
        facePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("face", Constants.FACE_BAEKHYUN2).apply();
                updateUI();
            }
        });

        facePreview = (ImageView) fragmentView.findViewById(R.id.imageViewFace22);
        facePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("face", Constants.FACE_CHANYEOL2).apply();
                updateUI();
            }
        });

        facePreview = (ImageView) fragmentView.findViewById(R.id.imageViewFace23);
        facePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("face", Constants.FACE_DO2).apply();
                updateUI();
            }
        });

        facePreview = (ImageView) fragmentView.findViewById(R.id.imageViewFace24);
        facePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("face", Constants.FACE_CHEN2).apply();
                updateUI();
            }
        });

        // Shown only in color mode. A tap hands the preference key, its default and the dialog
        // title to the host activity's picker. This fragment stores nothing here itself, and the
        // swatch is redrawn when fragmentClockUpdateSwatches is called.
        textViewFaceColor = (TextView) fragmentView.findViewById(R.id.textViewFaceColor);
        textViewFaceColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popUpColorPicker("facecolor", Constants.FACE_COLOR_DEFAULT, R.string.popup_face_color_picker);
            }
        });



        // Eight hand-shape previews follow. Each one writes its own hands constant under "hands"
        // and then refreshes through updateUI, as the style previews do.
        ImageView handsPreview = (ImageView) fragmentView.findViewById(R.id.imageViewHands01);
        handsPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("hands", Constants.HANDS_RECTANGLE).apply();
                updateUI();
            }
        });

        handsPreview = (ImageView) fragmentView.findViewById(R.id.imageViewHands02);
        handsPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("hands", Constants.HANDS_TAPER).apply();
                updateUI();
            }
        });

        handsPreview = (ImageView) fragmentView.findViewById(R.id.imageViewHands03);
        handsPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("hands", Constants.HANDS_NEEDLE).apply();
                updateUI();
            }
        });

        handsPreview = (ImageView) fragmentView.findViewById(R.id.imageViewHands04);
        handsPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("hands", Constants.HANDS_ROUNDED).apply();
                updateUI();
            }
        });

        handsPreview = (ImageView) fragmentView.findViewById(R.id.imageViewHands05);
        handsPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("hands", Constants.HANDS_FLOATING).apply();
                updateUI();
            }
        });

        handsPreview = (ImageView) fragmentView.findViewById(R.id.imageViewHands06);
        handsPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("hands", Constants.HANDS_CIRCLE).apply();
                updateUI();
            }
        });

        handsPreview = (ImageView) fragmentView.findViewById(R.id.imageViewHands07);
        handsPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("hands", Constants.HANDS_CLASSIC1).apply();
                updateUI();
            }
        });

        handsPreview = (ImageView) fragmentView.findViewById(R.id.imageViewHands08);
        handsPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("hands", Constants.HANDS_CLASSIC2).apply();
                updateUI();
            }
        });

        // Opens the host activity's color picker for "handscolor" with the hands default color and
        // its own dialog title.
        textViewHandsColor = (TextView) fragmentView.findViewById(R.id.textViewHandsColor);
        textViewHandsColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popUpColorPicker("handscolor", Constants.HANDS_COLOR_DEFAULT, R.string.popup_hands_color_picker);
            }
        });


        // A click has already toggled the switch when onClick runs, so isChecked gives the new
        // state. updateUI then shows or hides containerDate to match.
        switchDate = (Switch) fragmentView.findViewById(R.id.switchDate);
        switchDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putBoolean("dateshow", switchDate.isChecked()).apply();
                updateUI();
            }
        });

        containerDate = (LinearLayout) fragmentView.findViewById(R.id.containerDate);

        // The progress value is stored as it is under "dateformat". For example, dragging to
        // position 2 stores 2, and updateUI later sets the bar back to 2.
        seekBarDateFormat = (SeekBar) fragmentView.findViewById(R.id.seekBarDateFormat);
        seekBarDateFormat.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes caused by setProgress in updateUI arrive with fromUser false. This check
                // keeps them from writing the preference again or starting another nested updateUI
                // pass.
                if (fromUser) {
                    pref.edit().putInt("dateformat", progress).apply();
                    updateUI();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Same pattern as the format bar: user drags store the raw progress under "datefontsize",
        // and the fromUser check ignores the setProgress calls made by updateUI.
        seekBarDateFontSize = (SeekBar) fragmentView.findViewById(R.id.seekBarDateFontSize);
        seekBarDateFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    pref.edit().putInt("datefontsize", progress).apply();
                    updateUI();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Opens the host activity's color picker for "datecolor" with the date default color and
        // the date dialog title.
        textViewDateColor = (TextView) fragmentView.findViewById(R.id.textViewDateColor);
        textViewDateColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popUpColorPicker("datecolor", Constants.DATE_COLOR_DEFAULT, R.string.popup_date_color_picker);
            }
        });


        seekBarDateFontSize = (SeekBar) fragmentView.findViewById(R.id.seekBarDateFontSize);
        seekBarDateFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    pref.edit().putInt("datefontsize", progress).apply();
                    updateUI();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // As with the date switch, the already toggled state is stored under "shadow", then
        // updateUI refreshes the controls and widgets.
        switchShadows = (Switch) fragmentView.findViewById(R.id.switchShadows);
        switchShadows.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putBoolean("shadow", switchShadows.isChecked()).apply();
                updateUI();
            }
        });


        // The tap-action listeners call updateAllWidgets instead of updateUI. The radio buttons
        // keep the state the click gave them, so only the widget preview and the update flag need
        // refreshing.
        radioButtonTapNone = (RadioButton) fragmentView.findViewById(R.id.radioButtonTapNone);
        radioButtonTapNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("tap_action", Constants.TAP_ACTION_NONE).apply();
                updateAllWidgets();
            }
        });

        radioButtonTapApp = (RadioButton) fragmentView.findViewById(R.id.radioButtonTapApp);
        radioButtonTapApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.edit().putInt("tap_action", Constants.TAP_ACTION_APP).apply();
                updateAllWidgets();
            }
        });

        radioButtonTapAlarm = (RadioButton) fragmentView.findViewById(R.id.radioButtonTapAlarm);
        radioButtonTapAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes the alarm tap action and refreshes the widgets. The long toast then shows
                // the alarm notification text from the string resources.
                pref.edit().putInt("tap_action", Constants.TAP_ACTION_ALARM).apply();
                updateAllWidgets();
                Toast.makeText(context, R.string.clock_tap_action_alarm_notification, Toast.LENGTH_LONG).show();
            }
        });
        // Below KitKat the alarm option is hidden. updateUI also turns a stored alarm action into
        // none on those versions, so a value saved earlier cannot stay selected there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            radioButtonTapAlarm.setVisibility(View.GONE);
        }

        // Registers this fragment with the host so the activity can reach
        // fragmentClockUpdateSwatches. Without a host nothing is registered and the swatches are
        // refreshed only through updateUI.
        if (activityMain != null) {
            activityMain.setFragmentClockListener(FragmentClock.this);
        }

        // Set last so that updateUI, whose guard tests this flag, never runs against a view field
        // that is still unassigned.
        inflatedUI = true;
        return fragmentView;
    }


    /**
     * Refreshes the widget preview in the host activity when there is one, then writes
     * "update_now" as true. The flag is written even without a host, so it is set after each
     * tap-action click and each completed updateUI pass.
     */
    private void updateAllWidgets() {
        if (activityMain != null) {
            activityMain.updateWidgetPreview();
        }
        pref.edit().putBoolean("update_now", true).apply();
    }


    /**
     * Loads the three swatch drawables and filters each with its stored color in MULTIPLY mode,
     * falling back to the matching default when no color is stored. Each swatch is then set as the
     * right-hand compound drawable of its text view. In MULTIPLY mode each channel, alpha
     * included, is multiplied by the filter's channel scaled to 0–1. An opaque white pixel
     * therefore comes out exactly in the stored color, and a black pixel stays black.
     */
    private void updateColorSwatches() {

        // Face color drawable
        Drawable face = resources.getDrawable(R.drawable.color_swatch_face);
        int color = pref.getInt("facecolor", Constants.FACE_COLOR_DEFAULT);
        face.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        textViewFaceColor.setCompoundDrawablesWithIntrinsicBounds(null, null, face, null);


        // Hands color drawable
        Drawable hands = resources.getDrawable(R.drawable.color_swatch_hands);
        color = pref.getInt("handscolor", Constants.HANDS_COLOR_DEFAULT);
        hands.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        textViewHandsColor.setCompoundDrawablesWithIntrinsicBounds(null, null, hands, null);


        // Date color drawable
        Drawable date = resources.getDrawable(R.drawable.color_swatch_date);
        color = pref.getInt("datecolor", Constants.DATE_COLOR_DEFAULT);
        date.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        textViewDateColor.setCompoundDrawablesWithIntrinsicBounds(null, null, date, null);
    }



    /**
     * Pushes every stored preference into the controls, then redraws the swatches and refreshes
     * the widgets. The guard skips all of it when pref is still null (before onAttach) or the
     * views are not yet bound (before the end of onCreateView). Keys that were never stored fall
     * back to the defaults in Constants.
     */
    private void updateUI() {

        if (pref != null && inflatedUI) {

            // Face preference
            int facePreference = pref.getInt("face", Constants.FACE_DEFAULT);
            // The face radio buttons are checked here directly and not through their click
            // listeners, so setting them does not write "face" or "oldface".
            if (facePreference == Constants.FACE_COLOR) {  // No face image, but a custom color instead
                radioButtonFaceColor.setChecked(true);
                containerFaceTexture.setVisibility(View.GONE);
                textViewFaceColor.setVisibility(View.VISIBLE);
            } else {
                radioButtonFaceTexture.setChecked(true);
                containerFaceTexture.setVisibility(View.VISIBLE);
                textViewFaceColor.setVisibility(View.GONE);
            }


            // Date preference
            boolean dateShow = pref.getBoolean("dateshow", Constants.DATE_SHOW_DEFAULT);
            // setChecked does not fire the switch's click listener, so restoring the state here
            // does not write "dateshow" again.
            switchDate.setChecked(dateShow);
            containerDate.setVisibility(dateShow ? View.VISIBLE : View.GONE);

            int datePreference = pref.getInt("dateformat", Constants.DATE_FORMAT_DEFAULT);
            // The format and font-size bars are given their stored progress here. Their listeners
            // ignore these calls through the fromUser check.
            seekBarDateFormat.setProgress(datePreference);

            int dateFontSize = pref.getInt("datefontsize", Constants.DATE_FONT_SIZE_DEFAULT);
            seekBarDateFontSize.setProgress(dateFontSize);


            // Shadow preference
            boolean shadowShow = pref.getBoolean("shadow", Constants.FX_SHADOW_DEFAULT);
            switchShadows.setChecked(shadowShow);


            // Tap action settings
            int tapAction = pref.getInt("tap_action", Constants.TAP_ACTION_DEFAULT);
            // Below KitKat a stored alarm action is written back as none and used as none here.
            // The widget then reads the same value the radio buttons show.
            if (tapAction == Constants.TAP_ACTION_ALARM && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {  // Pre-KitKat, these settings aren't available.
                pref.edit().putInt("tap_action", Constants.TAP_ACTION_NONE).apply();
                tapAction = Constants.TAP_ACTION_NONE;
            }
            // Each button is checked only when the stored value matches its constant. A value that
            // matches none of the three leaves all three unchecked.
            radioButtonTapNone.setChecked(tapAction == Constants.TAP_ACTION_NONE);
            radioButtonTapApp.setChecked(tapAction == Constants.TAP_ACTION_APP);
            radioButtonTapAlarm.setChecked(tapAction == Constants.TAP_ACTION_ALARM);


            // Color swatch drawables
            updateColorSwatches();


            // Update all active widgets
            updateAllWidgets();
        }

    }


    /**
     * Forwards the preference key, the default color and the title string resource to the host
     * activity's picker. When there is no host the tap does nothing.
     */
    private void popUpColorPicker(String settingsName, int defaultColor, int title) {
        if (activityMain != null) {
            activityMain.getColorFromPopupColorPicker(settingsName, defaultColor, title);
        }
    }

    /**
     * Called by the host activity through the interface. It redraws only the three color swatches
     * and leaves the other controls and the widgets as they are.
     */
    @Override
    public void fragmentClockUpdateSwatches() {
        updateColorSwatches();
    }
}
