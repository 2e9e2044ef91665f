/*
 * Pins a home-screen shortcut for a contact that opens ContactDetail2Activity with the contact id
 * and imsi, and removes it again. addShortcut picks the path by API level: on 26 and up it calls
 * addShortCutCompact, which falls back to the platform addShortCut when the support library
 * reports no pin support; below 26 it sends the launcher INSTALL_SHORTCUT broadcast. The shortcut
 * id is the contact's rowid as a string, and the same id is used for pinning, enabling and
 * removal. Each path uses the contact's header decoded and scaled to 142x142 as the icon, and
 * falls back to the default avatar.
 */
package com.lansatra.simbox.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

import com.lansatra.simbox.R;
import com.lansatra.simbox.entity.ContactEntity;
import com.lansatra.simbox.receiver.ShortcutReceiver;
import com.lansatra.simbox.repository.ContactRepository;
import com.lansatra.simbox.view.activity.ContactDetail2Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShortCutUtils {
    /**
     * Carried under SHORTCUT_KEY in the pin-callback broadcast that addShortCutCompact builds.
     */
    public static final int SHORTCUT_SUCCESSED = 9527;
    public static final String SHORTCUT_KEY = "SHORTCUT_SUCCESSED";


    /**
     * Platform-only pinning for API 26+. It does nothing when the launcher can't pin. Unlike
     * addShortCutCompact, its callback intent carries no SHORTCUT_KEY extra.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void addShortCut(Context context, int contactId, String imsi) {
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);

        if (shortcutManager.isRequestPinShortcutSupported()) {

            ContactEntity contact = ContactRepository.getInstance().getContactEntity(contactId);

            // ShortcutInfo rejects an intent that has no action, so an action is set even though
            // the target class is explicit.
            Intent intent = new Intent(context, ContactDetail2Activity.class);
            intent.setAction(Intent.ACTION_VIEW); //action must be ACTION_VIEW
            intent.putExtra(ContactDetail2Activity.Companion.getTAGID(), contactId);
            intent.putExtra("imsi", imsi);

            Icon icon;
            // Two fallbacks lead to the avatar: no header, or a header that converts to a null
            // bitmap.
            if (contact.getHeader() != null) {
                Bitmap bitmap = BitmapAndStringUtils.convertStringToIcon(contact.getHeader());
                if (bitmap != null) {
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 142, 142, true);
                    icon = Icon.createWithAdaptiveBitmap(scaledBitmap);
                } else {
                    icon = Icon.createWithResource(context,
                            R.mipmap.avatar);
                }
            } else {
                icon = Icon.createWithResource(context,
                        R.mipmap.avatar);
            }

            // The rowid id must match the id used by enableShortcuts below and by removeShortcut,
            // or those calls would target a different shortcut.
            ShortcutInfo pinShortcutInfo = new ShortcutInfo.Builder(context, String.valueOf(contact.getRowid()))
                    .setIcon(icon)
                    .setShortLabel(contact.getContactName())
                    .setIntent(intent)
                    .build();

            Intent pinnedShortcutCallbackIntent =
                    new Intent(context, ShortcutReceiver.class);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent and
            // refresh its extras rather than create another.
            PendingIntent shortcutCallbackIntent =
                    PendingIntent.getBroadcast(context, 0, pinnedShortcutCallbackIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            // Re-enables the id in case removeShortcut disabled it earlier, so the same contact
            // can be pinned again.
            shortcutManager.enableShortcuts(Collections.singletonList(String.valueOf(contact.getRowid())));
            // The launcher asks the user to confirm. The callback broadcast is sent only if the
            // shortcut is actually pinned.
            shortcutManager.requestPinShortcut(pinShortcutInfo, shortcutCallbackIntent.getIntentSender());
        }
    }


    /**
     * Same flow as addShortCut, but through the support library so it compiles without the API 26
     * annotation.
     */
    public static void addShortCutCompact(Context context, int contactId, String imsi) {
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            ContactEntity contact = ContactRepository.getInstance().getContactEntity(contactId);

            Intent intent = new Intent(context, ContactDetail2Activity.class);
            intent.setAction(Intent.ACTION_VIEW); //action must be ACTION_VIEW
            intent.putExtra(ContactDetail2Activity.Companion.getTAGID(), contactId);
            intent.putExtra("imsi", imsi);


            IconCompat icon;
            if (contact.getHeader() != null) {
                Bitmap bitmap = BitmapAndStringUtils.convertStringToIcon(contact.getHeader());
                if (bitmap != null) {
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 142, 142, true);
                    icon = IconCompat.createWithAdaptiveBitmap(scaledBitmap);
                } else {
                    icon = IconCompat.createWithResource(context,
                            R.mipmap.avatar);
                }
            } else {
                icon = IconCompat.createWithResource(context,
                        R.mipmap.avatar);
            }
            ShortcutInfoCompat pinShortcutInfo =
                    new ShortcutInfoCompat.Builder(context, String.valueOf(contact.getRowid()))
                            .setIcon(icon)
                            .setShortLabel(contact.getContactName())
                            .setIntent(intent)
                            .build();

            Intent pinnedShortcutCallbackIntent =
                    new Intent(context, ShortcutReceiver.class);
            pinnedShortcutCallbackIntent.putExtra(SHORTCUT_KEY, SHORTCUT_SUCCESSED);
            PendingIntent shortcutCallbackIntent =
                    PendingIntent.getBroadcast(context, 0, pinnedShortcutCallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // ShortcutManager exists only from API 26, so re-enabling the id is guarded here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.getSystemService(ShortcutManager.class).enableShortcuts(
                        Collections.singletonList(String.valueOf(contact.getRowid())));
            }
            ShortcutManagerCompat.requestPinShortcut(context, pinShortcutInfo,
                    shortcutCallbackIntent.getIntentSender());

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Reached when the support library reports no pin support on 26+. addShortCut checks
            // platform support itself and does nothing if that also fails.
            addShortCut(context, contactId, imsi);
        }
    }


    /**
     * Add shortcut with Intent
     */
    public static void addShortcut(Activity activity, int contactId, String imsi) {
        // Every failure is printed and swallowed, so the caller gets no signal that the shortcut
        // was not created.
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                ShortCutUtils.addShortCutCompact(activity, contactId, imsi);
            } else {
                // Legacy path for launchers that handle the INSTALL_SHORTCUT broadcast. No
                // confirmation or callback comes back.
                ContactEntity contact = ContactRepository.getInstance().getContactEntity(contactId);

                Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

                // Shortcut name
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, contact.getContactName());

                // Do not allow duplicate
                shortcut.putExtra("duplicate", false);

                // Set the icon
                if (contact.getHeader() != null) {
                    Bitmap bitmap = BitmapAndStringUtils.convertStringToIcon(contact.getHeader());
                    if (bitmap != null) {
                        // A decoded header goes into the intent as a bitmap. Otherwise the icon is
                        // sent as a resource reference that the launcher resolves.
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 142,
                                142, true);
                        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, scaledBitmap);
                    } else {
                        Intent.ShortcutIconResource shortcutIconResource =
                                Intent.ShortcutIconResource.fromContext(activity,
                                        R.mipmap.avatar);
                        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                                shortcutIconResource);
                    }
                } else {
                    Intent.ShortcutIconResource shortcutIconResource =
                            Intent.ShortcutIconResource.fromContext(activity,
                                    R.mipmap.avatar);
                    shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                            shortcutIconResource);
                }

                // Explicit component with ACTION_MAIN and the same extras as the 26+ path, so the
                // legacy shortcut opens the same contact screen. CLEAR_TOP drops activities above
                // an existing instance of it.
                Intent shortcut_intent = new Intent();
                shortcut_intent.setComponent(new ComponentName(activity.getPackageName(),
                        ContactDetail2Activity.class.getName()));
                shortcut_intent.setAction(Intent.ACTION_MAIN);
                shortcut_intent.putExtra(ContactDetail2Activity.Companion.getTAGID(), contactId);
                shortcut_intent.putExtra("imsi", imsi);
                shortcut_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut_intent);
                activity.sendBroadcast(shortcut);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * On 26+ the id is the contact rowid, matching the id set when pinning. Pinned shortcuts can't
     * be deleted by the app, so the code removes any dynamic entry and disables the pinned one.
     */
    public static void removeShortcut(Context context, int contactId) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
                    ContactEntity contact = ContactRepository.getInstance().getContactEntity(contactId);
                    ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
                    List<String> shortcutIds = new ArrayList<>();
                    shortcutIds.add(String.valueOf(contact.getRowid()));
                    shortcutManager.removeDynamicShortcuts(shortcutIds);
                    shortcutManager.disableShortcuts(shortcutIds);
                }
            } else {
                ContactEntity contact = ContactRepository.getInstance().getContactEntity(contactId);

                // The legacy launcher broadcast identifies the shortcut by the contact name and a
                // target intent for ContactDetail2Activity with ACTION_MAIN.
                Intent intent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
                intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, contact.getContactName());
                Intent shortcutIntent = new Intent(context, ContactDetail2Activity.class)
                        .setAction(Intent.ACTION_MAIN);
                intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            // Failures, such as a missing system service or a failed contact lookup, are only
            // printed.
            e.printStackTrace();

        }
    }


}
