/*
 * Lets the user name a transfer recipient either by typing one in or by choosing a phone contact,
 * and reports the result to the parent fragment through Callback. Choosing a contact runs in
 * stages: show the progress overlay, request READ_CONTACTS, launch the system contact picker, load
 * the picked contact's lookup key, then load that contact's name, email and phone rows. The name
 * goes straight to the callback, while emails and phone numbers collect in emailsAndNumbers and
 * are offered in a single-choice dialog. The overlay is hidden again on denial, on picker launch
 * failure, on a returned or cancelled pick, and when contact data has loaded.
 */
package com.dranotix.tickets.transfer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.dranotix.tickets.R;
import com.dranotix.tickets.util.Log;
import com.dranotix.tickets.util.TmxToast;

import java.util.ArrayList;
import java.util.List;

public class TmxSendToView extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "TmxSendToView";

    public static TmxSendToView newInstance() {
        return new TmxSendToView();
    }

    /**
     * Set once in onCreate; every button, dialog and loader path calls through it.
     */
    private Callback mCallback;
    /**
     * Shown when the contact flow starts and hidden by whichever later step ends it.
     */
    private View progressOverlay;

    private View selectFromContactsButton;
    private View enterRecipientButton;

    private final int PICK_CONTACT_REQUEST_CODE = 1532;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Reads the enclosing fragment, not the activity; a parent that does not implement
            // Callback is only logged, which leaves mCallback null.
            mCallback = (Callback) getParentFragment();
        } catch (ClassCastException e) {
            Log.e(TAG, "Parent must implement the TmxSendToView.Callback interface!", e);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle
            savedInstanceState) {

        View contentView =
                inflater.inflate(R.layout.tickets_fragment_send_to, container, false);

        progressOverlay = contentView.findViewById(R.id.tickets_send_to_progress);

        selectFromContactsButton = contentView.findViewById(R.id.tickets_transfer_select_from_contacts);
        // Both buttons clear details from an earlier choice before starting a new one.
        selectFromContactsButton.setOnClickListener(v -> {
            mCallback.resetContactDetails();
            chooseContactIfPermitted();
        });

        enterRecipientButton = contentView.findViewById(R.id.tickets_transfer_add_recipient);
        enterRecipientButton.setOnClickListener(v -> {
            mCallback.resetContactDetails();
            mCallback.onEnterRecipientSelected();
        });

        return contentView;
    }

    private void chooseContactIfPermitted() {
        // The overlay stays visible across the permission prompt and the picker until a later step
        // hides it.
        progressOverlay.setVisibility(View.VISIBLE);
        requestPermissionLauncher.launch(Manifest.permission.READ_CONTACTS);
    }

    /**
     * Registered in a field initializer because AndroidX requires registerForActivityResult before
     * the fragment is created; the result also arrives as granted when the permission was already
     * held.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    chooseContact();
                } else {
                    showPermissionDeniedDialog();
                }
            });

    private void showPermissionDeniedDialog() {
        // Not cancelable, so only its buttons close it, and both hide the overlay; the neutral one
        // also opens this app's settings page.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tickets_transfer_access_contacts)
                .setMessage(R.string.tickets_transfer_access_denied)
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> {
                            progressOverlay.setVisibility(View.GONE);
                            dialog.dismiss();
                        })
                .setNeutralButton(R.string.tickets_transfer_access_open_setting, (dialog, which) -> {
                    TmxToast.showLong(getContext(), R.string.tickets_transfer_access_contacts_toast);
                    openSettingsScreen();
                    progressOverlay.setVisibility(View.GONE);
                    dialog.dismiss();
                })
                .setCancelable(false)
                .create()
                .show();
    }

    private void showEmailOrPhoneSelectionDialog() {
        // With an empty list no dialog is shown; the overlay was already hidden in onLoadFinished.
        int emailNumber = emailsAndNumbers.size();
        if (emailNumber > 0) {
            String[] selectedEmail = new String[]{emailsAndNumbers.get(0)};
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.tickets_transfer_select_email_title)
                    .setSingleChoiceItems(emailsAndNumbers.toArray(new String[emailNumber]), 0,
                            (dialog, which) -> selectedEmail[0] = emailsAndNumbers.get(which))
                    .setPositiveButton(android.R.string.ok,
                            (dialog, which) -> {
                                progressOverlay.setVisibility(View.GONE);
                                dialog.dismiss();
                                // The value is set before onEnterRecipientSelected so the parent
                                // has it when it moves on.
                                mCallback.setContactEmailOrPhone(selectedEmail[0]);
                                mCallback.onEnterRecipientSelected();
                            })
                    .setNegativeButton(android.R.string.cancel,
                            (dialog, which) -> {
                                progressOverlay.setVisibility(View.GONE);
                                dialog.dismiss();
                            })
                    .create()
                    .show();
        }
    }

    private void openSettingsScreen() {
        Intent intent = new Intent();
        String packageName = null;
        // When the fragment has no context, no settings screen is opened.
        if (getContext() != null) {
            packageName = getContext().getPackageName();
        }
        if (packageName != null) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", packageName, null));
            startActivity(intent);
        }
    }

    private void chooseContact() {
        final Intent intent =
                new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        try {
            // ACTION_PICK on the contacts URI returns the chosen contact's URI; with no app to
            // handle it, launch throws ActivityNotFoundException.
            intentActivityResultLauncher.launch(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Failed to launch contact app. Contact app is disabled.");
            progressOverlay.setVisibility(View.GONE);
            showContactsAppDisableAlertDialog();
        }
    }

    private void showContactsAppDisableAlertDialog() {
        new AlertDialog.Builder(getActivity(), R.style.TMTicketsBrandingColorDialogStyle)
                .setTitle(R.string.tickets_transfer_contacts_app_disabled_error_title)
                    .setMessage(R.string.tickets_transfer_contacts_app_disabled_error_body)
                    .setPositiveButton(R.string.tickets_okay,
                            (dialog, which) -> dialog.dismiss()
                    ).show();
    }

    private final ActivityResultLauncher<Intent> intentActivityResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                // RESULT_OK and RESULT_CANCELED both reach the clearing and overlay hiding below;
                // any other code returns before them.
                switch (result.getResultCode()) {
                    case Activity.RESULT_OK:
                        Intent resultIntent = result.getData();
                        this.contactUri = resultIntent.getData();
                        // restartLoader replaces any loader under this id, so each pick queries
                        // the new contactUri.
                        LoaderManager.getInstance(this).restartLoader(this.SINGLE_CONTACT_LOADER,
                                null, this);
                        break;
                    case Activity.RESULT_CANCELED:
                        break;
                    default:
                        return;
                }
                // The loader started above runs asynchronously, so this clearing happens before
                // its rows arrive.
                this.emailsAndNumbers.clear();
                progressOverlay.setVisibility(View.GONE);
            });

    /**
     * Loader ids let onCreateLoader and onLoadFinished tell the two queries apart.
     */
    private final int SINGLE_CONTACT_LOADER = 2387;
    private final int CONTACT_DATA_LOADER = 5975;
    /**
     * Written by the picker result and read by SINGLE_CONTACT_LOADER.
     */
    private Uri contactUri;
    /**
     * Written by the first load and bound as the selection argument of the second.
     */
    private String lookupKey;

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // Left null, these mean the first query reads contactUri with no filter or sort.
        Uri contentURI = null;
        String[] projection = null;
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;

        switch (id) {
            case SINGLE_CONTACT_LOADER:
                contentURI = contactUri;
                projection = new String[]{ContactsContract.Contacts.LOOKUP_KEY};
                break;
            case CONTACT_DATA_LOADER:
                contentURI = ContactsContract.Data.CONTENT_URI;
                projection = new String[]{ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Contactables.DATA,
                        ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                        ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME
                };
                // Matches the picked contact's rows whose MIME type is email, phone or structured
                // name; the lookup key is bound through "?" while the type constants are inlined
                // as quoted literals.
                selection =
                        ContactsContract.Data.LOOKUP_KEY + " = ?" + " AND " + "(" + ContactsContract.Data.MIMETYPE + " = "
                                + "'" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
                                + "'" + " OR " + ContactsContract.Data.MIMETYPE + " = "
                                + "'" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                                + "'" + " OR " + ContactsContract.Data.MIMETYPE + " = "
                                + "'" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                                + "')";
                selectionArgs = new String[]{lookupKey};
                // Sorting by MIME type groups rows of the same kind together.
                sortOrder = ContactsContract.Data.MIMETYPE;
                break;
        }

        return new CursorLoader(getContext(), contentURI, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case SINGLE_CONTACT_LOADER:
                cursor.moveToFirst();
                lookupKey = getString(cursor, ContactsContract.Contacts.LOOKUP_KEY);
                // The data loader is restarted only after lookupKey is set, since its selection
                // argument is read from it.
                LoaderManager.getInstance(this).restartLoader(CONTACT_DATA_LOADER, null, this);
                // Each pick is read once: a kept loader would deliver again on a restart or a
                // contact change and show the selection dialog again.
                LoaderManager.getInstance(this).destroyLoader(SINGLE_CONTACT_LOADER);
                break;
            case CONTACT_DATA_LOADER:
                // Clearing first keeps rows from an earlier contact out of the dialog.
                emailsAndNumbers.clear();
                // Name rows go to the callback and the rest add their DATA value; for a name, two
                // emails and a phone, setContactName runs once and the list holds three entries.
                while (cursor.moveToNext()) {
                    String mime = getString(cursor, ContactsContract.Data.MIMETYPE);
                    if (mime.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                        String firstName = getString(cursor, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
                        String lastName = getString(cursor, ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME);
                        mCallback.setContactName(firstName, lastName);
                    } else {
                        emailsAndNumbers.add(getString(cursor, ContactsContract.CommonDataKinds.Contactables.DATA));
                    }
                }
                progressOverlay.setVisibility(View.GONE);
                showEmailOrPhoneSelectionDialog();
                // Destroyed like the first loader, so the same contact is not delivered again.
                LoaderManager.getInstance(this).destroyLoader(CONTACT_DATA_LOADER);
                break;
        }
    }

    private String getString(Cursor cursor, String column) {
        // Looks the column up by name in the current row; it must be in that loader's projection.
        return cursor.getString(cursor.getColumnIndex(column));
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // This is a required method override in order to implement LoaderCallbacks<Cursor>, but we
        // don't need to do anything here.
    }

    /**
     * Filled by CONTACT_DATA_LOADER, read by the selection dialog, cleared on each picker result
     * and before each data load.
     */
    private List<String> emailsAndNumbers = new ArrayList<>();

    /**
     * An interface for communicating with the containing fragment
     */
    interface Callback {

        /**
         * Receives the entry chosen in the selection dialog.
         */
        void setContactEmailOrPhone(String emailOrPhone);

        /**
         * Called once per structured-name row; either part is null when that column is empty.
         */
        void setContactName(String firstName, String lastName);

        /**
         * Called by the typed-entry button, and after a contact's email or phone is chosen.
         */
        void onEnterRecipientSelected();

        /**
         * Called before either way of choosing a recipient starts.
         */
        void resetContactDetails();

    }

}
