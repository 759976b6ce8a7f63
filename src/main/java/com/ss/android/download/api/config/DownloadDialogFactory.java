package com.ss.android.download.api.config;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.model.DialogSpec;

/**
 * An interface for creating download dialogs and showing download notifications.
 *
 */
public interface DownloadDialogFactory {
    /**
     * Creates a dialog with the specified specification.
     *
     * @param spec The dialog specification.
     * @return The created dialog.
     */
    Dialog createDialog(DialogSpec spec);

    /**
     * Shows a download notification with the given parameters.
     *
     * @param notificationId The ID of the notification.
     * @param context        The context to use.
     * @param model          The download model containing information about the download.
     * @param apkName        The name of the APK.
     * @param icon           The icon to be displayed in the notification.
     * @param mohuTime       An additional integer value.
     */
    void showNotification(int notificationId, Context context, DownloadModel model, String apkName, Drawable icon, int mohuTime);
}
