/*
 * Links the main sections to the navigation drawer's menu items and keeps those items' badge text
 * and transparency in step. getNavigationId and getSectionForNavId are reverse maps over the same
 * nine pairs, but each has its own fallback, so an unmapped value does not survive a round trip.
 * updateBadgeCounts writes per-section counts into the items' action views. applyMenuAlpha fades
 * both the action views and the icons, including partition items in the partitions submenu whose
 * ids count up from 0.
 */
package com.selnobex.seagatemedia.util;

import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.uicommon.args.ApMode;
import com.selnobex.seagatemedia.uicommon.display.MainSection;

public class NavMenuUtils {
    /**
     * A null section throws NullPointerException at the switch, and any section not listed falls
     * back to nav_videos.
     */
    public static int getNavigationId(MainSection mainSection) {
        switch (mainSection) {
            case MOMENTS:
                return R.id.nav_moments;
            case VIDEOS:
                return R.id.nav_videos;
            case PHOTOS:
                return R.id.nav_photos;
            case MUSIC:
                return R.id.nav_music;
            case DOCUMENTS:
                return R.id.nav_documents;
            case RECENTLY:
                return R.id.nav_recent;
            case LOCAL_CONTENT:
                return R.id.nav_local_content;
            case REMOTE_CONTENT:
                return R.id.nav_remote_device;
            case SDCARD_CONTENT:
                return R.id.nav_sd_card;
            default:
                break;
        }
        return R.id.nav_videos;
    }

    /**
     * Unknown ids, such as any other menu item, yield REMOTE_CONTENT, so
     * getSectionForNavId(getNavigationId(s)) gives back s only for the nine listed sections.
     */
    public static MainSection getSectionForNavId(int navId) {
        switch (navId) {
            case R.id.nav_moments:
                return MainSection.MOMENTS;
            case R.id.nav_videos:
                return MainSection.VIDEOS;
            case R.id.nav_photos:
                return MainSection.PHOTOS;
            case R.id.nav_music:
                return MainSection.MUSIC;
            case R.id.nav_documents:
                return MainSection.DOCUMENTS;
            case R.id.nav_recent:
                return MainSection.RECENTLY;
            case R.id.nav_local_content:
                return MainSection.LOCAL_CONTENT;
            case R.id.nav_remote_device:
                return MainSection.REMOTE_CONTENT;
            case R.id.nav_sd_card:
                return MainSection.SDCARD_CONTENT;
            default:
                break;
        }
        return MainSection.REMOTE_CONTENT;
    }

    public static void updateBadgeCounts(Menu menu, ApMode apMode) {
        // The moments item is shown only when FirmwareManager.requiresUpdate() returns true and is
        // hidden otherwise, whatever apMode holds.
        menu.findItem(R.id.nav_moments)
                .setVisible(FirmwareManager.requiresUpdate());

        // With a null apMode the badges keep the text they last showed. Each of these action views
        // must be a TextView, or the cast throws ClassCastException. A count of 12 is shown as the
        // text "12".
        if(apMode != null) {
            ((TextView) menu.findItem(R.id.nav_moments).getActionView()).setText(String.valueOf(apMode.getMomentsCount()));
            ((TextView) menu.findItem(R.id.nav_videos).getActionView()).setText(String.valueOf(apMode.getVideosCount()));
            ((TextView) menu.findItem(R.id.nav_photos).getActionView()).setText(String.valueOf(apMode.getPhotosCount()));
            ((TextView) menu.findItem(R.id.nav_music).getActionView()).setText(String.valueOf(apMode.getMusicCount()));
            ((TextView) menu.findItem(R.id.nav_documents).getActionView()).setText(String.valueOf(apMode.getDocumentsCount()));
            ((TextView) menu.findItem(R.id.nav_recent).getActionView()).setText(String.valueOf(apMode.getRecentCount()));
        }
    }

    /**
     * alpha is a View alpha, from 0.0 for transparent to 1.0 for opaque, and goes to the badge
     * views. iconAlpha is a Drawable alpha from 0 to 255 and goes to the icons. Both are applied
     * to the same six section items.
     */
    public static void applyMenuAlpha(Menu menu, float alpha, int iconAlpha, int maxPartitionId) {
        menu.findItem(R.id.nav_videos).getActionView().setAlpha(alpha);
        menu.findItem(R.id.nav_photos).getActionView().setAlpha(alpha);
        menu.findItem(R.id.nav_music).getActionView().setAlpha(alpha);
        menu.findItem(R.id.nav_documents).getActionView().setAlpha(alpha);
        menu.findItem(R.id.nav_moments).getActionView().setAlpha(alpha);
        menu.findItem(R.id.nav_recent).getActionView().setAlpha(alpha);

        menu.findItem(R.id.nav_videos).getIcon().setAlpha(iconAlpha);
        menu.findItem(R.id.nav_photos).getIcon().setAlpha(iconAlpha);
        menu.findItem(R.id.nav_music).getIcon().setAlpha(iconAlpha);
        menu.findItem(R.id.nav_documents).getIcon().setAlpha(iconAlpha);
        menu.findItem(R.id.nav_moments).getIcon().setAlpha(iconAlpha);
        menu.findItem(R.id.nav_recent).getIcon().setAlpha(iconAlpha);

        // The partitions item must exist and carry a submenu, since both results are used without
        // a null check.
        MenuItem partitionItem = menu.findItem(R.id.partitions);
        SubMenu partitionSubMenu = partitionItem.getSubMenu();
        // Partition items are looked up by id from 0 through maxPartitionId inclusive, so a
        // maxPartitionId of 3 probes ids 0, 1, 2 and 3, and absent ids are skipped. An empty or
        // wholly hidden submenu skips the loop.
        if (partitionSubMenu.hasVisibleItems()) {
            for (int i = 0; i <= maxPartitionId; i++) {
                MenuItem item = partitionSubMenu.findItem(i);
                if (item != null) {
                    // Each partition item found must have both an action view and an icon, because
                    // both are dereferenced directly.
                    item.getActionView().setAlpha(alpha);
                    item.getIcon().setAlpha(iconAlpha);
                }
            }
        }
    }
}
