/*
 * Holds typed references to the add-printer layout's views so callers skip repeated lookups.
 * inflate creates the layout unattached, adds it to the parent only on request, then calls bind.
 * bind finds each required child by ID and either builds the binding or throws, naming the first
 * view it could not find. The top-level view is cast rather than looked up, and is exposed both by
 * getRoot() and by the root field.
 */
package com.syrivia.printer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.syrivia.printer.R;

public final class ActivityAddPrinterBinding implements ViewBinding {
    /**
     * Top-level LinearLayout of the inflated layout; getRoot() returns it, and the public root
     * field holds the same object.
     */
    private final LinearLayout rootView;

    public final MaterialButton buttonSave;

    public final MaterialButton buttonTest;

    public final MaterialCheckBox checkboxSecure;

    public final ScrollView contentScroll;

    public final TextInputEditText inputHost;

    public final TextInputEditText inputName;

    public final TextInputEditText inputPath;

    public final TextInputEditText inputPort;

    public final ProgressBar progress;

    public final LinearLayout root;

    public final TextView status;

    public final MaterialToolbar toolbar;

    /**
     * Private, so instances come only from bind, which passes a non-null view for every argument.
     */
    private ActivityAddPrinterBinding(LinearLayout rootView, MaterialButton buttonSave,
            MaterialButton buttonTest, MaterialCheckBox checkboxSecure, ScrollView contentScroll,
            TextInputEditText inputHost, TextInputEditText inputName, TextInputEditText inputPath,
            TextInputEditText inputPort, ProgressBar progress, LinearLayout root, TextView status,
            MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.buttonSave = buttonSave;
        this.buttonTest = buttonTest;
        this.checkboxSecure = checkboxSecure;
        this.contentScroll = contentScroll;
        this.inputHost = inputHost;
        this.inputName = inputName;
        this.inputPath = inputPath;
        this.inputPort = inputPort;
        this.progress = progress;
        this.root = root;
        this.status = status;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityAddPrinterBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attachment, so the root gets no layout params from a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAddPrinterBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false is passed even when attaching, so here the parent only supplies layout params; the
        // addView below does the attaching, and a null parent with attachToParent true fails there
        // with a NullPointerException.
        View root = inflater.inflate(R.layout.activity_add_printer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityAddPrinterBinding bind(@NonNull View rootView) {
        // Each lookup leaves the block with the ID of the first missing view.
        int id;
        // The labeled block gives every failed lookup one shared exit to the error code after it;
        // a full pass returns from inside, so the code after the block runs only after a break.
        missingId: {
            id = R.id.button_save;
            // Lookups run in field order, so when several views are missing only the first is
            // reported, for example button_save ahead of toolbar.
            MaterialButton buttonSave = ViewBindings.findChildViewById(rootView, id);
            if (buttonSave == null) {
                break missingId;
            }

            id = R.id.button_test;
            MaterialButton buttonTest = ViewBindings.findChildViewById(rootView, id);
            if (buttonTest == null) {
                break missingId;
            }

            id = R.id.checkbox_secure;
            MaterialCheckBox checkboxSecure = ViewBindings.findChildViewById(rootView, id);
            if (checkboxSecure == null) {
                break missingId;
            }

            id = R.id.content_scroll;
            ScrollView contentScroll = ViewBindings.findChildViewById(rootView, id);
            if (contentScroll == null) {
                break missingId;
            }

            id = R.id.input_host;
            TextInputEditText inputHost = ViewBindings.findChildViewById(rootView, id);
            if (inputHost == null) {
                break missingId;
            }

            id = R.id.input_name;
            TextInputEditText inputName = ViewBindings.findChildViewById(rootView, id);
            if (inputName == null) {
                break missingId;
            }

            id = R.id.input_path;
            TextInputEditText inputPath = ViewBindings.findChildViewById(rootView, id);
            if (inputPath == null) {
                break missingId;
            }

            id = R.id.input_port;
            TextInputEditText inputPort = ViewBindings.findChildViewById(rootView, id);
            if (inputPort == null) {
                break missingId;
            }

            id = R.id.progress;
            ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            // The root is cast, not looked up, so a top-level view that is not a LinearLayout
            // throws ClassCastException instead of the missing-view error.
            LinearLayout root = (LinearLayout) rootView;

            id = R.id.status;
            TextView status = ViewBindings.findChildViewById(rootView, id);
            if (status == null) {
                break missingId;
            }

            id = R.id.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // root fills two slots: the private rootView behind getRoot() and the public root
            // field.
            return new ActivityAddPrinterBinding(root, buttonSave, buttonTest,
                    checkboxSecure, contentScroll, inputHost, inputName, inputPath, inputPort,
                    progress, root, status, toolbar);
        }
        // id still holds the ID of the failed lookup; if input_port is absent, id equals
        // R.id.input_port and the message carries that resource's name.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing rather than returning null means a returned binding never has a null field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
