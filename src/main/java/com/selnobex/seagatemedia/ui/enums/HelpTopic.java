/*
 * Defines the help topics. Each topic carries three Android string resource ids: its title, a file
 * resource and a URL resource. getAvailable builds the list of offered topics by keeping those
 * whose file resource is not -1. Callers use the getters to fetch the ids and resolve them against
 * resources themselves.
 */
package com.selnobex.seagatemedia.ui.enums;

import com.selnobex.goflexsatellite.R;

import java.util.ArrayList;
import java.util.List;

public enum HelpTopic {

    /**
     * Declaration order matters, because values() and so getAvailable return the topics in exactly
     * this order, starting with WELCOME.
     */
    WELCOME(R.string.help_welcome, R.string.guide_item_html_welcome_file, R.string.guide_item_html_welcome_url),
    
    CONNECT_TO_WIFI(R.string.help_connect_to_wifi, R.string.guide_item_html_connect_to_wifi_file, R.string.guide_item_html_connect_to_wifi_url),
    
    UPLOAD_DOWNLOAD(R.string.help_upload_and_download, R.string.guide_item_html_upload_download_file, R.string.guide_item_html_upload_download_url), 
    
    SHARING_PRIVATE_CONTENT(R.string.help_sharing_private_content, R.string.guide_item_html_sharing_private_content, R.string.guide_item_html_sharing_private_content_url),
    
    VIEWING_MEDIA_LIBRARY(R.string.help_view_libs, R.string.guide_item_html_view_libs_file, R.string.guide_item_html_view_libs_url),
    
    ENJOY_MEDIA(R.string.help_enjoy_media, R.string.guide_item_html_enjoy_media_file, R.string.guide_item_html_enjoy_media_url),

    SETTINGS(R.string.help_controls, R.string.guide_item_html_controls_file, R.string.guide_item_html_controls_url),

    SORT_VIEW_FILTER(R.string.help_sort_view_filter, R.string.guide_item_html_sort_view_filter_file, R.string.guide_item_html_sort_view_filter_url), 
    
    CUSTOMIZE_STORAGE(R.string.help_customizing_storage, R.string.guide_item_html_customize_storage_file, R.string.guide_item_html_customize_storage_url), 
    
    MANAGE_STORAGE_CONTENT(R.string.help_managing_content_on_storage_device, R.string.guide_item_html_manage_storage_content_file, R.string.guide_item_html_manage_storage_content_url), 
    
    CONSERVING(R.string.help_conserve, R.string.guide_item_html_conserving_file, R.string.guide_item_html_conserving_url), 
    
    UPDATE(R.string.help_updating, R.string.guide_item_html_updating_file, R.string.guide_item_html_updating_url), 

    ACCESS_SAME_NETWORK(R.string.help_access_same_network, R.string.guide_item_html_access_same_network_file, R.string.guide_item_html_access_same_network_url), 

    ACCESS_REMOTE(R.string.help_access_media_remote, R.string.guide_item_html_remote_access_file, R.string.guide_item_html_remote_access_url),
    
    CLOUD_STORAGE(R.string.help_cloud_storage, R.string.guide_item_html_cloud_storage_file, R.string.guide_item_html_cloud_storage_url), 
    
    TROUBLESHOOTING(R.string.help_troubleshooting, R.string.guide_item_html_troubleshooting_file, R.string.guide_item_html_troubleshooting_url),
    /**
     * This lone semicolon ends the constant list so that fields and methods can follow.
     */
    ;

    private int titleRes;

    /**
     * getAvailable tests this id against -1 to decide whether the topic is offered.
     */
    private int fileRes;

    private int urlRes;

    private HelpTopic(int titleRes, int fileRes, int urlRes) {
        this.titleRes = titleRes;
        this.fileRes = fileRes;
        this.urlRes = urlRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getFileRes() {
        return fileRes;
    }

    public int getUrlRes() {
        return urlRes;
    }

    /**
     * Builds a new mutable ArrayList on every call, so callers may change it without affecting the
     * enum. For example, if only SETTINGS had fileRes -1, the result would hold the other 15
     * topics in declaration order.
     */
    public static List<HelpTopic> getAvailable() {
        HelpTopic[] values = HelpTopic.values();

        List<HelpTopic> available = new ArrayList<>();
        for (HelpTopic topic : values) {
            if ((topic.getFileRes() != -1)) {
                available.add(topic);
            }
        }
        return available;
    }
}
