package com.talrino.mobile.olivegarden.common.ocfframework.talrino.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.TalrinoUrlUtility;
import com.talrino.mobile.olivegarden.utils.LOG;

import java.util.ArrayList;
import java.util.List;

/**
 * Environment picker: lists the selectable environments of {@link TalrinoUrlUtility} (the row's
 * index is the environment type: 0 staging, 1 dev, 2 test) with an editable endpoint URL. Apply
 * stores the choice ({@code DEBUG_ENVIRONMENT_TYPE}, {@code ENVIRONMENT_ENDPOINT}) and hands it to
 * the application's {@link OnEnvironmentChangeListener}, then closes.
 */
public class AppConfigActivity extends AppCompatActivity {

    private static final String TAG = AppConfigActivity.class.getSimpleName();

    /**
     * Told when the user switches the environment the app talks to.
     */
    public interface OnEnvironmentChangeListener {

        /**
         * @param environmentType 0 staging, 1 dev, 2 test, 3 production
         * @param endpoint        base URL of the services of that environment
         */
        void onEnvironmentChange(int environmentType, String endpoint);
    }

    private ListView mEnvironmentList;
    private EditText mEndpointEditText;
    private int mSelectedType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_config);
        setTitle(R.string.app_config_title);

        if (TalrinoUrlUtility.getEndpoints().isEmpty()) {
            TalrinoUrlUtility.staticInitialization();
        }
        final List<TalrinoUrlUtility.Endpoint> endpoints = TalrinoUrlUtility.getEndpoints();
        List<String> names = new ArrayList<>();
        for (TalrinoUrlUtility.Endpoint endpoint : endpoints) {
            names.add(endpoint.getDisplayName());
        }

        mEnvironmentList = findViewById(R.id.environment_list);
        mEndpointEditText = findViewById(R.id.environment_endpoint);
        Button applyButton = findViewById(R.id.environment_apply);

        mEnvironmentList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mEnvironmentList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        mEnvironmentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectedType = position;
                mEndpointEditText.setText(endpoints.get(position).getBaseUrl());
            }
        });

        // Starts from the stored choice.
        int storedType = PreferenceManager.DEBUG_ENVIRONMENT_TYPE.getIntegerValue(this);
        if (storedType >= 0 && storedType < endpoints.size()) {
            mSelectedType = storedType;
            mEnvironmentList.setItemChecked(storedType, true);
        }
        mEndpointEditText.setText(PreferenceManager.ENVIRONMENT_ENDPOINT.getStringValue(this));

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String endpoint = mEndpointEditText.getText().toString().trim();
                if (mSelectedType < 0 || TextUtils.isEmpty(endpoint)) {
                    mEndpointEditText.setError(getString(R.string.app_config_choose_environment));
                    return;
                }
                applyEnvironment(AppConfigActivity.this, mSelectedType, endpoint);
                finish();
            }
        });
    }

    /**
     * Stores the environment choice and tells the application to switch to it.
     *
     * @param context         any context of the app
     * @param environmentType 0 staging, 1 dev, 2 test, 3 production
     * @param endpoint        base URL of that environment's services
     */
    public static void applyEnvironment(Context context, int environmentType, String endpoint) {
        Context appContext = context.getApplicationContext();
        PreferenceManager.DEBUG_ENVIRONMENT_TYPE.setIntegerValue(appContext, environmentType);
        PreferenceManager.ENVIRONMENT_ENDPOINT.setStringValue(appContext, endpoint);
        if (appContext instanceof OnEnvironmentChangeListener) {
            ((OnEnvironmentChangeListener) appContext).onEnvironmentChange(environmentType, endpoint);
        } else {
            LOG.e(TAG, "The application does not listen to environment changes");
        }
        LOG.d(TAG, "Environment " + environmentType + " at " + endpoint);
    }
}
