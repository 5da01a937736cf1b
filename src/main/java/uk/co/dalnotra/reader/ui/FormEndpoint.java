/*
 * Lists the form pages, each pairing a path segment ending in "/" with the string resource for the
 * title used when that form fails.
 */
package uk.co.dalnotra.reader.ui;

import uk.co.dalnotra.elt.R;

public enum FormEndpoint {
    ACCOUNT_DETAILS("account-details/", R.string.kodiak_dialog_title_account_details_failed),
    ACTIVATION_CODE("use-activation-code/", R.string.kodiak_dialog_title_activation_code_failed),
    INVITATION_CODE("use-invitation-code/", R.string.kodiak_dialog_title_invitation_code_failed),
    ;

    final String path;
    final int titleRes;

    private FormEndpoint(String path, int titleRes) {
        this.path = path;
        this.titleRes = titleRes;
    }
}
