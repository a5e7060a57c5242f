/*
 * Screen that shows a screenshot under a drawing layer and hands the drawn colored paths back to
 * the caller. getIntent packs the starting paths and the ids that locate the screenshot. onCreate
 * then builds the layout and initializes state, the action bar, views, colors and style, in that
 * order. Drawing callbacks set mHasChanges, and that flag drives both the save button's visibility
 * and the back-press prompt. Saving puts the current paths in the result for getResult to read.
 * Saved instance state carries the in-progress paths and the flag across recreation.
 */
package com.jalvibex.library.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalvibex.library.JalvibexInternalAdapter;
import com.jalvibex.library.b4_2;
import com.jalvibex.library.c3_2;
import com.jalvibex.library.d0_2;
import com.jalvibex.library.data.JalvibexAppearance;
import com.jalvibex.library.t0_2;
import com.jalvibex.library.t4_2;
import com.jalvibex.library.util.StringUtils;
import com.jalvibex.library.util.gui.ViewUtils;
import com.jalvibex.library.v0_2;
import com.jalvibex.library.x2_2;
import com.sherlock.aspectratio.AspectRatioImageView;

import java.util.ArrayList;

public class EditScreenshotActivity extends JalvibexBaseActivity {

    /**
     * Launch extras and saved-state keys are separate: EXTRA_COLORED_PATHS holds the caller's
     * starting paths, while STATE_INTERNAL_COLORED_PATHS holds the paths as edited when the
     * activity is recreated.
     */
    private static final String EXTRA_COLORED_PATHS = "jalvibex:coloredPaths";
    private static final String STATE_INTERNAL_COLORED_PATHS = "jalvibex:coloredPathsInternal";
    private static final String STATE_HAS_CHANGES = "jalvibex:hasChanges";
    private static final String ACTIVITY_RESULT = "jalvibex:result";
    private static final String EXTRA_SENDBUNDLE_UUID = "jalvibex:sendBundleUUID";
    private static final String EXTRA_ENCRYPTION_SESSION_ID = "jalvibex:encryptionSessionId";
    private static final String sLogTag = EditScreenshotActivity.class.getSimpleName();

    private TextView mSaveButton;
    private View mCancelButton;
    private AspectRatioImageView mImageView;
    private a_2 mDrawingView;
    private View mClearView;
    /**
     * True only when the launch intent carried a non-empty path list; it is recomputed from the
     * intent on every create.
     */
    private boolean mStartedWithPaths;
    /**
     * Shows the save button and triggers the confirm dialog on back; it is restored from saved
     * state.
     */
    private boolean mHasChanges = false;
    private RadioGroup mLabelColorsGroup;
    /**
     * Maps each color radio button id to an opaque ARGB paint color; filled in
     * initializeLabelColors.
     */
    private SparseIntArray mLabelControlIdToColorIdMap;

    private final RadioGroup.OnCheckedChangeListener mLabelColorCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // SparseIntArray returns 0 for an id it does not hold, so an unmapped id passes color
            // 0.
            int colorId = mLabelControlIdToColorIdMap.get(checkedId);
            mDrawingView.setPaintColor(colorId);
        }
    };

    private final View.OnClickListener mClearButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mDrawingView.a();
            // After a clear, the edit counts as a change only if there were starting paths.
            // Started with 2 paths gives true, so saving an empty list is allowed; started empty
            // gives false, which hides save again.
            mHasChanges = mStartedWithPaths;
            updateSaveButtonVisibility();
        }
    };

    private final View.OnClickListener mSaveButtonClickListener = view -> handleSaveButtonClick();

    private final View.OnClickListener mCancelButtonClickListener = view -> handleCancelButtonClick();

    /**
     * Any callback from the drawing view marks the edit as changed and reveals the save button.
     */
    private final a_2.b_2 mDrawingViewListener = () -> {
        mHasChanges = true;
        updateSaveButtonVisibility();
    };

    /**
     * Applies appearance colors only where they are non-null, so unset fields keep the layout
     * defaults. It relies on mSaveButton, which initializeViews assigns.
     */
    private void applyStyle() {
        JalvibexAppearance appearance = d0_2.t().h();

        Integer actionBarTextColor = appearance.ReportActionBarTextColor;
        if (actionBarTextColor != null) {
            mSaveButton.setTextColor(actionBarTextColor);
        }

        if (appearance.ReportBackgroundColor != null) {
            findViewById(t4_2.d).setBackgroundColor(appearance.ReportBackgroundColor);
        }
    }

    /**
     * Null arguments are left out of the intent, so the hasExtra checks on the receiving side see
     * them as absent.
     */
    public static Intent getIntent(Context context, ArrayList<t0_2> paths, String sendBundleUUID, String encryptionSessionId) {
        Intent intent = new Intent(context, EditScreenshotActivity.class);
        if (paths != null) {
            intent.putExtra(EXTRA_COLORED_PATHS, paths);
        }
        if (sendBundleUUID != null) {
            intent.putExtra(EXTRA_SENDBUNDLE_UUID, sendBundleUUID);
        }
        if (encryptionSessionId != null) {
            intent.putExtra(EXTRA_ENCRYPTION_SESSION_ID, encryptionSessionId);
        }
        return intent;
    }

    /**
     * Returns null for a null intent or one without the result extra; cancel and back-discard
     * finish without setting a result.
     */
    public static ArrayList<t0_2> getResult(Intent intent) {
        if (intent != null && intent.hasExtra(ACTIVITY_RESULT)) {
            return intent.getParcelableArrayListExtra(ACTIVITY_RESULT);
        }
        return null;
    }

    private void handleCancelButtonClick() {
        finish();
    }

    /**
     * The result holds the drawing view's current paths, including an empty list after a clear.
     */
    private void handleSaveButtonClick() {
        Intent intent = new Intent();
        intent.putExtra(ACTIVITY_RESULT, mDrawingView.getPaths());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The custom view installed here is where initializeViews later looks up the save and cancel
     * buttons, so this must run first.
     */
    private void initializeActionBar() {
        d0_2.t().h();
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(getLayoutBuilder().b());
        }
    }

    /**
     * Saved state wins over the launch extras, so paths edited before a recreation are not
     * replaced by the caller's originals.
     */
    private void initializeDrawingViewPaths(Bundle savedInstanceState) {
        ArrayList<t0_2> coloredPaths = null;
        if (savedInstanceState != null) {
            coloredPaths = savedInstanceState.getParcelableArrayList(STATE_INTERNAL_COLORED_PATHS);
        }
        if (coloredPaths == null) {
            Intent intent = getIntent();
            if (intent != null) {
                coloredPaths = intent.getParcelableArrayListExtra(EXTRA_COLORED_PATHS);
            }
        }
        if (coloredPaths != null) {
            // A new list is passed, so the drawing view does not share the list object read from
            // the bundle or intent.
            mDrawingView.setPaths(new ArrayList<>(coloredPaths));
        }
    }

    private void initializeLabelColors() {
        int labelControl1 = t4_2.c;
        int labelControl2 = t4_2.J;
        int labelControl3 = t4_2.d0;
        int labelControl4 = t4_2.u;

        mLabelControlIdToColorIdMap = new SparseIntArray();
        // Four radio ids map to four fixed opaque colors; the first entry is the default.
        mLabelControlIdToColorIdMap.put(labelControl1, 0xFF6394F2);
        mLabelControlIdToColorIdMap.put(labelControl2, 0xFFF74F57);
        mLabelControlIdToColorIdMap.put(labelControl3, 0xFFF1CE27);
        mLabelControlIdToColorIdMap.put(labelControl4, 0xFF1FC05C);

        mLabelColorsGroup = (RadioGroup) findViewById(t4_2.f);
        // The listener is attached before the default is checked, so checking it already routes
        // the color through the map; the explicit call below sets the same value directly.
        mLabelColorsGroup.setOnCheckedChangeListener(mLabelColorCheckedChangeListener);

        RadioButton defaultLabelColor = (RadioButton) mLabelColorsGroup.findViewById(labelControl1);
        defaultLabelColor.setChecked(true);
        mDrawingView.setPaintColor(mLabelControlIdToColorIdMap.get(labelControl1));
    }

    /**
     * mStartedWithPaths comes only from the intent. mHasChanges stays false unless saved state
     * says otherwise, so a fresh launch starts with save hidden.
     */
    private void initializeState(Intent intent, Bundle savedInstanceState) {
        if (intent != null && intent.hasExtra(EXTRA_COLORED_PATHS)) {
            ArrayList<t0_2> coloredPaths = intent.getParcelableArrayListExtra(EXTRA_COLORED_PATHS);
            mStartedWithPaths = coloredPaths != null && !coloredPaths.isEmpty();
        } else {
            mStartedWithPaths = false;
        }
        if (savedInstanceState != null) {
            mHasChanges = savedInstanceState.getBoolean(STATE_HAS_CHANGES, false);
        }
    }

    private void initializeViews(Bundle savedInstanceState) {
        mImageView = (AspectRatioImageView) findViewById(t4_2.w);
        Bitmap screenshot = null;
        Intent intent = getIntent();
        // The screenshot is fetched only when a non-empty bundle id was passed; the session id may
        // be null.
        if (intent != null && intent.hasExtra(EXTRA_SENDBUNDLE_UUID)) {
            String sendBundleUUID = intent.getStringExtra(EXTRA_SENDBUNDLE_UUID);
            if (!StringUtils.isNullOrEmpty(sendBundleUUID)) {
                String encryptionSessionId = intent.getStringExtra(EXTRA_ENCRYPTION_SESSION_ID);
                screenshot = d0_2.t().B().f(sendBundleUUID, encryptionSessionId);
            }
        }

        // Zero-sized bitmaps are rejected because the ratio divides width by height; for example
        // 1080×1920 gives 0.5625. On failure only a log entry is written and the screen continues
        // without an image.
        if (screenshot != null && screenshot.getWidth() != 0 && screenshot.getHeight() != 0) {
            mImageView.setImageBitmap(screenshot);
            mImageView.setWidthHeightRatio((float) screenshot.getWidth() / screenshot.getHeight());
        } else {
            c3_2.c(sLogTag, "Failed to get screenshot in EditScreenshotActivity");
        }

        mClearView = findViewById(t4_2.e);
        mClearView.setOnClickListener(mClearButtonClickListener);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            mSaveButton = (TextView) actionBar.getCustomView().findViewById(t4_2.H);
            // Save starts invisible and appears only once updateSaveButtonVisibility sees changes.
            mSaveButton.setVisibility(View.INVISIBLE);
            mSaveButton.setText(t4_2.m0);
            mSaveButton.setOnClickListener(mSaveButtonClickListener);

            mCancelButton = actionBar.getCustomView().findViewById(t4_2.G);
            mCancelButton.setOnClickListener(mCancelButtonClickListener);
        } else {
            // Without an action bar, the toolbar is inserted as the container's first child so it
            // sits above the content. If the container is absent, the buttons stay unassigned.
            View toolbar = getLayoutBuilder().a();
            ViewGroup toolbarContainer = (ViewGroup) findViewById(t4_2.a);
            if (toolbarContainer != null)
            {
                toolbarContainer.addView(toolbar, 0);

                mSaveButton = (TextView) toolbar.findViewById(t4_2.H);
                mSaveButton.setVisibility(View.INVISIBLE);
                mSaveButton.setText(t4_2.m0);
                mSaveButton.setOnClickListener(mSaveButtonClickListener);

                mCancelButton = toolbar.findViewById(t4_2.G);
                mCancelButton.setOnClickListener(mCancelButtonClickListener);
            }
        }

        // The drawing view must be found before initializeDrawingViewPaths runs, because that
        // method writes paths into it.
        mDrawingView = findViewById(t4_2.o);
        mDrawingView.setListener(mDrawingViewListener);
        mDrawingView.setTouchContainer((ViewGroup) findViewById(t4_2.x));

        initializeDrawingViewPaths(savedInstanceState);
    }

    /**
     * Call after every change to mHasChanges so the button matches the flag.
     */
    private void updateSaveButtonVisibility() {
        mSaveButton.setVisibility(mHasChanges ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        // With unsaved changes, back opens a dialog: its first callback saves and returns the
        // paths, its second finishes without a result.
        if (mHasChanges) {
            v0_2 dialog = new v0_2(this);
            dialog.d(getString(t4_2.A0));
            dialog.a(getString(t4_2.x0));
            dialog.b(getString(t4_2.y0));
            dialog.c(getString(t4_2.z0));
            dialog.a(new b4_2() {
                @Override
                public void a() {
                    handleSaveButtonClick();
                }

                @Override
                public void b() {
                    handleCancelButtonClick();
                }
            });
            dialog.show();
        } else {
            // With no changes, the default back handling finishes the activity.
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the adapter reports it is not launched, the activity passes the application to
        // markRestoredAfterKill and closes before building any UI.
        if (!JalvibexInternalAdapter.isLaunched()) {
            JalvibexInternalAdapter.markRestoredAfterKill(getApplication());
            finish();
            return;
        }

        x2_2.a(this);

        // Fresh image and drawing views are handed to the layout builder; initializeViews later
        // gets them back by id.
        setContentView(getLayoutBuilder().a(
                new AspectRatioImageView(this),
                new a_2(this)));

        ViewUtils.revertEdgeToEdgeForContainerView(findViewById(t4_2.a));

        // State is read first, the action bar comes before the views that query it, and colors and
        // style run after mDrawingView and mSaveButton exist. The final visibility call reflects
        // any restored mHasChanges.
        initializeState(getIntent(), savedInstanceState);
        initializeActionBar();
        initializeViews(savedInstanceState);
        initializeLabelColors();
        applyStyle();
        updateSaveButtonVisibility();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Together with the flag, the paths saved here let initializeState and
        // initializeDrawingViewPaths rebuild the screen after recreation.
        outState.putParcelableArrayList(STATE_INTERNAL_COLORED_PATHS, new ArrayList<t0_2>(mDrawingView.getPaths()));
        outState.putBoolean(STATE_HAS_CHANGES, mHasChanges);
    }
}
