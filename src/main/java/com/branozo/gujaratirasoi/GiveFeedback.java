/*
 * Shows a feedback form and posts its fields to a server whose URL and key come from the native
 * "keys" library. The country field autocompletes from a de-duplicated, sorted list of locale
 * country names, and validation accepts only a country found in that list. On submit, the keyboard
 * is closed and the form is checked; if it passes, the form is hidden behind a progress layout and
 * a Volley POST is queued. The response or error then restores the form with a toast, or shows the
 * success layout.
 */
package com.branozo.gujaratirasoi;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class GiveFeedback extends AppCompatActivity {

    static {
        System.loadLibrary("keys");
    }

    /**
     * Filled once in onCreate; it backs the autocomplete adapter and is also the allow-list used
     * by validateForm.
     */
    ArrayList<String> countries;
    private EditText nameInput, emailInput;
    private AutoCompleteTextView countryInput;
    private EditText messageInput;

    /**
     * Both native getters depend on the "keys" library loaded in the static block above, which
     * runs when the class initializes and so before any call to them.
     */
    public static native String getServerURL();

    public static native String getServerkey();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_give_feedback);

        nameInput = (EditText) this.findViewById(R.id.name_editText);
        emailInput = (EditText) this.findViewById(R.id.email_editText);
        countryInput = (AutoCompleteTextView) this.findViewById(R.id.country_autoCompleteTextView);
        messageInput = (EditText) this.findViewById(R.id.message_editText);
        Button submitButton = (Button) this.findViewById(R.id.submit_btn);

        //Load country list
        Locale[] locales = Locale.getAvailableLocales();

        // Many locales share a country, so the contains check keeps one entry per display name.
        // Language-only locales have an empty display country and are skipped by the trim check.
        countries = new ArrayList<>();
        for (Locale locale : locales) {
            String country = locale.getDisplayCountry();
            if (country.trim().length() > 0 && !countries.contains(country)) {
                countries.add(country);
            }
        }
        // Natural String order, so the comparison is case-sensitive and not locale-aware
        // collation.
        Collections.sort(countries);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, countries);
        countryInput.setAdapter(adapter);

        // Instantiate the RequestQueue.
        final RequestQueue queue = Volley.newRequestQueue(this);

        // The queue above is created once per onCreate and shared by every submit.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Close the keyboard
                InputMethodManager imm = (InputMethodManager) GiveFeedback.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                assert imm != null;
                if (GiveFeedback.this.getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(GiveFeedback.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // A failed check shows its own dialog, so nothing else happens here on false.
                if (validateForm()) {

                    // Hide the feedback form
                    findViewById(R.id.feedback_form).setVisibility(View.GONE);
                    // Show the progressBar
                    findViewById(R.id.send_feedback_progress_layout).setVisibility(View.VISIBLE);

                    // Request a string response from the provided URL.
                    StringRequest stringRequest = new StringRequest(Request.Method.POST,
                            getServerURL(),
                            new Response.Listener<String>() {
                                // Only a body exactly equal to "Success" counts; Objects.equals
                                // also handles a null body. Any other text brings the form back
                                // for another try.
                                @Override
                                public void onResponse(String response) {
                                    // Hide the progress bar
                                    findViewById(R.id.send_feedback_progress_layout).setVisibility(View.GONE);

                                    // Check the response string.
                                    if (Objects.equals(response, "Success")) {
                                        // Show the success layout
                                        findViewById(R.id.feedback_success_layout).setVisibility(View.VISIBLE);
                                    } else {
                                        // Show the feedback form
                                        findViewById(R.id.feedback_form).setVisibility(View.VISIBLE);
                                        Toast.makeText(getBaseContext(), "Feedback not sent", Toast.LENGTH_LONG).show();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                // The form is shown again so the user can resubmit with the same
                                // field values.
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Show the feedback form
                                    findViewById(R.id.feedback_form).setVisibility(View.VISIBLE);
                                    // Hide the progressBar
                                    findViewById(R.id.send_feedback_progress_layout).setVisibility(View.GONE);

                                    // Error getting response
                                    Log.d("Error.Response", error.toString());

                                    // Error types not listed below, such as an auth or parse
                                    // failure, show the general error.
                                    String toastMsg = getString(R.string.unexpected_app_error);
                                    // Volley's NoConnectionError extends NetworkError, so a
                                    // missing connection also gets the internet message.
                                    if (error instanceof NetworkError) {
                                        toastMsg = getString(R.string.internet_connection_error);
                                    } else if (error instanceof ServerError) {
                                        toastMsg = getString(R.string.server_down_error);
                                    } else if (error instanceof TimeoutError) {
                                        toastMsg = getString(R.string.connection_timeout_error);
                                    }

                                    Toast.makeText(getBaseContext(), toastMsg, Toast.LENGTH_LONG).show();
                                }
                            }) {
                        // Volley calls this when it builds the request body, so it reads the
                        // fields at send time, not at click time.
                        @Override
                        protected Map<String, String> getParams() {
                            // Trimming and collapsing runs of spaces turns "  ab   cd " into "ab
                            // cd"; tabs and newlines are left as they are.
                            String name = nameInput.getText().toString().trim().replaceAll(" +", " ");
                            String email = emailInput.getText().toString().trim().replaceAll(" +", " ");
                            String country = countryInput.getText().toString().trim().replaceAll(" +", " ");
                            String message = messageInput.getText().toString().trim().replaceAll(" +", " ");

                            Map<String, String> params = new HashMap<>();
                            // Parameter names come from string resources, and the server key is
                            // sent with every submission.
                            params.put(getString(R.string.feedback_param_1), getServerkey());
                            params.put(getString(R.string.feedback_param_2), name);
                            params.put(getString(R.string.feedback_param_3), email);
                            params.put(getString(R.string.feedback_param_4), country);
                            params.put(getString(R.string.feedback_param_5), message);

                            return params;
                        }
                    };

                    // Add the request to the RequestQueue.
                    try {
                        // If add throws, the form stays hidden behind the progress layout because
                        // no listener will run.
                        queue.add(stringRequest);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Checks the fields in the order name, country, email, message and stops at the first failure.
     * It shows one dialog whose OK button moves focus to the failing field and returns false; it
     * returns true only when all four checks pass.
     */
    private boolean validateForm() {
        DialogInterface.OnClickListener listener;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A trimmed name needs at least 2 characters, so "a" or " a " is rejected.
        if (nameInput.getText().toString().trim().length() < 2) {
            builder.setMessage(R.string.name_validation_error);
            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    nameInput.requestFocus();
                }
            };
        } else if (countryInput.getText().toString().trim().isEmpty() ||
                !countries.contains(countryInput.getText().toString().trim())) {
            // The trimmed text must exactly match a list entry, case included, so typing a partial
            // or lower-case name fails here.
            builder.setMessage(R.string.country_validation_error);
            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    countryInput.requestFocus();
                }
            };
        } else if (TextUtils.isEmpty(emailInput.getText().toString().trim()) ||
                !Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()) {
            // Reached only after name and country pass; an empty address or one not matching
            // Android's EMAIL_ADDRESS pattern is rejected.
            builder.setMessage(R.string.email_validation_error);
            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    emailInput.requestFocus();
                }
            };
        } else if (messageInput.getText().toString().trim().isEmpty()) {
            builder.setMessage(R.string.message_validation_error);
            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    messageInput.requestFocus();
                }
            };
        } else
            return true;

        // Every branch that falls through to here has set both the message and the focus listener.
        builder.setPositiveButton(R.string.alert_dialog_ok, listener);
        AlertDialog dialog = builder.create();
        dialog.show();
        return false;
    }

}
