/*
 * Builds and drives an on-screen text entry overlay for a game activity. The overlay holds a top
 * bar with a label, a single-line input, a length counter and Cancel/OK buttons, plus a small hint
 * pill that shows while the bar is closed. startEditing fills the bar with a label, seed text and
 * length limit, saves the window's soft input mode, and reports the open state to native code and
 * to the callback. submit sends the typed text and a flag to native code, close restores the
 * keyboard and window state, and updateHint swaps the bar for the hint. The open flag guards all
 * of these steps.
 */
package io.github.talronor.opencmr2;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.function.Supplier;

import unnamed.ButtonAction;
import unnamed.EditorActionHandler;
import unnamed.EndTextEntryRunnable;
import unnamed.InputField;
import unnamed.InputWatcher;
import unnamed.InsetsListener;
import unnamed.NoOpClickListener;
import unnamed.SupplierClickListener;
import unnamed.TextEntryCallback;

public final class TextEntry {
    public final GameActivity activity;
    public final TextEntryCallback callback;
    public final float density;
    public final FrameLayout overlay;
    public final LinearLayout bar;
    public final TextView labelView;
    public final TextView counterView;
    public final InputField input;
    public final TextView hintView;
    /**
     * Limit from the last startEditing call; the counter shows it as the denominator.
     */
    public int maxLength;
    /**
     * Window soft input mode captured when an edit starts from the closed state; close writes it
     * back.
     */
    public int savedSoftInputMode;
    /**
     * Caption of the current field. It is empty until startEditing runs, and updateHint shows the
     * hint pill only when it is non-empty.
     */
    public String label;
    /**
     * True from startEditing until close. submit, onKeyEvent and hide branch on it, so stray
     * submits or keys outside an edit do nothing.
     */
    public boolean open;

    private static final native void nativeReopen();

    /**
     * Tells native code whether the bar is showing: true on every startEditing, false from close
     * and from hide.
     */
    private static final native void nativeSetOpen(boolean open);

    /**
     * Receives the final text and the flag given to submit; the key handler passes true for
     * confirm keys and false for cancel keys.
     */
    private static final native void nativeTextEntered(String text, boolean confirmed);

    public TextEntry(GameActivity activity, ViewGroup overlayRoot, TextEntryCallback stateListener) {
        this.activity = activity;
        this.callback = stateListener;
        this.density = activity.getResources().getDisplayMetrics().density;
        FrameLayout layout = new FrameLayout(activity);
        // The overlay starts hidden and only becomes visible through startEditing or updateHint.
        layout.setVisibility(View.GONE);
        this.overlay = layout;
        this.bar = new LinearLayout(activity);
        this.labelView = new TextView(activity);
        this.counterView = new TextView(activity);
        this.input = new InputField(this, activity);
        this.hintView = new TextView(activity);
        this.label = "";
        this.bar.setOrientation(0);
        this.bar.setGravity(16);
        GradientDrawable barBackground = new GradientDrawable();
        barBackground.setColor(-266853856);
        float radius = 14.0f * this.density;
        // Radii come as x/y pairs for top-left, top-right, bottom-right and bottom-left, so the
        // bar is square on top and rounded only along its lower edge; at density 2 each radius is
        // 28 px.
        barBackground.setCornerRadii(new float[]{0.0f, 0.0f, 0.0f, 0.0f, radius, radius, radius, radius});
        this.bar.setBackground(barBackground);
        // The same 8 dp value is reused below as the start margin between the Cancel and OK
        // buttons.
        float elevation = 8.0f * this.density;
        this.bar.setElevation(elevation);
        // A clickable bar consumes touches that land on it. The overlay itself is made
        // non-clickable at the end, so touches elsewhere fall through to the views beneath.
        this.bar.setClickable(true);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(1);
        this.labelView.setTextSize(2, 13.0f);
        this.labelView.setTextColor(-5651784);
        this.labelView.setAllCaps(true);
        this.labelView.setLetterSpacing(0.08f);
        column.addView(this.labelView);
        this.input.setTextSize(2, 22.0f);
        this.input.setTextColor(-1);
        this.input.setHintTextColor(-2130706433);
        this.input.setBackgroundTintList(ColorStateList.valueOf(-5651784));
        this.input.setSingleLine(true);
        this.input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        this.input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        this.input.setOnEditorActionListener(new EditorActionHandler(this));
        this.input.addTextChangedListener(new InputWatcher(this, (byte) 1));
        column.addView(this.input);
        // Zero width with weight 1 makes the label/input column take whatever width the counter
        // and the buttons leave.
        this.bar.addView(column, new LinearLayout.LayoutParams(0, -2, 1.0f));
        this.counterView.setTextSize(2, 13.0f);
        this.counterView.setTextColor(-1325400065);
        // 12 dp serves both as the counter's side padding and as the hint's top margin.
        int spacing = (int)(12.0f * this.density);
        this.counterView.setPadding(spacing, 0, spacing, 0);
        this.bar.addView(this.counterView);
        // Cancel is added before OK, so OK sits at the end of the row. The false flag gives the
        // outlined style and true gives the filled one.
        this.bar.addView(createButton(activity.getString(android.R.string.cancel), false, new ButtonAction(this, (byte) 0)));
        Button okButton = createButton(activity.getString(android.R.string.ok), true, new ButtonAction(this, (byte) 1));
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-2, -2);
        buttonParams.setMarginStart((int)elevation);
        this.bar.addView(okButton, buttonParams);
        this.overlay.addView(this.bar, new FrameLayout.LayoutParams(-1, -2, 48));
        this.hintView.setTextSize(2, 15.0f);
        this.hintView.setTextColor(-1);
        GradientDrawable hintBackground = new GradientDrawable();
        hintBackground.setColor(-535289312);
        hintBackground.setCornerRadius(20.0f * this.density);
        hintBackground.setStroke((int)(1.0f * this.density), -5651784);
        this.hintView.setBackground(hintBackground);
        int hintPaddingH = (int)(18.0f * this.density);
        int hintPaddingV = (int)(10.0f * this.density);
        this.hintView.setPadding(hintPaddingH, hintPaddingV, hintPaddingH, hintPaddingV);
        this.hintView.setElevation(6.0f * this.density);
        // Setting a click listener makes the hint clickable, so taps on it are consumed there
        // instead of reaching what lies under the overlay.
        this.hintView.setOnClickListener(new NoOpClickListener());
        FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(-2, -2, 49);
        hintParams.topMargin = spacing;
        this.overlay.addView(this.hintView, hintParams);
        // The overlay fills the supplied root; the bar and the hint place themselves inside it
        // through their own gravity values.
        overlayRoot.addView(this.overlay, new ViewGroup.LayoutParams(-1, -1));
        this.overlay.setOnApplyWindowInsetsListener(new InsetsListener(this));
        this.overlay.setClickable(false);
    }

    /**
     * Static entry point that only forwards to native code and touches no instance state.
     */
    public static final void reopen() {
        nativeReopen();
    }

    /**
     * Returns early when no edit is open, so a second OK or a late key release cannot send the
     * text twice. The text reaches native code before close clears focus and the keyboard, and
     * updateHint then leaves only the hint pill visible.
     */
    public final void submit(boolean validInput) {
        if (!this.open) {
            return;
        }
        nativeTextEntered(this.input.getText().toString(), validInput);
        close();
        updateHint();
    }

    /**
     * Styles a pill-shaped button. The confirm variant gets a filled background and dark text; the
     * other gets a 1 dp outline and white text. The minimum height is 44 dp with 20 dp side
     * padding, so at density 3 that is 132 px tall with 60 px on each side.
     */
    public final Button createButton(String label, boolean confirmAction, Supplier onAction) {
        Button actionButton = new Button(this.activity);
        actionButton.setText(label);
        actionButton.setAllCaps(false);
        actionButton.setTextSize(2, 16.0f);
        actionButton.setTextColor(confirmAction ? -15720424 : -1);
        GradientDrawable buttonBackground = new GradientDrawable();
        buttonBackground.setCornerRadius(22.0f * this.density);
        if (confirmAction) {
            buttonBackground.setColor(-5651784);
        } else {
            buttonBackground.setStroke((int)(1.0f * this.density), -2130706433);
        }
        actionButton.setBackground(buttonBackground);
        int minHeight = (int)(44.0f * this.density);
        // Both the TextView minimum and the View minimum height are set, because each is enforced
        // separately during measurement.
        actionButton.setMinHeight(minHeight);
        actionButton.setMinimumHeight(minHeight);
        int sidePadding = (int)(20.0f * this.density);
        actionButton.setPadding(sidePadding, 0, sidePadding, 0);
        // Removing the state list animator drops the default pressed elevation change, so the
        // button stays flat on the bar.
        actionButton.setStateListAnimator(null);
        actionButton.setOnClickListener(new SupplierClickListener(onAction));
        return actionButton;
    }

    /**
     * Resets state whether or not an edit is open. It hides the keyboard using the input's window
     * token, removes focus and hides the bar, tells native code, then restores the mode saved by
     * startEditing before notifying the callback. The overlay itself stays visible.
     */
    public final void close() {
        this.open = false;
        Activity activity = this.activity;
        Object service = activity.getSystemService("input_method");
        // Calling getClass() makes a null service fail here with a NullPointerException instead of
        // later at hideSoftInputFromWindow.
        service.getClass();
        InputMethodManager imm = (InputMethodManager)service;
        View it = this.input;
        imm.hideSoftInputFromWindow(it.getWindowToken(), 0);
        it.clearFocus();
        this.bar.setVisibility(View.GONE);
        nativeSetOpen(false);
        activity.getWindow().setSoftInputMode(this.savedSoftInputMode);
        this.callback.onOpenChanged(Boolean.FALSE);
    }

    /**
     * Ends a live edit through close, or otherwise only reports the closed state to native code.
     * In both cases the whole overlay, hint included, is hidden, unlike after submit.
     */
    public final void hide() {
        if (this.open) {
            close();
        } else {
            nativeSetOpen(false);
        }
        this.overlay.setVisibility(View.GONE);
    }

    /**
     * While open, returns true for both the press and the release of the four handled keys, so
     * neither half is treated as unhandled. submit runs only once, on the release (action 1). When
     * closed, or for any other key, it returns false.
     */
    public final boolean onKeyEvent(KeyEvent event) {
        boolean handled = false;
        if (this.open) {
            // Gamepad A or Start confirms, gamepad B or Back cancels
            boolean isConfirm = event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_A || event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_START;
            boolean isCancel = event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_B || event.getKeyCode() == KeyEvent.KEYCODE_BACK;
            if (isConfirm || isCancel) {
                handled = true;
            }
            if (handled) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    submit(isConfirm);
                }
                return true;
            }
        }
        return false;
    }

    public final void startEditing(String label, String seed, int length) {
        this.label = label;
        this.maxLength = length;
        this.labelView.setText(label);
        // The length filter is installed before setText, so it also trims the seed: a 15-character
        // seed with length 12 keeps its first 12 characters.
        this.input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        InputField input = this.input;
        input.setText(seed);
        // The cursor goes after the last character so typing appends to the seed.
        input.setSelection(input.getText().length());
        updateCounter();
        // The mode is saved only from the closed state, so a second startEditing during an edit
        // keeps the original mode instead of capturing the temporary one.
        if (!this.open) {
            // Remember the current mode and keep the layout from resizing while editing
            this.savedSoftInputMode = this.activity.getWindow().getAttributes().softInputMode;
            this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
        this.open = true;
        nativeSetOpen(true);
        this.overlay.setVisibility(View.VISIBLE);
        this.bar.setVisibility(View.VISIBLE);
        this.hintView.setVisibility(View.GONE);
        this.callback.onOpenChanged(Boolean.TRUE);
        input.requestFocus();
        // Posted after requestFocus, so it runs on a later pass of the UI thread's queue, once the
        // focus request has been handled.
        input.post(new EndTextEntryRunnable(this, (byte) 9));
    }

    /**
     * Shows the closed-state look: the bar is hidden and the overlay visible. The hint pill shows
     * the pencil mark and label only for a non-empty label, so with an empty label the overlay is
     * visible but shows nothing.
     */
    public final void updateHint() {
        String text = "✎  " + this.label;
        this.hintView.setText(text);
        this.bar.setVisibility(View.GONE);
        this.hintView.setVisibility(TextUtils.isEmpty(this.label) ^ true ? View.VISIBLE : View.GONE);
        this.overlay.setVisibility(View.VISIBLE);
    }

    public final void updateCounter() {
        // Shows the current length against the limit; for example, 5 characters with maxLength 20
        // reads "5/20".
        String countText = this.input.getText().length() + "/" + this.maxLength;
        this.counterView.setText(countText);
    }
}
