/*
 * Fills one text view from a disclaimer stored as JSON in preferences, falling back to a bundled
 * string. When the guide button is tapped, it opens a fixed link in whatever app handles
 * ACTION_VIEW.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.ui.model.NutritionDisclaimerModel;
import com.talrino.mobile.olivegarden.utils.Constants;

/**
 * Complete nutrition information, opened from an item's calories and nutrition links: the stored
 * nutrition disclaimer (or the bundled one) and a link to the full nutrition guide.
 */
public class NutritionInfoFragment extends OGBaseTabFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nutrition_info, container, false);
        TextView disclaimer = view.findViewById(R.id.nutrition_info_disclaimer);
        disclaimer.setText(getDisclaimer());
        view.findViewById(R.id.nutrition_info_guide_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the app through an ACTION_VIEW intent for the constant link rather than
                // loading it inside this screen.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.NUTRITIONAL_LINK)));
            }
        });
        return view;
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        setHeaderContent(true, getString(R.string.nutrition_info_title), false, false);
    }

    /** The disclaimer fetched by the application (first main content), else the bundled text. */
    private CharSequence getDisclaimer() {
        // The stored value is a JSON string that convertJsonToClass turns into the model.
        NutritionDisclaimerModel model = CommonUtils.convertJsonToClass(
                PreferenceManager.SET_NUTRITION_DISCLAIMER.getStringValue(getActivity()), NutritionDisclaimerModel.class);
        // Each step is checked because the stored JSON may be absent or partial: no model, no
        // content list, an empty list or blank text all lead to the bundled string.
        if (model != null && model.getMainContent() != null && !model.getMainContent().isEmpty()
                && !CommonUtils.isEmptyTextOrNull(model.getMainContent().get(0).getContent())) {
            // Only the first content entry is used; Html.fromHtml turns its markup into styled
            // text.
            return Html.fromHtml(model.getMainContent().get(0).getContent());
        }
        return getString(R.string.calories_info_raw_menu);
    }
}
