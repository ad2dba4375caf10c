/*
 * Binds the print-job screen's layout so callers reach its widgets through final fields instead of
 * repeated id lookups. Both inflate overloads inflate activity_print_job and hand the result to
 * bind, which looks up every required child in a fixed order. If all are found, bind builds the
 * binding through the private constructor; otherwise it throws, naming the first id that was not
 * found. The root FrameLayout is kept twice, as the private rootView returned by getRoot and as
 * the public root field. Every field is assigned once in the constructor, so a binding holds no
 * state that changes after creation.
 */
package com.syrivia.printer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.syrivia.printer.R;

public final class ActivityPrintJobBinding implements ViewBinding {
  /**
   * Returned by getRoot; holds the same FrameLayout object as root, because bind passes one
   * reference for both.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout actionBarContainer;

  @NonNull
  public final MaterialButton buttonChangePrinter;

  @NonNull
  public final MaterialButton buttonPrint;

  @NonNull
  public final TextView documentSubtitle;

  @NonNull
  public final TextView documentTitle;

  @NonNull
  public final TextInputEditText inputCopies;

  @NonNull
  public final TextInputEditText inputPageRange;

  @NonNull
  public final LinearLayout optionsPanel;

  @NonNull
  public final ImageView previewImage;

  @NonNull
  public final ImageButton previewNext;

  @NonNull
  public final TextView previewPageLabel;

  @NonNull
  public final ImageButton previewPrevious;

  @NonNull
  public final ProgressBar previewProgress;

  @NonNull
  public final TextView printerName;

  @NonNull
  public final TextView printerState;

  /**
   * The layout's own root, identical to rootView; it is not a separate child found by id.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final Spinner spinnerColor;

  @NonNull
  public final Spinner spinnerFormat;

  @NonNull
  public final Spinner spinnerMedia;

  @NonNull
  public final Spinner spinnerOrientation;

  @NonNull
  public final Spinner spinnerQuality;

  @NonNull
  public final Spinner spinnerSides;

  @NonNull
  public final TextView status;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final ProgressBar uploadProgress;

  @NonNull
  public final FrameLayout webRenderContainer;

  /**
   * Several parameters share a type (six Spinners, six TextViews, three FrameLayouts), so the
   * compiler cannot catch a swapped argument; the order here must match the call at the end of
   * bind exactly.
   */
  private ActivityPrintJobBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout actionBarContainer, @NonNull MaterialButton buttonChangePrinter,
      @NonNull MaterialButton buttonPrint, @NonNull TextView documentSubtitle,
      @NonNull TextView documentTitle, @NonNull TextInputEditText inputCopies,
      @NonNull TextInputEditText inputPageRange, @NonNull LinearLayout optionsPanel,
      @NonNull ImageView previewImage, @NonNull ImageButton previewNext,
      @NonNull TextView previewPageLabel, @NonNull ImageButton previewPrevious,
      @NonNull ProgressBar previewProgress, @NonNull TextView printerName,
      @NonNull TextView printerState, @NonNull FrameLayout root, @NonNull Spinner spinnerColor,
      @NonNull Spinner spinnerFormat, @NonNull Spinner spinnerMedia,
      @NonNull Spinner spinnerOrientation, @NonNull Spinner spinnerQuality,
      @NonNull Spinner spinnerSides, @NonNull TextView status, @NonNull MaterialToolbar toolbar,
      @NonNull ProgressBar uploadProgress, @NonNull FrameLayout webRenderContainer) {
    this.rootView = rootView;
    this.actionBarContainer = actionBarContainer;
    this.buttonChangePrinter = buttonChangePrinter;
    this.buttonPrint = buttonPrint;
    this.documentSubtitle = documentSubtitle;
    this.documentTitle = documentTitle;
    this.inputCopies = inputCopies;
    this.inputPageRange = inputPageRange;
    this.optionsPanel = optionsPanel;
    this.previewImage = previewImage;
    this.previewNext = previewNext;
    this.previewPageLabel = previewPageLabel;
    this.previewPrevious = previewPrevious;
    this.previewProgress = previewProgress;
    this.printerName = printerName;
    this.printerState = printerState;
    this.root = root;
    this.spinnerColor = spinnerColor;
    this.spinnerFormat = spinnerFormat;
    this.spinnerMedia = spinnerMedia;
    this.spinnerOrientation = spinnerOrientation;
    this.spinnerQuality = spinnerQuality;
    this.spinnerSides = spinnerSides;
    this.status = status;
    this.toolbar = toolbar;
    this.uploadProgress = uploadProgress;
    this.webRenderContainer = webRenderContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPrintJobBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater has no parent to build the root's LayoutParams for, so the
    // layout_* attributes on the XML root are dropped until the view is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrintJobBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build LayoutParams of the parent's type from the root's
    // layout_* attributes. attachToRoot stays false so the view is added only through the explicit
    // addView below.
    View root = inflater.inflate(R.layout.activity_print_job, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true but parent is null, since nothing
      // guards that pairing.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPrintJobBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    // The block's last statement returns, so the code after the block runs only through a break.
    // At that point id still holds the id of the lookup that came back null.
    missingId: {
      id = R.id.action_bar_container;
      // findChildViewById is generic, so the type is taken from the variable; a view with this id
      // but a different class throws ClassCastException here, not the missing-view exception.
      LinearLayout actionBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionBarContainer == null) {
        break missingId;
      }

      id = R.id.button_change_printer;
      MaterialButton buttonChangePrinter = ViewBindings.findChildViewById(rootView, id);
      if (buttonChangePrinter == null) {
        break missingId;
      }

      id = R.id.button_print;
      MaterialButton buttonPrint = ViewBindings.findChildViewById(rootView, id);
      if (buttonPrint == null) {
        break missingId;
      }

      id = R.id.document_subtitle;
      TextView documentSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (documentSubtitle == null) {
        break missingId;
      }

      id = R.id.document_title;
      TextView documentTitle = ViewBindings.findChildViewById(rootView, id);
      if (documentTitle == null) {
        break missingId;
      }

      id = R.id.input_copies;
      TextInputEditText inputCopies = ViewBindings.findChildViewById(rootView, id);
      if (inputCopies == null) {
        break missingId;
      }

      id = R.id.input_page_range;
      TextInputEditText inputPageRange = ViewBindings.findChildViewById(rootView, id);
      if (inputPageRange == null) {
        break missingId;
      }

      id = R.id.options_panel;
      LinearLayout optionsPanel = ViewBindings.findChildViewById(rootView, id);
      if (optionsPanel == null) {
        break missingId;
      }

      id = R.id.preview_image;
      ImageView previewImage = ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }

      id = R.id.preview_next;
      ImageButton previewNext = ViewBindings.findChildViewById(rootView, id);
      if (previewNext == null) {
        break missingId;
      }

      id = R.id.preview_page_label;
      TextView previewPageLabel = ViewBindings.findChildViewById(rootView, id);
      if (previewPageLabel == null) {
        break missingId;
      }

      id = R.id.preview_previous;
      ImageButton previewPrevious = ViewBindings.findChildViewById(rootView, id);
      if (previewPrevious == null) {
        break missingId;
      }

      id = R.id.preview_progress;
      ProgressBar previewProgress = ViewBindings.findChildViewById(rootView, id);
      if (previewProgress == null) {
        break missingId;
      }

      id = R.id.printer_name;
      TextView printerName = ViewBindings.findChildViewById(rootView, id);
      if (printerName == null) {
        break missingId;
      }

      id = R.id.printer_state;
      TextView printerState = ViewBindings.findChildViewById(rootView, id);
      if (printerState == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a FrameLayout. Any other root throws
      // ClassCastException here, before the spinner lookups run, and it does not name an id.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.spinner_color;
      Spinner spinnerColor = ViewBindings.findChildViewById(rootView, id);
      if (spinnerColor == null) {
        break missingId;
      }

      id = R.id.spinner_format;
      Spinner spinnerFormat = ViewBindings.findChildViewById(rootView, id);
      if (spinnerFormat == null) {
        break missingId;
      }

      id = R.id.spinner_media;
      Spinner spinnerMedia = ViewBindings.findChildViewById(rootView, id);
      if (spinnerMedia == null) {
        break missingId;
      }

      id = R.id.spinner_orientation;
      Spinner spinnerOrientation = ViewBindings.findChildViewById(rootView, id);
      if (spinnerOrientation == null) {
        break missingId;
      }

      id = R.id.spinner_quality;
      Spinner spinnerQuality = ViewBindings.findChildViewById(rootView, id);
      if (spinnerQuality == null) {
        break missingId;
      }

      id = R.id.spinner_sides;
      Spinner spinnerSides = ViewBindings.findChildViewById(rootView, id);
      if (spinnerSides == null) {
        break missingId;
      }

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

      id = R.id.upload_progress;
      ProgressBar uploadProgress = ViewBindings.findChildViewById(rootView, id);
      if (uploadProgress == null) {
        break missingId;
      }

      id = R.id.web_render_container;
      FrameLayout webRenderContainer = ViewBindings.findChildViewById(rootView, id);
      if (webRenderContainer == null) {
        break missingId;
      }

      // root is passed twice, filling both the private rootView and the public root field with the
      // same view.
      return new ActivityPrintJobBinding(root, actionBarContainer,
          buttonChangePrinter, buttonPrint, documentSubtitle, documentTitle, inputCopies,
          inputPageRange, optionsPanel, previewImage, previewNext, previewPageLabel, previewPrevious,
          previewProgress, printerName, printerState, root, spinnerColor, spinnerFormat, spinnerMedia,
          spinnerOrientation, spinnerQuality, spinnerSides, status, toolbar, uploadProgress,
          webRenderContainer);
    }
    // getResourceName gives the package-qualified name. For example, if the printer_name lookup
    // returned null, id is R.id.printer_name and the message ends in a name of the form
    // package:id/printer_name. Only the first missing view is reported, even if later ones are
    // absent too.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is a runtime NullPointerException rather than a null return, so a layout that
    // drops any of these ids fails on the first bind, not on a later field access.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
