/*
 * Gives typed access to the main screen's views: four action LinearLayouts, the empty-state panel
 * and its message, the printer list, the swipe-refresh container and the toolbar. inflate creates
 * the layout unattached, attaches it only on request, then calls bind. bind resolves every
 * required child by ID and either builds the binding or throws, naming the first one absent. The
 * top-level CoordinatorLayout is cast rather than looked up, and it backs both getRoot() and the
 * root field.
 */
package com.syrivia.printer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.syrivia.printer.R;

public final class ActivityMainBinding implements ViewBinding {
    /**
     * Same object as the public root field; kept private so that getRoot() can return it as the
     * ViewBinding root.
     */
    private final CoordinatorLayout rootView;

    public final LinearLayout actionAddPrinter;

    public final LinearLayout actionPrintDocument;

    public final LinearLayout actionPrintPhoto;

    public final LinearLayout actionPrintWeb;

    public final LinearLayout emptyState;

    public final TextView emptyStateMessage;

    public final RecyclerView printerList;

    public final CoordinatorLayout root;

    public final SwipeRefreshLayout swipeRefresh;

    public final MaterialToolbar toolbar;

    /**
     * Only bind calls this constructor, and it passes each view after checking that it is
     * non-null.
     */
    private ActivityMainBinding(CoordinatorLayout rootView, LinearLayout actionAddPrinter,
            LinearLayout actionPrintDocument, LinearLayout actionPrintPhoto,
            LinearLayout actionPrintWeb, LinearLayout emptyState, TextView emptyStateMessage,
            RecyclerView printerList, CoordinatorLayout root, SwipeRefreshLayout swipeRefresh,
            MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.actionAddPrinter = actionAddPrinter;
        this.actionPrintDocument = actionPrintDocument;
        this.actionPrintPhoto = actionPrintPhoto;
        this.actionPrintWeb = actionPrintWeb;
        this.emptyState = emptyState;
        this.emptyStateMessage = emptyStateMessage;
        this.printerList = printerList;
        this.root = root;
        this.swipeRefresh = swipeRefresh;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // Convenience form: no parent, nothing attached, and no layout params from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is not forwarded to the inflater; attaching happens through addView
        // afterwards, which throws NullPointerException if parent is null while attachToParent is
        // true.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any attaching, so when a view is missing the exception is thrown with
        // the root already added to the parent.
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // Each lookup leaves the block with the ID of the first missing view.
        int id;
        // Any break lands just past this block on the error path; a successful pass returns inside
        // it.
        missingId: {
            id = R.id.action_add_printer;
            // Views are resolved in field order, so only the first absent one in that order is
            // reported, even when later ones are missing too.
            LinearLayout actionAddPrinter = ViewBindings.findChildViewById(rootView, id);
            if (actionAddPrinter == null) {
                break missingId;
            }

            id = R.id.action_print_document;
            LinearLayout actionPrintDocument = ViewBindings.findChildViewById(rootView, id);
            if (actionPrintDocument == null) {
                break missingId;
            }

            id = R.id.action_print_photo;
            LinearLayout actionPrintPhoto = ViewBindings.findChildViewById(rootView, id);
            if (actionPrintPhoto == null) {
                break missingId;
            }

            id = R.id.action_print_web;
            LinearLayout actionPrintWeb = ViewBindings.findChildViewById(rootView, id);
            if (actionPrintWeb == null) {
                break missingId;
            }

            id = R.id.empty_state;
            LinearLayout emptyState = ViewBindings.findChildViewById(rootView, id);
            if (emptyState == null) {
                break missingId;
            }

            id = R.id.empty_state_message;
            TextView emptyStateMessage = ViewBindings.findChildViewById(rootView, id);
            if (emptyStateMessage == null) {
                break missingId;
            }

            id = R.id.printer_list;
            RecyclerView printerList = ViewBindings.findChildViewById(rootView, id);
            if (printerList == null) {
                break missingId;
            }

            // Casting instead of looking up means a top-level view of another type fails with
            // ClassCastException, not with the missing-view message.
            CoordinatorLayout root = (CoordinatorLayout) rootView;

            id = R.id.swipe_refresh;
            SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
            if (swipeRefresh == null) {
                break missingId;
            }

            id = R.id.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // root is passed twice, as rootView and as the public root field.
            return new ActivityMainBinding(root, actionAddPrinter,
                    actionPrintDocument, actionPrintPhoto, actionPrintWeb, emptyState,
                    emptyStateMessage, printerList, root, swipeRefresh, toolbar);
        }
        // For example, without swipe_refresh the block breaks with id equal to R.id.swipe_refresh,
        // and getResourceName turns that ID into the name used in the message.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view is a hard failure, so callers never receive a partly filled binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
