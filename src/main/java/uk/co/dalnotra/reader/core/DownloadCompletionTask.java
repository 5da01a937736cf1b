/*
 * Finishes a DownloadManager download in the background. It finds the publication by download id
 * and reads the download's status. On failure it records the change and shows an error; on success
 * it unpacks the zip through DownloadFragment.installUpdate and records the new version.
 * Publication.downloadStatus is the shared state: it is read first to decide whether to act, and
 * each outcome rewrites it through PublicationStore.update. Errors reach the user through
 * DownloadFragment.showError, which posts to the UI thread.
 */
package uk.co.dalnotra.reader.core;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.io.File;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.database.Publication;
import uk.co.dalnotra.reader.database.PublicationStore;
import uk.co.dalnotra.reader.util.ModuleAssets;

/**
 * DownloadFragment.completeDownload creates each task and starts it with a single download id.
 */
final class DownloadCompletionTask extends AsyncTask {
    /**
     * The fragment whose activity shows error dialogs and which the static install and error
     * helpers are called with.
     */
    final DownloadFragment fragment;

    DownloadCompletionTask(DownloadFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns null in every case; the results are the stored publication changes, the installed
     * files and the dialogs. Only values[0] is read.
     */
    private Void extract(Long... values) {
        // A task cancelled before it starts, for example by onPause, does nothing; cancellation is
        // not checked again later.
        if(!isCancelled()) {
            // Cleared only for a repeat success, where the publication was already at 2 or 7. That
            // hides unpacking errors but not missing-file or unzip errors.
            boolean showErrors = true;

            DownloadManager dm = (DownloadManager) BearApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);

            long downId = values[0];
            Publication pub = PublicationStore.findByDownloadId(downId);

            // Ends quietly when no publication matches, or when the stored id differs from the one
            // passed in.
            if((pub == null) || (pub.downloadId != downId)) {
                return null;
            }

            // Only downloadStatus 1, 2, 6 or 7 is processed; any other value ends the task without
            // querying DownloadManager.
            switch(pub.downloadStatus) {
                case 1:
                case 2:
                case 6:
                case 7:
                    break;
                default:
                    new StringBuilder("not extracting ").append(pub.code).append(": downloadStatus is ").append(pub.downloadStatus);
                    return null;
            }

            Cursor cursor = null;

            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downId);
            // The query filters by this one id, so only the first row is read; a null cursor or an
            // empty result does nothing.
            cursor = dm.query(query);

            if(cursor != null) {
                try {
                    if(cursor.moveToFirst()) {
                        int columnIndexStatus = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);

                        int status = cursor.getInt(columnIndexStatus);

                        // On failure, status 1 falls back to 0, and 6
                        // falls back to 5 or 3 depending on whether the installed version is
                        // behind the server. Statuses 2 and 7 are stored unchanged.
                        if(status == DownloadManager.STATUS_FAILED) {
                            switch(pub.downloadStatus) {
                                case 1:
                                    pub.downloadStatus = 0;
                                    break;
                                case 6:
                                    if(pub.version < pub.serverVersion) {
                                        pub.downloadStatus = 5;
                                    } else {
                                        pub.downloadStatus = 3;
                                    }
                                    break;
                            }

                            // Saved even when the status was 2 or 7 and left unchanged by the
                            // switch above.
                            PublicationStore.update(pub);

                            int columnIndexReason = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);

                            String title = DownloadFragment.appContext.getString(R.string.error_downloading);

                            int reason = cursor.getInt(columnIndexReason);

                            StringBuilder message = new StringBuilder();
                            // HTTP codes in the listed set are reported by number,
                            // DownloadManager's ERROR_ constants get a fixed text, and anything
                            // else falls to the default, including HTTP codes not listed such as
                            // 306. Example: reason 404 gives Server reported HTTP status code 404.
                            switch(reason) {
                                case 100:
                                case 101:
                                case 200:
                                case 201:
                                case 202:
                                case 203:
                                case 204:
                                case 205:
                                case 206:
                                case 300:
                                case 301:
                                case 302:
                                case 303:
                                case 304:
                                case 305:
                                case 307:
                                case 400:
                                case 401:
                                case 402:
                                case 403:
                                case 404:
                                case 405:
                                case 406:
                                case 407:
                                case 408:
                                case 409:
                                case 410:
                                case 411:
                                case 412:
                                case 413:
                                case 414:
                                case 415:
                                case 416:
                                case 417:
                                case 500:
                                case 501:
                                case 502:
                                case 503:
                                case 504:
                                case 505:
                                    message.append("Server reported HTTP status code ").append(reason);
                                    break;
                                case DownloadManager.ERROR_UNKNOWN:
                                    message.append("ERROR_UNKNOWN (1000) : an unhandled exception occurred.");
                                    break;
                                case DownloadManager.ERROR_FILE_ERROR:
                                    message.append("ERROR_FILE_ERROR (1001) : an unknown file handling error occurred.");
                                    break;
                                case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                                    message.append("ERROR_UNHANDLED_HTTP_CODE (1002) : an out-of-range HTTP code was received.");
                                    break;
                                case DownloadManager.ERROR_HTTP_DATA_ERROR:
                                    message.append("ERROR_HTTP_DATA_ERROR (1004) : an error occurred receiving or processing data occurred at the HTTP level.");
                                    break;
                                case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                                    message.append("ERROR_TOO_MANY_REDIRECTS (1005) : an error occurred due to too many redirects.");
                                    break;
                                case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                                    message.append("ERROR_INSUFFICIENT_SPACE (1006) : an error occurred due to insufficient device space.");
                                    break;
                                case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                                    message.append("ERROR_DEVICE_NOT_FOUND (1007) : an error occurred because the device was not found.");
                                    break;
                                case DownloadManager.ERROR_CANNOT_RESUME:
                                    message.append("ERROR_CANNOT_RESUME (1008) : a transient error occurred prevent resumption of the download.");
                                    break;
                                case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                                    message.append("ERROR_FILE_ALREADY_EXISTS (1009) : the target file already exists.");
                                    break;
                                default:
                                    message.append("Unrecognised error code ").append(reason);
                                    break;
                            }

                            // Shown with the publication's serverVersion, since no version has
                            // been parsed from the download on this path.
                            DownloadFragment.showError(this.fragment, title, message.toString(), pub.code, pub.serverVersion);
                        } else {
                            // On success, a publication already at 2
                            // or 7 is a repeat completion: it is installed again, but unpacking
                            // errors are not shown.
                            if(status == DownloadManager.STATUS_SUCCESSFUL) {
                                // 1 becomes 2 and 6 becomes 7, saved at once. Later handlers
                                // depend on this: revertStatus treats 2 apart, and the
                                // FileReplaceException and RenameRollbackException handlers act
                                // only on 7.
                                switch(pub.downloadStatus) {
                                    case 1:
                                        pub.downloadStatus = 2;
                                        PublicationStore.update(pub);
                                        break;
                                    case 6:
                                        pub.downloadStatus = 7;
                                        PublicationStore.update(pub);
                                        break;
                                    default:
                                        showErrors = false;
                                }

                                // local_filename is refused to apps targeting Android 7 and later: the path comes
                                // from local_uri.
                                String localFilename = android.net.Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath();
                                // The description is read as code_version, split at the last
                                // underscore so the code may itself hold underscores. Example:
                                // abc_def_12 gives code abc_def and version 12. With no
                                // underscore, lastIndexOf gives -1 and substring throws; a
                                // non-numeric suffix makes parseInt throw NumberFormatException.
                                String description = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));
                                int uscore = description.lastIndexOf("_");
                                String code = description.substring(0, uscore);
                                int version = Integer.parseInt(description.substring(uscore + 1, description.length()));
                                File downloadLocalFile = new File(localFilename);

                                // A missing file rolls the status back and is reported whatever
                                // showErrors says.
                                if(!downloadLocalFile.exists()) {
                                    revertStatus(pub);
                                    DownloadFragment.showError(this.fragment, DownloadFragment.appContext.getString(R.string.error_zip_file_missing), downloadLocalFile.toString(), code, version);
                                    return null;
                                }

                                ModuleAssets assets = new ModuleAssets(DownloadFragment.appContext, code);
                                // The install target is assets.path under
                                // ModuleAssets.getDevelDirectory(), and installUpdate stages
                                // beside it with .new and .old suffixes.
                                File bookInstalledDir = new File(ModuleAssets.getDevelDirectory(), assets.path);

                                try {
                                    DownloadFragment.installUpdate(this.fragment, downloadLocalFile, bookInstalledDir);
                                } catch(ExtractException err) {
                                    // Unzip failure leaves the installed copy untouched. The zip
                                    // is deleted, the status rolled back, and the error shown even
                                    // when showErrors is false.
                                    downloadLocalFile.delete();
                                    revertStatus(pub);

                                    DownloadFragment.showError(this.fragment, DownloadFragment.appContext.getString(R.string.error_unzipping), err.getMessage(), code, version);
                                    return null;
                                } catch(FileReplaceException err) {
                                    // Only status 7 is rolled back here, to 5 or 3 by comparing
                                    // version with serverVersion, and only then is the zip
                                    // deleted. At status 2 both the status and the zip are left as
                                    // they are.
                                    if(pub.downloadStatus == 7) {
                                        downloadLocalFile.delete();

                                        if(pub.version < pub.serverVersion)
                                            pub.downloadStatus = 5;
                                        else {
                                            pub.downloadStatus = 3;
                                        }
                                        PublicationStore.update(pub);
                                    }

                                    if(showErrors) {
                                        DownloadFragment.showError(this.fragment, DownloadFragment.appContext.getString(R.string.error_unpacking), err.getMessage(), code, version);
                                    }

                                    return null;
                                } catch(RenameRollbackException err) {
                                    // This exception means the old copy was left at the .old path,
                                    // so nothing sits at the install path. At status 7 the record
                                    // becomes status 2 with version 0, and the zip is kept.
                                    if(pub.downloadStatus == 7) {
                                        pub.downloadStatus = 2;
                                        pub.version = 0;
                                        PublicationStore.update(pub);
                                    }

                                    if(showErrors) {
                                        DownloadFragment.showError(this.fragment, DownloadFragment.appContext.getString(R.string.error_unpacking), err.getMessage(), code, version);
                                    }

                                    return null;
                                }

                                // After a good install the zip is removed, and the status is set
                                // from the version parsed out of the description: 3 once it
                                // reaches serverVersion, otherwise 5. Example: version 12 with
                                // serverVersion 14 gives 5.
                                downloadLocalFile.delete();

                                if(version >= pub.serverVersion) {
                                    pub.downloadStatus = 3;
                                } else {
                                    pub.downloadStatus = 5;
                                }

                                pub.version = version;
                                PublicationStore.update(pub);

                                // These two calls run only after the new version and status are
                                // saved.
                                Manifest.evict(pub.code);

                                GradeOffsetState.markOffsetChanged();
                                new StringBuilder("Finished extracting ").append(pub.code);
                            } else {
                                new StringBuilder("DownloadManager reports status ").append(status).append(" for ").append(downId).append("; ignoring");
                            }
                        }
                    }
                } finally {
                    // Runs on every path that got a cursor, including the early returns inside the
                    // try.
                    if(cursor != null) {
                        cursor.close();
                    }

                }

            }

        }

        return null;
    }

    /**
     * Undoes the in-progress status after a failed install. Status 2 returns to 0; any other value
     * becomes 5 when version is behind serverVersion, otherwise 3, and is saved at once. Example:
     * status 7 with version 3 and serverVersion 4 becomes 5.
     */
    private static void revertStatus(Publication pub) {
        if(pub.downloadStatus == 2)
            pub.downloadStatus = 0;
        else {
            if(pub.version < pub.serverVersion)
                pub.downloadStatus = 5;
            else {
                pub.downloadStatus = 3;
            }
        }
        PublicationStore.update(pub);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // AsyncTask hands the execute arguments here; completeDownload passes a Long[], which
        // keeps the cast valid.
        return extract((Long[]) params);
    }
}
